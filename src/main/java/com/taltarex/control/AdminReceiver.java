package com.taltarex.control;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin of the app (policies in res/xml/device_admin.xml).
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
