/*
 * Binds a list of AppCard items to RecyclerView rows, each showing a quality badge, name, current
 * count, picture and favorite toggle. Every click starts a network call on a background executor
 * or thread, then hops back to the UI thread to redraw the row or open a dialog. Tapping the
 * picture fetches the card and opens a skin preview. Confirming that preview finishes
 * CardHolderNewActivity, pauses briefly, switches MainActivity's tab and opens a synthesis dialog
 * built from gift details. The draw button opens that synthesis dialog directly when the card's
 * status is 1; otherwise it loads exchange info and shows either a prize record dialog or a
 * confirmation dialog.
 */
package com.my.app.ui.activity.card_holder;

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
import com.my.app.ui.dialog.skin_synthesis.SkinPreviewDialog;
import com.my.app.ui.dialog.skin_synthesis.SkinSynthesisDialog;
import com.my.app.ui.fragment.home.ItemAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.ApiError;
import unnamed.ApiResult;
import unnamed.AppExecutors;
import unnamed.ImageLoader;
import unnamed.JsonHelper;
import unnamed.Logger;
import unnamed.ToastHelper;
import unnamed.ToastUtils;

public class Adapter2New extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = "Adapter2New";
    public Context context;

    /**
     * The list passed to the constructor is kept by reference, so its size and contents drive
     * binding directly; null entries are allowed and become hidden rows.
     */
    public List<AppCard> cards;

    public Adapter2New(Context context, List<AppCard> cardList) {
        this.context = context;
        this.cards = cardList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row inflates the same layout whatever the viewType; passing false for attachToRoot
        // leaves attaching the view to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.Oo8, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Qualities 1 to 4 each map to one drawable. Any other value clears the image.
     */
    public void setQualityImage(AppCard card, ImageView cardQualityImageView) {
        if (card.cardQuality == 1) {
            cardQualityImageView.setImageDrawable(context.getResources().getDrawable(R.mipmap.O8〇oO〇));
        }
        else if (card.cardQuality == 2) {
            cardQualityImageView.setImageDrawable(context.getResources().getDrawable(R.mipmap.oo0o88O8));
        }else if (card.cardQuality == 3) {
            cardQualityImageView.setImageDrawable(context.getResources().getDrawable(R.mipmap.ooo00O));
        }else if (card.cardQuality == 4) {
            cardQualityImageView.setImageDrawable(context.getResources().getDrawable(R.mipmap.oo8));
        }else {
            // Rows are recycled, so the image must be cleared here or a badge from a previously
            // bound card would stay visible.
            cardQualityImageView.setImageDrawable(null);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        AppCard card = cards.get(position);
        if(card == null) {
            // A null entry still takes a slot in the list, so its row is hidden rather than
            // skipped.
            holder.itemView.setVisibility(View.GONE);
        }
        else {
            // Needed because a recycled holder may have been hidden by an earlier null entry.
            holder.itemView.setVisibility(View.VISIBLE);
            // The quality badge is drawn into the view held as previewButton.
            setQualityImage(card, ViewHolder.getPreviewButton(holder));

            ViewHolder.getNameView(holder).setText(card.name);

            // Concatenating with a string turns the count into text; if an int reached
            // TextView.setText directly, it would be treated as a string resource id.
            ViewHolder.getCountView(holder).setText(card.cardNumNow + "");

            ImageLoader.load(ViewHolder.getPictureView(holder),card.picture);
            // isFocus is a nullable Integer; only the value 1 selects the first drawable, and null
            // or any other value selects the second.
            ViewHolder.getFavoriteButton(holder).setImageDrawable(context.getResources().getDrawable(card.isFocus != null && card.isFocus == 1 ? R.mipmap.O〇8o00808 : R.mipmap.O8〇Oo00o));

            // 收藏按钮点击
            ViewHolder.getFavoriteButton(holder).setOnClickListener(v -> {
                AppExecutors.getInstance().runInBackground(() -> {
                    ApiResult<Boolean> res = ApiClient.getInstance().toggleFavorite(card.cardId);
                    ApiError error = res.getError();
                    if (error != null) {
                        ToastHelper.show("操作失败");
                    } else {
                        Boolean favorite = res.getData();
                        if (favorite != null) {
                            // Only the presence of a non-null result is checked; the new state
                            // comes from flipping the local field, so null becomes 0 and then 1,
                            // and 1 becomes 0.
                            if(card.isFocus == null) card.isFocus = 0;

                            if (card.isFocus == 1) card.isFocus = 0;
                            else card.isFocus = 1;
                            AppExecutors.getInstance().runOnUiThread(() -> {
                                if(card.isFocus == 1) {
                                    ToastHelper.show("收藏成功，可以前往我的页面查看收藏哦");
                                }
                                else {
                                    ToastHelper.show("已取消收藏");
                                }
                                // Rebinding the row redraws the icon from the updated isFocus; the
                                // position used is the one captured when this row was bound.
                                notifyItemChanged(position);
                            });
                        }
                    }
                });
            });

            // 卡片图片点击
            ViewHolder.getPictureView(holder).setOnClickListener(v -> {
                requestCard(card);
            });

            // 兑换按钮点击
            ViewHolder.getDrawButton(holder).setOnClickListener(v -> {
                // Status 1 fetches gift details and opens the synthesis dialog; any other status
                // loads exchange info instead.
                if(card.status == 1) {
                    new Thread(()->{
                        ApiResult<GiftDetail> result = ApiClient.getInstance().getGiftDetail(card.cardId);
                        ApiError error = result.getError();
                        if(error != null) {
                            ToastHelper.show("获取数据失败");
                            return;
                        }
                        AppExecutors.getInstance().runOnUiThread(()->{
                            GiftDetail giftDetail = result.getData();
                            HashMap<String, Object> args = new HashMap<>();
                            SkinSynthesisDialog.show(context, args, giftDetail);
                        });
                    }).start();
                }
                else {
                    AppExecutors.getInstance().runInBackground(() -> {
                        ApiResult<ExchangeInfo> exchangeInfoApiResult = ApiClient.getInstance().getExchangeInfo();
                        ApiError exchangeInfoApiResultError = exchangeInfoApiResult.getError();
                        if (exchangeInfoApiResultError != null) {
                            // A failed exchange-info request ends silently, with no toast, unlike
                            // the other requests in this adapter.
                            return;
                        }
                        ExchangeInfo exchangeInfo = exchangeInfoApiResult.getData();
                        if (exchangeInfo != null) {
                            // A null or empty exchange list shows the confirmation dialog; a
                            // non-empty list shows the prize record dialog with image tabs. If
                            // getData returns null, neither dialog opens.
                            if (exchangeInfo.exchangeStatusList == null || exchangeInfo.exchangeStatusList.size() == 0) {
                                AppExecutors.getInstance().runOnUiThread(() -> {
                                    Map<String, Object> args = new HashMap<>();
                                    // The page_source entry carries ItemAdapter's canonical class
                                    // name into the confirmation dialog.
                                    args.put("page_source", ItemAdapter.class.getCanonicalName());
                                    PrizeRecordDialog.showConfirmDialog(context, args, new PrizeRecordDialog.Listener() {
                                        @Override
                                        public void onConfirm() {
                                            // Confirming closes the holder activity through its
                                            // static instance and switches MainActivity to a named
                                            // tab, so both instances must exist when the user
                                            // confirms.
                                            CardHolderNewActivity.getInstance().finish();
                                            MainActivity.getInstance().switchTab("抽奖");
                                        }
                                    });
                                });
                            } else {
                                AppExecutors.getInstance().runOnUiThread(() -> {
                                    HashMap<String, Object> args = new HashMap<>();
                                    PrizeRecordDialog.showPrizeRecordWithImageTabs(context, args, exchangeInfo);
                                });
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Null entries are counted too, since they bind as hidden rows.
        return cards.size();
    }

    /**
     * Looks up the six child views once per inflated row so binding does not repeat findViewById;
     * the static getters only return these fields.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView pictureView;
        public ImageView previewButton;
        public ImageView favoriteButton;
        public TextView nameView;
        public TextView countView;
        public ImageView drawButton;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            pictureView = itemView.findViewById(R.id.o〇);
            previewButton = itemView.findViewById(R.id.oO);
            favoriteButton = itemView.findViewById(R.id.o〇8〇);
            nameView = itemView.findViewById(R.id.o〇〇oO);
            countView = itemView.findViewById(R.id.O〇O0o〇0);
            drawButton = itemView.findViewById(R.id.O〇o88O0);
        }

        public static ImageView getPreviewButton(ViewHolder holder) {
            return holder.previewButton;
        }

        public static ImageView getDrawButton(ViewHolder holder) {
            return holder.drawButton;
        }

        public static TextView getCountView(ViewHolder holder) {
            return holder.countView;
        }

        public static TextView getNameView(ViewHolder holder) {
            return holder.nameView;
        }

        public static ImageView getPictureView(ViewHolder holder) {
            return holder.pictureView;
        }

        public static ImageView getFavoriteButton(ViewHolder holder) {
            return holder.favoriteButton;
        }
    }

    /**
     * Fetches a fresh copy of the card by its cardId off the UI thread. On error it toasts the
     * error message and stops; on success it hands the fetched card to showSkinPreview, which
     * moves back to the UI thread itself.
     */
    public final void requestCard(AppCard card) {
        AppExecutors.getInstance().runInBackground(() -> {
            ApiResult<AppCard> result = ApiClient.getInstance().getCard(card.cardId);
            ApiError error = result.getError();
            if (error != null) {
                ToastUtils.show("" + error.getMessage());
                return;
            }
            AppCard card1 = result.getData();
            showSkinPreview(card1);
        });
    }

    public final void showSkinPreview(AppCard card) {
        AppExecutors.getInstance().runOnUiThread(() -> {
            HashMap<String, Object> args = new HashMap<>();
            SkinPreviewDialog.show(context, args, card, new SkinPreviewDialog.Listener() {
                @Override
                public void onConfirm() {
                    // The holder activity is finished as soon as the user confirms the preview,
                    // before the synthesis step starts.
                    CardHolderNewActivity.getInstance().finish();

                    // A separate thread waits 100 ms before calling showSkinSynthesis, so the UI
                    // thread is never blocked; an interruption only prints the stack trace, and
                    // the call still runs.
                    new Thread(() -> {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        showSkinSynthesis(card);
                    }).start();
                }
            });
        });
    }

    /**
     * Switches MainActivity's tab on the UI thread first, then fetches gift details in the
     * background, logs them as JSON through Gson, and returns to the UI thread to show the
     * synthesis dialog. A failed fetch toasts and stops after the tab has already changed.
     */
    public final void showSkinSynthesis(AppCard card) {
        AppExecutors.getInstance().runOnUiThread(() -> {
            MainActivity mainActivity = MainActivity.getInstance();
            mainActivity.switchTab("商城");
            AppExecutors.getInstance().runInBackground(() -> {
                ApiResult<GiftDetail> giftDetailApiResult = ApiClient.getInstance().getGiftDetail(card.cardId);
                ApiError error = giftDetailApiResult.getError();
                if (error != null) {
                    ToastUtils.show("获取数据失败");
                    return;
                }

                GiftDetail giftDetail = giftDetailApiResult.getData();
                Logger.d(TAG, "" + JsonHelper.getInstance().getGson().toJson(giftDetail));

                AppExecutors.getInstance().runOnUiThread(() -> {
                    HashMap<String, Object> args = new HashMap<>();
                    // The dialog is attached to MainActivity's static instance rather than the
                    // adapter's context.
                    SkinSynthesisDialog.show(MainActivity.getInstance(), args, giftDetail);
                });

            });
        });
    }
}
