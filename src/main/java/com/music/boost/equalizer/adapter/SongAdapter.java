/*
 * Lists songs as rows of title and artist. On a tap it passes the whole current list and the
 * tapped index to the listener in one call. The list starts empty, so getItemCount is 0 until
 * setData puts in another list. setData then calls notifyDataSetChanged, so every visible row is
 * bound again from the new list.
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
import com.music.boost.equalizer.model.Song;

import java.util.ArrayList;

/**
 * A row per song with its title and artist.
 */
public class SongAdapter extends RecyclerView.Adapter<SongAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<Song> mSongs = new ArrayList<>();
    private OnItemClickListener mListener;

    public SongAdapter(Context context) {
        mContext = context;
    }

    public void setData(ArrayList<Song> songs) {
        // The given list is kept as it is, without a copy. It must not be null, because
        // getItemCount reads its size directly.
        mSongs = songs;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_song, parent,
                false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.mTvTitle.setText(mSongs.get(position).getTitle());
        holder.mTvArtist.setText(mSongs.get(position).getArtist());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands over mSongs as it is when the row is tapped, so after a later setData the
                // listener gets the newer list. The position is the one captured when the row was
                // bound.
                mListener.onClick(mSongs, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mSongs.size();
    }

    public interface OnItemClickListener {
        void onClick(ArrayList<Song> list, int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvTitle, mTvArtist;

        ViewHolder(View itemView) {
            super(itemView);
            // Both views are looked up once for each holder, so item_song must contain tv_title
            // and tv_artist.
            mTvTitle = itemView.findViewById(R.id.tv_title);
            mTvArtist = itemView.findViewById(R.id.tv_artist);
        }
    }
}
