/*
 * Supplies the main screen's tab pages to a ViewPager. The page count is fixed when the adapter is
 * built, and each position maps to a fresh fragment. FragmentPagerAdapter calls getItem only for
 * positions it has no fragment for yet.
 */
package com.lanrivan.freemusic_unlimitedmusic;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lanrivan.freemusic_unlimitedmusic.fragments.FavouritesMusic;
import com.lanrivan.freemusic_unlimitedmusic.fragments.PlaylistMusic;
import com.lanrivan.freemusic_unlimitedmusic.fragments.SearchMusic;
import com.lanrivan.freemusic_unlimitedmusic.fragments.SongsMusic;

/**
 * The main screen's pages: Songs 0, Playlists 1, Search 2, Favourites 3. The fragments rely on
 * setUserVisibleHint, so the legacy behaviour is kept.
 */
public class PagerController extends FragmentPagerAdapter {

    private final int tabCount;

    public PagerController(@NonNull FragmentManager fm, int tabCount) {
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.tabCount = tabCount;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Any position other than 0, 1 or 2 falls to the default branch and gets FavouritesMusic.
        // With a tabCount of 4, that is only position 3.
        switch (position) {
            case 0:
                return new SongsMusic();
            case 1:
                return new PlaylistMusic();
            case 2:
                return new SearchMusic();
            default:
                return new FavouritesMusic();
        }
    }

    @Override
    public int getCount() {
        // The pager asks for exactly this many pages, and getItem sets no upper bound of its own.
        return tabCount;
    }
}
