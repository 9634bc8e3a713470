/*
 * Runs a full-screen lock screen inside a LinearLayout. Once inflated it reads settings through
 * LockScreenUtils, builds three pages (a transparent unlock page, a center page with the clock,
 * notification list, camera button and widget slot, and a PIN page) and puts them in one of two
 * pager types chosen by the lock style. Page-scroll listeners fade dark overlays, the blurred
 * wallpaper and the GL wake view, and either dismiss the lock or lead to the PIN page. Attaching
 * registers a phone and screen broadcast receiver and binds KeyguardService, which hosts the
 * chosen widget and plays the unlock sound. Detaching undoes both and frees the bitmaps, while
 * dismiss hands control back through the LockCallback set by the owner.
 */
package com.app.free.studio.view;

import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.free.studio.customer.CustomerPagerBase;
import com.app.free.studio.customer.CustomerViewPager;
import com.app.free.studio.customer.CustomerViewPagerAlt;
import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.libs.TypefaceHelper;
import com.app.free.studio.libs.LockScreenGLView;
import com.app.free.studio.libs.Native;
import com.app.free.studio.libs.ViewTransitions;
import com.app.free.studio.lockscreen.DevicePolicy;
import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.lockscreen.LockCallback;
import com.app.free.studio.lockscreen.LockEventListener;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.notifycation.NotificationItem;
import com.app.free.studio.notifycation.NotificationListener;
import com.app.free.studio.notifycation.NotificationListenerServiceImp;
import com.app.free.studio.notifycation.NotificationService;
import com.app.free.studio.settings.IosWallpaper;
import com.app.free.studio.settings.TextActivity;
import com.app.free.studio.ui.SlideText;
import com.app.free.studio.ui.TextAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LockManagerView extends LinearLayout implements
		AdapterView.OnItemClickListener, NotificationListener {
	
	/**
	 * Set in onFinishInflate from the lock style: 2 for styles 0 and 2, 0 for styles 1 and 3.
	 * Being static, the last inflated instance decides it for every instance.
	 */
	public static int passwordPageIndex = 2;
	/**
	 * Index of the transparent unlock page, always the opposite end from passwordPageIndex;
	 * selecting it snaps the pager back to the center page.
	 */
	private static int lockPageIndex = 0;
	/**
	 * Used as both the extra's key and its value when openTextActivity is asked to fade.
	 */
	public static String extraKey = "extra_eme";
	/**
	 * Holds the three pages in pager order, with the center page at index 1 in both layouts; both
	 * pager adapters read from it directly.
	 */
	List<View> pageViews = new ArrayList<View>();
	Context context;
	/**
	 * onFinishInflate creates only one of these two pagers, so code tests leftPager first and
	 * falls back to rightPager.
	 */
	CustomerViewPager leftPager;
	CustomerViewPagerAlt rightPager;
	/**
	 * Starts at 1 to match the setCurrentItem(1) call made when the pager is created.
	 */
	private int currentPage = 1;
	private LiveView liveView;
	/**
	 * Position in notifications of the item the user chose; openSelectedNotification reads it,
	 * possibly after the PIN page has been passed.
	 */
	int selectedIndex;
	private TextAnimator textAnimator;
	private SlideText slideText;
	private boolean adminActive;
	/**
	 * Row data for NotificationAdapter, whose positions index straight into this list; it is set
	 * to null on detach, after which getCount returns 0.
	 */
	private ArrayList<NotificationItem> notifications = new ArrayList<NotificationItem>();
	private NotificationAdapter notificationAdapter;
	Handler handler = new Handler();
	/**
	 * Auto-lock delay in milliseconds; scheduleLock does nothing when it is zero or negative.
	 */
	private int lockDelay;
	private boolean useSystemStatusBar;
	private Vibrator vibrator;
	/**
	 * Captured once at inflation: true when the notification stream volume was 0, which keeps
	 * dismiss from playing the unlock sound.
	 */
	private boolean silentMode;
	/**
	 * True when the unlock sound setting is above 0; it gates both the sound mode sent to
	 * KeyguardService and the sound played in dismiss.
	 */
	private boolean lockAfterCall;
	boolean pinEnabled;
	/**
	 * When true, the PIN page fades its photo with setPhotoAlpha instead of painting a black
	 * background; it requires a wallpaper and security style 1.
	 */
	private boolean usePinBlur;
	/**
	 * Latched on the first no-PIN swipe dismissal so the repeated scroll callbacks in that band
	 * cannot call dismiss again.
	 */
	private boolean dismissStarted;
	KeyguardService keyguardService;
	DevicePolicyManager devicePolicyManager;
	private AudioManager audioManager;
	PowerManager powerManager;
	private boolean useListener;
	boolean hasWallpaper;
	boolean camSecurity;
	/**
	 * Strongest darkening of the overlays: 0.3 when blur is on without a wallpaper, otherwise 0.6;
	 * it is also the fade's target.
	 */
	private float blurAlpha = 0.6f;
	private FadeRunnable fadeRunnable = new FadeRunnable();
	/**
	 * Locks the device through the device-admin API, but only if the screen is still on when the
	 * delay expires. Exceptions from lockNow, such as a SecurityException, are printed and
	 * ignored.
	 */
	private Runnable lockNowRunnable = new Runnable() {

		public void run() {
			try {
				if (powerManager.isScreenOn()) {
					devicePolicyManager.lockNow();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private NotificationService notificationService;
	private NotificationListenerServiceImp notificationListener;
	private ImageView cameraButton;
	private View wallpaperView;
	private FrameLayout backgroundLayout;
	private Bitmap wallpaperBitmap;
	private Bitmap blurredBitmap;
	private WallpaperBlurTask blurTask;
	/**
	 * Once true, setViewAlpha leaves the wallpaper view alone, so the first reveal sticks.
	 */
	private boolean wallpaperShown = false;
	/**
	 * Values 0 to 3: styles 0 and 1 use CustomerViewPager and 2 and 3 use CustomerViewPagerAlt,
	 * while 0 and 2 put the PIN page on the right and 1 and 3 put it on the left.
	 */
	private int lockStyle = 0;
	private ViewTransitions animator = new ViewTransitions();
	LockEventListener wakeView = null;
	FrameLayout widgetContainer = null;
	private AppWidgetHostView widgetView = null;
	private boolean listenerActive = true;
	/**
	 * Measured size from onSizeChanged, 0 until the first layout; WallpaperDrawable prefers it to
	 * the screen size once it is known.
	 */
	private int viewHeight;
	private int viewWidth;
	private boolean blurEffect = false;
	/**
	 * Dismisses through the callback with no animation or sound; it is posted only by the
	 * native-library check in onFinishInflate.
	 */
	private Runnable timeoutRunnable = new Runnable() {
		public void run() {
			if (callback != null) {
				callback.onDismiss();
			} 
		}
	};
	private PhoneScreenReceiver receiver = new PhoneScreenReceiver();

	/**
	 * Eases the overlays from the current alpha up to targetAlpha in steps of 0.05 every 10 ms.
	 * Each step darkens the center and PIN backgrounds and shows the blurred wallpaper. For
	 * example, alpha 0.3 with target 0.6 takes six steps, about 60 ms plus scheduling time. The
	 * scroll handlers seed alpha and finalAlpha and stop it through cancelled.
	 */
	final class FadeRunnable implements Runnable {

		/**
		 * Current overlay alpha, seeded by the scroll listeners from the finger position.
		 */
		public float alpha;
		/**
		 * Value passed to the GL view's offset and to updateLiveAlpha; it becomes startAlpha (1.0)
		 * on the last step.
		 */
		public float finalAlpha;
		/**
		 * Wallpaper alpha, which follows alpha until the target is reached and then jumps to 1 so
		 * the blurred wallpaper ends fully opaque.
		 */
		private float tempAlpha;
		public boolean cancelled = false;
		public float targetAlpha = 1.0f;
		private float startAlpha = 1.0f;

		public void run() {
			if (!cancelled && alpha < targetAlpha) {
				alpha += 0.05f;
				tempAlpha = alpha;
				// Clamps any overshoot: 0.58 + 0.05 = 0.63 ends as 0.6.
				if (alpha >= targetAlpha) {
					alpha = targetAlpha;
					tempAlpha = 1.0f;
					finalAlpha = startAlpha;
				}

				if (wakeView != null && blurEffect
						&& wakeView instanceof LockScreenGLView) {

					((LockScreenGLView) wakeView).setOffsetY(finalAlpha);
					LockManagerView.this.updateLiveAlpha(finalAlpha);
				}

				setViewAlpha(wallpaperView, tempAlpha, false);

				// Turns the alpha into a black ARGB overlay, for example 0.6 * 255 = 153.
				int blackAlpha = Color.argb((int) (alpha * 255f), 0, 0, 0);
				if (usePinBlur) {
					((PasswordView) pageViews.get(passwordPageIndex).findViewById(R.id.ios7_pin_password)).setPhotoAlpha(alpha);
				} else {
					pageViews.get(passwordPageIndex).findViewById(R.id.ios7_pin_password).setBackgroundColor(blackAlpha);
				}
				// Page 1 is the center page; its "backgroud" view gets the same overlay as the PIN
				// page.
				pageViews.get(1).findViewById(R.id.backgroud).setBackgroundColor(blackAlpha);
			}

			// Reposts itself until the target is reached or a scroll handler or detach sets
			// cancelled.
			if (!cancelled && alpha < targetAlpha) {
				handler.postDelayed(this, 10);
			}
		}
	};
	/**
	 * Binding callback for KeyguardService. It works only with the service's local binder, and any
	 * other binder is ignored. Disconnection leaves keyguardService set.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {

		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			if (service instanceof KeyguardService.LocalBinder) {
				keyguardService = ((KeyguardService.LocalBinder) service)
						.getService();
				// Clears the service's package list before the camera button may add a package to
				// it with addPackage.
				keyguardService.clearPackages();
				// INVALID_APPWIDGET_ID means no widget is configured, so the widget slot stays
				// empty.
				int widgetId = LockScreenUtils.getWidgetId(context);
				if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
					try {
						AppWidgetManager manager = AppWidgetManager
								.getInstance(context);
						AppWidgetProviderInfo info = manager
								.getAppWidgetInfo(widgetId);
						// A null provider info skips hosting the widget, and any exception here is
						// printed without affecting the sound setup below.
						if (info != null) {
							widgetView = keyguardService
									.getWidgetView(widgetId);
							int[] span = LockScreenUtils.getWidgetSpan(context,
									info);
							if (span[0] == 3 && span[1] == 1) {
								span[0] = 4;
								span[1] = 1;
							}
							// Clearing first keeps a repeated bind from stacking a second widget
							// view in the container.
							widgetContainer.removeAllViews();
							widgetContainer.addView(widgetView,
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The sound mode is passed only when the sound is enabled, which is the same
				// condition dismiss checks before calling playSound.
				if (lockAfterCall) {
					int mode = LockScreenUtils.getUnlockSound(context);
					keyguardService.setAlarmSound(mode);
				}
			}
		}
	};
	private LockCallback callback;

	@SuppressWarnings("deprecation")
	public LockManagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Builds the lock screen from the settings. The order of steps matters: pageViews must be
	 * filled before an adapter is set, backgroundLayout must be found before loadWallpaper, and
	 * wallpaperBitmap must be loaded before the blur task reads it. Animations start only if the
	 * screen is already on.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		camSecurity = LockScreenUtils.isCamSecurityEnabled();
		hasWallpaper = LockScreenUtils.isWallpaperEnabled(context);
		useSystemStatusBar = LockScreenUtils.getBoolean(context,
				"key_use_system_status_bar", false);
		if (useSystemStatusBar) {
			findViewById(R.id.staus_bar).setVisibility(View.GONE);
		}
		if (hasWallpaper) {
			LockScreenUtils.attachLock(this);
		}
		useListener = LockScreenUtils.isNotificationListenerSupported();
		// Security style 0 means no PIN; any other style enables the PIN page.
		pinEnabled = LockScreenUtils.getSecurityStyle(context) != 0;
		if (LockScreenUtils.isVibrateEnabled(context)) {
			vibrator = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
		}
		lockAfterCall = LockScreenUtils.getUnlockSound(context) > 0;

		final View centerView = View.inflate(context,
				R.layout.center_lock_screen, null);
		View pinView = View.inflate(context, R.layout.pin_password_verify, null);

		View unlockPage = View.inflate(context, R.layout.transparent, null);
		// An empty widget name means no widget is chosen. Otherwise, when key_hide_widget_click is
		// on (default true), tapping the empty area toggles the widget's visibility.
		if (!"".equals(LockScreenUtils.getWidgetName(context))) {
			boolean canHide = LockScreenUtils.getBoolean(context,
					"key_hide_widget_click", true);
			if (canHide) {
				centerView.findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int vi = widgetContainer.getVisibility();
						widgetContainer.setVisibility(vi == View.VISIBLE ? View.GONE
								: View.VISIBLE);
					}
				});
			}
		}
		cameraButton = (ImageView) centerView
				.findViewById(R.id.camera_btn);
		widgetContainer = (FrameLayout) centerView
				.findViewById(R.id.widgets_here);
		lockStyle = LockScreenUtils.getLockStyle(context);

		// Each case adds the pages at indexes 0, 1 and 2 in that order, so every add(index, view)
		// appends and the list ends up in pager order.
		switch (lockStyle) {
		case 0:
		case 2:
			passwordPageIndex = 2;
			lockPageIndex = 0;
			pageViews.add(lockPageIndex, unlockPage);
			pageViews.add(1, centerView);
			pageViews.add(passwordPageIndex, pinView);
			break;
		case 1:
		case 3:
			passwordPageIndex = 0;
			lockPageIndex = 2;
			pageViews.add(passwordPageIndex, pinView);
			pageViews.add(1, centerView);
			pageViews.add(lockPageIndex, unlockPage);
			break;
		default:
			break;
		}
		LinearLayout viewpagerLayout = (LinearLayout) findViewById(R.id.viewpagerLayout);
		// Styles 0 and 1 use the left pager and 2 and 3 the alternate pager, each with its own
		// adapter and listener; both start on the center page.
		if (lockStyle <= 1) {
			leftPager = new CustomerViewPager(context);
			viewpagerLayout.addView(leftPager);
			leftPager.setAdapter(new CustomerPagerAdapter());
			leftPager.setCurrentItem(1);
			leftPager.setOnPageChangeListener(new PageChangeListener());
		} else {
			rightPager = new CustomerViewPagerAlt(context);

			viewpagerLayout.addView(rightPager);
			rightPager.setAdapter(new ViewListPagerAdapter());
			rightPager.setCurrentItem(1);
			rightPager
					.setOnPageChangeListener(new SecondPageChangeListener());
		}

		if (!pinEnabled) {
			// Without a PIN the page keeps its slot in the pager but shows nothing, and
			// onPageSelected sends the pager back to the center.
			pinView.setVisibility(View.INVISIBLE);
		}

		PasswordView pinPasswordView = (PasswordView) pinView
				.findViewById(R.id.ios7_pin_password);
		pinPasswordView.setLockManager(this);
		SwipeListView listView = (SwipeListView) centerView
				.findViewById(R.id.list);
		// The unlock text comes from preferences and falls back to a style-dependent string
		// resource.
		int lockTextId = LockScreenUtils.getDefaultLockTextRes(context);
		Resources resources = getResources();
		String defaultText = resources.getString(lockTextId);
		String unlockText = LockScreenUtils.getString(context, "key_lock_text", defaultText);
		slideText = (SlideText) centerView.findViewById(R.id.slide_text);
		// textAnimator is created only here, so animateSlideText does nothing, and detach releases
		// nothing, when the text is hidden.
		if (LockScreenUtils.getBoolean(context, "key_unlock_text_display", true)) {
			textAnimator = new TextAnimator();
			LockScreenUtils.applyTextSize(context, slideText, "key_unlock_text_new_size", 2);
			slideText.setText(unlockText);
			TypefaceHelper.applyTypeface(context, "key_lock_text_font", slideText, false);
			int color = LockScreenUtils.getInt(context, "key_unlock_text_color", Color.GRAY);
			slideText.setTextColor(color);
			slideText.start();

		} else {
			slideText.setVisibility(View.INVISIBLE);
		}

		cameraButton
				.setVisibility(LockScreenUtils.getBoolean(context,
						"key_enable_camera", true) ? View.VISIBLE : View.INVISIBLE);
		
		// The click has three outcomes. Without a PIN it opens the default camera and dismisses.
		// With a PIN and camSecurity it either marks the PIN view with setSuccess(true) and moves
		// to the PIN page (no wallpaper) or starts TextActivity (wallpaper). With a PIN and no
		// camSecurity it opens the first camera app found and calls callback.onSelect(View.GONE)
		// instead of dismissing.
		if (cameraButton.getVisibility() == View.VISIBLE) {
			cameraButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					String packageName = null;
					if (pinEnabled) {
						if (camSecurity) {
							if (!hasWallpaper) {
								PasswordView passwordView = (PasswordView) pageViews
										.get(passwordPageIndex).findViewById(
												R.id.ios7_pin_password);
								passwordView.setSuccess(true);
								if (leftPager != null) {
									leftPager
											.setCurrentItem(passwordPageIndex);
								} else if (rightPager != null) {
									rightPager
											.setCurrentItem(passwordPageIndex);
								}
							} else {
								openTextActivity(false);
							}
						} else {
							PackageManager packageManager = context
									.getPackageManager();
							Intent intent = new Intent(
									MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
							List<ResolveInfo> list = packageManager
									.queryIntentActivities(intent, 0);
							// Only the first activity returned for the still-camera intent is
							// used. Its package is registered with KeyguardService, and the unlock
							// watcher starts only if both a package and the service exist.
							if (list != null && list.size() > 0) {
								ResolveInfo resolveInfo = list.get(0);
								packageName = resolveInfo.activityInfo.packageName;
								if (keyguardService != null) {
									keyguardService.addPackage(packageName);
								}
							}
							if (packageName != null && keyguardService != null) {
								keyguardService.startUnlockWatcher();
							}

							openCamera(packageName);
							callback.onSelect(View.GONE);
						}
					} else {
						openCamera(null);
						dismiss();
					}
				}
			});
		}

		SharedPreferences sharedPref = LockScreenUtils.getPreferences(context);
		boolean showDigitalClock = sharedPref.getBoolean("key_clock_display", true);
		boolean showDate = sharedPref.getBoolean("key_date_display", true);
		// The clock view is hidden only when both the clock and the date are turned off.
		if (!(showDigitalClock || showDate)) {
			centerView.findViewById(R.id.digital_clock).setVisibility(
					View.INVISIBLE);
		}

		// Two notification sources: the listener service when supported, otherwise
		// NotificationService. Either singleton may be null, in which case the list starts empty
		// and receives no updates. Current items are copied in before this view registers for
		// later onNotification calls.
		if (useListener) {
			notificationListener = NotificationListenerServiceImp.getInstance();
			if (notificationListener != null) {
				notifications.addAll(notificationListener.getNotifications());
				notificationListener.setListener(this);
			}
		} else {
			notificationService = NotificationService.getInstance();
			if (notificationService != null) {
				notifications.addAll(notificationService.getNotifications());
				notificationService.register();
				notificationService.requestActive();
				notificationService.setListener(this);
				notificationService.setActive(true);
			}
		}
		liveView = (LiveView) findViewById(R.id.liveView);
		
		notificationAdapter = new NotificationAdapter(context);
		listView.setAdapter(notificationAdapter);
		// A swipe on a row follows the same rules as onItemClick: with a PIN it marks the PIN view
		// as failed and moves to the PIN page, keeping selectedIndex for later; without a PIN it
		// opens the notification at once.
		listView.setOnSelectListener(new SwipeListView.OnItemSelectListener() {
			public void onSelect(int index) {
				try {
					selectedIndex = index;

					if (pinEnabled) {
						PasswordView passwordView = (PasswordView) pageViews
								.get(passwordPageIndex).findViewById(
										R.id.ios7_pin_password);
						passwordView.setFailure(true);
						if (leftPager != null) {
							leftPager.setCurrentItem(passwordPageIndex);
						} else if (rightPager != null) {
							rightPager.setCurrentItem(passwordPageIndex);
						}
					} else {
						openSelectedNotification();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		if (hasWallpaper) {
			listView.setSelector(R.drawable.half_bg);
		}

		listView.setOnItemClickListener(this);
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		devicePolicyManager = (DevicePolicyManager) context
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName adminComponent = new ComponentName(context,
				DevicePolicy.class);
		// Auto-lock is armed only when the DevicePolicy component is an active device admin, and
		// only while the screen is on.
		adminActive = devicePolicyManager.isAdminActive(adminComponent);
		powerManager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		lockDelay = LockScreenUtils.getLockDelayMs(context);
		if (adminActive && powerManager.isScreenOn()) {
			scheduleLock();
		}

		try {
			silentMode = audioManager
					.getStreamVolume(AudioManager.STREAM_NOTIFICATION) == 0;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// When the native library is present but the stored help string does not match it,
		// the lock screen is dismissed after five minutes.
		final File file = new File("/data/data/" + context.getPackageName()
				+ "/lib/" + "libstudio.so");
		if (file.exists()) {
			String help = LockScreenUtils.getStoredHelp(context);
			// The check runs only when the library file exists, and the stored value must begin
			// with the native value; 5 * 60 * 1000 = 300000 ms.
			if (!help.startsWith(Native.getRealHelp())) {
				handler.postDelayed(timeoutRunnable, 5 * 60 * 1000);
			}
		}

		LockScreenUtils.prepareLockState();
		blurEffect = LockScreenUtils.getBoolean(context, "key_blur_effect", true);
		// For example, blur on without a wallpaper gives 0.3, while blur on with a wallpaper, or
		// blur off, gives 0.6.
		blurAlpha = blurEffect ? (hasWallpaper ? 0.6f : 0.3f) : 0.6f;
		fadeRunnable.targetAlpha = blurAlpha;
		usePinBlur = hasWallpaper && LockScreenUtils.getSecurityStyle(context) == 1;
		backgroundLayout = (FrameLayout) findViewById(R.id.background);
		loadWallpaper();
		// The GL wake view needs a wallpaper, key_enable_wake and API 14 or later. Otherwise its
		// container is hidden, and with a wallpaper and blur the wallpaper view starts fully
		// transparent. The blurred copy is built in the background only when a PIN is enabled.
		if (hasWallpaper && LockScreenUtils.getBoolean(context, "key_enable_wake", true)
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			LinearLayout wakeContainer = (LinearLayout) findViewById(R.id.myview);
			LockScreenGLView wakeGlView = new LockScreenGLView(context);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				wakeGlView.setPreserveEGLContextOnPause(true);
			}
			wakeView = wakeGlView;
			wakeContainer.addView(wakeGlView, new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			// Attaches the GL view to this view; onDetachedFromWindow passes null to detach it.
			wakeView.onViewAttached(this);
			wakeView.onStateChanged(false);
		} else {
			findViewById(R.id.myview).setVisibility(View.GONE);
			if (hasWallpaper && blurEffect) {
				wallpaperView = findViewById(R.id.wallpaper);
				ViewHelper.setAlpha(wallpaperView, 0);
				if (blurEffect && pinEnabled) {
					blurTask = new WallpaperBlurTask();
					blurTask.execute(new Void[0]);
				}
			}
		}

		// With the screen on, the slide text and live view start now; otherwise the receiver's
		// ACTION_SCREEN_ON starts them. With the screen off, onUnlock is sent to the wake view
		// after 500 ms, but only if the screen is still off, matching what the receiver does on
		// ACTION_SCREEN_OFF.
		if (powerManager.isScreenOn()) {
			animateSlideText(true);
			liveView.setRunning(true);
		} else {
			if (wakeView != null) {
				handler.postDelayed(new Runnable() {
					public void run() {
						if (!powerManager.isScreenOn()) {
							wakeView.onUnlock();
						}
					}
				}, 500);
			}

		}
	}

	/**
	 * Registers for phone-state and screen on/off broadcasts with priority 1000 and binds
	 * KeyguardService with BIND_AUTO_CREATE. Screen on/off broadcasts reach only receivers
	 * registered in code, which is why the receiver is registered here. Both steps are undone in
	 * onDetachedFromWindow.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.setPriority(1000);
		context.registerReceiver(receiver, intentFilter);

		try {
			Intent intent = new Intent(context, KeyguardService.class);
			context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tears down in order: pending runnables, notification listeners, bitmaps, widget, receiver,
	 * service binding, the list, the blur task and the wake view. All of this runs in one try
	 * block, so an exception stops the remaining steps, but super.onDetachedFromWindow still runs.
	 */
	@Override
	protected void onDetachedFromWindow() {
		try {
			handler.removeCallbacks(fadeRunnable);
			handler.removeCallbacks(lockNowRunnable);
			if (textAnimator != null) {
				textAnimator.release();
			}
			if (notificationListener != null) {
				notificationListener.setListener(null);
			}

			// Marking the fade cancelled also stops a fade step that was already running when
			// removeCallbacks ran.
			fadeRunnable.cancelled = true;
			if (notificationService != null) {
				notificationService.setListener(null);
				if (listenerActive) {
					notificationService.setActive(false);
				}
				notificationService = null;
			}
			if (wallpaperBitmap != null) {
				wallpaperBitmap.recycle();
				wallpaperBitmap = null;
			}
			if (blurredBitmap != null) {
				blurredBitmap.recycle();
				blurredBitmap = null;
			}

			widgetContainer.removeAllViews();

			context.unregisterReceiver(receiver);
			context.unbindService(serviceConnection);

			notifications.clear();
			// With notifications null, pending addOrUpdateNotification runnables skip their work
			// and getCount returns 0.
			notifications = null;
			keyguardService = null;

			if (blurTask != null
					&& blurTask.getStatus() != AsyncTask.Status.FINISHED) {
				blurTask.cancel(true);
			}
			// Tells the GL view it is no longer attached to this view.
			if (wakeView != null) {
				wakeView.onViewAttached(null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Every touch except those on the PIN page is forwarded to the wake view. While the screen is
	 * on, each touch restarts the auto-lock timer, so the lock fires lockDelay after the last
	 * touch. The event is always passed on to the children.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			if (wakeView != null && currentPage != passwordPageIndex)
				wakeView.onTouch(ev);
			if (adminActive && powerManager != null
					&& powerManager.isScreenOn()) {
				scheduleLock();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Removing before posting keeps a single pending lock. For example, with a lockDelay of 5000,
	 * touches at 0 s and 3 s lock the device at 8 s.
	 */
	private void scheduleLock() {
		if (lockDelay > 0) {
			handler.removeCallbacks(lockNowRunnable);
			handler.postDelayed(lockNowRunnable, lockDelay);
		}
	}

	/**
	 * A context that may not be an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
	 */
	public void openTextActivity(boolean fade) {
		Intent intent = new Intent(context, TextActivity.class);
		if (fade) {
			intent.putExtra(LockManagerView.extraKey, LockManagerView.extraKey);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		context.startActivity(intent);
	}

	public void setCallback(LockCallback lockCallback) {
		this.callback = lockCallback;
	}

	/**
	 * Vibrates for 30 ms, then plays the unlock sound when it is enabled, the ringer is not silent
	 * and the notification volume was not 0 at inflation. If a callback is set, it either animates
	 * the callback's view and calls onDismiss afterwards, or calls onDismiss at once. The callback
	 * is cleared after onDismiss, so a second dismiss finds it null and does nothing further.
	 */
	public void dismiss() {
		try {
			if (vibrator != null) {
				vibrator.vibrate(30);
			}
			if (lockAfterCall && audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT && !silentMode) {
				try {
					keyguardService.playSound();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (this.callback != null) {
				if (wakeView != null) {
					wakeView.onSelect(View.GONE);
				}
				int animationType = LockScreenUtils.getUnlockAnimationStyle(context);
				// Styles 1 to 10 each pick a transition, any other positive value fades out, and 0
				// or below dismisses without animation.
				if (animationType > 0) {
					if (pinEnabled && wallpaperView != null) {
						wallpaperView.setVisibility(View.GONE);
					}
					// The pager, and with a PIN also the blurred wallpaper, are hidden before the
					// callback's view is animated.
					if (leftPager != null) {
						leftPager.setVisibility(INVISIBLE);
					} else if (rightPager != null) {
						rightPager.setVisibility(INVISIBLE);
					}
					ViewTransitions transitions = new ViewTransitions();
					transitions.setCallback(new ViewTransitions.AnimationCallback() {
						@Override
						public void onFinished() {
							// onDismiss is posted to the handler rather than called inside the
							// animation callback; the null check keeps it to one call.
							handler.post(new Runnable() {
								public void run() {
									if (callback != null) {
										callback.onDismiss();
										callback = null;
									}
								}
							});
						}
					});
					this.callback.prepareView();
					View view = this.callback.getView();
					// Every timed transition uses 500 ms with no delay. For scaleOut, flipOut and
					// slideOut, the last argument 0 or 1 selects between two variants.
					int duration = 500;
					final long delay = 0;
					switch (animationType) {
					case 1:
						transitions.fadeOut(view, duration, delay);
						break;
					case 2:
						transitions.expandFade(view, duration, delay);
						break;
					case 3:
						transitions.spinOut(view);
						break;
					case 4:
						transitions.scaleOut(view, duration, 0);
						break;
					case 5:
						transitions.scaleOut(view, duration, 1);
						break;
					case 6:
						transitions.flipOut(view, duration, 0);
						break;
					case 7:
						transitions.flipOut(view, duration, 1);
						break;
					case 8:
						transitions.slideOut(view, duration, 0);
						break;
					case 9:
						transitions.slideOut(view, duration, 1);
						break;
					case 10:
						transitions.collapseVertically(view);
						break;
					default:
						transitions.fadeOut(this.callback.getView(), duration, delay);
						break;
					}
				} else {
					this.callback.onDismiss();
					this.callback = null;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when the slide text is turned off, because textAnimator is then null.
	 */
	private void animateSlideText(boolean in) {

		if (textAnimator != null) {
			if (in) {
				textAnimator.animateIn(slideText);
			} else {
				textAnimator.animateOut(slideText);
			}

		}

	}

	/**
	 * The live view fades opposite to the wake view's offset, so alpha 0.25 gives it 0.75. This
	 * happens only while it runs and a wake view exists.
	 */
	private void updateLiveAlpha(float alpha) {
		if (liveView.isRunning() && wakeView != null) {
			ViewHelper
					.setAlpha(findViewById(R.id.liveView), 1.0f - alpha);
		}
	}

	/**
	 * Sends the PendingIntent of the chosen row. Failures, such as a bad index or a cancelled
	 * intent, are printed, and dismiss runs in every case.
	 */
	public void openSelectedNotification() {
		try {
			NotificationItem item = notifications.get(selectedIndex);
			PendingIntent pendingIntent = item.pendingIntent;
			pendingIntent.send();
		} catch (Exception e) {
			e.printStackTrace();
		}
		dismiss();
	}

	/**
	 * A package name limits the camera intent to that app; with null, the system resolves the
	 * still-camera action.
	 */
	public void openCamera(String packageName) {
		try {
			Intent intent = new Intent(
					MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			if (packageName != null) {
				intent.setPackage(packageName);
			}

			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The image source is the cropped gallery path, then the plain gallery path, then the bundled
	 * image IosWallpaper.resIds[position]. A file is decoded in two passes (bounds, then
	 * subsampled) and scaled down if it is still larger than the screen. Any exception falls back
	 * to the system wallpaper drawable, leaving wallpaperBitmap as it stood, so the blur task may
	 * find nothing to blur.
	 */
	private void loadWallpaper() {
		int position = LockScreenUtils.getInt(context, "key_set_wallpaper", 0);
		String wallpaperPath = LockScreenUtils.getString(context, "key_gallery_wallpaper_crop", "");
		if ("".equals(wallpaperPath)) {
			wallpaperPath = LockScreenUtils.getString(context, "key_gallery_wallpaper", "");
		}

		Drawable drawable = null;

		InputStream inputStream = null;
		try {
			if (!"".equals(wallpaperPath)) {
				Options options = new Options();
				// With inJustDecodeBounds set, only the size is read and no pixels are allocated;
				// the stream is then reopened because the first pass consumed it.
				options.inJustDecodeBounds = true;
				FileInputStream lockStream = new FileInputStream(wallpaperPath);
				BitmapFactory.decodeStream(lockStream, null, options);
				lockStream.close();
				int screenWidth = LockScreenUtils.getScreenWidth(context);
				int screenHeight = LockScreenUtils.getScreenHeight(context);
				options.inSampleSize = LockScreenUtils.calculateInSampleSize(options, screenWidth, screenHeight);
				options.inJustDecodeBounds = false;
				FileInputStream originStream = new FileInputStream(wallpaperPath);
				this.wallpaperBitmap = BitmapFactory.decodeStream(originStream, null, options);
				originStream.close();
				// The image is scaled when it is still larger than the screen in either dimension
				// after subsampling.
				if (wallpaperBitmap != null && (wallpaperBitmap.getWidth() > screenWidth || wallpaperBitmap.getHeight() > screenHeight)) {
					wallpaperBitmap = LockScreenUtils.scaleBitmap(wallpaperBitmap, LockScreenUtils.getScreenWidth(context),
							LockScreenUtils.getScreenHeight(context));
				}
				drawable = new WallpaperDrawable(wallpaperBitmap, context);
			} else {
				inputStream = getResources().openRawResource(IosWallpaper.resIds[position]);
				wallpaperBitmap = BitmapFactory.decodeStream(inputStream);
				drawable = new WallpaperDrawable(wallpaperBitmap, context);
			}
		} catch (final Exception e) {
			e.printStackTrace();
			drawable = WallpaperManager.getInstance(getContext()).getDrawable();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception ex) {
				}
			}
		}

		backgroundLayout.setBackgroundDrawable(drawable);
	}

	/**
	 * Draws a bitmap stretched over the whole view with the SRC mode, ignoring aspect ratio. It
	 * sizes itself as a portrait screen, or as this view once measured.
	 */
	private class WallpaperDrawable extends Drawable {
		private int intrinsicHeight;
		private int intrinsicWidth;
		private Bitmap bitmap;
		private Rect srcRect;
		private Rect dstRect;
		private final Paint paint;

		WallpaperDrawable(Bitmap bitmap, Context context) {
			this.bitmap = bitmap;
			this.intrinsicWidth = LockScreenUtils.getScreenWidth(context);
			this.intrinsicHeight = LockScreenUtils.getScreenHeight(context);
			// Swap so that the width is never larger than the height.
			if (this.intrinsicWidth > this.intrinsicHeight) {
				this.intrinsicWidth += this.intrinsicHeight;
				this.intrinsicHeight = (this.intrinsicWidth - this.intrinsicHeight);
				this.intrinsicWidth -= this.intrinsicHeight;
			}
			if (viewWidth > 0 && viewHeight > 0) {
				this.intrinsicWidth = viewWidth;
				this.intrinsicHeight = viewHeight;
			}
			// A null bitmap throws here, and loadWallpaper's catch turns that into the system
			// wallpaper.
			this.srcRect = new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
			this.dstRect = new Rect(0, 0, this.intrinsicWidth, this.intrinsicHeight);
			this.paint = new Paint();
			this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		}

		/**
		 * Refreshes the destination from the view's current size on every draw, since setBounds is
		 * ignored.
		 */
		public void draw(Canvas canvas) {
			if (viewHeight > 0 && this.dstRect.bottom != viewHeight){
				this.dstRect.bottom = viewHeight;
			}
			if (viewWidth > 0 && this.dstRect.right != viewWidth){
				this.dstRect.right = viewWidth;
			}
			if (this.bitmap != null){
					canvas.drawBitmap(this.bitmap, this.srcRect, this.dstRect, this.paint);
			}
		}

		public int getOpacity() {
			// Opaque, which is consistent with the SRC transfer mode.
			return PixelFormat.OPAQUE;
		}

		/**
		 * Any caller that sets alpha, a color filter, dithering or bitmap filtering on this
		 * drawable gets an UnsupportedOperationException.
		 */
		public void setAlpha(int alpha) {
			throw new UnsupportedOperationException("Not supported with this drawable");
		}

		public void setColorFilter(ColorFilter colorFilter) {
			throw new UnsupportedOperationException("Not supported with this drawable");
		}

		public void setDither(boolean dither) {
			throw new UnsupportedOperationException("Not supported with this drawable");
		}

		public void setFilterBitmap(boolean filter) {
			throw new UnsupportedOperationException("Not supported with this drawable");
		}

		/**
		 * Intrinsic and minimum sizes are the same, so the view reports the full screen or view
		 * size as its minimum.
		 */
		public int getIntrinsicWidth() {
			return this.intrinsicWidth;
		}

		public int getIntrinsicHeight() {
			return this.intrinsicHeight;
		}

		public int getMinimumWidth() {
			return this.intrinsicWidth;
		}

		public int getMinimumHeight() {
			return this.intrinsicHeight;
		}

		/**
		 * Left empty on purpose so the framework cannot resize dstRect; draw sizes it from the
		 * lock view.
		 */
		public void setBounds(int left, int top, int right, int bottom) {

		}
	}

	/**
	 * true sends onUnlock and false sends onLock; the receiver passes true on screen off and false
	 * on screen on.
	 */
	public void setWakeActive(boolean active) {
		if (wakeView != null) {
			if (active) {
				wakeView.onUnlock();
			} else {
				wakeView.onLock();
			}
		}
	}

	/**
	 * Stores the measured size. Drawables created later use it as their size, and existing ones
	 * pick it up in draw.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.viewWidth = w;
		this.viewHeight = h;
	}

	/**
	 * Blurs the wallpaper off the UI thread, then in onPostExecute installs it on the wallpaper
	 * view and reveals it if notifications are already present.
	 */
	private class WallpaperBlurTask extends AsyncTask {

		protected Object doInBackground(Object[] params) {
			return blurBitmap();
		}

		protected void onPostExecute(Object result) {
			// blurredBitmap stays null when no wallpaper was loaded or blurring failed, and then
			// nothing is shown.
			if (blurredBitmap != null) {
				wallpaperView.setBackgroundDrawable(new WallpaperDrawable(blurredBitmap, context));
				// Only the first reveal happens here; addOrUpdateNotification reveals it later
				// when the list was still empty.
				if (!wallpaperShown && notifications != null && notifications.size() > 0) {
					setViewAlpha(wallpaperView, 1f, true);
					wallpaperShown = true;
				}
			}
			super.onPostExecute(result);
		}

		private Void blurBitmap() {
			try {
				if (wallpaperBitmap != null) {
					// Blurs a quarter-size copy, for example 1080x1920 becomes 270x480.
					// createScaledBitmap can return the source itself when the size is unchanged,
					// so the identity check keeps the original from being recycled.
					Bitmap bitmap = Bitmap.createScaledBitmap(wallpaperBitmap,
							wallpaperBitmap.getWidth() / 4, wallpaperBitmap
									.getHeight() / 4, true);
					blurredBitmap = LockScreenUtils.blurBitmap(bitmap, context);
					if (bitmap != wallpaperBitmap)
						bitmap.recycle();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Does nothing unless the view exists, the blurred bitmap is ready and the wallpaper has not
	 * yet been revealed. With a wallpaper it either fades over 500 ms or sets the alpha directly
	 * and makes the view visible; without one it only sets the alpha.
	 */
	private void setViewAlpha(View targetView, float alpha, boolean animate) {
		if (targetView != null && blurredBitmap != null && !wallpaperShown) {
			if (hasWallpaper) {
				if (animate) {
					if (alpha > 0.0F) {
						ViewHelper.setAlpha(targetView, 1.0F);
						animator.fadeIn(targetView, 500L, 0L);
					} else {
						animator.fadeOut(targetView, 500L, 0L);
					}
				} else {
					if (targetView.getVisibility() == View.GONE)
						targetView.setVisibility(View.VISIBLE);
					ViewHelper.setAlpha(targetView, alpha);
				}
			} else {
				ViewHelper.setAlpha(targetView, alpha);
			}
		}
	}

	/**
	 * With camSecurity, items are matched by key. An empty key is dropped, a known key with a
	 * different subtitle updates that row, a known key with the same subtitle is ignored, and a
	 * new key is appended. For example, a stored key "a" with subtitle "1 new" and an incoming "a"
	 * with "2 new" gives an update. Without camSecurity every item is appended.
	 */
	@Override
	public void onNotification(NotificationItem item) {
		try {
			if (camSecurity) {
				if (!"".equals(item.key)) {
					boolean isNew = true;
					for (NotificationItem existing : notifications) {
						if (item.key.equals(existing.key)) {
							// A null subtitle on either side counts as unchanged.
							if (item.subtitle != null && existing.subtitle != null
									&& !item.subtitle.equals(existing.subtitle)) {
								notificationAdapter.addOrUpdateNotification(item, false);
							}
							isNew = false;
							break;
						}
					}
					if (isNew) {
						notificationAdapter.addOrUpdateNotification(item, true);
					}
				}
			} else {
				notificationAdapter.addOrUpdateNotification(item, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A tap on a row with a PIN marks the PIN view as failed and moves to the PIN page, where
	 * selectedIndex waits; without a PIN it opens the notification at once.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			selectedIndex = position;
			if (pinEnabled) {
				((PasswordView) pageViews.get(passwordPageIndex)
						.findViewById(R.id.ios7_pin_password)).setFailure(true);
				if (leftPager != null) {
					leftPager.setCurrentItem(passwordPageIndex);
				} else if (rightPager != null) {
					rightPager.setCurrentItem(passwordPageIndex);
				}
			} else {
				openSelectedNotification();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the broadcasts registered in onAttachedToWindow. A call that is ringing or off-hook
	 * dismisses the shown notifications, sets a pending recheck and closes the lock at once, with
	 * no animation or sound. Screen on restarts the text, the live view and auto-lock; screen off
	 * stops them and drops any pending lock.
	 */
	final class PhoneScreenReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
					TelephonyManager tm = (TelephonyManager) LockManagerView.this.context
							.getSystemService(Context.TELEPHONY_SERVICE);
					if (tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
						if (useListener) {
							if (notificationListener != null) {
								notificationListener.dismissAll(notifications);
							}
						} else {
							if (notificationService != null) {
								notificationService.dismissAll(notifications);
							}
						}
						if (keyguardService != null) {
							keyguardService.setPendingRecheck(true);
						}
						if (callback != null) {
							// The callback is cleared so a later dismiss or timeout cannot close
							// the lock a second time.
							callback.onDismiss();
							callback = null;
						}
					}
				} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
					liveView.setRunning(true);
					animateSlideText(true);
					if (adminActive) {
						scheduleLock();
					}
					setWakeActive(false);

				} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
					animateSlideText(false);
					liveView.setRunning(false);
					handler.removeCallbacks(lockNowRunnable);
					setWakeActive(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rows read the outer notifications list by position. Changes are made by
	 * addOrUpdateNotification on the handler, followed by notifyDataSetChanged.
	 */
	final class NotificationAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private int notificationColor;

		public NotificationAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			// One color, from key_notification_color (default white), is used for the title,
			// subtitle and time.
			notificationColor = LockScreenUtils.getInt(
					context, "key_notification_color",
					Color.WHITE);
		}

		public int getCount() {
			return notifications != null ? notifications.size() : 0;
		}

		/**
		 * Items are accessed by position through notifications, so the position itself is
		 * returned.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Views are inflated only for new rows; recycled rows reuse the child views cached in
			// the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Errors while filling a row are printed, and the row keeps its previous contents.
			try {
				NotificationItem item = notifications.get(position);
				Drawable drawable = item.icon;
				holder.icon.setImageDrawable(drawable);
				holder.title.setText(item.title);
				holder.subtitle.setText(item.subtitle);
				holder.time.setText(item.time);
				holder.title.setTextColor(notificationColor);
				holder.subtitle.setTextColor(notificationColor);
				holder.time.setTextColor(notificationColor);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * Applies the change on the handler, so the list is modified and the adapter notified
		 * together. With add false, only the subtitle of the first row with a matching key is
		 * replaced; if none matches, nothing changes but the adapter is still notified.
		 */
		public void addOrUpdateNotification(final NotificationItem item,
				final boolean add) {

			handler.post(new Runnable() {
				public void run() {
					if (notifications != null) {
						// A notification reveals the blurred wallpaper once the blur exists (before
						// that, onPostExecute does), and from then on setViewAlpha no longer changes it.
						if (blurEffect && blurredBitmap != null) {
							setViewAlpha(wallpaperView, 1f, true);
							wallpaperShown = true;
						}

						if (!add) {
							Iterator<NotificationItem> items = notifications
									.iterator();
							NotificationItem notificationItem = null;
							while (items.hasNext()) {
								notificationItem = items.next();
								if (item.key.equals(notificationItem.key)) {
									notificationItem.subtitle = item.subtitle;
									break;
								}
							}
						} else {
							notifications.add(item);
						}
						notifyDataSetChanged();
					}
				}
			});
		}

		final class ViewHolder {
			ImageView icon;
			TextView subtitle;
			TextView time;
			TextView title;
		}

	}

	/**
	 * Drives the left pager's drag effects: overlay darkness and wallpaper alpha follow the finger
	 * toward the PIN page, a fade is restarted, or paging is turned off in set offset bands. In
	 * the no-PIN branch it dismisses when the unlock band is reached.
	 */
	final class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(final int position, float posFloat,
				int posInt) {
			try {
				boolean userToClose = false;
				if (pinEnabled) {
					float pagerAlpha;
					float bgAlpha;
					boolean swipeToPassword;
					boolean swipeToFifth;
					boolean userToLock;

					// Styles 1 and 3 have the PIN page on the left, so darkness uses 1 - offset.
					// For example, with blurAlpha 0.6 and offset 0.25, pagerAlpha is 0.45, bgAlpha
					// is 0.75 and the black overlay is 114. Styles 0 and 2 use the offset itself:
					// offset 0.5 gives pagerAlpha 0.3 and an overlay of 76.
					if (lockStyle != 0 && lockStyle != 2) {
						pagerAlpha = (1.0f - Math.abs(posFloat)) * blurAlpha;
						bgAlpha = (1.0f - Math.abs(posFloat));
						swipeToPassword = position == passwordPageIndex
								&& posFloat > 0 && posFloat < 1
								|| currentPage == 1 && posFloat == 1
								|| currentPage == passwordPageIndex
								&& posFloat == 0;
						swipeToFifth = position == passwordPageIndex
								&& posFloat >= 1;
						userToLock = posFloat >= 0.2f && posFloat <= 0.4f;
					} else {
						pagerAlpha = Math.abs(posFloat) * blurAlpha;
						bgAlpha = Math.abs(posFloat);
						swipeToPassword = position == 1 && posFloat > 0
								|| currentPage == 1 && posFloat == 0;
						swipeToFifth = position == passwordPageIndex
								&& posFloat <= -1;
						userToLock = posFloat >= 0.6f && posFloat <= 0.8f;
					}
					final int blackAlpha = Color
							.argb((int) (pagerAlpha * 255f), 0, 0, 0);

					// While following the finger, the running fade is cancelled and its alpha is
					// seeded from the finger position, so a later restart continues from there.
					if (swipeToPassword) {
						setViewAlpha(wallpaperView, bgAlpha, false);
						if (usePinBlur) {
							PasswordView passwordView = (PasswordView) pageViews
									.get(passwordPageIndex).findViewById(R.id.ios7_pin_password);
							passwordView.setPhotoAlpha(pagerAlpha);

						} else {
							pageViews.get(passwordPageIndex).findViewById(
									R.id.ios7_pin_password).setBackgroundColor(
									blackAlpha);
						}
						pageViews.get(1).findViewById(R.id.backgroud)
								.setBackgroundColor(blackAlpha);
						if (wakeView != null && blurEffect
								&& wakeView instanceof LockScreenGLView) {
							((LockScreenGLView) wakeView).setOffsetY(bgAlpha);
							updateLiveAlpha(bgAlpha);
						}
						fadeRunnable.cancelled = true;
						fadeRunnable.alpha = blurEffect ? bgAlpha : pagerAlpha;
						fadeRunnable.finalAlpha = bgAlpha;
					} else if (swipeToFifth) {
						// Removing before posting keeps only one fade chain running.
						handler.removeCallbacks(fadeRunnable);
						fadeRunnable.cancelled = false;
						handler.postDelayed(fadeRunnable, 10);
					} else if (userToLock) {
						// Turns paging off in the pager that exists when the drag reaches this
						// band.
						if (leftPager != null) {
							leftPager.setPagingEnabled(false);
						} else if (rightPager != null) {
							rightPager.setPagingEnabled(false);
						}
					}

				} else {
					// Without a PIN, reaching 0.2 to 0.4 of a swipe toward the unlock page dismisses
					// (offset 0.6 to 0.8 for styles 0 and 2, whose unlock page is on the left); the
					// same stretch toward the PIN page turns paging off instead.
					userToClose = (lockStyle == 1 || lockStyle == 3) ? posFloat >= 0.2f
							&& posFloat <= 0.4f
							: posFloat >= 0.6f && posFloat <= 0.8f;

					if ((lockStyle == 1 || lockStyle == 3) ? (posFloat >= 0.6f && posFloat <= 0.8f)
								: (posFloat >= 0.2f && posFloat <= 0.4f)) {

						if (leftPager != null) {
							leftPager.setPagingEnabled(false);
						} else if (rightPager != null) {
							rightPager.setPagingEnabled(false);
						}
					}
					// dismissStarted makes sure dismiss runs only once, even though this band fires
					// many scroll events.
					if (userToClose && !dismissStarted) {
						dismissStarted = true;
						dismiss();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Selecting the unlock page snaps back to the center and clears the wallpaper. Selecting
		 * the PIN page without a PIN snaps back too. Any other page clears the PIN view's success
		 * and failure flags and hides the wallpaper.
		 */
		@Override
		public void onPageSelected(int selected) {
			try {
				currentPage = selected;
				if (selected == lockPageIndex) {

					if (leftPager != null) {
						leftPager.setCurrentItem(1);
					} else if (rightPager != null) {
						rightPager.setCurrentItem(1);
					}
					setViewAlpha(wallpaperView, 0, false);
				} else if (selected == passwordPageIndex) {

					if (!pinEnabled) {
						if (leftPager != null) {
							leftPager.setCurrentItem(1);
						} else if (rightPager != null) {
							rightPager.setCurrentItem(1);
						}
					}
				} else if (selected != passwordPageIndex) {
					((PasswordView) pageViews.get(passwordPageIndex)
							.findViewById(R.id.ios7_pin_password)).setSuccess(false);
					((PasswordView) pageViews.get(passwordPageIndex)
							.findViewById(R.id.ios7_pin_password)).setFailure(false);
					setViewAlpha(wallpaperView, 0, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * Serves pageViews to CustomerViewPager. Each page view is added to the container and returned
	 * as its own key, so isViewFromObject compares identity.
	 */
	final class CustomerPagerAdapter extends CustomerPagerBase {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((CustomerViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((CustomerViewPager) container).addView(pageViews.get(position), 0);
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Serves pageViews to CustomerViewPagerAlt in the same way as CustomerPagerAdapter.
	 */
	final class ViewListPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((CustomerViewPagerAlt) container).removeView(pageViews.get(position));
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((CustomerViewPagerAlt) container).addView(pageViews.get(position), 0);
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Holds the same scroll and selection rules as PageChangeListener but is attached to the
	 * alternate pager, so a change to either listener must be made in both.
	 */
	final class SecondPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(final int position, float posFloat,
				int posInt) {
			try {
				boolean userToClose = false;
				if (pinEnabled) {
					float pagerAlpha;
					float bgAlpha;
					boolean swipeToPassword;
					boolean swipeToFifth;
					boolean userToLock;

					// As in the left pager: styles 1 and 3 use 1 - offset and styles 0 and 2 use
					// the offset itself, each scaled by blurAlpha for the overlay.
					if (lockStyle != 0 && lockStyle != 2) {
						pagerAlpha = (1.0f - Math.abs(posFloat)) * blurAlpha;
						bgAlpha = (1.0f - Math.abs(posFloat));
						swipeToPassword = position == passwordPageIndex
								&& posFloat > 0 && posFloat < 1
								|| currentPage == 1 && posFloat == 1
								|| currentPage == passwordPageIndex
								&& posFloat == 0;
						swipeToFifth = position == passwordPageIndex
								&& posFloat >= 1;
						userToLock = posFloat >= 0.2f && posFloat <= 0.4f;
					} else {
						pagerAlpha = Math.abs(posFloat) * blurAlpha;
						bgAlpha = Math.abs(posFloat);
						swipeToPassword = position == 1 && posFloat > 0
								|| currentPage == 1 && posFloat == 0;
						swipeToFifth = position == passwordPageIndex
								&& posFloat <= -1;
						userToLock = posFloat >= 0.6f && posFloat <= 0.8f;
					}
					final int blackAlpha = Color
							.argb((int) (pagerAlpha * 255f), 0, 0, 0);

					if (swipeToPassword) {
						setViewAlpha(wallpaperView, bgAlpha, false);
						if (usePinBlur) {
							PasswordView passwordView = (PasswordView) pageViews
									.get(passwordPageIndex).findViewById(R.id.ios7_pin_password);
							passwordView.setPhotoAlpha(pagerAlpha);

						} else {
							pageViews.get(passwordPageIndex).findViewById(
									R.id.ios7_pin_password).setBackgroundColor(
									blackAlpha);
						}
						pageViews.get(1).findViewById(R.id.backgroud)
								.setBackgroundColor(blackAlpha);
						if (wakeView != null && blurEffect
								&& wakeView instanceof LockScreenGLView) {
							((LockScreenGLView) wakeView).setOffsetY(bgAlpha);
							updateLiveAlpha(bgAlpha);
						}
						fadeRunnable.cancelled = true;
						fadeRunnable.alpha = blurEffect ? bgAlpha : pagerAlpha;
						fadeRunnable.finalAlpha = bgAlpha;
					} else if (swipeToFifth) {
						handler.removeCallbacks(fadeRunnable);
						fadeRunnable.cancelled = false;
						handler.postDelayed(fadeRunnable, 10);
					} else if (userToLock) {
						if (leftPager != null) {
							leftPager.setPagingEnabled(false);
						} else if (rightPager != null) {
							rightPager.setPagingEnabled(false);
						}
					}

				} else {
					// Without a PIN, the unlock band dismisses and the opposite band turns paging
					// off, with the bands set by lock style.
					userToClose = (lockStyle == 1 || lockStyle == 3) ? posFloat >= 0.2f
							&& posFloat <= 0.4f
							: posFloat >= 0.6f && posFloat <= 0.8f;

					if ((lockStyle == 1 || lockStyle == 3) ? (posFloat >= 0.6f && posFloat <= 0.8f)
							: (posFloat >= 0.2f && posFloat <= 0.4f)) {

						if (leftPager != null) {
							leftPager.setPagingEnabled(false);
						} else if (rightPager != null) {
							rightPager.setPagingEnabled(false);
						}
					}
					// dismissStarted holds dismissal to a single call across the many scroll
					// events in the band.
					if (userToClose && !dismissStarted) {
						dismissStarted = true;
						dismiss();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPageSelected(int selected) {
			try {
				// currentPage is read by the scroll rules and by dispatchTouchEvent to tell
				// whether the PIN page is showing.
				currentPage = selected;
				if (selected == lockPageIndex) {

					if (leftPager != null) {
						leftPager.setCurrentItem(1);
					} else if (rightPager != null) {
						rightPager.setCurrentItem(1);
					}
					setViewAlpha(wallpaperView, 0, false);
				} else if (selected == passwordPageIndex) {

					if (!pinEnabled) {
						if (leftPager != null) {
							leftPager.setCurrentItem(1);
						} else if (rightPager != null) {
							rightPager.setCurrentItem(1);
						}
					}
				} else if (selected != passwordPageIndex) {
					((PasswordView) pageViews.get(passwordPageIndex)
							.findViewById(R.id.ios7_pin_password)).setSuccess(false);
					((PasswordView) pageViews.get(passwordPageIndex)
							.findViewById(R.id.ios7_pin_password)).setFailure(false);
					setViewAlpha(wallpaperView, 0, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
}
