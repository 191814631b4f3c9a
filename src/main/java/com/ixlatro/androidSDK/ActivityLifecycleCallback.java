/*
 * Bridges Android's application-wide activity lifecycle to one ActivityCallbacks held in a static
 * field. register installs a single listener per Application, and initActivityLifecycle may be
 * called before or after it. Each event reads the field when it fires, so replacing the callbacks
 * redirects later events without registering again. Stopped and save-instance-state events are
 * dropped, and destroyed is forwarded as onActivityDestroy.
 */
package com.ixlatro.androidSDK;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Hands the lifecycle of each FragmentActivity to the SDK's callbacks, the ones handed in last.
 */
public class ActivityLifecycleCallback {

    /**
     * Set true after the first successful registration and never reset; register itself checks
     * registeredApplication, not this flag.
     */
    public static boolean registered = false;
    private static ActivityCallbacks activityCallbacks;
    /**
     * Remembered so that a second call with the same Application is ignored; a different
     * Application is still registered, leaving both listeners active.
     */
    private static Application registeredApplication;

    public interface ActivityCallbacks {

        void onActivityCreated(FragmentActivity activity);

        void onActivityStarted(FragmentActivity activity);

        void onActivityResumed(FragmentActivity activity);

        void onActivityPaused(FragmentActivity activity);

        void onActivityDestroy(FragmentActivity activity);
    }

    /**
     * Overwrites any earlier callbacks; passing null stops all forwarding, since callbacksFor then
     * returns null.
     */
    public static void initActivityLifecycle(ActivityCallbacks callbacks) {
        activityCallbacks = callbacks;
    }

    /**
     * Registers once per application; a null application registers nothing.
     */
    public static synchronized void register(Application application) {
        // This check runs under the class lock, so two threads registering the same Application
        // cannot both add a listener.
        if (application == null || application == registeredApplication) {
            return;
        }
        registeredApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityCallbacks callbacks = callbacksFor(activity);
                if (callbacks != null) {
                    // The cast cannot fail, because callbacksFor returns non-null only for
                    // FragmentActivity instances.
                    callbacks.onActivityCreated((FragmentActivity) activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                ActivityCallbacks callbacks = callbacksFor(activity);
                if (callbacks != null) {
                    callbacks.onActivityStarted((FragmentActivity) activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                ActivityCallbacks callbacks = callbacksFor(activity);
                if (callbacks != null) {
                    callbacks.onActivityResumed((FragmentActivity) activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                ActivityCallbacks callbacks = callbacksFor(activity);
                if (callbacks != null) {
                    callbacks.onActivityPaused((FragmentActivity) activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityCallbacks callbacks = callbacksFor(activity);
                if (callbacks != null) {
                    callbacks.onActivityDestroy((FragmentActivity) activity);
                }
            }
        });
        registered = true;
    }

    /**
     * Only FragmentActivities are handed on, and only once callbacks were handed in.
     */
    private static ActivityCallbacks callbacksFor(Activity activity) {
        return activity instanceof FragmentActivity ? activityCallbacks : null;
    }
}
