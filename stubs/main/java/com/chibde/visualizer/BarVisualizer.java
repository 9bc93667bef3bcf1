// Stand-in for the bar visualizer, a renderer that no registry here serves: a plain view.
package com.chibde.visualizer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BarVisualizer extends View {

    public BarVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
