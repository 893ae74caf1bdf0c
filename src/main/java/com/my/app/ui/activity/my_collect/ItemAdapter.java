/*
 * Shows the user's collected cards in a list and handles taps on them. Each bound row shows the
 * card's quality icon, name, count, picture and favourite state. Tapping the favourite icon
 * toggles the favourite on the server; on success it flips the card's isFocus locally and redraws
 * that row. Tapping the picture or the card button fetches data and opens a dialog: a skin
 * synthesis dialog when status is 1, otherwise one of two prize record dialogs. Network calls run
 * off the UI thread, and dialogs and row redraws are posted back to it.
 */
package com.my.app.ui.activity.my_collect;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.my.app.R;
import com.my.app.bean.ExchangeInfo;
import com.my.app.bean.GiftDetail;
import com.my.app.dto.AppCard;
import com.my.app.ui.activity.main.MainActivity;
import com.my.app.ui.dialog.PrizeRecordDialog;
import com.my.app.ui.dialog.skin_synthesis.SkinSynthesisDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.ApiResult;
import unnamed.AppExecutors;
import unnamed.ImageLoader;
import unnamed.ToastHelper;

public class ItemAdapter extends RecyclerView.Adapter {
    /**
     * Used to inflate rows, load drawables and host the dialogs. The lottery confirm path casts it
     * to Activity, so it must be one.
     */
    private Context context;
    /**
     * This is the same list object the caller passed in. The caller edits its contents and
     * notifies this adapter, and every position read here indexes straight into it.
     */
    private List<AppCard> cards;

    public ItemAdapter(Context context, List<AppCard> cards) {
        this.context = context;
        this.cards = cards;
    }

    @Override
    public int getItemCount() {
        // The row count follows the shared list, so it changes as soon as the caller edits that
        // list.
        return cards.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever creates this class's ViewHolder.
        ViewHolder holder = (ViewHolder) viewHolder;
        // The click listeners below capture this card as it was when the row was bound. The
        // favourite toggle looks up the card's position again when its answer comes.
        AppCard card = cards.get(position);

        // 设置品质图标
        loadQualityIcon(card, holder.getQualityIcon());

        // 设置名称
        holder.getNameText().setText(card.name);

        // 设置数量
        holder.getCountText().setText(card.cardNumNow + "/" + card.cardNumLimit);
        // An isFocus of 1 shows the "on" icon; any other value, including 0, shows the "off" icon.
        // A redraw after a toggle goes through this line again.
        holder
                .getFavoriteIcon()
                .setImageDrawable(context
                        .getResources()
                        .getDrawable(card.isFocus == 1 ? R.mipmap.ic_collect_on : R.mipmap.ic_collect_off));

        //点击收藏
        ImageLoader.load(holder.getPictureView(), card.picture);

        // The request runs on the background executor so the click handler returns at once.
        holder.getFavoriteIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppExecutors
                        .getInstance()
                        .runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                // Only the card id is sent. The local isFocus is changed after the
                                // call returns, not before, so a failed call leaves the icon as it
                                // was.
                                ApiResult<Boolean> res =
                                        ApiClient
                                                .getInstance()
                                                .toggleFocus(card.cardId);
                                // On an error a failure toast is shown, and isFocus and the row
                                // stay unchanged.
                                if (res.getError() != null) {
                                    ToastHelper.show("操作失败");
                                    return;
                                }

                                Boolean result = res.getData();
                                // Only whether the returned Boolean is null is checked. True and
                                // false both count as success and flip isFocus, while null ends
                                // the handler silently with no toast and no redraw.
                                if (result != null) {
                                    // The flip turns 1 into 0 and any other value, for example 0,
                                    // into 1.
                                    if (card.isFocus == 1) {
                                        card.isFocus = 0;
                                    } else {
                                        card.isFocus = 1;
                                    }

                                    AppExecutors
                                            .getInstance()
                                            .runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // This reads isFocus after the flip, so 1 here means
                                                    // the card has just been added.
                                                    if (card.isFocus == 1) {
                                                        ToastHelper.show("收藏成功，可以前往我的页面查看收藏哦");
                                                    } else {
                                                        ToastHelper.show("已取消收藏");
                                                    }

                                                    // Rebinding the card's current position redraws the
                                                    // icon from the updated isFocus; a card no longer
                                                    // listed needs no rebind.
                                                    int index = cards.indexOf(card);
                                                    if (index >= 0) {
                                                        notifyItemChanged(index);
                                                    }
                                                }
                                            });
                                }
                            }
                        });
            }
        });

         //点击抽奖、
        // 点击卡片触发的事件
        View.OnClickListener cardClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A status of 1 opens the gift detail path; any other value opens the exchange
                // info path.
                if(card.status == 1){
                    // This branch uses a new plain thread instead of the background executor; the
                    // dialog is still shown from the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ApiResult res =
                                    ApiClient
                                            .getInstance()
                                            .getGiftDetail(card.cardId);

                            // On an error a toast is shown and no dialog opens.
                            if (res.getError() != null) {
                                ToastHelper.show("获取数据失败");
                                return;
                            }

                            // The raw result is cast without a check, and a null payload is passed
                            // on to the dialog unchanged.
                            GiftDetail result = (GiftDetail) res.getData();

                            AppExecutors
                                    .getInstance()
                                    .runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The dialog gets an empty map here, unlike the
                                            // confirm dialog below, which is given a page_source
                                            // entry.
                                            Map<String, Object> map = new HashMap<>();
                                            SkinSynthesisDialog.show(context, map, result);
                                        }
                                    });
                        }
                    }).start();

                }else{
                    // Here no card-specific id is sent; the exchange info request is the same for
                    // every card.
                    AppExecutors
                            .getInstance()
                            .runInBackground(new Runnable() {
                                @Override
                                public void run() {
                                    ApiResult<ExchangeInfo> res =
                                            ApiClient
                                                    .getInstance()
                                                    .getExchangeInfo();
                                    // An error or a null ExchangeInfo ends here without any toast
                                    // or dialog.
                                    if (res.getError() == null) { // 获取抽奖记录
                                        ExchangeInfo exchangeInfo = res.getData();
                                        if (exchangeInfo != null) {
                                            // A null or empty status list leads to the confirm
                                            // dialog; one or more entries lead to the prize record
                                            // dialog with image tabs.
                                            if (exchangeInfo.exchangeStatusList == null || exchangeInfo.exchangeStatusList.size() == 0) {
                                                AppExecutors
                                                        .getInstance()
                                                        .runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Map<String, Object> map = new HashMap<>();
                                                                // The page_source entry records this adapter's
                                                                // canonical class name.
                                                                map.put("page_source", ItemAdapter.class.getCanonicalName());
                                                                //弹出中奖记录框
                                                                PrizeRecordDialog.showConfirmDialog(
                                                                        context,
                                                                        map,
                                                                        new PrizeRecordDialog.Listener() {
                                                                            @Override
                                                                            public void onConfirm() {
                                                                                //跳转到抽奖页签
                                                                                ((Activity) context).finish();
                                                                                // The host activity is finished first, then the
                                                                                // MainActivity instance is asked to switch to its
                                                                                // "抽奖" tab.
                                                                                MainActivity.getInstance().switchTab("抽奖");
                                                                            }
                                                                        }
                                                                );
                                                            }
                                                        });
                                            } else {
                                                AppExecutors
                                                        .getInstance()
                                                        .runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Map<String, Object> map = new HashMap<>();
                                                                // 弹出我的奖品框
                                                                PrizeRecordDialog
                                                                        .showPrizeRecordWithImageTabs(
                                                                                context,
                                                                                map,
                                                                                exchangeInfo
                                                                        );
                                                            }
                                                        });
                                            }
                                        }
                                    }
                                }
                            });
                }
            }
        };

        // Both views share one listener instance, so tapping either one runs the same branch for
        // this card.
        holder.getFavoriteButton().setOnClickListener(cardClickListener);
        holder.getPictureView().setOnClickListener(cardClickListener);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets the RecyclerView add the row itself.
        View view = LayoutInflater
                .from(context)
                .inflate(R.layout.item_my_collect, parent, false);
        return new ViewHolder(view);
    }

    // 设置品质图标
    public void loadQualityIcon(AppCard card, ImageView imageView) {
        // 根据品质设置图标
        if (card.cardQuality == 1) {
            // Qualities 1 to 4 each map to one drawable. Any other value sets nothing, so the view
            // keeps whatever drawable it already shows.
            imageView.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_card_quality_1));
        } else if (card.cardQuality == 2) {
            imageView.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_card_quality_2));
        } else if (card.cardQuality == 3) {
            imageView.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_card_quality_3));
        } else if (card.cardQuality == 4) {
            imageView.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_card_quality_4));
        }
    }

    /**
     * Looks up the six child views once per inflated row, so each bind reuses the stored
     * references.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView pictureView;
        private ImageView qualityIcon;
        private ImageView favoriteIcon;
        private TextView nameText;
        private TextView countText;
        /**
         * This is the card_button view. It gets the card click listener, not the favourite toggle.
         */
        private ImageView favoriteButton;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The ids come from the item_my_collect layout. An id that is missing there leaves its
            // field null.
            pictureView = itemView.findViewById(R.id.card_picture);
            qualityIcon = itemView.findViewById(R.id.card_quality);
            favoriteIcon = itemView.findViewById(R.id.card_favorite);
            nameText = itemView.findViewById(R.id.card_name);
            countText = itemView.findViewById(R.id.card_count);
            favoriteButton = itemView.findViewById(R.id.card_button);
        }

        public ImageView getPictureView() {
            return pictureView;
        }

        public ImageView getQualityIcon() {
            return qualityIcon;
        }

        public ImageView getFavoriteIcon() {
            return favoriteIcon;
        }

        public TextView getNameText() {
            return nameText;
        }

        public TextView getCountText() {
            return countText;
        }

        public ImageView getFavoriteButton() {
            return favoriteButton;
        }
    }
}
