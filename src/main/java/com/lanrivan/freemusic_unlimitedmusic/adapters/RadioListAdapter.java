/*
 * Shows RadioListItem rows, each with a text and a radio button. Every bind sets the button from
 * the item's chosen flag. Taps come out as positions through the listener given to
 * setOnItemClickListener, which each holder captures when it is created.
 */
package com.lanrivan.freemusic_unlimitedmusic.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrivan.freemusic_unlimitedmusic.R;
import com.lanrivan.freemusic_unlimitedmusic.items.RadioListItem;
import com.lanrivan.freemusic_unlimitedmusic.util.Constants;

import java.util.ArrayList;

/**
 * Adapter for a list of choices with a radio button each. The checked state comes from the items;
 * a tap only hands the row's position to the listener.
 */
public class RadioListAdapter extends RecyclerView.Adapter<RadioListAdapter.RadioListAdapterHolder> {

    /**
     * Held by reference, so changes the caller makes to the items' chosen flags show after it
     * notifies the adapter.
     */
    private ArrayList<RadioListItem> mList;

    public static class RadioListAdapterHolder extends RecyclerView.ViewHolder {
        public RadioButton mRadioButton;
        public TextView mTextView;

        /**
         * The listener is taken from mListener when onCreateViewHolder runs. A listener set after
         * the rows exist never reaches those holders.
         */
        public RadioListAdapterHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);
            mRadioButton = itemView.findViewById(R.id.recyclerview_radiolist_radio);
            mTextView = itemView.findViewById(R.id.recyclerview_radiolist_text);

            // Colours come from Constants once, at holder creation. A recycled holder is never
            // recoloured on bind.
            itemView.setBackgroundColor(Constants.listColor);
            mTextView.setTextColor(Constants.titleColor);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener makes the whole row do nothing on tap.
                    if (listener != null) {
                        int position = getAdapterPosition();

                        // NO_POSITION means the holder's place is unknown until the next layout,
                        // so no position is reported.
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

    public RadioListAdapter(ArrayList<RadioListItem> list) {
        mList = list;
    }

    @Override
    public RadioListAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_radiolist, parent, false);

        return new RadioListAdapterHolder(v, mListener);
    }

    @Override
    public void onBindViewHolder(RadioListAdapterHolder holder, int position) {
        // If the list shrank without a notify call, this get can be asked for an index past its
        // end.
        RadioListItem currentItem = mList.get(position);

        holder.mTextView.setText(currentItem.getText());
        // The check is set on every bind, so a recycled row's old state is replaced by this item's
        // flag. Two items both flagged as chosen would both show checked.
        holder.mRadioButton.setChecked(currentItem.getRadioChosen());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
