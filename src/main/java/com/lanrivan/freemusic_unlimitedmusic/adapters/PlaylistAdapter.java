package com.lanrivan.freemusic_unlimitedmusic.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrivan.freemusic_unlimitedmusic.R;
import com.lanrivan.freemusic_unlimitedmusic.items.PlaylistItem;
import com.lanrivan.freemusic_unlimitedmusic.util.Constants;

import java.util.ArrayList;

/**
 * Adapter for playlist rows. Each row shows the playlist title, its song count label and a "more"
 * button that opens the row's popup menu.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistAdapterHolder> {

    private ArrayList<PlaylistItem> mList;

    public static class PlaylistAdapterHolder extends RecyclerView.ViewHolder {
        public TextView mTitle;
        public TextView mSongsCount;
        public Button mMoreButton;

        public PlaylistAdapterHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.playlist_title);
            mSongsCount = itemView.findViewById(R.id.playlist_songs_count);
            mMoreButton = itemView.findViewById(R.id.playlist_more);

            // As in the settings rows, colours from Constants are applied once per holder.
            itemView.setBackgroundColor(Constants.listColor);
            mTitle.setTextColor(Constants.titleColor);
            mSongsCount.setTextColor(Constants.artistColor);
            mMoreButton.setTextColor(Constants.titleColor);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();

                        if (position != RecyclerView.NO_POSITION) {
                            listener.onItemClick(position);
                        }
                    }
                }
            });

            mMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();

                        // The button is passed on as the popup menu's anchor.
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onMoreClick(position, v);
                        }
                    }
                }
            });
        }
    }

    /**
     * Positions are adapter positions into the list given to the constructor or to setItems.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
        void onMoreClick(int position, View v);
    }

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public PlaylistAdapter(ArrayList<PlaylistItem> list) {
        // The caller's list is kept by reference, so its later changes show after a notify call.
        mList = list;
    }

    public void setItems(ArrayList<PlaylistItem> list) {
        mList = list;
    }

    @Override
    public PlaylistAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_playlist, parent, false);

        return new PlaylistAdapterHolder(v, mListener);
    }

    @Override
    public void onBindViewHolder(PlaylistAdapterHolder holder, int position) {
        PlaylistItem currentItem = mList.get(position);

        holder.mTitle.setText(currentItem.getPlaylistTitle());
        holder.mSongsCount.setText(currentItem.getSongsCount());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

}
