package com.app.free.studio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.KeyguardService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app in the Robolectric host as a phone would: the application from the manifest, the
 * launcher activity, a tap on the preview row, and the lock overlay that KeyguardService shows.
 * Saves both screens as PNG under target/. Asserts nothing; run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /**
     * Prints the application, launcher and row names and saves the settings and lock screens as
     * PNGs.
     */
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Launcher: " + launch.getComponent().getClassName());
        // The launcher activity is loaded by name from the intent the package manager resolves.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // Runs the posted main-thread work, so the list is filled before it is read.
        idle();

        ListView list = activity.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        String preview = activity.getString(R.string.pre_lock_title);
        int previewRow = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView title = adapter.getView(i, null, list).findViewById(R.id.textValue);
            System.out.println("Row " + i + ": " + title.getText());
            if (preview.contentEquals(title.getText())) previewRow = i;
        }
        save(activity.getWindow().getDecorView(), "start-settings.png");

        // The user taps the preview row.
        View row = list.getChildAt(previewRow - list.getFirstVisiblePosition());
        list.performItemClick(row, previewRow, adapter.getItemId(previewRow));
        idle();

        // Android runs the service starts the app asked for, in order, on one service instance.
        ServiceController<KeyguardService> service = null;
        Intent started;
        // Start ids count from 1 in order, as the system gives them.
        for (int id = 1; (started = shadowOf(app).getNextStartedService()) != null; id++) {
            System.out.println("Service start: " + started + " " + started.getExtras());
            // The first start creates the service; later starts reuse it with the new intent.
            if (service == null) service = Robolectric.buildService(KeyguardService.class, started).create();
            else service.withIntent(started);
            service.startCommand(0, id);
            idle();
        }

        // The lock overlay is the window the service added.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The overlay is taken as the last view added to the window manager.
        List<View> views = windows.getViews();
        save(views.get(views.size() - 1), "start-lock.png");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(View view, String name) throws Exception {
        // A window view that was never laid out has width 0 and would give an empty bitmap.
        if (view.getWidth() == 0) {
            // Lay it out at the screen's size, as the window manager does.
            DisplayMetrics dm = view.getResources().getDisplayMetrics();
            view.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, dm.widthPixels, dm.heightPixels);
        }
        // Full colour with alpha; PNG at quality 100 keeps every pixel.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target", name);
        // Creates target/ if it is missing before the file is written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath() + " (" + view.getWidth() + "x" + view.getHeight() + ")");
    }
}
