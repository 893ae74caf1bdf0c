/*
 * A background job that toggles one card's favorite state. It calls toggleFocus on the server, and
 * only when the call has no error and returns non-null data does it flip card.isFocus locally. It
 * then posts notifyItemChanged to the main thread, so Adapter rebinds that row from the changed
 * card.
 */
package com.my.app.ui.activity.search;

import com.my.app.dto.AppCard;

import unnamed.ApiClient;
import unnamed.ApiResult;
import unnamed.AppExecutors;
import unnamed.ToastUtils;

class AdapterFocusTask implements Runnable {
    private final Adapter adapter;
    private final AppCard card;
    /**
     * The row index captured when the favorite listener was bound; it is the row that gets
     * refreshed.
     */
    private final int position;

    public AdapterFocusTask(Adapter adapter, AppCard card, int position) {
        this.adapter = adapter;
        this.card = card;
        this.position = position;
    }

    @Override
    public void run() {
        ApiResult<Boolean> result = ApiClient.getInstance().toggleFocus(card.cardId);
        if(result.getError() != null) {
            ToastUtils.show("操作失败");
            return;
        }
        // Only whether data is null matters; a false value still flips the local flag.
        Boolean data = result.getData();
        if(data == null) {
            return;
        }

        // The flip mirrors the server toggle: 1 becomes 0, and any other value becomes 1.
        if(card.isFocus == 1) {
            card.isFocus = 0;
        }else {
            card.isFocus = 1;
        }

        // Refresh the card's row on the main thread
        AppExecutors.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemChanged(position);
            }
        });
    }
}
