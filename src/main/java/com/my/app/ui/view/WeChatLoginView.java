/*
 * Custom layout that inflates its content in every constructor through initView and wires its
 * single button. A tap disables the button, and control then passes from the WechatLoginHelper
 * callback to a background bind through ApiClient, and back to the main thread. On that last hop
 * the button is enabled again whatever the outcome, and the listener hears only a bind without an
 * error. The nested callbacks share context, loginButton and listener.
 */
package com.my.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.app.R;

import unnamed.ActivityClickListener;
import unnamed.ApiClient;
import unnamed.ApiError;
import unnamed.AppExecutors;
import unnamed.Logger;
import unnamed.ToastUtils;
import unnamed.WechatLoginCallback;
import unnamed.WechatLoginHelper;

/**
 * Sign-in panel of the splash screen, shown when the account was logged out. Its button runs the
 * WeChat sign-in, binds the returned code to this account on the server, and then tells the
 * listener. A failed step only toasts, and the button can be tapped again.
 */
public class WeChatLoginView extends RelativeLayout implements View.OnClickListener {
    public static final String TAG = "WeChatLoginView";
    /**
     * The constructor's context, kept for WechatLoginHelper.login.
     */
    public Context context;
    public TextView loginButton;
    /**
     * May stay null; a successful bind then reaches no one.
     */
    public Listener listener;

    public WeChatLoginView(Context context) {
        super(context);
        initView(context);
    }

    public WeChatLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WeChatLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        this.context = context;
        // With this as the parent, the layout's views are added as children and the returned view
        // is this layout, so the button is found inside it.
        View view = View.inflate(context, R.layout.view_wechat_login, this);
        loginButton = view.findViewById(R.id.tv_wechat_login);
        loginButton.setOnClickListener(new ActivityClickListener(this));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // The id check lets only the login button start a sign-in through this listener.
        if (view.getId() == R.id.tv_wechat_login) {
            login();
        }
    }

    public final void login() {
        // Disabled before the sign-in starts, so repeated taps cannot start a second flow; every
        // path below enables it again.
        loginButton.setEnabled(false);
        WechatLoginHelper.login(context, new WechatLoginCallback() {
            @Override
            public void onSuccess(String code) {
                // The bind blocks on the network, so it runs in the background; the result is
                // handled back on the main thread.
                AppExecutors.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Only the error is read: a null error counts as a successful bind,
                        // whatever data came back.
                        ApiError error = ApiClient.getInstance().bindWechat(code).getError();
                        // The button and the listener are view state, so they are touched only
                        // after this hop back to the main thread.
                        AppExecutors.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                loginButton.setEnabled(true);
                                if (error != null) {
                                    Logger.d(TAG, "bind failed: " + error);
                                    ToastUtils.show(error.getMessage());
                                } else if (listener != null) {
                                    listener.onSuccess();
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(ApiError error) {
                // A sign-in failure never reaches the server step: the button is enabled again
                // here and the listener is not told.
                loginButton.setEnabled(true);
                ToastUtils.show(error.getMessage());
            }
        });
    }

    /**
     * Told once for each bind that returns no error, on the main thread.
     */
    public interface Listener {
        void onSuccess();
    }
}
