/*
 * Handles two start actions that turn the control feature off or on. Stop clears auto-start, stops
 * ControlService and marks the app package disabled without killing the process. Start marks the
 * package enabled, sets auto-start and runs DelayedServiceStarter with a 0 delay. A null intent or
 * any other action leads only to the base call's result.
 */
package com.taltarex.control.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.taltarex.control.app.ControlPrefs;

public class DataService extends Service {
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
    	int ret = super.onStartCommand(intent, flags, startId);
    	if(intent != null){
	    	final String action = intent.getAction();
	    	if("com.taltarex.control.StopService".equals(action)) {
	    		//Stop control
	    		ControlPrefs.setAutoStart(this, false);
	    		stopService(new Intent(this, ControlService.class));
	    		getApplicationContext().getPackageManager().setApplicationEnabledSetting(getPackageName(), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	    	} else if("com.taltarex.control.SartService".equals(action)){
	    		//Start control
	    		getApplicationContext().getPackageManager().setApplicationEnabledSetting(getPackageName(), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
	    		ControlPrefs.setAutoStart(this, true);
	    		new DelayedServiceStarter(this, 0L).execute(new String[0]);
	    	} 
    	}
        return ret;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
