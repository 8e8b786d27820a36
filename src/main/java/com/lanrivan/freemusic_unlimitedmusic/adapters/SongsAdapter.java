package com.lanrivan.freemusic_unlimitedmusic.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrivan.freemusic_unlimitedmusic.R;
import com.lanrivan.freemusic_unlimitedmusic.items.SongsItem;
import com.lanrivan.freemusic_unlimitedmusic.util.Constants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Adapter for song rows (image, title, time text and a "more" button). Used by the songs list,
 * the playlist screen and the search results.
 */
public class SongsAdapter extends RecyclerView.Adapter<SongsAdapter.SongsAdapterHolder> {

    private ArrayList<SongsItem> mList;

    public static class SongsAdapterHolder extends RecyclerView.ViewHolder {
        public ImageView mImageView;
        public TextView mTitle;
        public TextView mTime;
        public ImageView mMore;

        public SongsAdapterHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.recyclerview_songs_img);
            mTitle = itemView.findViewById(R.id.recyclerview_songs_title);
            mTime = itemView.findViewById(R.id.recyclerview_songs_time);
            mMore = itemView.findViewById(R.id.recyclerview_songs_more);

            // Colours from Constants are applied once per holder, as in the settings rows.
            itemView.setBackgroundColor(Constants.listColor);
            mTitle.setTextColor(Constants.titleColor);
            mTime.setTextColor(Constants.artistColor);
            mMore.setColorFilter(Constants.titleColor);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();

                        if (position != RecyclerView.NO_POSITION) {
                            listener.onItemClick(position, v);
                        }
                    }
                }
            });

            mMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();

                        if (position != RecyclerView.NO_POSITION) {
                            // The more button itself is passed, as the popup menu's anchor.
                            listener.onMoreClick(position, v);
                        }
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
        void onMoreClick(int position, View view);
    }

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public SongsAdapter(ArrayList<SongsItem> list) {
        // The caller's list is kept by reference: callers add to or remove from it and then only
        // notify the adapter.
        mList = list;
    }

    public void setItems(ArrayList<SongsItem> list) {
        mList = list;
    }

    @Override
    public SongsAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_songs, parent, false);

        return new SongsAdapterHolder(v, mListener);
    }

    @Override
    public void onBindViewHolder(SongsAdapterHolder holder, int position) {
        SongsItem currentItem = mList.get(position);

        holder.mTitle.setText(currentItem.getSongTitle());
        holder.mTime.setText(currentItem.getSongTime());

        // Device songs have an empty image string and show the standard icon. Picasso throws on an
        // empty path, so it is asked only for a real address.
        if (TextUtils.isEmpty(currentItem.getImageResource())) {
            holder.mImageView.setImageResource(currentItem.getStandardResource());
        } else {
            Picasso.get().load(currentItem.getImageResource())
                    .placeholder(currentItem.getStandardResource())
                    .into(holder.mImageView);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
