/*
 * Runs each settings screen under Robolectric, taps rows of its lists or dialogs, and checks the
 * started intent, the saved SharedPreferences or the static MyApplication flags. ProcessPhoenix is
 * shadowed so that a restart only records its intents in a static list; setUp clears that list, so
 * tests can count restarts. setUp also signs out and resets the static flags, because statics and
 * the auth state would otherwise carry over between tests. open, tapRow, started and tapDialogRow
 * are the shared steps: build and settle a screen, click a row after scrolling it into view, then
 * read back what was launched.
 */
package com.lanrivan.freemusic_unlimitedmusic.activities.Settings;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.audiofx.AudioEffect;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.lanrivan.freemusic_unlimitedmusic.Host;
import com.lanrivan.freemusic_unlimitedmusic.MainActivity;
import com.lanrivan.freemusic_unlimitedmusic.MyApplication;
import com.lanrivan.freemusic_unlimitedmusic.R;
import com.lanrivan.freemusic_unlimitedmusic.activities.AboutUs;
import com.lanrivan.freemusic_unlimitedmusic.activities.SubscriptionActivity;
import com.rarepebble.colorpicker.ColorPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screens: colours, general, info, help, the sleep timer sheet, the premium button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsTest.ShadowProcessPhoenix.class)
public class SettingsTest {

    /** ProcessPhoenix ends the JVM with Runtime.exit; here a rebirth is only noted. */
    @Implements(ProcessPhoenix.class)
    public static class ShadowProcessPhoenix {
        /**
         * Static because the shadowed method is static; setUp clears it, so it only holds the
         * rebirths of the current test.
         */
        static final List<Intent> restarts = new ArrayList<>();

        /**
         * Runs instead of the real method and only records the intents it would have restarted
         * with.
         */
        @Implementation
        protected static void triggerRebirth(Context context, Intent... nextIntents) {
            restarts.addAll(Arrays.asList(nextIntents));
        }
    }

    private Context context;

    @Before
    public void setUp() throws Exception {
        Host.installProviders();
        context = RuntimeEnvironment.getApplication();
        // No signed-in user may carry over from an earlier test into a settings screen.
        FirebaseAuth.getInstance().signOut();
        MyApplication.bigSettingsChange = false;
        MyApplication.savedVideoSize = false;
        ShadowProcessPhoenix.restarts.clear();
    }

    /**
     * Builds the screen through create, start and resume, then settles so work the screen starts
     * on opening can finish first.
     */
    private static <T extends Activity> T open(Class<T> screen) throws Exception {
        T activity = Robolectric.buildActivity(screen).setup().get();
        Host.settle(200);
        return activity;
    }

    /**
     * Scrolls first so that a row below the fold has a bound view holder. It clicks the inner
     * parent_recyclerview_settings view when the row layout has one, and the row itself otherwise.
     */
    private static void tapRow(Activity activity, int list, int row) throws Exception {
        RecyclerView rows = activity.findViewById(list);
        rows.scrollToPosition(row);
        Host.settle(0);
        View item = rows.findViewHolderForAdapterPosition(row).itemView;
        View parent = item.findViewById(R.id.parent_recyclerview_settings);
        (parent != null ? parent : item).performClick();
    }

    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData();
    }

    /** Taps a row of the latest dialog's list. */
    private static void tapDialogRow(int list, int row) throws Exception {
        // Settling first lets the dialog's list lay out its rows; getChildAt counts only laid-out
        // children, so the row must be on screen.
        Host.settle(100);
        ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(list)).getChildAt(row).performClick();
        Host.settle(100);
    }

    /**
     * In recyclerview_general, rows 0 to 2 open colours, the sleep timer sheet and general
     * settings. In recyclerview_other, rows 0 to 2 open AboutUs, the Play Store page and info. The
     * premium button opens SubscriptionActivity.
     */
    @Test
    public void settingsEntriesOpenTheirScreens() throws Exception {
        MainSettingsActivity settings = open(MainSettingsActivity.class);
        tapRow(settings, R.id.recyclerview_general, 0);
        assertEquals(ColorsActivity.class.getName(), started(settings));
        tapRow(settings, R.id.recyclerview_general, 1);
        // The sheet is a fragment, so the test settles before looking it up by its tag.
        Host.settle(100);
        assertNotNull(settings.getSupportFragmentManager().findFragmentByTag("sleepTimerBottomSheet"));
        tapRow(settings, R.id.recyclerview_general, 2);
        assertEquals(GeneralSettingsActivity.class.getName(), started(settings));
        tapRow(settings, R.id.recyclerview_other, 0);
        assertEquals(AboutUs.class.getName(), started(settings));
        tapRow(settings, R.id.recyclerview_other, 1);
        assertEquals("android.intent.action.VIEW https://play.google.com/store/apps/details?id=" + context.getPackageName(), started(settings));
        tapRow(settings, R.id.recyclerview_other, 2);
        assertEquals(InfoSettingsActivity.class.getName(), started(settings));
        settings.findViewById(R.id.premium_button).performClick();
        assertEquals(SubscriptionActivity.class.getName(), started(settings));
    }

    @Test
    public void coloursArePickedSavedAndResetWithARestart() throws Exception {
        ColorsActivity colors = open(ColorsActivity.class);
        // Row 0 opens the colour picker dialog; pressing OK after choosing magenta must store that
        // colour under background_color in ThemeColor.
        tapRow(colors, R.id.colors_recyclerview, 0);
        Host.settle(100);
        View picker = ShadowDialog.getLatestDialog().findViewById(R.id.colorPicker);
        ((ColorPickerView) picker).setColor(Color.MAGENTA);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        assertEquals(Color.MAGENTA, context.getSharedPreferences("ThemeColor", 0).getInt("background_color", 0));
        // Leaving the screen after a colour change triggers exactly one rebirth, and its intent
        // targets MainActivity.
        colors.onBackPressed();
        assertEquals(1, ShadowProcessPhoenix.restarts.size());
        assertEquals(MainActivity.class.getName(), ShadowProcessPhoenix.restarts.get(0).getComponent().getClassName());

        colors = open(ColorsActivity.class);
        // Row 8 resets the colours. The test polls up to 20 rounds for the second rebirth and then
        // requires the key to be removed, not written with a default.
        tapRow(colors, R.id.colors_recyclerview, 8);
        for (int i = 0; i < 20 && ShadowProcessPhoenix.restarts.size() < 2; i++)
            Host.settle(50);
        assertEquals(2, ShadowProcessPhoenix.restarts.size());
        assertFalse(context.getSharedPreferences("ThemeColor", 0).contains("background_color"));
    }

    @Test
    public void generalSettingsSaveScanFilterAndVideoSizeAndOpenEqualizer() throws Exception {
        GeneralSettingsActivity general = open(GeneralSettingsActivity.class);
        tapRow(general, R.id.recyclerview_general, 0);
        // Row 0 opens a radio-list dialog; picking its row 3 must store 90000 under scanStateInt
        // in ScanRef.
        tapDialogRow(R.id.dialog_radiolist_recyclerview, 3);
        assertEquals(90000, context.getSharedPreferences("ScanRef", 0).getInt("scanStateInt", 0));

        tapRow(general, R.id.recyclerview_general, 2);
        // Row 2 opens the video-size list; its row 2 stores 2 under videoSize, sets savedVideoSize
        // and turns the row description into R.string.medium.
        tapDialogRow(R.id.dialog_list_recyclerview, 2);
        assertEquals(2, context.getSharedPreferences("curVideoSize", 0).getInt("videoSize", 0));
        assertTrue(MyApplication.savedVideoSize);
        // The flag is cleared again here so it does not leak into later tests.
        MyApplication.savedVideoSize = false;
        TextView size = ((RecyclerView) general.findViewById(R.id.recyclerview_general)).getChildAt(2)
                .findViewById(R.id.recyclerview_settings_description);
        assertEquals(general.getString(R.string.medium), size.getText().toString());

        tapRow(general, R.id.recyclerview_general, 1);
        // With no activity that handles the equalizer intent, row 1 only shows this literal toast.
        assertEquals("No device equalizer has found", ShadowToast.getTextOfLatestToast());
        ComponentName equalizer = new ComponentName("eq.test", "eq.test.Panel");
        // Registers an activity whose filter matches the control-panel action. CATEGORY_DEFAULT is
        // needed because implicit intents sent through startActivity only resolve to filters that
        // declare it; the same row then starts that activity for a result.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(equalizer);
        IntentFilter panel = new IntentFilter(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        panel.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(equalizer, panel);
        tapRow(general, R.id.recyclerview_general, 1);
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL,
                shadowOf(general).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void infoShowsTheVersionAndOpensItsLinks() throws Exception {
        InfoSettingsActivity info = open(InfoSettingsActivity.class);
        TextView version = ((RecyclerView) info.findViewById(R.id.recyclerview_general)).getChildAt(0)
                .findViewById(R.id.recyclerview_settings_description);
        // Row 0's description must read the version label, a colon and a space, then the
        // versionName the package manager reports.
        assertEquals(info.getString(R.string.version) + ": "
                + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName, version.getText().toString());
        tapRow(info, R.id.recyclerview_general, 2);
        assertTrue(started(info).contains("play.google.com"));
        tapRow(info, R.id.recyclerview_other, 1);
        assertTrue(started(info).contains("docs.google.com"));
    }

    @Test
    public void helpOpensTheVideoAndTheFeedbackMail() throws Exception {
        AboutUs help = open(AboutUs.class);
        help.findViewById(R.id.how_to_use).performClick();
        assertTrue(started(help).startsWith("android.intent.action.VIEW https://www.youtube.com/"));
        help.findViewById(R.id.more_aboutUsBtn).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's click listener directly with item2 rather than performing the action
        // through the menu.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.item2));
        Intent chooser = shadowOf(help).getNextStartedActivity();
        // The mail intent comes wrapped in a chooser under EXTRA_INTENT, so the test unwraps it
        // before checking the action.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // Exactly one recipient address is expected.
        assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
    }

    @Test
    public void sleepTimerEndsTheAppWhenTheTimeIsUp() throws Exception {
        // Clears earlier tests' kill records so wasKilled only reflects this test.
        ShadowProcess.clearKilledProcesses();
        MainSettingsActivity settings = open(MainSettingsActivity.class);
        // A timer set later, here 2 minutes after 1, replaces the earlier one.
        for (int minutes = 1; minutes <= 2; minutes++) {
            // The sheet is reopened from row 1 on each pass and found by its fragment tag.
            tapRow(settings, R.id.recyclerview_general, 1);
            Host.settle(100);
            DialogFragment sheet = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("sleepTimerBottomSheet");
            ((NumberPicker) sheet.getView().findViewById(R.id.number_picker_minutes)).setValue(minutes);
            sheet.getView().findViewById(R.id.set_timer_button).performClick();
        }
        // 119 s is past the first timer's 60 s but short of the second's 120 s. No kill at this
        // point proves the first timer was replaced, and the next 2 s cross the 120 s mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
