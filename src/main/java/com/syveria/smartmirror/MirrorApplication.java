package com.syveria.smartmirror;

import android.app.Application;

import com.syveria.smartmirror.control.DeviceSetupController;

/**
 * Starts the controller (database, Bluetooth, saved mirrors, Wi-Fi receiver) once per process.
 */
public class MirrorApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DeviceSetupController.getInstance().init(getApplicationContext());
    }
}
