package com.lanrivan.freemusic_unlimitedmusic.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrivan.freemusic_unlimitedmusic.R;
import com.lanrivan.freemusic_unlimitedmusic.util.Constants;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter for search suggestions, one text per row. filter narrows the rows to the suggestions
 * that contain the typed text.
 */
public class AutocompleteAdapter extends RecyclerView.Adapter<AutocompleteAdapter.AutocompleteAdapterHolder> {

    private ArrayList<String> mList;
    private ArrayList<String> mListFull;

    public static class AutocompleteAdapterHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;

        public AutocompleteAdapterHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.recyclerview_autocomplete_text);

            itemView.setBackgroundColor(Constants.listColor);
            mTextView.setTextColor(Constants.titleColor);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();

                        if (position != RecyclerView.NO_POSITION) {
                            listener.onItemClick(mTextView.getText().toString());
                        }
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String suggestion);
    }

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * The activity is not needed for the rows; the parent's context inflates them.
     */
    public AutocompleteAdapter(Activity activity, ArrayList<String> list) {
        mList = list;
        // A copy, because the caller clears and refills its list on the next response.
        mListFull = new ArrayList<>(list);
    }

    public void filter(String text) {
        String query = text.toLowerCase(Locale.getDefault());
        // A new list is built so the caller's list is left as it is.
        ArrayList<String> filtered = new ArrayList<>();
        for (String suggestion : mListFull) {
            if (suggestion.toLowerCase(Locale.getDefault()).contains(query)) {
                filtered.add(suggestion);
            }
        }
        mList = filtered;
        notifyDataSetChanged();
    }

    @Override
    public AutocompleteAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_autocomplete, parent, false);

        return new AutocompleteAdapterHolder(v, mListener);
    }

    @Override
    public void onBindViewHolder(AutocompleteAdapterHolder holder, int position) {
        holder.mTextView.setText(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
