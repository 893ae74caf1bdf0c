/*
 * Shows the full-screen "card obtained" popup. It renders the card's quality styling, picture,
 * name and how many more copies a merge needs. Close and get-gold taps refresh through the
 * listener and then dismiss, while card taps report the card and leave the dialog open. Each
 * display also feeds DialogManager's interstitial cadence and bumps a stored per-page counter. On
 * the exact display count set in AppDataStore, that counter can open GoodDialog for listed device
 * manufacturers. A share button appears only when AppConfig enables it.
 */
package com.my.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.app.R;
import com.my.app.dto.AppCard;
import com.my.app.ui.anim.AnimHolder;
import com.my.app.ui.view.CardUtils;

import java.util.HashMap;
import java.util.Map;

import unnamed.ActivityClickListener;
import unnamed.AppConfig;
import unnamed.AppDataStore;
import unnamed.ImageLoader;
import unnamed.JsonHelper;
import unnamed.Logger;
import unnamed.NativeAd;

/**
 * 恭喜获得卡片
 */
public class CongratulationsDialog {

    /**
     * onRefresh fires before the dialog is dismissed. onCardClick fires without dismissing it.
     */
    public interface Listener {
        void onRefresh();

        void onCardClick(AppCard card);
    }

    public static final String TAG = "CongratulationsDialog";


    public static NativeAd ad;


    public static void show(Context context, Map<String, Object> extraParams, AppCard card, Listener listener) {
        // A null context returns at once, so nothing is shown, logged, counted or tracked.
        if (context == null) {
            return;
        }
        // Logs the whole card serialized to JSON through the shared Gson instance.
        Logger.log(TAG, "item : " + JsonHelper.getInstance().getGson().toJson(card));
        View view = View.inflate(context, R.layout.OO〇800Oo8, null);
        Dialog dialog = DialogManager.createTrackedDialog(context, extraParams);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        //获取窗口对象及参数对象
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        //设置宽高
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(params);
        dialog.show();


        // Counts this display toward the interstitial cadence and may show an ad over the dialog.
        DialogManager.checkInterstitial(context);

        ImageView imgIv = view.findViewById(R.id.OO〇〇0〇0o);
        ImageView lightIv = view.findViewById(R.id.Oo88o);
        ImageView frameIv = view.findViewById(R.id.〇8O8oo);
        ImageView badgeIv = view.findViewById(R.id.oo88);

        RelativeLayout rl = view.findViewById(R.id.O0088800);
        // cardQuality alone drives the background, the frame and the badge.
        CardUtils.setCardBackground(rl, card.cardQuality);
        CardUtils.setCardFrame(frameIv, card.cardQuality);
        CardUtils.setCardIcon(badgeIv, card.cardQuality);

        // 加载图片
        ImageLoader.load(imgIv, card.picture);

        TextView textTv = view.findViewById(R.id.oo00Ooo0);


        TextView text1Tv = view.findViewById(R.id.oo〇0);
        TextView text2Tv = view.findViewById(R.id.oo〇88OO〇);

        if (card.cardNumLimit == null) {
            // Writes the default of 3 into the caller's card object, so the caller also sees the
            // change afterwards.
            card.cardNumLimit = 3;
        }
        // 计算还缺少多少张才能合成
        int remainingCards = card.cardNumLimit - card.cardNumNow;
        // A negative shortfall is clamped. For example, a limit of 3 and a current count of 5 give
        // -2, which shows as "合成还需0张".
        textTv.setText("合成还需" + (remainingCards < 0 ? 0 : remainingCards) + "张");
        // Concatenating with "" turns the number into text. Passing a bare int to setText would be
        // read as a resource id.
        text1Tv.setText("" + card.cardNumNow);
        text2Tv.setText("" + card.cardNumLimit);

        TextView nameTv = view.findViewById(R.id.O〇0O8o8o);
        nameTv.setText("" + card.name);

        // 动画
        AnimHolder.pulse(lightIv, 0.8f, 2.0f);

        // 分享按钮
        ImageView shareIv = view.findViewById(R.id.〇Ooo88);
        shareIv.setOnClickListener(new ActivityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> params = new HashMap<>();
                // Opens ShareDialog with an empty extra-params map, so its page events carry no
                // caller extras.
                ShareDialog.show(context, params);
            }
        }));

        // The tap listener is attached either way. The flag only controls visibility, and GONE
        // also frees the button's space.
        if (AppConfig.shareEnabled) {
            shareIv.setVisibility(View.VISIBLE);
        } else {
            shareIv.setVisibility(View.GONE);
        }


        RelativeLayout rlClose = view.findViewById(R.id.〇8〇O8);
        TextView getGoldTv = view.findViewById(R.id.OO080Oo〇o);


        // A single listener serves the close container and the get-gold button. The listener runs
        // first, and dismissal then records page_exit.
        ActivityClickListener l = new ActivityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onRefresh();
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        rlClose.setOnClickListener(l);
        getGoldTv.setOnClickListener(l);
        RelativeLayout rlCard = view.findViewById(R.id.〇o8o);
        TextView getCardTv = view.findViewById(R.id.O8O0〇o〇8);
        // Reports the shown card to the listener and keeps the dialog open for further taps.
        ActivityClickListener ll = new ActivityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCardClick(card);
                }
            }
        });
        rlCard.setOnClickListener(ll);
        getCardTv.setOnClickListener(ll);



        // The stored counter is keyed by this class's canonical name and incremented before it is
        // read, so the first display reads 1.
        AppDataStore.getInstance().incrementPageEnterTimes(CongratulationsDialog.class.getCanonicalName());
        int pageEnterTimes = AppDataStore.getInstance().getPageEnterTimes(CongratulationsDialog.class.getCanonicalName());
        // Only exact equality triggers. If the threshold is 3, only the third display can open
        // GoodDialog, and later displays do not.
        if (pageEnterTimes == AppDataStore.getInstance().getMarketShowCardTimes()) {
            if (!AppDataStore.getInstance().isMarketEnabled()) {
                Logger.log(TAG, "未开启");
            } else {
                // The name is uppercased before the lookup, so the stored list must hold uppercase
                // names for a match.
                String manufacturer = Build.MANUFACTURER.toUpperCase();
                if (AppDataStore.getInstance().getMarketStores().contains(manufacturer)) {
                    Map<String, Object> marketParams = new HashMap<>();
                    marketParams.put("page_source", CongratulationsDialog.class.getCanonicalName());
                    GoodDialog.show(context, marketParams);
                } else {
                    Logger.log(TAG, "未包含");
                }
            }
        }
    }

}
