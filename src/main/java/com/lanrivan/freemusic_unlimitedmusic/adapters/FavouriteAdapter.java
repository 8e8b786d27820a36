package com.lanrivan.freemusic_unlimitedmusic.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrivan.freemusic_unlimitedmusic.R;
import com.lanrivan.freemusic_unlimitedmusic.items.SongsItem;
import com.lanrivan.freemusic_unlimitedmusic.util.Constants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Adapter for favourite song rows. Each row shows the song's image, title and time text, and a
 * "more" button that opens the row's popup menu.
 */
public class FavouriteAdapter extends RecyclerView.Adapter<FavouriteAdapter.FavouriteAdapterHolder> {

    private ArrayList<SongsItem> mList;

    public static class FavouriteAdapterHolder extends RecyclerView.ViewHolder {
        public ImageView mImageView;
        public TextView mTitle;
        public TextView mTime;
        public Button mMoreButton;

        public FavouriteAdapterHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.favourite_image);
            mTitle = itemView.findViewById(R.id.favourite_title);
            mTime = itemView.findViewById(R.id.favourite_time);
            mMoreButton = itemView.findViewById(R.id.favourite_more);

            // As in the settings rows, colours from Constants are applied once per holder.
            itemView.setBackgroundColor(Constants.listColor);
            mTitle.setTextColor(Constants.titleColor);
            mTime.setTextColor(Constants.artistColor);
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
     * Positions are adapter positions into the list given to the constructor.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
        void onMoreClick(int position, View v);
    }

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public FavouriteAdapter(ArrayList<SongsItem> list) {
        // The caller's list is kept by reference: the caller removes rows from it and then calls
        // notifyItemRemoved.
        mList = list;
    }

    @Override
    public FavouriteAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_favourites, parent, false);

        return new FavouriteAdapterHolder(v, mListener);
    }

    @Override
    public void onBindViewHolder(FavouriteAdapterHolder holder, int position) {
        SongsItem currentItem = mList.get(position);

        holder.mTitle.setText(currentItem.getSongTitle());
        holder.mTime.setText(currentItem.getSongTime());

        // Streamed rows carry a thumbnail URL; device rows carry "" and show the standard image.
        if (!TextUtils.isEmpty(currentItem.getImageResource())) {
            Picasso.get().load(currentItem.getImageResource())
                    .placeholder(currentItem.getStandardResource())
                    .into(holder.mImageView);
        } else {
            // A recycled holder may still wait for a thumbnail of the row it showed before.
            Picasso.get().cancelRequest(holder.mImageView);
            holder.mImageView.setImageResource(currentItem.getStandardResource());
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

}
