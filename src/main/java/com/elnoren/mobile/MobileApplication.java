package com.elnoren.mobile;

import android.app.Application;

/**
 * The application: runs the app's own start-up code.
 */
public class MobileApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
