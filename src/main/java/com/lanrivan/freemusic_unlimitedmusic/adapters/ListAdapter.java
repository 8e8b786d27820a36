/*
 * Shows a list of ListItem texts, one per row, and reports taps by row position. The caller's list
 * is shown as it is, and the listener set through setOnItemClickListener is wired into each holder
 * as rows are created.
 */
package com.lanrivan.freemusic_unlimitedmusic.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrivan.freemusic_unlimitedmusic.R;
import com.lanrivan.freemusic_unlimitedmusic.items.ListItem;
import com.lanrivan.freemusic_unlimitedmusic.util.Constants;

import java.util.ArrayList;

/**
 * Adapter for the one-line lists in dialogs (sign out, video size, playlist choice). A tap hands
 * the row's position to the listener.
 */
public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ListAdapterHolder> {

    /**
     * The caller's list, kept by reference. A change to it shows once the caller notifies the
     * adapter.
     */
    private ArrayList<ListItem> mList;

    public static class ListAdapterHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;

        public ListAdapterHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);
            // The colours are read from Constants once per holder. A recycled row keeps the
            // colours it was built with, even if Constants changes later.
            mTextView = itemView.findViewById(R.id.recyclerview_list_text);

            itemView.setBackgroundColor(Constants.listColor);
            mTextView.setTextColor(Constants.titleColor);

            // The listener is captured when the holder is built, so setOnItemClickListener has to
            // run before the RecyclerView creates its first rows. Rows built earlier keep a null
            // listener and ignore taps.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();

                        // getAdapterPosition gives NO_POSITION while a pending change has not been
                        // laid out yet. The tap is dropped then, rather than reporting a position
                        // that may be out of date.
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onItemClick(position);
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
    }

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public ListAdapter(ArrayList<ListItem> list) {
        mList = list;
    }

    @Override
    public ListAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_list, parent, false);

        return new ListAdapterHolder(v, mListener);
    }

    @Override
    public void onBindViewHolder(ListAdapterHolder holder, int position) {
        // Rows are bound straight by index, so the list must hold at least getItemCount entries.
        // getItemCount reads the same list, which keeps the two in step.
        holder.mTextView.setText(mList.get(position).getText());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
