/*
 * Runs as a sticky service that shows the lock overlay after the screen goes off, after boot or on
 * a recheck, but only while no call is active and the lock is enabled. A ScreenReceiver registered
 * in onCreate sends screen, phone-state, user-present and configured hide actions back into the
 * service. The relock task posted on screen-off shows the lock and releases the partial wake lock
 * taken on screen-on. Foreground state is set through reflected startForeground/stopForeground,
 * with setForeground plus a plain notification as the fallback. Polling threads and the relock
 * task share the volatile unlockRequested flag to decide when the overlay reappears.
 */
package com.app.free.studio.lockscreen;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.libs.Native;
import com.app.free.studio.settings.LockScreenSettings;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("FieldCanBeLocal")
public class KeyguardService extends Service {
	public  static final String EXTRA_LOCK = "extra_lock";
    public  static final String EXTRA_PREVIEW = "extra_preview";
    public  static final String EXTRA_RE_CHECK_LOCK = "extra_rechek_lock";
	
	/**
	 * Parameter signatures used to look up the foreground methods by reflection in onCreate.
	 */
	private  static final Class<?>[] startForegroundTypes  = {int.class, Notification.class};
	private  static final Class<?>[] stopForegroundTypes = {boolean.class};
	private static final Class<?>[] boolArgTypes = {boolean.class};
	
	/**
	 * Argument arrays reused for every reflective call instead of allocating new ones each time.
	 */
	private Object[] singleArgBuf = new Object[1];
	private Object[] pairArgBuf = new Object[2];
	private Object[] boolArgBuf = new Object[1];
	
	/**
	 * Static so BootCmdReceiver can ask whether an instance is alive without a service reference.
	 * It is set in onCreate and cleared in onDestroy.
	 */
	private static boolean running = false;	
	private  TelephonyManager telephonyManager;
	private  PendingIntent alarmIntent;
	/**
	 * Means a lock is still owed. The phone-state branch of the receiver locks and clears it once
	 * the call state returns to idle.
	 */
	private  boolean pendingRecheck;
	private  KeyguardManager.KeyguardLock keyguardLock;
	private  PowerManager powerManager;
	private ScreenReceiver  screenReceiver;
	private  int screenOffDelay;
	private  boolean hasLibStudio;
	private MediaPlayer player;
	private int widgetId;
	private PowerManager.WakeLock wakeLock;
	private  boolean legacyMode;
	private  boolean newNotifyEnabled;
	private  boolean overlayPermissionNeeded;
	private  boolean useOverlayMode;
	/**
	 * Set in onCreate; getInstance returns it, or null before the first creation.
	 */
	private  static KeyguardService instance = null;
    ActivityManager activityManager;
    Handler handler = new Handler();
	private AppWidgetHost appWidgetHost = null;
	private AppWidgetHostView widgetView = null;
    LockCallback lockOverlay;
    AlarmManager alarmManager = null;
    private NotificationManager notificationManager;
    private Method stopForegroundMethod,startForegroundMethod,setForegroundMethod;
    /**
     * Alarm repeat period in ms. onCreate replaces this default with 60000 when foreground mode is
     * on and with 5000 otherwise.
     */
    private int repeatInterval = 10000;
    /**
     * Packages the unlock watcher allows on top; any other top package ends the watch and makes
     * the overlay visible again.
     */
    ArrayList<String> packageWhitelist = new ArrayList<>();

    public static KeyguardService getInstance(){
		return instance;
	}

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }
    public class LocalBinder extends Binder{
        private KeyguardService service;
        public LocalBinder() {
            service = KeyguardService.this;
        }
        public KeyguardService getService(){
            return service;
        }
    }
    class ScreenReceiver extends BroadcastReceiver{
        private KeyguardService service;
        public ScreenReceiver() {
            service = KeyguardService.this;
        }
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // Cancels a relock still pending from the last screen-off, because the screen came
                // back on before its delay ran out.
                service.handler.removeCallbacks(service.relockTask);
                service.acquireWakeLock();
                if(LockScreenUtils.isLockEnabled(context)){
                    if(service.alarmManager != null){
                        // The alarm runs only if onCreate obtained an alarm manager. Every
                        // repeatInterval ms it sends the lock broadcast to BootCmdReceiver, which
                        // restarts this service with a recheck if it is no longer running; the
                        // relock task cancels the alarm after locking.
                        service.alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(), service.repeatInterval,  service.alarmIntent);
                    }
                }
            } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
                // Only a change to idle while a recheck is pending locks the screen; every other
                // state change is ignored.
                if ((service.telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) && service.pendingRecheck) {
                    service.pendingRecheck = false;
                    service.lockScreen(service);
                }
            }else if( Intent.ACTION_SCREEN_OFF.equals(action)) {
                // A positive delay defers the relock by that many milliseconds, and only when no
                // call is active; with no relock waiting, the wake lock is let go. Zero or less
                // relocks at once.
                service.screenOffDelay = LockScreenUtils.getLockDelay(context);
                if(service.screenOffDelay > 0) {
                    if (service.telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE
                            && LockScreenUtils.isLockEnabled(context)) {
                        service.handler.removeCallbacks(service.relockTask);
                        service.handler.postDelayed(service.relockTask, service.screenOffDelay);
                    } else {
                        service.releaseWakeLock();
                    }
                } else {
                    // With no delay the task runs at once on the receiver's thread instead of
                    // going through the handler.
                    service.relockTask.run();
                }
            } else if ( Intent.ACTION_USER_PRESENT.equals(action)) {
                // Re-enabling and then disabling the keyguard lock puts the disable back in force
                // after the user has passed the system lock.
                if( (service.keyguardLock != null) ) {
                    service.keyguardLock.reenableKeyguard();
                    service.keyguardLock.disableKeyguard();
                }

            }else {
                // Every other action reaching the receiver goes to handleAction, which hides or
                // reshows the overlay.
                service.handleAction(action);
            }
        }
    }
	
	/**
	 * Sets unlockRequested so any polling loop stops. It locks only while the screen is off or no
	 * power manager exists, and after that cancels the repeating alarm; the wake lock is released
	 * in every case.
	 */
	private  Runnable relockTask=new Runnable() {
		public void run() {
            unlockRequested = true;
			if(powerManager==null || !powerManager.isScreenOn()){
				lockIfIdle(false);
				if (alarmManager != null)
					alarmManager.cancel(alarmIntent);
			}
				
			
			releaseWakeLock();
		}
	};

    private boolean foregroundStarted = false;

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// A null intent is how the system restarts a sticky service, so that branch works only
		// from stored settings: the new-style notification if enabled, then a lock when idle with
		// the screen off.
		if(intent!=null){
			boolean hasExtra = intent.hasExtra(EXTRA_LOCK);
			if(hasExtra || intent.hasExtra(EXTRA_PREVIEW)) {

				// The preview extra forces the lock even when the lock setting is off. The
				// foreground notification follows only for the real lock extra.
				lockIfIdle(intent.hasExtra(EXTRA_PREVIEW));
				if(hasExtra){
					if(LockScreenUtils.isForegroundEnabled(this)){
						startForegroundNotification();
					}
				}
            }else if(intent.hasExtra(EXTRA_RE_CHECK_LOCK)){
				if(LockScreenUtils.isLockEnabled(this)) {
                    if(LockScreenUtils.isForegroundEnabled(this) ) {
					    startForegroundNotification();
                    }
                    if(telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE && !powerManager.isScreenOn()) {
                        lockScreen(this);
                    }
				}
			}else if(!newNotifyEnabled){
                if ("com.app.free.studio.FOREGROUND".equals(intent.getAction())) {
                    startForegroundNotification();
                } else if ("com.app.free.studio.BACKGROUND".equals(intent.getAction())) {
                    stopForegroundCompat(R.string.app_name);
                }else if (LockScreenUtils.isForegroundEnabled(this)) {
                    startForegroundNotification();
                }
            }else{
                try {
                    startNotificationOnce();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
		}else{
            if(LockScreenUtils.isLockEnabled(this)){
                if(newNotifyEnabled){
                    try {
                        startNotificationOnce();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
				if(telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE && !powerManager.isScreenOn()) {
					lockScreen(this);
				}
			}
		}
		// Sticky, so after a kill the system restarts the service and it arrives in the
		// null-intent branch above.
		return START_STICKY;
	}

    @Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		telephonyManager =(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        lockOverlay = new LockCallback(this);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		running = true;
        legacyMode = LockScreenUtils.isLegacyMode();
        // From API 23, lockScreen catches a refused overlay and sends the user to the permission
        // screen.
        overlayPermissionNeeded = android.os.Build.VERSION.SDK_INT >= 23;
        newNotifyEnabled = LockScreenUtils.getBoolean(this, "kek_new_notify", false);

        if(android.os.Build.VERSION.SDK_INT >= 14)
			keyguardLock = keyguardManager.newKeyguardLock("keygurad_lock");


		screenReceiver = new ScreenReceiver();
		IntentFilter filter = new IntentFilter();
        // High priority so this receiver hears ordered broadcasts before lower-priority receivers.
        filter.setPriority(1000);
        filter.addAction(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);

        // hideLockActions is split on commas and each piece is registered as an action, so
        // handleAction can later hide the lock on it.
        if(!legacyMode){
            try {
                String[] actions = LockScreenUtils.hideLockActions.split(",");
                for(String action : actions) {
                    filter.addAction(action);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

		registerReceiver(screenReceiver, filter);
				
		// widgetId records which widget the cached widgetView belongs to. getWidgetView builds a
		// new view only when asked for a different id.
		widgetId = LockScreenUtils.getInt(this, "key_widget_id",0);
		
		Intent alarmBroadcast = new Intent(getApplicationContext(), BootCmdReceiver.class);
		alarmBroadcast.setAction("com.app.free.studio.lockscreen.lock");

        repeatInterval = LockScreenUtils.isForegroundEnabled(this) ? 60000 : 5000;
        hasLibStudio = new File("/data/data/" + getPackageName() + "/lib/libstudio.so").exists();
		// The alarm manager is fetched only with the old notification style, and only when no
		// libstudio.so exists under the app data folder or the stored verify code starts with
		// Native.getRealTime(). Otherwise alarmManager stays null and every alarm call is skipped.
		if(!hasLibStudio || (LockScreenUtils.getVerifyCode(this).startsWith(Native.getRealTime()))){
            if(!newNotifyEnabled)
                alarmManager =(AlarmManager) getSystemService(Service.ALARM_SERVICE);
		}
		
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent for the same broadcast, so the
		// cancel calls elsewhere act on this one.
		alarmIntent = PendingIntent.getBroadcast(this, 0, alarmBroadcast, PendingIntent.FLAG_CANCEL_CURRENT);

        useOverlayMode = LockScreenUtils.isOverlayMode(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Retrieve the compat methods, if available
		try {
			// getMethod also finds inherited public methods, so where startForeground exists the
			// reflected path is used. If it is missing, setForeground is looked up instead.
			startForegroundMethod = getClass().getMethod("startForeground",startForegroundTypes);
			stopForegroundMethod = getClass().getMethod("stopForeground", stopForegroundTypes);
            if(newNotifyEnabled){
                startNotificationOnce();
            }
		}
		catch (NoSuchMethodException e) {
			stopForegroundMethod = null;
			startForegroundMethod = null;
            try {
                setForegroundMethod = getClass().getMethod("setForeground", boolArgTypes);
                if(newNotifyEnabled){
                    startNotificationOnce();
                }
            }
            catch (NoSuchMethodException ex) {
                ex.printStackTrace();
            }
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			running = false;
            foregroundStarted = false;
			handler.removeCallbacks(relockTask);
			releaseWakeLock();
			stopForegroundCompat(R.string.app_name);
			unregisterReceiver(screenReceiver);
			if(player != null){
				player.release();
				player = null;
			}
			if(appWidgetHost != null)
				appWidgetHost.stopListening();
			
			if(keyguardLock != null )
				keyguardLock.reenableKeyguard();
			// While the lock is enabled, a destroyed service restarts itself with an intent that
			// has no extras, which lands in the extras-free branch of onStartCommand. Otherwise
			// the repeating alarm is cancelled.
			if(LockScreenUtils.isLockEnabled(this)){
				Intent intent = new Intent();
				intent.setClass(this, KeyguardService.class);
				startService(intent);
			}else {
                if(alarmManager != null)
                    alarmManager.cancel(alarmIntent);
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startForegroundNotification() {
		startForegroundCompat(R.string.app_name, LockScreenUtils.buildNotification(this));
	}

	// shows the new-style notification only once while the lock is enabled
	private void startNotificationOnce() {
		// foregroundStarted stops the notification from being rebuilt on every start command; only
		// onDestroy resets it.
		if (!foregroundStarted && LockScreenUtils.isLockEnabled(this)) {
			foregroundStarted = true;
			startForegroundCompat(R.string.app_name, LockScreenUtils.buildNewNotification(this));
		}
	}

    /**
     * This is a wrapper around the new startForeground method, using the older
     * APIs if it is not available.
     */
    private  void startForegroundCompat(int id, Notification notification) {
		// If we have the new startForeground API, then use it.
		if (startForegroundMethod != null) {
			// The notification id passed on is always the app-name resource, which is the same id
			// stopForegroundCompat cancels.
			pairArgBuf[0] = R.string.app_name;
			pairArgBuf[1] = notification;
			invokeSafely(startForegroundMethod, pairArgBuf);
			return;
		}
		
		// Fall back on the old API.
		singleArgBuf [0] = true;
		invokeSafely(setForegroundMethod, singleArgBuf);
		notificationManager.notify(R.string.app_name, notification);
	}
	
	/**
	 * Errors thrown inside the called method and access errors are logged as warnings and
	 * swallowed, so a failed foreground change leaves the service as it was.
	 */
	private void invokeSafely(Method method, Object[] args){
		try {
			method.invoke(this, args);
		} catch (InvocationTargetException e) {
			Log.w("ApiDemos", "Unable to invoke method", e);
		} catch (IllegalAccessException e) {
			Log.w("ApiDemos", "Unable to invoke method", e);
		}
		
	}
	
	/**
	 * This is a wrapper around the new stopForeground method, using the older
	 * APIs if it is not available.
	 */
	private void stopForegroundCompat(int id) {
		// If we have the new stopForeground API, then use it.
		if (stopForegroundMethod != null) {
			boolArgBuf[0] = true;
			invokeSafely(stopForegroundMethod, boolArgBuf);
			return;
		}

		notificationManager.cancel(R.string.app_name);
		// Fall back on the old API. The notification is cancelled before
		// changing the foreground state.
		singleArgBuf[0] = false;
		invokeSafely(setForegroundMethod, singleArgBuf);
	}
	
	public static boolean isRunning() {
		return running;
	}
	
	public  void setAlarmSound(int index){
		if(player != null){
			player.release();
		}
        // Indexes above 10 play the ringtone uri the user chose, or the default notification sound
        // when none is stored. Values 1 to 10 map to the bundled ringtoneIds at index minus one,
        // so 3 plays ringtoneIds[2].
        if( index > 10 ){
			player= MediaPlayer.create(this, Uri.parse(LockScreenUtils.getString(this,"key_ring_uri",RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString())));
		}else {
            player= MediaPlayer.create(this, LockScreenSettings.ringtoneIds[index-1]);
		}
	}

	public  void playSound(){
		try {
			// A player that is still null, or a start that fails, throws here and is only logged.
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public  void setPendingRecheck(boolean pendingRecheck) {
		this.pendingRecheck = true;
	}
	public  void lock() {
		lockScreen(this);
	}
	public void lockScreen(Context ctx) {

        // From API 23 showing the overlay can throw SecurityException. The user is then sent to
        // the system screen that grants overlay permission to this package, and the lock is not
        // shown this time.
        if(overlayPermissionNeeded){
            try {
                lockOverlay.show(ctx);
            } catch (SecurityException e){
                e.printStackTrace();
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }else {
            lockOverlay.show(ctx);
        }
	}

	public AppWidgetHost getAppWidgetHost() {
		if(appWidgetHost == null){
			// Built on first use with host id 2048, and it starts listening so hosted widgets get
			// updates.
			appWidgetHost =new AppWidgetHost(getApplicationContext(),2048);
			appWidgetHost.startListening();
		}
		return appWidgetHost;
	}

    public LockCallback getLockOverlay() {
        return lockOverlay;
    }

	public AppWidgetHostView getWidgetView(int appWidgetId) {

		if(appWidgetId != 0){
			try {
				if(appWidgetHost == null){
					appWidgetHost =new AppWidgetHost(getApplicationContext(),2048);
					appWidgetHost.startListening();
				}
				// The cached view is reused only for the same id; a different id builds a fresh
				// view that replaces the cache.
				if(widgetView != null && widgetId == appWidgetId){
					return widgetView;
				}
				AppWidgetProviderInfo appWidgetInfo = AppWidgetManager.getInstance(this)
						.getAppWidgetInfo(appWidgetId);
				if(appWidgetInfo != null){
					widgetView = appWidgetHost.createView(this, appWidgetId, appWidgetInfo);
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					widgetView.setLayoutParams(params);
					widgetId = appWidgetId;
					return widgetView;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		// Returns null for id 0, for an id with no provider info, or after any failure.
		return null;
	}
	
	public  void resetWidget() {
		widgetView = null;
		widgetId = 0;
	}


    private void acquireWakeLock() {
		try {
            // No wake lock is taken in overlay mode.
            if(LockScreenUtils.isOverlayMode(this))
                return;

			if(wakeLock == null)
			{	
				PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
				// A partial wake lock keeps the CPU running with the screen off, so the delayed
				// relock task can still run.
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "KEYGUARD_WAKE_LOCK_SNOW");
			}

			if (wakeLock != null && !wakeLock.isHeld())
				wakeLock.acquire();
		
		} catch (Exception e) {
			e.printStackTrace();
		}
			
	}

	private void releaseWakeLock() {
		try {
			if(wakeLock != null && wakeLock.isHeld())
				wakeLock.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * force lets a preview show the lock while the lock setting is off, but a call in progress
	 * still blocks it.
	 */
	private  void lockIfIdle(boolean force) {
		// only allow to show the lock when phone is idle
		if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
			
			 if(LockScreenUtils.isLockEnabled(this) || force) {
				lockScreen(this);
			} 
		}
	}

    private void showLock(boolean show){
        // Overlay mode only changes the visibility of the existing overlay. Otherwise showing goes
        // through lockScreen and hiding calls hide.
        if(useOverlayMode) {
            setOverlayState(show ? View.VISIBLE : View.GONE);
        }else if(lockOverlay != null){
            if(show)
                lockScreen(this);
            else
                lockOverlay.hide();
        }
    }

    public void setOverlayState(int state) {// GONE, VISIBLE
        if(lockOverlay != null){
            lockOverlay.setVisibility(state);

        }
    }

    private void handleAction(final String action) {
		// contains is a substring test on the joined action string, so any action that appears
		// inside it matches, not only whole entries.
		if(LockScreenUtils.hideLockActions.contains(action)){
            if( (lockOverlay != null) && (lockOverlay.isShowing()) ){
                // After hiding, a poller waits 500 ms and notes the top package, then checks every
                // 500 ms and reshows the lock on the main thread once the top package changes. The
                // loop also ends without reshowing when the relock task or another action sets
                // unlockRequested first.
                showLock(false);
                unlockRequested = false;
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String currentTopPackage = getTopPackage();
                        while (!unlockRequested) {
                            try {
                                sleep(500);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (!currentTopPackage.equals(getTopPackage())) {
                                unlockRequested = true;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showLock(true);
                                    }
                                });
                            }
                        }
                    }
                }.start();
            }
        }else if(!unlockRequested) {
            unlockRequested = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showLock(true);
                }
            });
        }
	}

    /**
     * Picks one of three ways by API level to find the foreground package. On API 21 it takes the
     * first running process that has exactly one package, and returns an empty string when none
     * qualifies.
     */
    private String getTopPackage() {
        String currentTopPackage = "";
        if (android.os.Build.VERSION.SDK_INT >= 22) {
			currentTopPackage = android.support.v4.app.AppUtils.getForegroundPackage();
		} else if (android.os.Build.VERSION.SDK_INT >= 21) {
			List<ActivityManager.RunningAppProcessInfo> pids = activityManager.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo info : pids) {
				if (info.pkgList.length == 1) {
					currentTopPackage = info.pkgList[0];
					break;
				}
			}
        }else{
            currentTopPackage = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
        }
        return currentTopPackage;
    }

    public void addPackage(String packageName) {
        packageWhitelist.add(packageName);
    }
    public void clearPackages() {
        packageWhitelist.clear();
    }

    /**
     * Shared by the relock task, handleAction and the watcher threads. It is volatile so a write
     * on one thread stops the other threads' polling loops.
     */
    volatile boolean unlockRequested;

	/**
	 * Waits 1 s, then every 200 ms checks the top package against the whitelist. The first time
	 * the top package isn't listed, it sets the flag and makes the overlay visible on the main
	 * thread, which also ends the loop; with an empty list the first check already does this.
	 */
	public void startUnlockWatcher() {
        unlockRequested = false;
        new Thread() {
			@Override
			public void run() {
                try {
                    sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                while (!unlockRequested) {
					try {
						sleep(200);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if(packageWhitelist != null) {
                        String topPackage = getTopPackage();
                        boolean lock = true;
                        for (String p : packageWhitelist) {
                            if (p.equals(topPackage)) {
                                lock = false;
                                break;
                            }
                        }
                        if (lock) { // top package is not in the list
                            unlockRequested = true;
                        }
					}else
						unlockRequested = true;

				    if(unlockRequested) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                lockOverlay.setVisibility(View.VISIBLE);
                            }
                        });
                    }

				}
			}
		}.start();
	}
}
