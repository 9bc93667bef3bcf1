/*
 * Shows each string of the given list as one tappable row and hands the tapped string, with its
 * index, to the listener set through setOnClickItemListener. The list is held by reference and not
 * copied, so getItemCount reads its current size on every call.
 */
package com.music.boost.equalizer.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.music.boost.equalizer.R;

import java.util.List;

/**
 * A row per preset name. Position 0 is CUSTOM.
 */
public class EqualizerStyleAdapter extends RecyclerView.Adapter<EqualizerStyleAdapter.ViewHolder> {

    private Context mContext;
    private List<String> mEqualizerList;
    private OnClickItemListener mListener;

    public EqualizerStyleAdapter(Context context, List<String> equalizerList) {
        mContext = context;
        mEqualizerList = equalizerList;
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated without being attached to the parent, because the RecyclerView adds
        // it itself. The layout's root must be a TextView, since ViewHolder casts the whole item
        // view to one.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_equalizer_style,
                parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.mTvStyle.setText(mEqualizerList.get(position));
        // Each bind sets a new click listener, so a recycled row reports the position it was last
        // bound to. A listener must be set before any row is tapped, because the click calls it
        // directly.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onClick(mEqualizerList.get(position), position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mEqualizerList.size();
    }

    public interface OnClickItemListener {
        /**
         * Receives the tapped row's text and its index in the list.
         */
        void onClick(String equalizerStyle, int presetPos);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvStyle;

        ViewHolder(View itemView) {
            super(itemView);
            mTvStyle = (TextView) itemView;
        }
    }
}
