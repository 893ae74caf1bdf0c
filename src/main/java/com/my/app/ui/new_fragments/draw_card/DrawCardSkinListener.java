/*
 * Congratulations-dialog listener bound to one DrawCardFragment: a card click fetches that card's
 * gift detail on a new thread and, on success, opens SkinSynthesisDialog on the main thread with
 * page_source set to LotteryFragment's class name; an error only shows a toast from the worker
 * thread.
 */
package com.my.app.ui.new_fragments.draw_card;

import com.my.app.bean.GiftDetail;
import com.my.app.dto.AppCard;
import com.my.app.ui.dialog.CongratulationsDialog;
import com.my.app.ui.dialog.skin_synthesis.SkinSynthesisDialog;
import com.my.app.ui.fragment.lottery.LotteryFragment;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiError;
import unnamed.ApiClient;
import unnamed.ApiResult;
import unnamed.AppExecutors;
import unnamed.ToastUtils;

/**
 * 点击卡片时打开皮肤合成弹窗，刷新时重新加载心愿池
 */
class DrawCardSkinListener implements CongratulationsDialog.Listener {

    /**
     * The fragment supplies the activity for the skin dialog and the pool reload target.
     */
    private final DrawCardFragment fragment;

    DrawCardSkinListener(DrawCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCardClick(AppCard card) {
            (new Thread(new Runnable() {
            @Override
            public void run() {
                ApiResult<GiftDetail> result = ApiClient.getInstance().getGiftDetail(card.cardId);
                ApiError error = result.getError();
                if (error != null) {
                    ToastUtils.showToast(error.getMessage());
                } else {
                    AppExecutors.getInstance().runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            GiftDetail payload = result.getData();
                            Map<String, Object> extras = new HashMap<>();
                            extras.put("page_source", LotteryFragment.class.getCanonicalName());
                            SkinSynthesisDialog.show(fragment.getActivity(), extras, payload);

                        }
                    });
                }
            }
        })).start();
    }

        @Override
        public void onRefresh() {
            // currentCardId is read when the refresh happens, so the currently selected tab's pool
            // is reloaded.
            fragment.loadWishPool(fragment.currentCardId);
        }


}
