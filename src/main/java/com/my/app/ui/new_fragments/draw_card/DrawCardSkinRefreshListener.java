/*
 * Congratulations-dialog listener bound to one DrawCardFragment: a card click fetches the gift
 * detail on a new thread, toasts on error, and on success opens SkinSynthesisDialog on the main
 * thread with an empty extras map and no page_source.
 */
package com.my.app.ui.new_fragments.draw_card;

import com.my.app.dto.AppCard;
import com.my.app.bean.GiftDetail;
import com.my.app.ui.dialog.CongratulationsDialog;
import com.my.app.ui.dialog.skin_synthesis.SkinSynthesisDialog;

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
class DrawCardSkinRefreshListener implements CongratulationsDialog.Listener {

    /**
     * The fragment supplies the activity for the skin dialog and the pool reload target.
     */
    private final DrawCardFragment fragment;

    DrawCardSkinRefreshListener(DrawCardFragment fragment) {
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
                                // The extras map is passed empty, unlike DrawCardSkinListener,
                                // which adds page_source.
                                SkinSynthesisDialog.show(fragment.getActivity(), extras, payload);

                            }
                        });
                    }
                }
            })).start();
        }

        @Override
        public void onRefresh() {
            // Reloads the pool for the tab selected at the moment of the refresh.
            fragment.loadWishPool(fragment.currentCardId);
        }


    }
