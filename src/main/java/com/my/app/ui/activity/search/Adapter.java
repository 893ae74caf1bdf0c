/*
 * Binds a list of AppCard entries into item_search_card rows. For the card at each position,
 * onBindViewHolder fills in the picture, name, counts, favorite state, quality badge, label and
 * action text. Tapping the row, the picture or the action text fetches data on a background thread
 * through AppExecutors, then opens a dialog on the main thread. Status 1 shows the gift detail;
 * any other status uses exchange info, which leads either to the tabbed prize record or to a
 * confirm dialog that switches MainActivity's tab. Tapping the favorite area hands the card and
 * its position to AdapterFocusTask, which changes the shared AppCard and asks this adapter to
 * rebind that row.
 */
package com.my.app.ui.activity.search;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import unnamed.ActivityClickListener;
import unnamed.ApiClient;
import unnamed.ApiResult;
import unnamed.AppExecutors;
import unnamed.ImageLoader;
import unnamed.ToastUtils;

public class Adapter extends RecyclerView.Adapter {

    public Context context;
    /**
     * The list is kept as given and read directly by getItemCount and onBindViewHolder. It must be
     * non-null, and each bound index must stay in range while rows bind.
     */
    public List<AppCard> cards;

    public Adapter(Context context, List<AppCard> cards) {
        this.context = context;
        this.cards = cards;
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView attach the inflated row itself, while
        // the parent still supplies the layout params.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_search_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

        // The cast holds because onCreateViewHolder returns this ViewHolder for every view type.
        ViewHolder holder = (ViewHolder) viewHolder;
        AppCard card = cards.get(i);

        ImageLoader.load(holder.getPictureView(), card.picture);
        holder.getNameText().setText(card.name);
        // String.valueOf keeps setText off its int overload, which would treat the number as a
        // string resource id.
        holder.getCardNumLimitText().setText(String.valueOf(card.cardNumLimit));
        holder.getCardNumNowText().setText(String.valueOf(card.cardNumNow));

        // Only isFocus 1 counts as favorited; any other value shows the unfavorited text and
        // color. Both branches set the selected state, the text and the color, so a recycled row
        // never shows the previous card's favorite state.
        if (card.isFocus == 1) {
            holder.getFavoriteIcon().setSelected(true);
            holder.getFavoriteText().setText("已收藏");
            holder.getFavoriteText().setTextColor(Color.parseColor("#fec111"));
        } else {
            holder.getFavoriteIcon().setSelected(false);
            holder.getFavoriteText().setText("收藏");
            holder.getFavoriteText().setTextColor(Color.parseColor("#ecf4ff"));
        }

        // Qualities 1 to 4 each pick a badge. Any other value sets nothing, so the view keeps
        // whatever drawable it already holds.
        if (card.cardQuality == 1) {
            holder.getQualityView().setImageDrawable(context.getDrawable(R.mipmap.card_quality_1));
        } else if (card.cardQuality == 2) {
            holder.getQualityView().setImageDrawable(context.getDrawable(R.mipmap.card_quality_2));
        } else if (card.cardQuality == 3) {
            holder.getQualityView().setImageDrawable(context.getDrawable(R.mipmap.card_quality_3));
        } else if (card.cardQuality == 4) {
            holder.getQualityView().setImageDrawable(context.getDrawable(R.mipmap.card_quality_4));
        }

        // Labels 1 and 2 show their image. Any other label, null included, hides the view.
        if(card.label != null) {
            if (card.label == 1) {
                holder.getLabelView().setVisibility(View.VISIBLE);
                holder.getLabelView().setImageDrawable(context.getDrawable(R.mipmap.card_label_1));
            } else if (card.label == 2) {
                holder.getLabelView().setVisibility(View.VISIBLE);
                holder.getLabelView().setImageDrawable(context.getDrawable(R.mipmap.card_label_2));
            } else {
                holder.getLabelView().setVisibility(View.GONE);
            }
        } else {
            holder.getLabelView().setVisibility(View.GONE);
        }

        // Status 1 decides both this action text and which request the click listener below makes.
        if (card.status == 1) {
            holder.getActionText().setText("免费兑换");
        } else {
            holder.getActionText().setText("领取");
        }

        // One listener is shared by the row, the action text and the picture, so all three taps
        // behave the same. It captures this bind's card and reads card.status when tapped, not
        // when bound.
        ActivityClickListener newsListener = new ActivityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(card.status == 1){
                    // The network call runs off the main thread; only showing the dialog is posted
                    // back through runOnMainThread.
                    AppExecutors.getInstance().runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            ApiResult result = ApiClient.getInstance().getGiftDetail(card.cardId);
                            // On an error, a toast is shown and no dialog opens.
                            if(result.getError() != null) {
                                ToastUtils.show("获取数据失败");
                                return;
                            }
                            AppExecutors.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The raw ApiResult type gives no compile-time check, so
                                    // getData is cast to GiftDetail here.
                                    GiftDetail detail = (GiftDetail) result.getData();
                                    // An empty map of extra values passed to the dialog.
                                    HashMap<String,Object> other = new HashMap<>();
                                    SkinSynthesisDialog.show(context,other,detail);
                                }
                            });
                        }
                    });
                }else {
                    AppExecutors.getInstance().runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            ApiResult<ExchangeInfo> result = ApiClient.getInstance().getExchangeInfo();
                            if(result.getError() != null) {
                                // An error here ends the task without any message, unlike the
                                // status-1 branch, which shows a toast.
                                return;
                            }
                            ExchangeInfo info = result.getData();
                            // A null payload also ends without touching the UI.
                            if(info != null) {
                                AppExecutors.getInstance().runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A non-empty exchangeStatusList opens the tabbed prize
                                        // record; a null or empty list falls through to the
                                        // confirm dialog.
                                        if(info.exchangeStatusList != null && info.exchangeStatusList.size() != 0) {
                                            HashMap<String,Object> other = new HashMap<>();
                                            PrizeRecordDialog.showPrizeRecordWithImageTabs(context,other,info);
                                        }else {
                                            HashMap<String,Object> other = new HashMap<>();
                                            PrizeRecordDialog.showConfirmDialog(context,other, new PrizeRecordDialog.Listener() {
                                                @Override
                                                public void onConfirm() {
                                                    // Confirming switches MainActivity's current
                                                    // instance to the tab with this label.
                                                    MainActivity.getInstance().switchTab("抽奖");
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
        holder.itemView.setOnClickListener(newsListener);
        holder.getActionText().setOnClickListener(newsListener);
        holder.getPictureView().setOnClickListener(newsListener);

        // A separate listener serves the favorite layout, text and icon. Each tap queues a new
        // AdapterFocusTask with this card and the position i it had at bind time.
        ActivityClickListener FavoriteListener = new ActivityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppExecutors.getInstance().runInBackground(new AdapterFocusTask(Adapter.this, card, i));
            }
        });
        holder.getCollectLayout().setOnClickListener(FavoriteListener);
        holder.getFavoriteText().setOnClickListener(FavoriteListener);
        holder.getFavoriteIcon().setOnClickListener(FavoriteListener);

    }

    /**
     * Holds the row's views, looked up once in the constructor so that rebinding does not repeat
     * findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public ImageView pictureView;
        public ImageView labelView;
        public ImageView qualityView;
        public TextView cardNumNowText;
        public TextView cardNumLimitText;
        public LinearLayout collectLayout;
        public ImageView favoriteIcon;
        public TextView favoriteText;
        public TextView actionText;

        public ImageView getPictureView() {
            return pictureView;
        }

        public ImageView getFavoriteIcon() {
            return favoriteIcon;
        }

        public TextView getActionText() {
            return actionText;
        }

        public TextView getFavoriteText() {
            return favoriteText;
        }

        public LinearLayout getCollectLayout() {
            return collectLayout;
        }

        public TextView getNameText() {
            return nameText;
        }

        public TextView getCardNumLimitText() {
            return cardNumLimitText;
        }

        public TextView getCardNumNowText() {
            return cardNumNowText;
        }

        public ImageView getQualityView() {
            return qualityView;
        }

        public ImageView getLabelView() {
            return labelView;
        }

        /**
         * Each id must exist in item_search_card; a missing one leaves its field null, and binding
         * would then throw when calling a setter on it.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            pictureView = itemView.findViewById(R.id.iv_picture);
            labelView = itemView.findViewById(R.id.iv_label);
            qualityView = itemView.findViewById(R.id.iv_quality);
            cardNumNowText = itemView.findViewById(R.id.tv_card_num_now);
            cardNumLimitText = itemView.findViewById(R.id.tv_card_num_limit);
            collectLayout = itemView.findViewById(R.id.ll_collect);
            favoriteIcon = itemView.findViewById(R.id.iv_favorite);
            favoriteText = itemView.findViewById(R.id.tv_favorite);
            actionText = itemView.findViewById(R.id.tv_action);
        }
    }

}
