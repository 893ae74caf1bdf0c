/*
 * Runs the app's launch screen: it makes sure the user agreement is accepted, checks the network,
 * asks the server for the login state, may ask the user to sign in, then tries a splash ad before
 * opening MainActivity. Control passes through callbacks: onCreate reaches startFlow either
 * directly or after the agreement dialog and permission request. startFlow observes the view
 * model's login result and fires it, and that result leads to showSplashAd. The ad callbacks end
 * either in jumpToMain or in starting MainActivity at once. startTime is shared with jumpToMain so
 * that, on its fallback paths, MainActivity opens no earlier than AD_TIMEOUT_MS after launch.
 */
package com.my.app.ui.activity.splash;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.my.app.MainApplication;
import com.my.app.R;
import com.my.app.bean.RegisterLogin;
import com.my.app.ui.activity.main.MainActivity;
import com.my.app.ui.base.BaseActivity;
import com.my.app.ui.dialog.NetworkErrorDialog;
import com.my.app.ui.dialog.UserAgreementDialog;
import com.my.app.ui.view.WeChatLoginView;
import com.wxfggzs.sdk.statusbar.utils.StatusBarUtils;

import java.util.HashMap;
import java.util.List;

import unnamed.AdConfig;
import unnamed.AdManager;
import unnamed.AdType;
import unnamed.ApiError;
import unnamed.ApiResult;
import unnamed.AppDataStore;
import unnamed.AppExecutors;
import unnamed.DeviceInfoManager;
import unnamed.Logger;
import unnamed.NetworkUtils;
import unnamed.PermissionManager;
import unnamed.Request2;
import unnamed.ScreenUtils;
import unnamed.SplashAd;
import unnamed.SplashAdListener;
import unnamed.ToastUtils;
import unnamed.UmengHelper;

public class SplashActivity extends BaseActivity<SplashActivityViewModel> {

    public static final String TAG = "SplashActivity";

    /**
     * Used twice: as the timeout handed to the ad loader, and as the shortest time, counted from
     * startTime, that jumpToMain keeps the splash up before opening MainActivity.
     */
    public static final int AD_TIMEOUT_MS = 5000;
    /**
     * Progress bar maximum and the last step of the startFlow animation; 101 steps of 50 ms each
     * fill the bar in roughly 5 s, close to AD_TIMEOUT_MS.
     */
    public static final int MAX_PROGRESS = 100;

    /**
     * Set in onCreate before the agreement dialog can appear, so time spent in that dialog and in
     * the permission request counts toward the AD_TIMEOUT_MS wait in jumpToMain.
     */
    public long startTime;
    public ProgressBar progressBar;
    public WeChatLoginView loginView;
    public FrameLayout adContainer;
    public RelativeLayout loadingLayout;
    /**
     * Stays null until the runnable posted by showSplashAd runs, and also when the loader returns
     * null; showAdIfReady checks for both.
     */
    public SplashAd splashAd;
    /**
     * True only between onResume and onPause.
     */
    public boolean resumed = false;

    @Override
    public SplashActivityViewModel createViewModel() {
        return new ViewModelProvider(this).get(SplashActivityViewModel.class);
    }

    @Override
    public void initStatusBar() {
        StatusBarUtils.setColor(this, Color.parseColor("#ffffff"), 0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setMax(MAX_PROGRESS);
        loginView = (WeChatLoginView) findViewById(R.id.login_view);
        adContainer = (FrameLayout) findViewById(R.id.ad_container);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        // The loading layout stays hidden until startFlow gets past its network check.
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean isAdSuppressed() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The portrait lock is skipped only on API 26; every other version is fixed to portrait.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // When this activity is not the first one in its task it closes at once, and none of the
        // start-up steps below run.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        // The launch URI, if present, is only written to the log; any exception while reading it
        // is printed and start-up continues.
        try {
            String paramCode;
            Intent intent = getIntent();
            Uri data = intent.getData();
            if (data != null) {
                Logger.d(TAG, "uri:" + data.toString());
                paramCode = data.getQueryParameter("code");
                Logger.d(TAG, "scheme : " + data.getScheme());
                Logger.d(TAG, "code:" + paramCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        startTime = System.currentTimeMillis();
        boolean isUserAgreementAccepted = AppDataStore.getInstance().isUserAgreementAccepted();
        // First-launch path: nothing else is initialised until the user accepts the agreement,
        // while the else branch runs the same initialisation for users who accepted earlier.
        if (!isUserAgreementAccepted) {

            UserAgreementDialog.show(SplashActivity.this, new HashMap<>(), new UserAgreementDialog.Listener() {
                @Override
                public void onExit() {
                    // Declining finishes the screen and ends the whole process, so the app cannot
                    // continue without acceptance.
                    SplashActivity.this.finish();
                    System.exit(0);
                }

                @Override
                public void onAgree() {
                    // Acceptance is stored first, so the next launch takes the else branch below
                    // and skips the dialog.
                    AppDataStore.getInstance().setUserAgreementAccepted(true);
                    MainApplication.getInstance().initAfterAgreement();
                    UmengHelper.getInstance().submitPolicyGrant(true);
                    UmengHelper.getInstance().getInstallParams(SplashActivity.this);

                    boolean storeReview = AppDataStore.getInstance().isStoreReview();
                    // In store-review mode no permissions are requested and the flow starts at
                    // once.
                    if (storeReview) {
                        startFlow();
                        return;
                    }

                    PermissionManager permissionHelper = PermissionManager.with(SplashActivity.this);
                    if (AppDataStore.getInstance().isStoreReview()) {
                        permissionHelper.permission("android.permission.READ_EXTERNAL_STORAGE");
                        permissionHelper.permission("android.permission.WRITE_EXTERNAL_STORAGE");
                    } else {
                        permissionHelper.permission("android.permission.ACCESS_FINE_LOCATION");
                        permissionHelper.permission("android.permission.ACCESS_COARSE_LOCATION");
                        permissionHelper.permission("android.permission.READ_PHONE_STATE");

                    }
                    // Granted and denied both continue to startFlow, so a refusal never stops the
                    // launch.
                    permissionHelper.request(new Request2() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            startFlow();
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            startFlow();
                        }
                    });
                }
            });

        } else {

            MainApplication.getInstance().initAfterAgreement();
            startFlow();
        }
    }

    /**
     * Runs the online part of start-up and can run more than once, because the network dialog
     * calls it again; each run that gets past the check registers an observer and fires one login
     * request.
     */
    public final void startFlow() {

        boolean connect = NetworkUtils.getInstance().isConnected();
        // Without a connection the dialog is shown and the method returns; confirming calls
        // startFlow again, which checks again, so the dialog keeps coming back until the device is
        // online.
        if (!connect) {
            NetworkErrorDialog.showWithConfirm(SplashActivity.this, new HashMap<>(), new NetworkErrorDialog.Listener() {
                @Override
                public void onConfirm() {
                    startFlow();
                }
            });
            return;
        }

        // Passes the current intent, which onNewIntent may have replaced, to the link handler.
        UmengHelper.getInstance().handleLinkIntent(SplashActivity.this, getIntent());
        loadingLayout.setVisibility(View.VISIBLE);
        // Animates the bar from 0 to 100 on a background thread, sleeping 50 ms per step and
        // posting each value to the main thread, where the view must be changed; it is not tied to
        // the login or ad progress.
        AppExecutors.getInstance().runOnBackground(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i <= MAX_PROGRESS; i++) {
                    final int progress = i;
                    AppExecutors.getInstance().runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progress);
                        }
                    });

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The observer is bound to this activity's lifecycle, so results are delivered only while
        // the screen is started.
        viewModel.loginResult.observe(SplashActivity.this, new Observer<ApiResult<RegisterLogin>>() {
            @Override
            public void onChanged(ApiResult<RegisterLogin> result) {
                ApiError error = result.getError();
                // On an error only a toast is shown and no later step is started, so the splash
                // stays on screen.
                if (error != null) {
                    ToastUtils.show(error.getMessage());
                    return;
                }

                final RegisterLogin login = result.getData();
                Boolean isControl = login.Control;

                // The server's Control flag and account code are stored before any branching, so
                // they are set whether or not the user must sign in again.
                AppDataStore.getInstance().setControl(isControl);
                DeviceInfoManager.getInstance().setAccountCode(login.accountCode);

                // isLogout equal to 1 means the user has to sign in through loginView before the
                // ad; any other value goes straight to the ad.
                if (login.isLogout == 1) {
                    loginView.setVisibility(View.VISIBLE);
                    loginView.setListener(new WeChatLoginView.Listener() {
                        @Override
                        public void onSuccess() {
                            loginView.setVisibility(View.GONE);
                            // The flag is cleared on the local copy before it is saved, so the
                            // stored login no longer asks for a sign-in.
                            login.isLogout = 0;
                            AppDataStore.getInstance().saveLogin(login);
                            DeviceInfoManager.getInstance().setAccountCode(login.accountCode);
                            showSplashAd();
                        }
                    });
                } else {
                    loginView.setVisibility(View.GONE);
                    showSplashAd();
                }
            }
        });

        // The value itself is ignored; posting null only fires the trigger so the view model
        // starts the login request.
        viewModel.loginTrigger.postValue(null);
    }


    /**
     * Loads the splash ad and routes each outcome to MainActivity: a closed ad opens it at once,
     * while load failure, show failure, error and timeout go through jumpToMain, and a loaded ad
     * goes through showAdIfReady.
     */
    public final void showSplashAd() {
        // Posting to adContainer defers the load until the view is attached and its queued layout
        // work has run, on the main thread.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                int screenWidth = ScreenUtils.getScreenWidth(SplashActivity.this);
                int screenHeight = ScreenUtils.getScreenHeight(SplashActivity.this);

                // Full screen size and AD_TIMEOUT_MS are given to the loader, and the result is
                // kept in splashAd for showAdIfReady.
                splashAd = AdManager.getInstance().loadSplashAd(SplashActivity.this,
                        AdConfig.getInstance().getPlacement(AdType.SPLASH, "开屏"),
                        screenWidth,
                        screenHeight,
                        AD_TIMEOUT_MS,
                        new SplashAdListener() {
                            @Override
                            public void onClose() {
                                // After the user closes the ad, MainActivity opens immediately,
                                // without the minimum wait of jumpToMain.
                                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                                finish();
                            }

                            @Override
                            public void onError() {
                                jumpToMain();
                            }

                            @Override
                            public void onShowFailed() {
                                jumpToMain();
                            }

                            @Override
                            public void onLoadFailed() {
                                jumpToMain();
                            }

                            @Override
                            public void onLoaded() {
                                showAdIfReady();
                            }

                            @Override
                            public void onTimeout() {
                                jumpToMain();
                            }
                        });

                // When the loader returns no ad, the fallback path to MainActivity is taken
                // directly.
                if (splashAd == null) {
                    jumpToMain();
                }
            }
        });
    }

    /**
     * Called when the ad reports it has loaded; a missing or not-ready ad falls back to jumpToMain
     * instead of leaving the screen waiting.
     */
    public final void showAdIfReady() {
        if (splashAd != null && splashAd.isReady()) {
            // runOnUiThread runs show directly if already on the main thread, and otherwise posts
            // it there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    splashAd.show(adContainer);
                }
            });
        } else {
            jumpToMain();
        }
    }

    /**
     * Opens MainActivity no sooner than AD_TIMEOUT_MS after startTime. Example: with 1200 ms
     * elapsed, the background thread sleeps 3800 ms and then opens it; with 6000 ms elapsed it
     * opens at once. Exactly 5000 ms takes the waiting branch with a sleep of 0.
     */
    public final void jumpToMain() {
        final long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed > AD_TIMEOUT_MS) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                }
            });
        } else {
            // The wait happens off the main thread, so the UI and progress bar keep updating.
            AppExecutors.getInstance().runOnBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(AD_TIMEOUT_MS - elapsed);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The user may have left the splash with back during the wait.
                            if (isFinishing()) {
                                return;
                            }
                            startActivity(new Intent(SplashActivity.this, MainActivity.class));
                            finish();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Kept as the current intent, so a later startFlow handles this link, not the first one.
        setIntent(intent);
        // Handled at once as well as stored, so a link that arrives while the splash is open is
        // not held back until startFlow.
        UmengHelper.getInstance().handleLinkIntent(SplashActivity.this, intent);
    }
}
