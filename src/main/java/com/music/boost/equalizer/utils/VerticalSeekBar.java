package com.music.boost.equalizer.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar that stands upright, with 0 at the bottom and max at the top. It is laid out and drawn
 * lying down, then turned a quarter to the left.
 */
public class VerticalSeekBar extends SeekBar {

    private OnSeekBarChangeListener mListener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    /**
     * SeekBar places the thumb by its unturned size here, so the thumb is placed again.
     */
    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        updateThumb();
    }

    /**
     * SeekBar keeps its listener to itself, and the tracking calls below need it too.
     */
    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
        super.setOnSeekBarChangeListener(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mListener.onStartTrackingTouch(this);
                // the press moves the thumb as a move does
            case MotionEvent.ACTION_MOVE:
                // setProgress tells the listener of the change
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                break;
            case MotionEvent.ACTION_UP:
                mListener.onStopTrackingTouch(this);
                break;
        }
        return true;
    }

    /**
     * Places the thumb and the track again by the turned size.
     */
    public void updateThumb() {
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
