/*
 * Lists the player's queue with a title and time per row. It highlights the row at mCurrentPos
 * through the activated state. The list and the current index are changed only through the
 * constructor, setCurrentPos and setSongsList. None of these calls a notify method, so the caller
 * must notify afterwards for the rows to redraw. Row taps and add-button taps go to one listener,
 * which is captured per holder when rows are created.
 */
package com.lanrivan.freemusic_unlimitedmusic.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrivan.freemusic_unlimitedmusic.R;
import com.lanrivan.freemusic_unlimitedmusic.items.SongsItem;

import java.util.ArrayList;

/**
 * Adapter for the player's queue. Each row has the title, the time text and an add button; the
 * row of the song now playing is highlighted.
 */
public class SongsPlayerAdapter extends RecyclerView.Adapter<SongsPlayerAdapter.SongsPlayerAdapterHolder> {

    private ArrayList<SongsItem> mList;
    /**
     * The index into mList of the row to highlight. If it is negative or not below the list size,
     * no row is highlighted, because no bound position equals it.
     */
    private int mCurrentPos;

    public static class SongsPlayerAdapterHolder extends RecyclerView.ViewHolder {
        public TextView mTitle;
        public TextView mTime;
        public ImageView mAdd;

        /**
         * Unlike the other list rows, nothing here sets colours. The look comes from the layout
         * and its activated state.
         */
        public SongsPlayerAdapterHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.recyclerview_player_title);
            mTime = itemView.findViewById(R.id.recyclerview_player_time);
            mAdd = itemView.findViewById(R.id.recyclerview_player_add);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();

                        if (position != RecyclerView.NO_POSITION) {
                            // The tapped row view itself is passed along with its position.
                            listener.onItemClick(position, v);
                        }
                    }
                }
            });

            mAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();

                        if (position != RecyclerView.NO_POSITION) {
                            // The add button itself is passed, as the popup menu's anchor.
                            listener.onAddClick(position, v);
                        }
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int pos, View view);
        void onAddClick(int pos, View view);
    }

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * currentPos has to be an index into this same list for the right row to light up.
     */
    public SongsPlayerAdapter(ArrayList<SongsItem> list, int currentPos) {
        // Kept by reference, so a shuffle of the caller's list shows on the next notify.
        mList = list;
        mCurrentPos = currentPos;
    }

    /**
     * Only the stored index changes. When it moves from 2 to 5, rows 2 and 5 both need a
     * notifyItemChanged, or a full notify, to lose and gain the highlight.
     */
    public void setCurrentPos(int pos) {
        mCurrentPos = pos;
    }

    /**
     * The list and index are swapped together, so the index always refers to the new list. A
     * notifyDataSetChanged must follow for the rows to rebind.
     */
    public void setSongsList(ArrayList<SongsItem> list, int currentPos) {
        mList = list;
        mCurrentPos = currentPos;
    }

    @Override
    public SongsPlayerAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_songs_player, parent, false);

        return new SongsPlayerAdapterHolder(v, mListener);
    }

    @Override
    public void onBindViewHolder(SongsPlayerAdapterHolder holder, int position) {
        // position is an adapter position into whichever list was set last.
        SongsItem currentItem = mList.get(position);

        holder.mTitle.setText(currentItem.getSongTitle());
        holder.mTime.setText(currentItem.getSongTime());
        // Rows are recycled, so the highlight is set on every bind, on or off.
        holder.itemView.setActivated(position == mCurrentPos);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
