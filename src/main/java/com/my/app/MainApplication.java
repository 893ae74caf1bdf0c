/*
 * Keeps the one application object reachable through static accessors and tracks screens through
 * lifecycle callbacks. onCreate sets the static instance first, then opens the data store and runs
 * the Umeng pre-init, so both are ready before any activity is created. The callbacks keep a list
 * of created screens, which quit walks, and a count of started screens that pauses the music when
 * it drops to zero. initSdk guards the full Umeng start with a flag, so the start runs at most
 * once per process.
 */
package com.my.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppDataStore;
import unnamed.SoundManager;
import unnamed.UmengHelper;

/**
 * The application. onCreate opens the data store before any screen reads it and pre-initialises
 * Umeng, which needs no consent; the SDKs proper start in initAfterAgreement, once the user has
 * accepted the agreement. It keeps the list of open screens for quit and restart, and pauses the
 * background music when no screen is visible.
 */
public class MainApplication extends Application {
    /**
     * Set in onCreate; getContext dereferences it, so calling getContext before then throws
     * NullPointerException.
     */
    public static MainApplication instance;

    /**
     * Screens that have been created and not yet destroyed, in creation order.
     */
    public final List<Activity> activities = new ArrayList<>();
    /**
     * Started minus stopped screens, which is 0 exactly when none is visible; going from screen A
     * to screen B counts 1, 2, 1, because B starts before A stops, so the music is not paused in
     * between.
     */
    public int startedActivities;
    /**
     * Never reset, so a second initSdk in the same process returns at once.
     */
    public boolean sdkInitialized;

    public static MainApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else, so code run by the calls below already gets this object
        // from getInstance.
        instance = this;
        AppDataStore.getInstance().init(this);
        UmengHelper.getInstance().preInit(this);
        // Registered in onCreate, so every activity, the first one included, passes through these
        // callbacks.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
                // The null check skips the pause when the music player has never been created.
                if (startedActivities == 0 && SoundManager.instance != null) {
                    SoundManager.instance.pauseBackgroundMusic();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    /**
     * Runs on every start once the agreement is accepted (SplashActivity), so the SDKs start only
     * with the user's consent.
     */
    public void initAfterAgreement() {
        initSdk();
    }

    /**
     * Starts the third-party SDKs once per process.
     */
    public void initSdk() {
        if (sdkInitialized) {
            return;
        }
        // The flag is set before the call, so if initUmeng throws, later calls still skip the
        // start.
        sdkInitialized = true;
        UmengHelper.getInstance().initUmeng(this);
    }

    /**
     * Closes every screen and ends the process.
     */
    public void quit() {
        // Walks over a copy, so removals made by onActivityDestroyed cannot disturb the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        Process.killProcess(Process.myPid());
    }

    /**
     * Starts the app again from its launch screen in a fresh process, so nothing cached in memory
     * (such as the signed-out user) survives.
     */
    public void restart() {
        // getLaunchIntentForPackage returns null when the package has no launcher entry; the
        // process is then killed and nothing is started again.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            // NEW_TASK is required to start an activity from a non-activity context, and
            // CLEAR_TASK drops the old task's screens, so the launch screen is the only one left.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        Process.killProcess(Process.myPid());
    }
}
