package com.app.free.studio.lockscreen;

import android.app.admin.DeviceAdminReceiver;

/** The device admin receiver (force-lock policy, res/xml/device_admin). */
public class DevicePolicy extends DeviceAdminReceiver {
}
