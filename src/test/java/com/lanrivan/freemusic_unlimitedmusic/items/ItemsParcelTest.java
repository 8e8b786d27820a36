/*
 * Builds one instance of each list item type, passes it through roundTrip() and checks that each
 * getter returns the value given to the constructor; SettingsItem has its many flags checked one
 * by one.
 */
package com.lanrivan.freemusic_unlimitedmusic.items;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanrivan.freemusic_unlimitedmusic.items.Settings.SettingsItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The list items, put in a Bundle as an intent carries them, come back as themselves. */
@RunWith(RobolectricTestRunner.class)
public class ItemsParcelTest {

    @Test
    public void eachItemComesBackFromABundleWithItsFields() {
        ChartsItem chart = roundTrip(new ChartsItem("Top 100"));
        assertEquals("Top 100", chart.getText());
        TopArtistItem artist = roundTrip(new TopArtistItem("Odin Reyes", 7));
        assertEquals("Odin Reyes", artist.getText());
        assertEquals(7, artist.getArtistImg());
        TopSearchItem search = roundTrip(new TopSearchItem("top", "bottom"));
        assertEquals("top", search.getText());
        assertEquals("bottom", search.getBottomText());
        // ColorsItem needs a context, here a bare created Activity; only its color is compared.
        ColorsItem colors = roundTrip(new ColorsItem(android.R.string.ok, 0xff123456,
                Robolectric.buildActivity(Activity.class).create().get()));
        assertEquals(0xff123456, colors.getColor());
        assertTrue(roundTrip(new RadioListItem("Ten minutes", true)).getRadioChosen());

        // The eight flags alternate true and false, so two neighbouring flags swapped while
        // writing or reading would fail one of the assertions below.
        SettingsItem settings = roundTrip(new SettingsItem("Scan", "child", "d", "cd", 3,
                true, false, true, false, true, false, true, false));
        assertEquals("Scan", settings.getText());
        assertEquals(3, settings.getImage());
        assertTrue(settings.getDescriptionVisible());
        assertFalse(settings.getChildDescriptionVisible());
        assertTrue(settings.getImageVisible());
        assertFalse(settings.getSwitchVisible());
        assertTrue(settings.getChildSwitchVisible());
        assertFalse(settings.getChecked());
        assertTrue(settings.getChildChecked());
        assertFalse(settings.getExpandable());
    }

    /** Writes the item into a Bundle, the Bundle into a Parcel, and reads both back. */
    @SuppressWarnings("unchecked")
    private static <T extends Parcelable> T roundTrip(T item) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("item", item);
        Parcel parcel = Parcel.obtain();
        // Writing the Bundle to a Parcel is what flattens the item; a Bundle kept in memory would
        // just hand back the same object.
        bundle.writeToParcel(parcel, 0);
        // Rewinds so the read starts at the first written byte.
        parcel.setDataPosition(0);
        // The item's class loader lets the Bundle find the item class when it unparcels it.
        Bundle back = parcel.readBundle(item.getClass().getClassLoader());
        parcel.recycle();
        return (T) back.getParcelable("item");
    }
}
