/*
 * One tracker per Application counts started activities; the count going from 0 to 1 calls
 * switchToForeground and from 1 to 0 calls switchToBackground on the current listener. init sets
 * the listener and registers the callbacks once, and unregister undoes both and zeroes the count.
 * Only onActivityStarted and onActivityStopped do any work.
 */
package com.belvenor.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Watches the app come to the foreground (first activity started) and go to the background (last one stopped). */
public class O_EYE implements Application.ActivityLifecycleCallbacks {
    private static O_EYE instance;
    private final Application application;
    private O_EYEListener listener;
    private int started;
    private boolean registered;

    private O_EYE(Application application) {
        this.application = application;
    }

    public static synchronized O_EYE getInstance(Application application) {
        // A different Application replaces the tracker; the old object keeps whatever registration
        // it had.
        if (instance == null || instance.application != application) {
            instance = new O_EYE(application);
        }
        return instance;
    }

    public void init(O_EYEListener listener) {
        this.listener = listener;
        // The flag keeps repeated init calls from registering twice, which would count each start
        // twice; a later init only swaps the listener.
        if (!registered) {
            application.registerActivityLifecycleCallbacks(this);
            registered = true;
        }
    }

    public void unregister() {
        if (registered) {
            application.unregisterActivityLifecycleCallbacks(this);
            registered = false;
        }
        listener = null;
        // Reset so a later init starts counting from zero.
        started = 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Starts are counted even with no listener, so a listener set later by init still sees
        // correct transitions.
        started++;
        if (started == 1 && listener != null) {
            listener.switchToForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Ignores stops of activities started before registration, which would otherwise push the
        // count below zero.
        if (started > 0) {
            started--;
            if (started == 0 && listener != null) {
                listener.switchToBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
