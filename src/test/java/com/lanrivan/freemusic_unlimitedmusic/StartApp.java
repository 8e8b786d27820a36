/*
 * Runs the README's start command instead of testing: it holds no assertions, prints the main
 * screen and saves a screenshot. It starts the YouTubeStandInServer, creates the providers, grants
 * storage and phone-state permissions, and puts one empty song with duration and artist metadata
 * in the shared Music folder. The launcher activity comes from the package's launch intent. After
 * settling, it prints the tab names with the selected one in brackets, the visible drawer items
 * and each tab page's shown texts. Native graphics mode lets root.draw produce real pixels for the
 * PNG.
 */
package com.lanrivan.freemusic_unlimitedmusic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import standin.YouTubeStandInServer;

import java.io.File;
import java.io.FileOutputStream;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the YouTube stand-in server and points the app at it, starts
 * the app in its host as the launcher would, prints what the
 * main screen shows and saves a screenshot as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        YouTubeStandInServer standIn = Host.startStandIn();
        Host.installProviders();
        Context context = RuntimeEnvironment.getApplication();
        // A device whose user allowed storage, with a song in its Music folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE);
        File song = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Sample Song.mp3");
        song.getParentFile().mkdirs();
        // An empty file. Its length and artist come from the metadata registered below.
        new FileOutputStream(song).close();
        // 200000 ms is a length of 3:20.
        ShadowMediaMetadataRetriever.addMetadata(song.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "200000");
        ShadowMediaMetadataRetriever.addMetadata(song.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Sample Artist");
        // Whichever activity the manifest marks as launcher is started, not a class named here.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // 2000 ms means 40 rounds of a looper idle and a 50 ms sleep, leaving time for the device
        // list to load.
        Host.settle(2000);

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        StringBuilder out = new StringBuilder("Tabs:");
        // The selected tab is wrapped in brackets and the others are separated by single spaces.
        for (int i = 0; i < tabs.getTabCount(); i++)
            out.append(i == tabs.getSelectedTabPosition() ? " [" : " ").append(tabs.getTabAt(i).getText())
                    .append(i == tabs.getSelectedTabPosition() ? "]" : "");
        out.append("\nDrawer:");
        // Sub-menu items get two more spaces of indent per level.
        appendMenu(out, ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu(), "  ");
        FragmentManager fragments = ((FragmentActivity) activity).getSupportFragmentManager();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            // Each tab gets about a second to load its page before its texts are read.
            Host.settle(1000);
            out.append("\nTab ").append(tabs.getTabAt(i).getText()).append(":");
            // The pager's fragment adapter tags each page "android:switcher:<pager
            // id>:<position>", so a page's fragment is found by its index.
            appendShown(out, fragments.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i).getView());
        }
        // Back on the first tab so the screenshot shows the start page.
        tabs.getTabAt(0).select();
        Host.settle(200);
        System.out.println(out);

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream stream = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        // Stopped last, after the screenshot is written.
        standIn.stop();
    }

    /**
     * Writes each visible item's title on its own line and recurses into sub-menus. A hidden item
     * is skipped together with its sub-menu.
     */
    private static void appendMenu(StringBuilder out, Menu menu, String indent) {
        for (int i = 0; i < menu.size(); i++) {
            if (!menu.getItem(i).isVisible())
                continue;
            out.append("\n").append(indent).append(menu.getItem(i).getTitle());
            if (menu.getItem(i).hasSubMenu())
                appendMenu(out, menu.getItem(i).getSubMenu(), indent + "  ");
        }
    }

    /** Each shown text of the page; a list's rows one a line. */
    private static void appendShown(StringBuilder out, View view) {
        // A hidden or missing view ends the walk, so nothing under a GONE or INVISIBLE parent is
        // printed.
        if (view == null || view.getVisibility() != View.VISIBLE)
            return;
        // Each child of a RecyclerView is one row, and its texts are gathered separately and then
        // joined. For example, "\n  A\n  B" becomes "row: | A | B". Only rows that are currently
        // attached are seen.
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                StringBuilder row = new StringBuilder();
                appendShown(row, list.getChildAt(i));
                out.append("\n  row:").append(row.toString().replace("\n  ", " | "));
            }
        } else if (view instanceof TextView) {
            // Empty texts are left out.
            if (((TextView) view).getText().length() > 0)
                out.append("\n  ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            // Any other group is walked depth-first in child order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                appendShown(out, ((ViewGroup) view).getChildAt(i));
        }
    }
}
