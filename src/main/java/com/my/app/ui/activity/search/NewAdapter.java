/*
 * Shows the same card list as Adapter, using item_search_card_new rows. Binding sets the quality
 * badge, name, a combined count, a focus icon and the picture. The favorite icon starts a
 * NewAdapterFocusTask. The action icon and picture share a listener: for status 1 it loads gift
 * detail on a new Thread and shows the skin synthesis dialog. Otherwise it loads exchange info
 * through AppExecutors and shows either the tabbed prize record or a confirm dialog tagged with a
 * page source. In both cases, results reach the dialogs through runOnMainThread.
 */
package com.my.app.ui.activity.search;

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
import com.my.app.ui.fragment.home.ItemAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.ApiResult;
import unnamed.AppExecutors;
import unnamed.ImageLoader;
import unnamed.ToastHelper;

public class NewAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<AppCard> cards;

    public NewAdapter(Context context, List<AppCard> cards) {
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
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_search_card_new, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int i) {

        ViewHolder holder = (ViewHolder) viewHolder;
        // The listeners below capture this card and read its fields when tapped, not when bound.
        final AppCard card = cards.get(i);

        bindQualityImage(card,holder.getQualityView());
        holder.getNameText().setText(card.name);
        // For example, cardNumNow 3 and cardNumLimit 10 show "3/10". Building a string keeps
        // setText off its resource-id overload.
        holder.getCountText().setText(card.cardNumNow+"/"+card.cardNumLimit);
        // isFocus 1 picks the focused icon and any other value the unfocused one. The icon is set
        // on every bind, so recycled rows reset.
        holder.getFavoriteIcon().setImageDrawable(context.getResources().getDrawable(card.isFocus == 1 ? R.mipmap.ic_focused : R.mipmap.ic_unfocused));
        ImageLoader.display(holder.getPictureView(),card.picture);

        // Only the icon toggles focus here; this row has no separate favorite text or layout.
        holder.getFavoriteIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppExecutors.getInstance().runInBackground(new NewAdapterFocusTask(NewAdapter.this,card,i));
            }
        });

        View.OnClickListener newsListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(card.status == 1){
                    // This branch starts a new Thread for each tap, while the other branch uses
                    // the AppExecutors background executor.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final ApiResult result = ApiClient.getInstance().getGiftDetail(card.cardId);
                            if(result.getError() != null) {
                                ToastHelper.show("获取数据失败");
                                return;
                            }
                            AppExecutors.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    GiftDetail detail = (GiftDetail) result.getData();
                                    HashMap<String,Object> other = new HashMap<>();
                                    SkinSynthesisDialog.show(context,other,detail);
                                }
                            });

                        }
                    }).start();
                }else {
                    AppExecutors.getInstance().runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            ApiResult<ExchangeInfo> result = ApiClient.getInstance().getExchangeInfo();
                            if(result.getError() != null) {
                                return;
                            }
                            final ExchangeInfo info = result.getData();
                            if(info != null) {
                                // The empty check comes first here, and each outcome gets its own
                                // main-thread post.
                                if(info.exchangeStatusList == null || info.exchangeStatusList.size() == 0) {
                                    AppExecutors.getInstance().runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Map<String,Object> other = new HashMap<>();
                                            // Only this dialog gets a page_source entry, set to
                                            // ItemAdapter's canonical class name.
                                            other.put("page_source", ItemAdapter.class.getCanonicalName());
                                            PrizeRecordDialog.showConfirmDialog(context,other, new PrizeRecordDialog.Listener() {
                                                @Override
                                                public void onConfirm() {
                                                    MainActivity.getInstance().switchTab("抽奖");
                                                }
                                            });
                                        }
                                    });

                                }else {
                                    AppExecutors.getInstance().runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            HashMap<String,Object> other = new HashMap<>();
                                            PrizeRecordDialog.showPrizeRecordWithImageTabs(context,other,info);
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            }
        };
        // The name, count and quality views get no click listener.
        holder.getActionIcon().setOnClickListener(newsListener);
        holder.getPictureView().setOnClickListener(newsListener);

    }

    /**
     * Caches the six views of an item_search_card_new row, looked up once in the constructor.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView pictureView;
        public ImageView qualityView;
        public ImageView favoriteIcon;
        public TextView nameText;
        public TextView countText;
        public ImageView actionIcon;

        public ImageView getActionIcon() {
            return actionIcon;
        }

        public TextView getCountText() {
            return countText;
        }

        public TextView getNameText() {
            return nameText;
        }

        public ImageView getFavoriteIcon() {
            return favoriteIcon;
        }

        public ImageView getPictureView() {
            return pictureView;
        }

        public ImageView getQualityView() {
            return qualityView;
        }

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            pictureView = itemView.findViewById(R.id.iv_card_picture);
            qualityView = itemView.findViewById(R.id.iv_card_quality);
            favoriteIcon = itemView.findViewById(R.id.iv_card_favorite);
            nameText = itemView.findViewById(R.id.tv_card_name);
            countText = itemView.findViewById(R.id.tv_card_count);
            actionIcon = itemView.findViewById(R.id.iv_card_action);
        }
    }

    /**
     * Maps qualities 1 to 4 onto the new_card_quality badges; other values leave the view's
     * drawable unchanged.
     */
    public void bindQualityImage(AppCard card,ImageView view) {
        if(card.cardQuality == 1) {
            view.setImageDrawable(context.getResources().getDrawable(R.mipmap.new_card_quality_1));
        }else if(card.cardQuality == 2) {
            view.setImageDrawable(context.getResources().getDrawable(R.mipmap.new_card_quality_2));
        }else if(card.cardQuality == 3) {
            view.setImageDrawable(context.getResources().getDrawable(R.mipmap.new_card_quality_3));
        }else if(card.cardQuality == 4) {
            view.setImageDrawable(context.getResources().getDrawable(R.mipmap.new_card_quality_4));
        }
    }

}
