// Stand-in for Umeng's smart-link SDK (com.umeng.umlink.MobclickLink, not served): a link the app
// is opened with hands its query parameters (e.g. an invite's accountCode) to the listener. No
// link server is here to remember the link an install came from, so install params are empty.
package com.umeng.umlink;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class MobclickLink {

    public static void handleUMLinkURI(Context context, Uri uri, UMLinkListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (uri == null || !uri.isHierarchical()) {
                    listener.onError("no link uri");
                    return;
                }
                HashMap<String, String> params = new HashMap<>();
                for (String name : uri.getQueryParameterNames()) {
                    params.put(name, uri.getQueryParameter(name));
                }
                listener.onLink(uri.toString(), params);
            }
        });
    }

    public static void getInstallParams(Context context, boolean clipboardEnabled, UMLinkListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInstall(new HashMap<String, String>(), Uri.EMPTY);
            }
        });
    }
}
