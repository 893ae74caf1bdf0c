/*
 * Binds AppCard entries into a RecyclerView with one cell per card, using its own row layout. Each
 * cell shows a quality icon, the card picture, and a mask when cardNumNow is 0. Tapping a cell
 * with none left opens a refresh dialog that reloads the card box of the DrawCardFragment stored
 * in MainActivity's fragments map. Otherwise the card detail is fetched on a new thread and
 * previewed in a dialog posted through AppExecutors; on confirm, the gift detail is fetched the
 * same way to open the synthesis dialog.
 */
package com.my.app.ui.new_fragments.draw_card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.my.app.R;
import com.my.app.bean.GiftDetail;
import com.my.app.dto.AppCard;
import com.my.app.ui.dialog.RefreshCardHolderDialog;
import com.my.app.ui.dialog.skin_synthesis.SkinPreviewDialog;
import com.my.app.ui.dialog.skin_synthesis.SkinSynthesisDialog;
import com.my.app.ui.activity.main.MainActivity;

import java.util.HashMap;
import java.util.List;

import unnamed.ApiError;
import unnamed.ApiClient;
import unnamed.ApiResult;
import unnamed.AppExecutors;
import unnamed.ImageLoader;
import unnamed.ToastUtils;

public class Adapter1 extends RecyclerView.Adapter {

    public Context context;
    /**
     * Kept by reference, so the owner's later edits to this list appear on the next bind or count
     * query.
     */
    public List<AppCard> cards;

    public Adapter1(Context context, List<AppCard> cards) {
        this.context = context;
        this.cards = cards;
    }

    @Override
    public int getItemCount() {
        // One cell per card, so an empty list yields no cells at all.
        return cards.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.〇o0, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ViewHolder viewHolder = (ViewHolder) holder;
        // With the count tied to the list size this is only reached with cards present, but it
        // still shields the modulo from a zero divisor.
        if (cards.size() == 0) return;
        // Positions stay below the list size here, so the modulo returns the position unchanged:
        // with 4 cards, position 2 stays 2.
        AppCard appCard = cards.get(position % cards.size());

        // Visibility is set in both branches because a recycled holder may still show the last
        // card's mask.
        if (appCard.cardNumNow == 0) viewHolder.maskView.setVisibility(View.VISIBLE);
        else viewHolder.maskView.setVisibility(View.GONE);
        setQualityIcon(appCard, viewHolder.qualityIcon);
        ImageLoader.load(viewHolder.picture, appCard.picture);
        // Re-set on every bind so the captured appCard always matches the card the cell currently
        // shows.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A card with none left goes to the refresh dialog instead, and the return skips
                // the detail request.
                if (appCard.cardNumNow == 0) {
                    HashMap<String, Object> map = new HashMap<>();
                    RefreshCardHolderDialog.show(context, map, new RefreshCardHolderDialog.Listener() {
                        @Override
                        public void onRefresh() {
                            // A missing map entry or one of another type throws inside the try and
                            // is only printed.
                            try {
                                ((DrawCardFragment) MainActivity.getInstance().fragments.get("抽卡")).refreshCardBox();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    return;
                }
                // Every tap spawns a separate thread for the detail call; nothing prevents
                // overlapping requests.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ApiResult result = ApiClient.getInstance().getCardDetail(appCard.cardId);
                        ApiError error = result.getError();
                        // The empty-string append makes a null message print as null.
                        if (error != null) ToastUtils.show(error.getMessage() + "" );
                        else {
                            // The preview dialog is opened from a runnable posted through
                            // AppExecutors instead of from this thread.
                            AppExecutors.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    // The dialog receives the card returned by getCardDetail, not
                                    // the list entry.
                                    AppCard card = (AppCard) result.getData();
                                    HashMap<String, Object> map = new HashMap<>();
                                    SkinPreviewDialog.show(context, map, card, new SkinPreviewDialog.Listener() {
                                        @Override
                                        public void onConfirm() {
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Uses the list entry's cardId again; this local
                                                    // result hides the outer one.
                                                    ApiResult result = ApiClient.getInstance().getGiftDetail(appCard.cardId);
                                                    // This failure shows a fixed message rather than the
                                                    // API error text.
                                                    if (result.getError() != null) ToastUtils.show("获取数据失败");
                                                    else {
                                                        AppExecutors.getInstance().post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                GiftDetail data = (GiftDetail) result.getData();
                                                                HashMap<String, Object> map = new HashMap<>();
                                                                SkinSynthesisDialog.show(context, map, data);
                                                            }
                                                        });
                                                    }
                                                }
                                            }).start();
                                        }
                                    });

                                }
                            });
                        }
                    }
                }).start();
            }
        });
    }

    public void setQualityIcon(AppCard appCard, ImageView imageView) {
        // Only qualities 1 to 4 set an icon; other values keep whatever the ImageView already
        // shows.
        if (appCard.cardQuality == 1) imageView.setImageDrawable(context.getResources().getDrawable(R.mipmap.O8〇oO〇));
        else if (appCard.cardQuality == 2) imageView.setImageDrawable(context.getResources().getDrawable(R.mipmap.oo0o88O8));
        else if (appCard.cardQuality == 3) imageView.setImageDrawable(context.getResources().getDrawable(R.mipmap.ooo00O));
        else if (appCard.cardQuality == 4) imageView.setImageDrawable(context.getResources().getDrawable(R.mipmap.oo8));
    }

    /**
     * Caches the three image views found in each inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView qualityIcon;
        public ImageView picture;
        public ImageView maskView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            qualityIcon = itemView.findViewById(R.id.oO);
            picture = itemView.findViewById(R.id.o〇);
            maskView = itemView.findViewById(R.id.〇〇OO);
        }
    }
}
