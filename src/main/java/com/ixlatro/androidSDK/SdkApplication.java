/*
 * Registers the lifecycle bridge as the Application starts, before any activity exists, so the SDK
 * sees every FragmentActivity's events.
 */
package com.ixlatro.androidSDK;

import android.app.Application;

/**
 * The Application class an app can name in its manifest so that the SDK sees its activities.
 */
public class SdkApplication extends Application {

    @Override
    public void onCreate() {
        ActivityLifecycleCallback.register(this);
        super.onCreate();
    }
}
