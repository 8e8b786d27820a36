/*
 * Feeds a ViewPager one inflated page per TopSearchItem. Each page is the view itself, used as the
 * pager's key object. instantiateItem builds a page and adds it to the container, and destroyItem
 * removes it again. Colours are read from Constants each time a page is built.
 */
package com.lanrivan.freemusic_unlimitedmusic.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.lanrivan.freemusic_unlimitedmusic.R;
import com.lanrivan.freemusic_unlimitedmusic.items.TopSearchItem;
import com.lanrivan.freemusic_unlimitedmusic.util.Constants;

import java.util.ArrayList;

/**
 * Pager adapter for the top-charts slider: one page per TopSearchItem, showing its text and bottom
 * text. A tap on a page reports the page's position.
 */
public class TopSearchAdapter extends PagerAdapter {

    private ArrayList<TopSearchItem> mList;
    /**
     * Used only for its layout inflater when pages are built.
     */
    private Activity mActivity;
    private ChartsAdapter.OnItemClickListener mListener;

    public TopSearchAdapter(ArrayList<TopSearchItem> list, Activity activity) {
        mList = list;
        mActivity = activity;
    }

    public void setOnItemClickListener(ChartsAdapter.OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        // The pager reads this count. After the list changes, the pager has to be notified before
        // it asks for pages beyond the old size.
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // This holds because instantiateItem returns the page view as its key object.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        // Inflated without attaching, so that the view is added exactly once, by addView at the
        // end of this method.
        View page = mActivity.getLayoutInflater().inflate(R.layout.viewpager_top_search, container, false);
        TextView text = page.findViewById(R.id.top_search_text);
        TextView bottomText = page.findViewById(R.id.top_search_bottom_text);

        // Colours are applied per page build, so pages built after a change to Constants pick up
        // the new colours.
        page.setBackgroundColor(Constants.tabColor);
        text.setTextColor(Constants.tabTextColor);
        bottomText.setTextColor(Constants.tabTextColor);
        // position is final and captured by the click handler below, so a page keeps reporting the
        // index it was built for.
        text.setText(mList.get(position).getText());
        bottomText.setText(mList.get(position).getBottomText());

        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, because it is set after the pager has
                // already built its first pages.
                if (mListener != null) {
                    mListener.onItemClick(position);
                }
            }
        });

        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the view returned by instantiateItem, so the cast and removal undo that
        // addView.
        container.removeView((View) object);
    }
}
