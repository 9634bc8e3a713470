/*
 * Opens store pages and a share sheet for this app. Every store visit goes through open, which
 * tries a market: link first and falls back to the same page on the web store when no app takes
 * it. The share text is built once, by initialize or on the first share, and kept in a static
 * field.
 */
package com.app.free.studio.lockscreen;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.app.free.studio.firefly.locker.R;

/** Store and share intents. */
public final class WallpaperHelper {
    /**
     * Base of each web fallback link: detail pages append apps/details?id= and searches append
     * search?q=.
     */
    private static final String PLAY_URL = "https://play.google.com/store/";
    /**
     * Shared by initialize and shareApp; it stays null until one of them builds it, and is then
     * reused unchanged.
     */
    private static String shareText;

    private WallpaperHelper() {
    }

    /** Prepares the share text: the app's name and its store link. */
    public static void initialize(Activity activity) {
        shareText = activity.getString(R.string.app_name) + " " + PLAY_URL + "apps/details?id="
                + activity.getPackageName();
    }

    public static void openMarket(Context context, String packageName) {
        open(context, "market://details?id=" + packageName, PLAY_URL + "apps/details?id=" + packageName);
    }

    public static void rateApp(Context context) {
        openMarket(context, context.getPackageName());
    }

    public static void shareApp(Context context) {
        // Covers the case where initialize was never called: the same text is built from the given
        // context.
        if (shareText == null) {
            shareText = context.getString(R.string.app_name) + " " + PLAY_URL + "apps/details?id="
                    + context.getPackageName();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share_to));
        // The new-task flag lets a context that is not an Activity start the chooser.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public static void showMoreApps(Context context) {
        search(context, "lock screen");
    }

    public static void showMoreWallpapers(Context context) {
        search(context, "wallpaper");
    }

    private static void search(Context context, String query) {
        // Encoding turns "lock screen" into lock%20screen, so the space cannot break either link.
        String q = Uri.encode(query);
        open(context, "market://search?q=" + q, PLAY_URL + "search?q=" + q);
    }

    /** Opens the store link, or the web page when no store app takes it. */
    private static void open(Context context, String marketUrl, String webUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(web);
        }
    }
}
