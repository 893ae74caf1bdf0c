/*
 * Static helpers that toggle the status_loading child of the given root. A root without that child
 * is left unchanged, and root itself must not be null. GONE also frees the view's layout space.
 */
package com.my.app.ui.dialog.utils;

import android.view.View;

import com.my.app.R;

/**
 * Shows or hides the loading view (id status_loading) inside a dialog's content view.
 */
public class StatusUtils {

    public static void showLoading(View root) {
        View loading = root.findViewById(R.id.status_loading);
        if (loading != null) {
            loading.setVisibility(View.VISIBLE);
        }
    }

    public static void hideLoading(View root) {
        View loading = root.findViewById(R.id.status_loading);
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
    }
}
