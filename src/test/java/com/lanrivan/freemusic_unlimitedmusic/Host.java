package com.lanrivan.freemusic_unlimitedmusic;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.YouTubeStandInServer;

import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/** What the device does for the app and Robolectric leaves out, shared by the start and the tests. */
public class Host {

    /** Creates the content providers the manifest declares, as the platform does at start. */
    @SuppressWarnings("unchecked")
    public static void installProviders() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo info : providers)
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(info.name)).create(info);
    }

    /** Starts the YouTube stand-in server on a free port and points the app at it. */
    public static YouTubeStandInServer startStandIn() throws IOException {
        YouTubeStandInServer standIn = YouTubeStandInServer.start(0);
        System.setProperty("youtube.url", standIn.getUrl());
        System.setProperty("suggest.url", standIn.getUrl());
        return standIn;
    }

    /** Lets the app's threads and the main looper run for a while. */
    public static void settle(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
