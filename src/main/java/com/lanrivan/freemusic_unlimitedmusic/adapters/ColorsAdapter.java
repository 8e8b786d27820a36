/*
 * Shows a list of ColorsItem rows in a RecyclerView and reports a tapped row by its adapter
 * position, which the caller maps back to its own list. The constructor takes the caller's list,
 * and onCreateViewHolder hands the current listener to each new holder. For that reason
 * setOnItemClickListener has to be called before the first rows are created.
 */
package com.lanrivan.freemusic_unlimitedmusic.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrivan.freemusic_unlimitedmusic.R;
import com.lanrivan.freemusic_unlimitedmusic.items.ColorsItem;
import com.lanrivan.freemusic_unlimitedmusic.util.Constants;

import java.util.ArrayList;

/**
 * Adapter for the colour rows: a swatch of the item's colour and its name. The reset row has
 * colour 0, so its swatch stays clear. Rows draw no background of their own, so the list colour
 * that ColorsActivity sets on the RecyclerView shows through.
 */
public class ColorsAdapter extends RecyclerView.Adapter<ColorsAdapter.ColorsAdapterHolder> {

    /**
     * The caller's list is held by reference, not copied, so changes the caller makes to it appear
     * once the caller notifies the adapter.
     */
    private ArrayList<ColorsItem> mList;

    public static class ColorsAdapterHolder extends RecyclerView.ViewHolder {
        public View mSwatch;
        public TextView mTextView;

        public ColorsAdapterHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);
            mSwatch = itemView.findViewById(R.id.recyclerview_colors_swatch);
            mTextView = itemView.findViewById(R.id.recyclerview_colors_text);

            // The text colour is read from Constants only when a holder is made; binding never
            // sets it again.
            mTextView.setTextColor(Constants.titleColor);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();

                        // NO_POSITION comes back while the row is being removed or is not yet laid
                        // out; such a tap is dropped.
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onItemClick(position);
                        }
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public ColorsAdapter(ArrayList<ColorsItem> list) {
        mList = list;
    }

    @Override
    public ColorsAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_colors, parent, false);

        // A holder keeps the listener it is given here, so a listener set later reaches only
        // holders created after that call.
        return new ColorsAdapterHolder(v, mListener);
    }

    @Override
    public void onBindViewHolder(ColorsAdapterHolder holder, int position) {
        ColorsItem currentItem = mList.get(position);

        holder.mTextView.setText(currentItem.getText());
        // Every bind replaces the swatch's background, so a recycled swatch never keeps the colour
        // of the row it showed before.
        holder.mSwatch.setBackgroundColor(currentItem.getColor());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
