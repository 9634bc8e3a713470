package com.app.free.studio.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.LockScreenUtils;

/**
 * Base of the settings screens: a top bar with a back button and the title, the list, and a
 * bottom area (mainView). The back button and the rows of the subclasses go through
 * selectSetting, which hands the title to onSettingSelected.
 */
public class SettingsActivity extends Activity {
    protected Handler handler = new Handler();
    /**
     * Empty unless a subclass calls setBackText before super.onCreate.
     */
    protected String backText = "";
    private boolean mainScreen;

    /**
     * Called before super.onCreate; the back button shows this text and sends it to
     * onSettingSelected when tapped.
     */
    public void setBackText(String text) {
        // Must run before super.onCreate, which copies backText onto the back button.
        backText = text;
    }

    /**
     * Works only after super.onCreate has set the layout; before it R.id.title is not there.
     */
    public void setTitleText(String text) {
        ((TextView) findViewById(R.id.title)).setText(text);
    }

    /** The main screen has no back button. */
    public void setMainScreen(boolean main) {
        // Like setBackText, must be set before super.onCreate to take effect.
        mainScreen = main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        TextView back = (TextView) findViewById(R.id.back);
        if (mainScreen) {
            back.setVisibility(View.GONE);
        } else {
            back.setText(backText);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads backText when tapped, not when the listener was set.
                    selectSetting(backText);
                }
            });
        }
        int theme = LockScreenUtils.getInt(this, "key_set_theme", 1);
        // key_set_theme must be a valid index into IosWallpaper.themeBackgrounds.
        findViewById(R.id.backgroud_id).setBackgroundResource(IosWallpaper.themeBackgrounds[theme]);
    }

    public void selectSetting(String title) {
        onSettingSelected(title);
    }

    public void onSettingSelected(String title) {
    }

    /** Goes back to the given screen, closing the screens above it, and closes this one. */
    public void openSettings(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        // If cls is already in the task, the screens above it are closed and it is reused;
        // otherwise a new one starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // This screen closes even when it was not above cls.
        finish();
    }
}
