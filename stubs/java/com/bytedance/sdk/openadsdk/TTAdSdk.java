// Stand-in for the Pangle SDK entry (com.bytedance.sdk.openadsdk.TTAdSdk, not served).
package com.bytedance.sdk.openadsdk;

public class TTAdSdk {
    public static final TTAdManager adManager = new TTAdManager();

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
