/*
 * Builds and runs the main lock-screen settings screen: a single list of rows whose titles either
 * toggle stored preferences, open other settings activities, or open a shared text/confirmation
 * dialog. onCreate assembles the rows and records the positions of rows whose value text changes
 * later. The preference listener then rewrites those rows when keys change elsewhere. Clicks go
 * from onItemClick by title, and dialog buttons are handled in onClick using the dialog kind
 * stored in dialogMessageRes. Notification access state is re-read in onResume and, in
 * accessibility mode, whenever the observed secure settings change. Ads are created in onCreate
 * and driven through the lifecycle callbacks.
 */
package com.app.free.studio.settings;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.ItemListAdapter;
import com.app.free.studio.customer.ItemListAdapter.ItemKind;
import com.app.free.studio.customer.ItemListAdapter.ListItem;
import com.app.free.studio.customer.ItemListAdapter.PrefToggle;
import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.libs.Native;
import com.app.free.studio.lockscreen.AdController;
import com.app.free.studio.lockscreen.DevicePolicy;
import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.lockscreen.WallpaperHelper;
import com.app.free.studio.notifycation.NotificationAccess;
import com.app.free.studio.notifycation.NotificationListenerServiceImp;
import com.app.free.studio.notifycation.SettingsObserver;
import com.app.free.studio.view.CutView;
import com.app.free.studio.view.LockPatternView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;

public class LockScreenSettings extends SettingsActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Read once in onCreate from LockScreenUtils.areFeaturesEnabled. It gates the optional rows
     * (love-lock promotion, wake effect, butterfly), the first-run flag and the ads.
     */
    private boolean featuresEnabled;
    /**
     * Created lazily by showDialog and reused for every dialog kind. onDestroy dismisses it and
     * sets it to null.
     */
    private Dialog dialog;
    private EditText editText;
    private TextView messageView;
    private TextView okButton;
    private TextView cancelButton;

    /**
     * Always created in onCreate, even when no ad is shown. updateAdState only checks it for null.
     */
    private AdController adManager;

    /**
     * List positions of rows whose value text is rewritten in place. Each is taken as list.size()
     * - 1 right after its row is added, because the optional rows before it shift every later
     * position.
     */
    private int securityIndex;
    private int slideStyleIndex;
    private int unlockAnimationIndex;
    private int unlockSoundIndex;
    private int notificationIndex;
    private int widgetIndex;
    /**
     * Index into R.array.unlock_animation; it is refreshed when key_unlock_animation_style
     * changes.
     */
    private int unlockAnimationStyle;

    private String loveLockTitle = "Love Lock Screen";
    /**
     * Once set to true by tapping the love-lock row, the promotion row is no longer added on later
     * launches.
     */
    private String interestedKey = "key_has_intreste_6";

    private String photoPinTitle = "";
    private String photoPatternTitle = "";
    private String operatorName = "";
    /**
     * Preference key that the OK button of the text dialog writes to. Only the device-name,
     * operator-name and lock-text dialogs set it.
     */
    private String pendingPrefKey = "";
    private String widgetName;
    /**
     * Index into R.array.slide_style used for the slide-style row text.
     */
    private int slideStyle = 3;
    private int securityStyle = 0;

    private boolean notificationEnabled;
    private boolean useNotificationListener;
    public static final int[] ringtoneIds = {
            R.raw.ring_01, R.raw.ring_02, R.raw.ring_03, R.raw.ring_04,
            R.raw.ring_05, R.raw.ring_06, R.raw.ring_07, R.raw.ring_08,
            R.raw.ring_09, R.raw.ring_10
    };

    /**
     * Component that NotificationAccess.isEnabled checks when the notification listener path is
     * not supported.
     */
    private ComponentName notificationComponent = new ComponentName(
            "com.app.free.studio.firefly.locker",
            "com.app.free.studio.notifycation.NotificationService");

    /**
     * Records which kind of dialog is showing. onClick compares it against dlg_msg_high_priority,
     * disable_system_lock_text and dlg_msg to decide what OK and Cancel do.
     */
    private int dialogMessageRes = R.string.dlg_msg;
    /**
     * Set when the high-priority dialog is scheduled and cleared by either dialog button. It keeps
     * repeated preference callbacks from queueing a second dialog.
     */
    private boolean highPriorityPending = false;
    /**
     * Runs highPriorityRunnable, and it is also the handler given to the settings observer. Both
     * handlers are created on the activity's thread.
     */
    private Handler handler = new Handler();
    Handler mainHandler = new Handler();

    /**
     * Re-reads notification access and updates the notification row if the state changed.
     */
    Runnable refreshNotificationRunnable = new Runnable() {
        @Override
        public void run() {
            refreshNotificationState();
        }
    };

    /**
     * Posted with a 300 ms delay once key_high_priority becomes true.
     */
    private Runnable highPriorityRunnable = new Runnable() {
        @Override
        public void run() {
            showDialog(getString(R.string.high_priority));
        }
    };

    /**
     * Registered only in accessibility mode. Both onChange variants remove any refresh that is
     * still queued before posting a new one, so a burst of secure-setting changes ends in one
     * refresh.
     */
    private final SettingsObserver settingsObserver = new SettingsObserver(handler) {

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            mainHandler.removeCallbacks(refreshNotificationRunnable);
            mainHandler.post(refreshNotificationRunnable);
        }

        @Override
        public void onChange(boolean selfChange) {
            mainHandler.removeCallbacks(refreshNotificationRunnable);
            mainHandler.post(refreshNotificationRunnable);
        }
    };


    /**
     * Builds the whole settings list, starts the keyguard service if locking is on, sets up ads,
     * and registers the preference listener and the content observers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so the flag is already set when the base onCreate runs.
        setMainScreen(true);
        super.onCreate(savedInstanceState);
        Native n = new Native();
        // When Native.getRType returns zero or less, the screen still builds but finishes itself
        // three seconds later.
        if (n.getRType(this) <= 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 3000);
        }
        setTitleText(LockScreenUtils.getString(this, "key_device_name",
                getString(R.string.app_name)));
        int sdk = Build.VERSION.SDK_INT;
        // On API levels below 18, key_hidh is forced to true once and is never reset here.
        if (sdk < 18 && !LockScreenUtils.getBoolean(this, "key_hidh", false)) {
            LockScreenUtils.putBoolean(this, "key_hidh", true);
        }

        WallpaperHelper.initialize(this);

        featuresEnabled = LockScreenUtils.areFeaturesEnabled(this);

        // On a first run with features enabled, kek_new_notify is set. Because the high-priority
        // row further down is added only while that flag is false, that row is missing from then
        // on.
        if (LockScreenUtils.getBoolean(this, "key_first_running", true) && featuresEnabled) {
            LockScreenUtils.putBoolean(this, "kek_new_notify", true);
        }

        if (LockScreenUtils.isLockEnabled(this)) {
            startService(new Intent(this, KeyguardService.class));
        }

        ListView listView = (ListView) findViewById(R.id.list);

        findViewById(R.id.title).setOnClickListener(this);

        SharedPreferences prefs = LockScreenUtils.getPreferences(this);
        // Unregistered in onDestroy. Until then, every preference write calls
        // onSharedPreferenceChanged.
        prefs.registerOnSharedPreferenceChangeListener(this);

        int unlockSoundStyle = LockScreenUtils.getUnlockSound(this);
        slideStyle = LockScreenUtils.getSlideStyle(this);
        unlockAnimationStyle = LockScreenUtils.getUnlockAnimationStyle(this);
        securityStyle = LockScreenUtils.getSecurityStyle(this);
        widgetName = LockScreenUtils.getWidgetName(this);
        ArrayList<ListItem> list = new ArrayList<ListItem>();

        // The lock-style row is always the first row, added before any optional row, which is why
        // onSharedPreferenceChanged can update it at position 0.
        list.add(new ListItem(null, ItemKind.GRAY, R.string.lock_style_select,
                getResources().getStringArray(R.array.lock_style)[LockScreenUtils.getLockStyle(this)]));
        list.add(new ListItem(null, ItemKind.GRAY, R.string.pre_lock_title, -1));
        // The love-lock promotion row is shown only on API 14 or newer, while it has not been
        // tapped, and while that package is not installed. Any failure loading its asset icon just
        // leaves the row out.
        if (featuresEnabled && sdk >= 14) {
            try {
                if (!LockScreenUtils.getBoolean(this, interestedKey, false)
                        && !LockScreenUtils.isPackageInstalled(this, "com.app.free.studio.love.locker")) {
                    list.add(new ListItem(null, ItemKind.GRAY, loveLockTitle, -1,
                            new BitmapDrawable(LockScreenUtils.getAssetBitmap(this, "clock8.ttf")), ""));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        list.add(new ListItem(new PrefToggle("key_enable_screen", true),
                ItemKind.GREEN, R.string.enable_screen_title, -1));
        if (featuresEnabled) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            ConfigurationInfo info = am.getDeviceConfigurationInfo();
            // The wake-effect row needs OpenGL ES 2.0 (reqGlEsVersion 0x20000 or higher) and API
            // 14. Otherwise the preference is stored as false, so a value enabled earlier cannot
            // stay on without its row.
            if (info.reqGlEsVersion >= 0x20000 && Build.VERSION.SDK_INT >= 14) {
                list.add(new ListItem(new PrefToggle("key_enable_wake", true), ItemKind.GREEN, R.string.enable_water, -1));
            } else {
                LockScreenUtils.putBoolean(this, "key_enable_wake", false);
            }
        } else {
            LockScreenUtils.putBoolean(this, "key_enable_wake", false);
        }

        list.add(new ListItem(null, ItemKind.BLUE, R.string.system_lock, -1));
        if(!LockScreenUtils.getBoolean(this, "kek_new_notify", false)){
        list.add(new ListItem(new PrefToggle("key_high_priority", false), ItemKind.GREEN, R.string.high_priority, -1));
        }
        list.add(new ListItem(new PrefToggle("key_enable_animation", true),
                ItemKind.GREEN, R.string.live_animation, -1));
        if (featuresEnabled) {
            list.add(new ListItem(new PrefToggle("key_enable_butter", false),
                    ItemKind.GREEN, R.string.butterfly, -1));
        }
        String slideStyleString = getResources().getStringArray(
                R.array.slide_style)[slideStyle];
        list.add(new ListItem(null, ItemKind.GRAY, R.string.slide_style,
                slideStyleString));
        // The value is recorded right after the add, so it points at the slide-style row whatever
        // optional rows came before it.
        slideStyleIndex = list.size() - 1;
        list.add(new ListItem(null, ItemKind.BLUE, R.string.theme_select, -1));
        list.add(new ListItem(null, ItemKind.BLUE, R.string.replace_wallpaper, -1));
        LockScreenUtils.initDefaults();
        list.add(new ListItem(new PrefToggle("key_blur_effect", true), ItemKind.GREEN, R.string.blur_effect, -1));
        list.add(new ListItem(null, ItemKind.BLUE, R.string.customer_color, -1));
        list.add(new ListItem(null, ItemKind.BLUE, R.string.text_font, -1));
        list.add(new ListItem(null, ItemKind.BLUE, R.string.text_size, -1));
        list.add(new ListItem(null, ItemKind.BLUE, R.string.pin_size, -1));
        list.add(new ListItem(null, ItemKind.BLUE, R.string.display, -1));
        // Picks one of two ways to detect notification access. The same choice decides how the
        // notification row opens settings and whether content observers are registered.
        useNotificationListener = LockScreenUtils.isNotificationListenerSupported();
        if (useNotificationListener) {
            notificationEnabled = NotificationListenerServiceImp.getInstance() != null;
        } else {
            notificationEnabled = NotificationAccess.isEnabled(notificationComponent, this);
        }
        list.add(new ListItem(null, ItemKind.RED, R.string.notification, notificationEnabled ? R.string.notification_on : R.string.notification_off));
        notificationIndex = list.size() - 1;
        list.add(new ListItem(null, ItemKind.GREEN, R.string.notification_center, -1));
        list.add(new ListItem(null, ItemKind.GREEN, R.string.widget, widgetName));
        widgetIndex = list.size() - 1;
        list.add(new ListItem(null, ItemKind.GREEN, R.string.lock_text, -1));
        list.add(new ListItem(null, ItemKind.GREEN, R.string.operator_name, -1));
        list.add(new ListItem(null, ItemKind.BLUE, R.string.device_name, -1));
        list.add(new ListItem(new PrefToggle("enable_vibtate", false),
                ItemKind.GRAY, R.string.enable_vibrator, -1));
        String unlockSoundString;
        // Sound indexes above 10 have no array entry and show the fixed label Ring_11. For
        // example, style 3 shows the fourth entry of R.array.unlock_sound, while style 11 shows
        // Ring_11.
        if (unlockSoundStyle > 10) {
            unlockSoundString = "Ring_11";
        } else {
            unlockSoundString = getResources().getStringArray(
                    R.array.unlock_sound)[unlockSoundStyle];
        }
        list.add(new ListItem(null, ItemKind.RED, R.string.title_unlock_sound_setings, unlockSoundString));
        unlockSoundIndex = list.size() - 1;
        String unlockAnimationString = getResources().getStringArray(
                R.array.unlock_animation)[unlockAnimationStyle];
        list.add(new ListItem(null, ItemKind.GRAY, R.string.unlock_animation, unlockAnimationString));
        unlockAnimationIndex = list.size() - 1;

        // LockScreenUtils.getSecurityIndex maps the stored security style to a position in
        // R.array.security_settings.
        String securityLongString = getResources().getStringArray(R.array.security_settings)[
                LockScreenUtils.getSecurityIndex(this, securityStyle)];
        list.add(new ListItem(null, ItemKind.GREEN, R.string.security_settings_title, securityLongString));
        securityIndex = list.size() - 1;

        photoPinTitle = "Pin " + getString(R.string.photo);

        // The photo-pattern title is the last security_settings entry followed by a space and the
        // photo string. onSettingSelected matches taps against this exact text, as it does for
        // photoPinTitle.
        photoPatternTitle = getResources().getStringArray(R.array.security_settings)[
                getResources().getStringArray(R.array.security_settings).length - 1] + " " + getString(R.string.photo);

        // Both photo rows are added with View.GONE, so they show no check mark. They take list
        // positions, which counts for every index recorded after them.
        list.add(new ListItem(null, ItemKind.GREEN, photoPinTitle, -1, View.GONE));
        list.add(new ListItem(null, ItemKind.GREEN, photoPatternTitle, -1, View.GONE));

        list.add(new ListItem(new PrefToggle("key_pattern_insivible", true), ItemKind.GREEN, R.string.pattern_invisible, -1));
        list.add(new ListItem(new PrefToggle("key_number", false), ItemKind.GREEN, R.string.random_pin, -1));

        list.add(new ListItem(new PrefToggle("key_24_time_format", true), ItemKind.GRAY, R.string.time_format_title, -1));
        list.add(new ListItem(new PrefToggle("key_use_system_status_bar", false), ItemKind.GRAY, R.string.use_system_status_bar, -1));
        list.add(new ListItem(null, ItemKind.GRAY, R.string.more, -1));

        list.add(new ListItem(null, ItemKind.GRAY, R.string.share_to, -1));
        list.add(new ListItem(null, ItemKind.GREEN, R.string.rate_this, -1));
        list.add(new ListItem(null, ItemKind.BLUE, R.string.more_app, -1));

        // The adapter receives the list itself, so later edits to ListItem fields show after
        // notifyDataSetChanged.
        listView.setAdapter(new ItemListAdapter(list, this));
        listView.setOnItemClickListener(this);

        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (null != telephonyManager) {
            // The operator name is used as the default for the operator-name dialog and as the
            // value saved when that dialog is confirmed empty.
            operatorName = telephonyManager.getNetworkOperatorName();
        }
        adManager = new AdController();
        // Ads are shown only when both LockScreenUtils.shouldShowAds and featuresEnabled hold.
        if (LockScreenUtils.shouldShowAds(this) && featuresEnabled) {
            try {
                // Uses a full-width, 80 dp native express ad when the Play services version code
                // constant is at least 9080000, otherwise an AdController banner. Any exception
                // while building the native ad also falls back to the banner.
                if (GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE >= 9080000) {
                    LinearLayout mainView = (LinearLayout) findViewById(R.id.mainView);
                    NativeExpressAdView adView = new NativeExpressAdView(this);
                    adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 80));
                    adView.setAdUnitId("YOUR_NATIVE_AD_UNIT_ID");
                    mainView.addView(adView, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                            .addTestDevice("YOUR_TEST_DEVICE_ID").build();
                    adView.loadAd(adRequest);
                } else {
                    adManager.showBanner(this, "YOUR_BANNER_AD_UNIT_ID", (LinearLayout) findViewById(R.id.mainView));
                }
            } catch (Exception e) {
                adManager.showBanner(this, "YOUR_BANNER_AD_UNIT_ID", (LinearLayout) findViewById(R.id.mainView));
            }
        }
        // In accessibility mode, changes to either accessibility secure setting trigger
        // settingsObserver, which refreshes the notification row. These observers are unregistered
        // in onDestroy under the same condition.
        if (!useNotificationListener) {
            ContentResolver resolver = getContentResolver();
            resolver.registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.ACCESSIBILITY_ENABLED), false, settingsObserver);
            resolver.registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES), false, settingsObserver);
        }
    }

    /**
     * Seeds the notification preferences once, then re-reads listener state and resumes the ad.
     * Any exception is only printed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try{
            SharedPreferences prefs = LockScreenUtils.getPreferences(this);
            // key_init_notification_new makes this a one-time step. Every key in the
            // comma-separated NOTIFICATION_KEYS is set to true, and commit writes the batch at
            // once so the guard and the keys are saved together.
            if (!prefs.getBoolean("key_init_notification_new", false)) {
                SharedPreferences.Editor editor = prefs.edit();
                for (String key : LockScreenUtils.NOTIFICATION_KEYS.split(",")) {
                    editor.putBoolean(key, true);
                }
                editor.putBoolean("key_init_notification_new", true);
                editor.commit();
            }
            // The listener mode has no content observer, so a change made in system settings is
            // picked up only here, when the screen comes back.
            if(useNotificationListener){
                boolean enable = NotificationListenerServiceImp.getInstance() != null;
                if(notificationEnabled != enable){
                    refreshNotificationState();
                }
            }
            // updateAdState passes 2 on resume, 1 on pause and 3 on destroy.
            updateAdState(2);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    @Override
    protected void onPause() {
        updateAdState(1);
        super.onPause();
    }

    /**
     * Tears down the dialog, listener and observers, and gives back the system lock when this
     * app's lock is off.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            SharedPreferences prefs = LockScreenUtils.getPreferences(this);
            prefs.unregisterOnSharedPreferenceChangeListener(this);
            dialog = null;
            // When this app's lock is disabled but the system lock is still marked disabled, the
            // system lock is restored, so the device does not end up with neither lock.
            if (!LockScreenUtils.isLockEnabled(this)) {
                if (LockScreenUtils.isSystemLockDisabled(this)) {
                    LockScreenUtils.restoreSystemLock(this);
                }
            }
            if(!useNotificationListener){
                getContentResolver().unregisterContentObserver(settingsObserver);
            }
            updateAdState(3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateAdState(int type) {
        if (null != adManager) {
            adManager.controlBanner(type);
        }
    }

    /**
     * Shows one of four dialog layouts chosen by comparing title with string resources: rate,
     * system lock, high priority, or a text-entry dialog for any other title. If the dialog is
     * already showing, the call does nothing.
     */
    private synchronized void showDialog(String title) {
        try {
            // The view and its button listeners are built only once. Later calls only change texts
            // and visibility.
            if (dialog == null) {
                dialog = new Dialog(this, R.style.IPhoneDialog);
                View view = getLayoutInflater().inflate(
                        R.layout.customer_dialog, null);
                editText = (EditText) view.findViewById(R.id.edit_text);
                messageView = (TextView) view.findViewById(R.id.message);
                dialog.setContentView(view);
                okButton = (TextView) view.findViewById(R.id.ok);
                cancelButton = (TextView) view.findViewById(R.id.cancel);
                okButton.setOnClickListener(this);
                cancelButton.setOnClickListener(this);
                Window win = dialog.getWindow();
                win.setWindowAnimations(R.style.IPhoneAlertDialogWindowAnim);
            }
            if (!dialog.isShowing()) {
                // The rate and system-lock dialogs hide the text field and show a message. Both
                // can be cancelled with Back.
                if (title.equals(getString(R.string.dlg_rate_title))) {
                    editText.setVisibility(View.GONE);
                    dialogMessageRes = R.string.dlg_msg;
                    messageView.setText(dialogMessageRes);
                    messageView.setVisibility(View.VISIBLE);
                    okButton.setText(R.string.dlg_button_rate);
                    cancelButton.setText(R.string.dlg_button_latter);
                    dialog.setCancelable(true);
                } else if (title.equals(getString(R.string.system_lock))) {
                    editText.setVisibility(View.GONE);
                    dialogMessageRes = R.string.disable_system_lock_text;
                    messageView.setText(dialogMessageRes);
                    messageView.setVisibility(View.VISIBLE);
                    okButton.setText(android.R.string.ok);
                    cancelButton.setText(android.R.string.cancel);
                    dialog.setCancelable(true);
                } else if (title.equals(getString(R.string.high_priority))) {
                    dialogMessageRes = R.string.dlg_msg_high_priority;
                    messageView.setText(dialogMessageRes);
                    messageView.setVisibility(View.VISIBLE);
                    editText.setVisibility(View.GONE);
                    okButton.setText(R.string.ok);
                    cancelButton.setText(R.string.cancel);
                    dialog.setCancelable(false);
                } else {
                    dialogMessageRes = R.string.dlg_msg;
                    editText.setVisibility(View.VISIBLE);
                    messageView.setVisibility(View.GONE);
                    okButton.setText(R.string.ok);
                    cancelButton.setText(R.string.cancel);
                    dialog.setCancelable(true);
                }
                String editTextValue = "";
                SharedPreferences prefs = LockScreenUtils.getPreferences(this);
                // Pre-fills the field and sets pendingPrefKey for the three editable settings. A
                // stored empty device name or operator name falls back to the app name or the
                // network operator name.
                if (getString(R.string.device_name).equals(title)) {
                    editTextValue = prefs.getString("key_device_name",
                            getString(R.string.app_name));
                    pendingPrefKey = "key_device_name";
                    if ("".equals(editTextValue)) {
                        editTextValue = getString(R.string.app_name);
                    }

                } else if (getString(R.string.operator_name).equals(title)) {
                    editTextValue = prefs.getString("key_operator_name",
                            operatorName);
                    if ("".equals(editTextValue)) {
                        editTextValue = operatorName;
                    }
                    pendingPrefKey = "key_operator_name";
                } else if (getString(R.string.lock_text).equals(title)) {
                    // The lock text defaults to LockScreenUtils.getDefaultLockTextRes when no
                    // key_lock_text is stored.
                    editTextValue = getString(LockScreenUtils.getDefaultLockTextRes(this));
                    editTextValue = prefs.getString("key_lock_text",
                            editTextValue);
                    pendingPrefKey = "key_lock_text";
                }
                editText.setText(editTextValue);
                TextView titleView = (TextView) dialog.findViewById(R.id.title);
                titleView.setText(title);
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Matches the tapped row title against string resources in order and opens the matching screen
     * or action. An unmatched title is passed to showDialog, which shows the text-entry dialog for
     * device name, operator name and lock text.
     */
    @Override
    public final void onSettingSelected(String title) {
        if (getString(R.string.pre_lock_title).equals(title)) {
            // The preview is run by KeyguardService with EXTRA_PREVIEW rather than by an activity.
            Intent intent = new Intent(this, KeyguardService.class);
            intent.putExtra(KeyguardService.EXTRA_PREVIEW, true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startService(intent);
        } else if (getString(R.string.system_lock).equals(title)) {
            showDialog(getString(R.string.system_lock));
        } else if (getResources().getString(R.string.security_settings_title)
                .equals(title)) {
            int security = LockScreenUtils.getSecurityStyle(this);
            Class<?> clz = SecuritySettings.class;
            // Style 0 opens SecuritySettings directly. Styles 1 and 2 first configure CutView and
            // open PasswordVerify or PatternVerify. Any other value keeps the SecuritySettings
            // default.
            switch (security) {
                case 0:
                    clz = SecuritySettings.class;
                    break;
                case 1:
                    CutView.configure(false, 2,
                            false, true, false);
                    clz = PasswordVerify.class;
                    break;
                case 2:
                    CutView.configure(false, 2,
                            false, false, false);
                    LockPatternView.editMode = false;
                    clz = PatternVerify.class;
                    break;
            }

            LockScreenUtils.openActivity(this, clz, false);
        } else if (photoPinTitle.equals(title)) {
            // Both photo screens open PhotoSettings. They differ in the CutView configuration and
            // in the stored default read from key_default or key_pattern_default, each falling
            // back to 2.
            CutView.configure(true, LockScreenUtils.getInt(this,
                    "key_default", 2),
                    false, true, true);
            LockScreenUtils.openActivity(this, PhotoSettings.class, false);
        } else if (photoPatternTitle.equals(title)) {
            CutView.configure(true, LockScreenUtils.getInt(this,
                    "key_pattern_default", 2),
                    false, false, false);
            LockScreenUtils.openActivity(this, PhotoSettings.class, false);
        } else if (getString(R.string.lock_style_select).equals(title)) {
            LockScreenUtils.openActivity(this, LockStyleSelect.class, false);
        } else if (getString(R.string.pin_size).equals(title)) {
            LockScreenUtils.openActivity(this, PinSizeSettings.class, false);
        } else if (getString(R.string.slide_style).equals(title)) {
            LockScreenUtils.openActivity(this, SlideStyleSelect.class, false);
        } else if (getString(R.string.title_unlock_sound_setings).equals(title)) {
            LockScreenUtils.openActivity(this, UnlockSoundSettings.class, false);
        } else if (getString(R.string.unlock_animation).equals(title)) {
            LockScreenUtils.openActivity(this, UnlockAnimaton.class, false);
        } else if (getString(R.string.notification_center).equals(title)) {
            LockScreenUtils.openActivity(this, NotificationCenter.class, false);
        } else if (getString(R.string.widget).equals(title)) {
            LockScreenUtils.openActivity(this, WidgetSettings.class, false);
        } else if (getResources().getString(R.string.share_to).equals(title)) {
            WallpaperHelper.shareApp(this);
        } else if (getResources().getString(R.string.rate_this).equals(title)) {
            // key_rate is set before the store opens. onBackPressed reads it and then stops
            // offering the rate dialog.
            LockScreenUtils.putBoolean(this, "key_rate", true);
            WallpaperHelper.rateApp(this);
        } else if (getResources().getString(R.string.more_app).equals(title)) {
            WallpaperHelper.showMoreApps(this);
        } else if (getString(R.string.replace_wallpaper).equals(title)) {
            LockScreenUtils.openActivity(this, WallpaperSetings.class, false);
        } else if (getString(R.string.customer_color).equals(title)) {
            LockScreenUtils.openActivity(this, ColorSettings.class, false);
        } else if (getString(R.string.text_size).equals(title)) {
            LockScreenUtils.openActivity(this, TextSizeSettings.class, false);
        } else if (getString(R.string.text_font).equals(title)) {
            LockScreenUtils.openActivity(this, TextFontSelect.class, false);
        } else if (getString(R.string.notification).equals(title)) {
            // Opens notification listener settings or accessibility settings, matching the
            // detection mode chosen in onCreate.
            if (useNotificationListener) {
                NotificationAccess.openListenerSettings(this);
            } else{
                NotificationAccess.openAccessibilitySettings(this);
            }
        } else if (getString(R.string.display).equals(title)) {
            LockScreenUtils.openActivity(this, DisplaySettings.class, false);
        } else if (getString(R.string.more).equals(title)) {
            LockScreenUtils.openActivity(this, MoreSettings.class, false);
        } else if (getString(R.string.theme_select).equals(title)) {
            // The key_set_theme extra tells IosWallpaper it was opened to pick a theme. The
            // push-left transition matches the other screen changes here.
            Intent intent = new Intent();
            intent.putExtra("key_set_theme", true);
            intent.setClass(this, IosWallpaper.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {
            showDialog(title);
        }
    }

    /**
     * Re-reads notification access in the active mode and touches the list only when the state
     * differs from notificationEnabled. When it changes, the row at notificationIndex gets the on
     * or off label.
     */
    private void refreshNotificationState() {
        boolean enable;
        if (useNotificationListener) {
            enable = NotificationListenerServiceImp.getInstance() != null;
        } else {
            enable = NotificationAccess.isEnabled(notificationComponent, this);
        }
        if (notificationEnabled != enable) {
            notificationEnabled = enable;
            ListView listView = (ListView) findViewById(R.id.list);
            BaseAdapter apt = (BaseAdapter) listView.getAdapter();
            ListItem item = (ListItem) apt.getItem(notificationIndex);
            item.valueTextRes = enable ? R.string.notification_on
                    : R.string.notification_off;
            apt.notifyDataSetChanged();
        }
    }

    /**
     * Reads the title from the row's textValue view, so dispatch depends on the shown text and not
     * on the position. The love-lock row opens its store page and records interest. Every other
     * title is passed to selectSetting.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TextView title = (TextView) view.findViewById(R.id.textValue);
        String titleVal = title.getText().toString();
        // The more-apps entry is ignored here
        if (!titleVal.equals(getString(R.string.mroe_apps))) {
            if (titleVal.equals(loveLockTitle)) {
                WallpaperHelper.openMarket(this, "com.app.free.studio.love.locker");
                LockScreenUtils.putBoolean(this, interestedKey, true);
            } else {
                selectSetting(titleVal);
            }
        }
    }

    /**
     * Handles the dialog buttons and the screen title. OK and Cancel both dismiss the dialog first
     * and clear highPriorityPending, then act on dialogMessageRes.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok:
                dialog.dismiss();
                highPriorityPending = false;
                String oklabel = ((TextView) view).getText().toString();
                // OK on the rate dialog is recognised by its button label, since the text-entry
                // dialog also uses dlg_msg. It records key_rate, opens rating and closes the
                // screen.
                if (oklabel.equals(getString(R.string.dlg_button_rate))) {
                    LockScreenUtils.putBoolean(this, "key_rate", true);
                    WallpaperHelper.rateApp(this);
                    finish();
                } else if (dialogMessageRes == R.string.dlg_msg_high_priority) {
                    // Confirming high priority starts KeyguardService with the FOREGROUND action.
                    Intent intent = new Intent("com.app.free.studio.FOREGROUND");
                    intent.setClass(this, KeyguardService.class);
                    startService(intent);
                } else if (dialogMessageRes == R.string.disable_system_lock_text) {
                    try {
                        // ACTION_SET_NEW_PASSWORD opens the system screen-lock settings, where the
                        // user can turn off the system lock. A failure to start it is only
                        // printed.
                        Intent intent = new Intent();
                        intent.setAction(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Text-entry OK: non-empty text is saved under pendingPrefKey, and a new
                    // device name also replaces the screen title. The early return skips the
                    // default-value path below.
                    if (!"".equals(editText.getText().toString())) {
                        LockScreenUtils.putString(this, pendingPrefKey,
                                editText.getText().toString());
                        if ("key_device_name".equals(pendingPrefKey)) {
                            TextView title = (TextView) findViewById(R.id.title);
                            title.setText(editText.getText().toString());
                        }
                        return;
                    }
                    // Empty text stores a default instead. For example, an empty operator name
                    // saves the network operator name, and an empty device name saves the
                    // device_name label text.
                    String defaultValue = "";
                    if ("key_lock_text".equals(pendingPrefKey)) {
                        defaultValue = getString(LockScreenUtils
                                .getDefaultLockTextRes(this));
                    } else if ("key_device_name"
                            .equals(pendingPrefKey)) {
                        defaultValue = getString(R.string.device_name);
                    } else if ("key_operator_name"
                            .equals(pendingPrefKey)) {
                        defaultValue = operatorName;
                    }
                    LockScreenUtils.putString(this, pendingPrefKey, defaultValue);
                }
                break;
            case R.id.cancel:
                dialog.dismiss();
                highPriorityPending = false;
                // Cancelling high priority turns the preference off and redraws the list so its
                // toggle shows off.
                if (dialogMessageRes == R.string.dlg_msg_high_priority) {
                    LockScreenUtils.putBoolean(this, "key_high_priority", false);
                    ListView listView = (ListView) findViewById(R.id.list);
                    BaseAdapter apt = (BaseAdapter) listView.getAdapter();
                    apt.notifyDataSetChanged();
                    break;
                } else if (dialogMessageRes != R.string.dlg_msg
                        || messageView.getVisibility() != View.VISIBLE) {
                    break;
                }
            case R.id.title:
                finish();
                break;
        }
    }

    /**
     * Keeps the value text of the list rows in step with preferences changed by other screens, and
     * starts or stops services for the toggles that need it. Each branch edits a row found by a
     * recorded index and then calls notifyDataSetChanged.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        ListView listView = (ListView) findViewById(R.id.list);
        BaseAdapter apt = (BaseAdapter) listView.getAdapter();
        // A change to either key_password or lock_pattern can change the security style, so the
        // security row is recomputed from getSecurityStyle.
        if (key.equals("key_password") || key.equals("lock_pattern")) {
            securityStyle = LockScreenUtils.getSecurityStyle(this);
            String securityStyleString = getResources().getStringArray(
                    R.array.security_settings)[LockScreenUtils.getSecurityIndex(this, securityStyle)];
            ListItem securityItem = (ListItem) apt.getItem(securityIndex);
            securityItem.valueText = securityStyleString;
            apt.notifyDataSetChanged();
        } else if (key.equals("key_ios_style")) {
            int lockStyle = LockScreenUtils.getLockStyle(this);
            String lockStyleString = getResources().getStringArray(
                    R.array.lock_style)[lockStyle];
            // Position 0 always holds the lock-style row.
            ListItem item = (ListItem) apt.getItem(0);
            item.valueText = lockStyleString;
            apt.notifyDataSetChanged();
        } else if (key.equals("key_slide_stye")) {
            slideStyle = LockScreenUtils.getSlideStyle(this);
            String slideStyleString = getResources().getStringArray(
                    R.array.slide_style)[slideStyle];
            ListItem item = (ListItem) apt.getItem(slideStyleIndex);
            item.valueText = slideStyleString;
            apt.notifyDataSetChanged();
        } else if (key.equals("key_unlokc_sound")) {
            int unlockSoundStyle = LockScreenUtils.getUnlockSound(this);
            String unlockSoundString;
            // Uses the same Ring_11 rule for indexes above 10 as onCreate, so the row reads the
            // same after a change as on first build.
            if (unlockSoundStyle > 10) {
                unlockSoundString = "Ring_11";
            } else {
                unlockSoundString = getResources().getStringArray(
                        R.array.unlock_sound)[unlockSoundStyle];
            }

            ListItem item = (ListItem) apt.getItem(unlockSoundIndex);
            item.valueText = unlockSoundString;
            apt.notifyDataSetChanged();
        } else if (key.equals("key_unlock_animation_style")) {
            unlockAnimationStyle = LockScreenUtils.getUnlockAnimationStyle(this);
            String unlockAnimationString = getResources().getStringArray(
                    R.array.unlock_animation)[unlockAnimationStyle];
            ListItem item = (ListItem) apt.getItem(unlockAnimationIndex);
            item.valueText = unlockAnimationString;
            apt.notifyDataSetChanged();
        } else if (key.equals("key_widget_name")) {
            ListItem item = (ListItem) apt.getItem(widgetIndex);
            item.valueText = LockScreenUtils.getWidgetName(this);
            apt.notifyDataSetChanged();
        } else if (key.equals("key_time_format")) {
            // Time format changes need no list update
        } else if (key.equals("key_high_priority")) {
            // Turning high priority on shows the confirmation dialog 300 ms later;
            // highPriorityPending keeps a second change from scheduling another. Turning it off
            // starts KeyguardService with the BACKGROUND action on API 18 and up, and with
            // FOREGROUND below that.
            boolean enabled = LockScreenUtils.getBoolean(this, "key_high_priority", false);
            if (enabled) {
                if (!highPriorityPending) {
                    highPriorityPending = true;
                    handler.removeCallbacks(highPriorityRunnable);
                    handler.postDelayed(highPriorityRunnable, 300);
                }
            } else {
                Intent intent = new Intent();
                intent.setClass(this, KeyguardService.class);
                int sdk = Build.VERSION.SDK_INT;
                if (sdk >= 18) {
                    intent.setAction("com.app.free.studio.BACKGROUND");
                } else {
                    intent.setAction("com.app.free.studio.FOREGROUND");
                }
                startService(intent);
            }
        } else if (key.equals("key_enable_screen")) {
            Intent intent = new Intent();
            intent.setClass(this, KeyguardService.class);
            // Turning the lock off stops KeyguardService and, when
            // LockScreenUtils.getDeviceAdminMode is positive, removes this app's device admin if
            // it is active.
            if (LockScreenUtils.getBoolean(this, "key_enable_screen", true)) {
                startService(intent);
            } else {
                stopService(intent);
                if (LockScreenUtils.getDeviceAdminMode(this) > 0) {
                    DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                    ComponentName deviceAdmin = new ComponentName(this, DevicePolicy.class);
                    if (dpm.isAdminActive(deviceAdmin)) {
                        dpm.removeActiveAdmin(deviceAdmin);
                    }
                }
            }
        } else if (key.equals("key_set_theme")) {
            // The stored theme index, defaulting to 1, selects an entry of
            // IosWallpaper.themeBackgrounds for the screen background.
            int idx = LockScreenUtils.getInt(this, "key_set_theme", 1);
            View view = findViewById(R.id.backgroud_id);
            view.setBackgroundResource(IosWallpaper.themeBackgrounds[idx]);
        }
    }

    /**
     * Back finishes at once if the app was already rated. On the first run it only clears
     * key_first_running and finishes. On later runs it shows the rate dialog instead of leaving.
     * If an exception occurs, the default Back handling runs.
     */
    @Override
    public void onBackPressed() {
        try {
            if (!LockScreenUtils.getBoolean(this, "key_rate", false)) {
                if (LockScreenUtils.getBoolean(this, "key_first_running", true)) {
                    LockScreenUtils.putBoolean(this, "key_first_running", false);
                    finish();
                } else {
                    showDialog(getString(R.string.dlg_rate_title));
                }
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            super.onBackPressed();
        }
    }
}
