// Stand-in for Umeng's link callback (com.umeng.umlink.UMLinkListener).
package com.umeng.umlink;

import android.net.Uri;

import java.util.HashMap;

public interface UMLinkListener {
    void onLink(String uri, HashMap<String, String> queryParams);

    void onInstall(HashMap<String, String> installParams, Uri uri);

    void onError(String error);
}
