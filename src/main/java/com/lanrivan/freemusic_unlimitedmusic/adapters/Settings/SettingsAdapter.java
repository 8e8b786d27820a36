/*
 * Binds a list of SettingsItem objects to rows of the recyclerview_settings layout, each with a
 * title, an optional description, an icon and a switch, plus a child row that opens beneath it.
 * onCreateViewHolder inflates a row and builds a holder that captures the current
 * OnItemClickListener. onBindViewHolder then shows or hides each part according to the item's
 * flags. Clicks on the row, the child row and both switches become listener calls carrying the
 * adapter position. The row and main-switch calls also pass the child layout, so the listener can
 * open or close it.
 */
package com.lanrivan.freemusic_unlimitedmusic.adapters.Settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrivan.freemusic_unlimitedmusic.R;
import com.lanrivan.freemusic_unlimitedmusic.items.Settings.SettingsItem;
import com.lanrivan.freemusic_unlimitedmusic.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingsAdapterHolder> {

    private ArrayList<SettingsItem> mList;
    private List<SettingsItem> mListFull;

    public static class SettingsAdapterHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;
        public TextView mChildTextView;
        public TextView mDescription;
        public TextView mChildDescription;
        public Switch aSwitch;
        public Switch aChildSwitch;
        public ImageView imageView;
        public ConstraintLayout parentLayout;
        public ConstraintLayout childLayout;

        /**
         * Looks up every view once and applies the Constants colors to the parent title,
         * description, icon and background; the child title and description keep the layout's own
         * colors because nothing here tints them.
         */
        public SettingsAdapterHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.recyclerview_settings_text);
            mChildTextView = itemView.findViewById(R.id.recyclerview_settings_child_text);
            mDescription = itemView.findViewById(R.id.recyclerview_settings_description);
            mChildDescription = itemView.findViewById(R.id.recyclerview_settings_child_description);
            aSwitch = itemView.findViewById(R.id.settings_switch);
            aChildSwitch = itemView.findViewById(R.id.settings_child_switch);
            imageView = itemView.findViewById(R.id.recyclerview_settings_img);
            parentLayout = itemView.findViewById(R.id.parent_recyclerview_settings);
            childLayout = itemView.findViewById(R.id.child_recyclerview_settings);

            itemView.setBackgroundColor(Constants.listColor);
            mTextView.setTextColor(Constants.titleColor);
            mDescription.setTextColor(Constants.artistColor);
            imageView.setColorFilter(Constants.titleColor);

            parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition returns NO_POSITION while the row is being removed or
                        // the data has changed without a new layout, so such clicks are dropped
                        // rather than reporting a stale index.
                        int position = getAdapterPosition();

                        if (position != RecyclerView.NO_POSITION) {
                            // The child layout is handed over so the listener can toggle the child
                            // row directly, without finding the holder again.
                            listener.onItemClick(position, childLayout);
                        }
                    }
                }
            });

            childLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();

                        if (position != RecyclerView.NO_POSITION) {
                            listener.onChildItemClick(position);
                        }
                    }
                }
            });

            aSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();

                        if (position != RecyclerView.NO_POSITION) {
                            listener.onSwitchClick(position, childLayout);
                        }
                    }
                }
            });

            aChildSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();

                        if (position != RecyclerView.NO_POSITION) {
                            listener.onChildSwitchClick(position);
                        }
                    }
                }
            });
        }
    }

    /**
     * Row clicks and main-switch clicks receive the child layout; child-row clicks and
     * child-switch clicks receive only the position.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, ConstraintLayout childLayout);
        void onChildItemClick(int position);
        void onSwitchClick(int position, ConstraintLayout childLayout);
        void onChildSwitchClick(int position);
    }

    private OnItemClickListener mListener;

    /**
     * Holders take the listener when they are created, so rows that already exist do not see a
     * listener set later; with a null listener all four click handlers do nothing.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Keeps the caller's list itself, so later edits to it change what is bound; mListFull is a
     * separate list holding the same items as they stood at this moment.
     */
    public SettingsAdapter(ArrayList<SettingsItem> list) {
        mList = list;
        mListFull = new ArrayList<>(mList);
    }

    @Override
    public SettingsAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_settings, parent, false);

        return new SettingsAdapterHolder(v, mListener);
    }

    @Override
    public void onBindViewHolder(SettingsAdapterHolder holder, int position) {
        SettingsItem currenItem = mList.get(position);

        holder.mTextView.setText(currenItem.getText());
        holder.mDescription.setText(currenItem.getDescription());
        // Every optional part is hidden first because holders are reused; otherwise a row that
        // showed a switch or a child row for one item would keep it when bound to an item without
        // them.
        holder.mDescription.setVisibility(View.GONE);

        holder.aSwitch.setVisibility(View.GONE);

        holder.childLayout.setVisibility(View.GONE);

        // The child row appears only for an item that is both checked and expandable; for example,
        // checked=true with expandable=false leaves it hidden. The child switch and description
        // are then revealed by their own flags.
        if(currenItem.getChecked() && currenItem.getExpandable()) {
            holder.mChildTextView.setText(currenItem.getChildText());
            holder.mChildDescription.setText(currenItem.getChildDescription());
            holder.mChildDescription.setVisibility(View.GONE);

            holder.aChildSwitch.setVisibility(View.GONE);
            if(currenItem.getChildSwitchVisible()) {
                holder.aChildSwitch.setVisibility(View.VISIBLE);
                holder.aChildSwitch.setChecked(currenItem.getChildChecked());
            }
            if(currenItem.getChildDescriptionVisible()) {
                holder.mChildDescription.setVisibility(View.VISIBLE);
            }

            holder.childLayout.setVisibility(View.VISIBLE);
        }

        // The main switch shows getChecked, the same flag that gates the child row above.
        if(currenItem.getSwitchVisible()) {
            holder.aSwitch.setVisibility(View.VISIBLE);
            holder.aSwitch.setChecked(currenItem.getChecked());
        }

        holder.imageView.setVisibility(View.GONE);
        // getImage is used as a resource id for every item, even when the icon stays hidden.
        holder.imageView.setImageResource(currenItem.getImage());

        if(currenItem.getDescriptionVisible()) {
            holder.mDescription.setVisibility(View.VISIBLE);
        }
        if(currenItem.getImageVisible()) {
            holder.imageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Returns the live list the adapter binds from; changes made through it appear only after the
     * caller notifies the adapter.
     */
    public ArrayList<SettingsItem> getItems() {
       return mList;
    }

}
