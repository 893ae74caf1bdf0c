/*
 * A background job behind NewAdapter's favorite icon. It toggles focus on the server and stops on
 * an error (with a toast) or on null data; otherwise it flips card.isFocus in place. Then, on the
 * main thread, it shows a toast matching the new state and refreshes the row at the index captured
 * when the listener was bound.
 */
package com.my.app.ui.activity.search;

import com.my.app.dto.AppCard;

import unnamed.ApiClient;
import unnamed.ApiResult;
import unnamed.AppExecutors;
import unnamed.ToastHelper;

class NewAdapterFocusTask implements Runnable {
    private final AppCard card;
    private final NewAdapter adapter;
    private final int position;

    public NewAdapterFocusTask(NewAdapter adapter, AppCard card,int position) {
        this.adapter = adapter;
        this.card = card;
        this.position = position;
    }

    @Override
    public void run() {
        ApiResult<Boolean> result = ApiClient.getInstance().toggleFocus(card.cardId);
        if(result.getError() != null) {
            ToastHelper.show("操作失败");
            return;
        }
        // Only whether data is present matters; its true or false value is never read.
        Boolean data = result.getData();
        if(data == null) {
            return;
        }

        // Any value other than 1 becomes 1, so the flag always ends as 0 or 1.
        if(card.isFocus == 1) {
            card.isFocus = 0;
        }else {
            card.isFocus = 1;
        }

        AppExecutors.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Reads the already flipped flag, so 1 here means the card has just become a
                // favorite.
                if(card.isFocus == 1) {
                    ToastHelper.show("收藏成功，可以前往我的页面查看收藏哦");
                }else {
                    ToastHelper.show("已取消收藏");
                }
                // The rebind redraws the icon from the updated isFocus.
                adapter.notifyItemChanged(position);
            }
        });
    }
}
