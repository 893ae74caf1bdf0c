/*
 * Builds two full-screen dialogs in which a user picks one card from a card pack, with the cards
 * grouped by card type. showCardPackDialog loads the types through an RxJava Flowable and fills a
 * hand-built tab bar; each tab reloads the shared card list through fetchCards, and NewAdapter
 * shows that list. showTabbedCardPackDialog does the same job with LiveData switchMap sources
 * feeding a TabLayout and Adapter. In both dialogs the adapter, the loaders and the claim listener
 * share one mutable card list, and tapping a card leaves it as the only flagged one. Claiming
 * dismisses the dialog and fetches the card's detail off the main thread. It then shows a
 * congratulations dialog, and tapping the card there leads to the skin synthesis dialog.
 */
package com.my.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.my.app.R;
import com.my.app.bean.AppCardListResult;
import com.my.app.bean.CardType;
import com.my.app.bean.GiftDetail;
import com.my.app.dto.AppCard;
import com.my.app.ui.activity.card_holder.CardHolderNewActivity;
import com.my.app.ui.dialog.skin_synthesis.SkinSynthesisDialog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.core.FlowableOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivityClickListener;
import unnamed.ApiClient;
import unnamed.ApiError;
import unnamed.ApiResult;
import unnamed.Analytics;
import unnamed.AppExecutors;
import unnamed.ImageLoader;
import unnamed.ToastUtils;

/**
 * 自选卡礼包弹窗
 *
 */
public class OptionalCardPackDialog {

    /**
     * Grid adapter for showCardPackDialog. It binds straight from the list it was given, so
     * callers refill that same list and call notifyDataSetChanged rather than handing over a new
     * one.
     */
    public static class NewAdapter extends RecyclerView.Adapter {

        public Context context;
        public List<AppCard> cards;
        /**
         * 0 is the locked mode: every card shows the lock view and a tap only shows a toast. Any
         * other value lets a tap select the card.
         */
        public int mode;
        // The type whose cards were asked for last; an answer for any other type is dropped.
        public CardType type;

        /**
         * Keeps the list reference it is given, not a copy, so later changes the caller makes to
         * that list are what getItemCount and onBindViewHolder see.
         */
        public NewAdapter(Context context, List<AppCard> cards) {
            this.context = context;
            this.cards = cards;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        @Override
        public int getItemCount() {
            return cards.size();
        }

        /**
         * Binds quality artwork, name, picture, lock state and check icon for one card. The click
         * listener reads the mode field when tapped, not when bound.
         */
        @Override
        public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, int position) {
            NewViewHolder viewHolder = (NewViewHolder) holder;

            AppCard card = cards.get(position);

            // 质量背景
            setQualityImage(context, card, NewViewHolder.getQualityImage(viewHolder));

            // 名字
            NewViewHolder.getNameText(viewHolder).setText(card.name);

            // The picture loads through ImageLoader.load here, whereas Adapter uses
            // ImageLoader.display.
            ImageLoader.load(NewViewHolder.getCardImage(viewHolder), card.picture);

            ///////////////////////////////////////////////////////////////////////////
            // event
            ///////////////////////////////////////////////////////////////////////////

            if (mode == 0) {
                // Lock visibility follows mode alone, not anything on the card, so in mode 0 every
                // cell shows it.
                NewViewHolder.getLockView(viewHolder).setVisibility(View.VISIBLE);
            } else {
                NewViewHolder.getLockView(viewHolder).setVisibility(View.GONE);
            }

            // Unselected cards hide the check icon with INVISIBLE, not GONE, so the icon keeps its
            // space and selecting a card does not shift the cell's layout.
            if (card.select) {
                NewViewHolder.getCheckIcon(viewHolder).setVisibility(View.VISIBLE);
            } else {
                NewViewHolder.getCheckIcon(viewHolder).setVisibility(View.INVISIBLE);
            }

            NewViewHolder.getCardImage(viewHolder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mode == 0) {
                        ToastUtils.show("通过日常任务和活动宝箱可以获得自选卡");
                    } else {
                        // Clearing every flag before setting this card's keeps only the tapped
                        // card flagged, which the claim button relies on when it takes the first
                        // flagged card. For example, tapping the third card after the first leaves
                        // only the third flagged.
                        for (AppCard c : cards) {
                            c.select = false;
                        }
                        card.select = true;
                        // A full refresh is needed because the previously selected cell, whose
                        // position is not tracked, must also redraw without its check icon.
                        notifyDataSetChanged();
                    }
                }
            });
        }

        /**
         * Every row uses the same layout, so viewType is not consulted.
         */
        @androidx.annotation.NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
            return new NewViewHolder(LayoutInflater.from(context).inflate(R.layout.OO880, parent, false));
        }
    }

    /**
     * Looks up the item views once, when the row is created, so binding does not search the
     * hierarchy again. The static getters return these cached fields.
     */
    public static class NewViewHolder extends RecyclerView.ViewHolder {

        public NewViewHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);
            this.cardImage = (ImageView) itemView.findViewById(R.id.o〇);
            this.qualityImage = (ImageView) itemView.findViewById(R.id.oO);
            this.frameImage = (ImageView) itemView.findViewById(R.id.o〇8〇);
            this.nameText = (TextView) itemView.findViewById(R.id.o〇〇oO);
            this.countText = (TextView) itemView.findViewById(R.id.O〇O0o〇0);
            this.borderImage = (ImageView) itemView.findViewById(R.id.O〇o88O0);
            this.lockView = itemView.findViewById(R.id.〇〇O〇o0800);
            this.checkIcon = (ImageView) itemView.findViewById(R.id.OOo);
        }

        public ImageView cardImage;
        public ImageView qualityImage;
        public ImageView frameImage;
        public TextView nameText;
        public TextView countText;
        public ImageView borderImage;
        public View lockView;
        public ImageView checkIcon;

        public static View getLockView(NewViewHolder holder) {
            return holder.lockView;
        }

        public static ImageView getCheckIcon(NewViewHolder holder) {
            return holder.checkIcon;
        }

        public static ImageView getQualityImage(NewViewHolder holder) {
            return holder.qualityImage;
        }

        public static TextView getNameText(NewViewHolder holder) {
            return holder.nameText;
        }

        public static ImageView getCardImage(NewViewHolder holder) {
            return holder.cardImage;
        }
    }

    /**
     * Grid adapter for showTabbedCardPackDialog. Like NewAdapter, it reads the caller's list
     * directly and treats mode 0 as locked, but it marks selection with the root background and
     * draws the quality frames itself.
     */
    public static class Adapter extends RecyclerView.Adapter {
        public Context context;
        public List<AppCard> cards;
        /**
         * Same meaning as in NewAdapter: 0 shows the select mark on every card and turns taps into
         * a toast.
         */
        public int mode;

        public Adapter(Context context, List<AppCard> cards) {
            this.context = context;
            this.cards = cards;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        @Override
        public int getItemCount() {
            return cards.size();
        }

        /**
         * Binds one card. The root background marks selection, the picture loads through
         * ImageLoader.display, quality picks the frame, badge and level artwork, and mode toggles
         * the select mark.
         */
        @Override
        public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, int position) {
            AppCard card = cards.get(position);

            ViewHolder viewHolder = (ViewHolder) holder;

            // Selection is shown on the root background. An unselected card is reset to
            // transparent, so a recycled cell does not keep an earlier card's selected background.
            if (card.select) {
                viewHolder.root.setBackground(context.getResources().getDrawable(R.mipmap.OoO00〇8));
            } else {
                viewHolder.root.setBackground(context.getDrawable(android.R.color.transparent));
            }

            ImageLoader.display(viewHolder.cardImage, card.picture);

            // Qualities 1 to 4 each pick their own frame, badge and level drawables. The level
            // drawables are the same ones setQualityImage uses for the matching quality.
            if (card.cardQuality == 4) {
                viewHolder.frame.setBackground(context.getDrawable(R.mipmap.o80O0));
                viewHolder.badgeImage.setImageDrawable(context.getDrawable(R.mipmap.O0O〇O8));
                viewHolder.levelImage.setImageDrawable(context.getDrawable(R.mipmap.oo8));
            } else if (card.cardQuality == 3) {
                viewHolder.frame.setBackground(context.getDrawable(R.mipmap.〇0ooo8));
                viewHolder.badgeImage.setImageDrawable(context.getDrawable(R.mipmap.〇8));
                viewHolder.levelImage.setImageDrawable(context.getDrawable(R.mipmap.ooo00O));
            } else if (card.cardQuality == 2) {
                viewHolder.frame.setBackground(context.getDrawable(R.mipmap.〇0o〇0O0));
                viewHolder.badgeImage.setImageDrawable(context.getDrawable(R.mipmap.〇〇O88〇));
                viewHolder.levelImage.setImageDrawable(context.getDrawable(R.mipmap.oo0o88O8));
            } else if (card.cardQuality == 1) {
                viewHolder.frame.setBackground(context.getDrawable(R.mipmap.o0oo));
                viewHolder.badgeImage.setImageDrawable(context.getDrawable(R.mipmap.〇O8〇o008o));
                viewHolder.levelImage.setImageDrawable(context.getDrawable(R.mipmap.O8〇oO〇));
            }

            // In mode 0 the select mark shows on every card regardless of its select flag,
            // matching the locked tap behaviour below.
            if (mode == 0) {
                ViewHolder.getSelectMark(viewHolder).setVisibility(View.VISIBLE);
            } else {
                ViewHolder.getSelectMark(viewHolder).setVisibility(View.GONE);
            }

            // Same single-select rule as NewAdapter: clear every flag, flag this card, then redraw
            // the whole grid. In mode 0 the tap only shows a toast and changes nothing.
            viewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mode == 0) {
                        ToastUtils.show("通过日常任务和活动宝箱可以获得自选卡");
                    } else {
                        for (AppCard c : cards) {
                            c.select = false;
                        }
                        card.select = true;
                        notifyDataSetChanged();
                    }
                }
            });
        }

        /**
         * One layout serves every row, so viewType is not consulted.
         */
        @androidx.annotation.NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.o〇88, parent, false));
        }
    }

    /**
     * Holds Adapter's item views, looked up once when the row is inflated.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout root;
        public RelativeLayout frame;
        public ImageView cardImage;
        public ImageView badgeImage;
        public ImageView levelImage;
        public View selectMark;

        public ViewHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);
            this.root = (RelativeLayout) itemView.findViewById(R.id.O8oO0oo8);
            this.frame = (RelativeLayout) itemView.findViewById(R.id.O0088800);
            this.cardImage = (ImageView) itemView.findViewById(R.id.OO〇〇0〇0o);
            this.badgeImage = (ImageView) itemView.findViewById(R.id.oo88);
            this.levelImage = (ImageView) itemView.findViewById(R.id.〇8O8oo);
            this.selectMark = itemView.findViewById(R.id.〇0oO);
        }

        public static View getSelectMark(ViewHolder holder) {
            return holder.selectMark;
        }
    }

    /**
     * Maps quality 1 to 4 onto a drawable for the given ImageView; any other value sets nothing.
     * NewAdapter uses it for its quality background.
     */
    public static void setQualityImage(Context context, AppCard card, ImageView qualityImageView) {
        if (card.cardQuality == 1) {
            qualityImageView.setImageDrawable(context.getResources().getDrawable(R.mipmap.O8〇oO〇));
        } else if (card.cardQuality == 2) {
            qualityImageView.setImageDrawable(context.getResources().getDrawable(R.mipmap.oo0o88O8));
        } else if (card.cardQuality == 3) {
            qualityImageView.setImageDrawable(context.getResources().getDrawable(R.mipmap.ooo00O));
        } else if (card.cardQuality == 4) {
            qualityImageView.setImageDrawable(context.getResources().getDrawable(R.mipmap.oo8));
        }
    }

    /**
     * Used by the tab bar in showCardPackDialog and forwards its arguments unchanged to
     * fetchCards.
     */
    public static void loadCards(List<AppCard> cards, NewAdapter adapter, CardType type, int packId) {
        fetchCards(cards, adapter, type, packId);
    }

    /**
     * Replaces the contents of cards with the given type's cards for this pack, then refreshes the
     * adapter. The request runs on an RxJava io thread and the answer is handled on the main
     * thread, so cards and the adapter are changed only there.
     */
    public static void fetchCards(List<AppCard> cards, NewAdapter adapter, CardType type, int packId) {
        // Recorded before the request starts. If another tab is picked while this request is in
        // flight, the later call overwrites this value, and the check below then drops this
        // answer.
        adapter.type = type;
        // The Flowable emits exactly one result, the single blocking API answer.
        Flowable.create(new FlowableOnSubscribe<ApiResult<AppCardListResult>>() {
            @Override
            public void subscribe(@NonNull FlowableEmitter<ApiResult<AppCardListResult>> emitter) throws Throwable {
                // Requests page 1 with a size of 100; no further pages are requested.
                ApiResult<AppCardListResult> result = ApiClient.getInstance().getCardList(packId, type.cardTypeId, 1, 100);
                emitter.onNext(result);
            }
        }, BackpressureStrategy.DROP)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<ApiResult<AppCardListResult>>() {
            @Override
            public void accept(ApiResult<AppCardListResult> result) throws Throwable {
                // Compared by reference. For example, tab A is tapped, then tab B is tapped before
                // A's answer arrives; adapter.type is now B, so A's answer returns here without
                // touching the list.
                if (adapter.type != type) {
                    return;
                }
                // On error the grid is emptied rather than left showing the previous type's cards.
                if (result.getError() != null) {
                    cards.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    // The list is cleared and refilled in place, not replaced, because the adapter
                    // and the claim listener hold this same list object.
                    List<AppCard> newCards = result.getData().list;

                    cards.clear();
                    cards.addAll(newCards);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Shows the pack dialog whose type tabs are views added to a plain LinearLayout. The tabs, the
     * shared card list and the claim listener are all wired here. The type list and each type's
     * cards arrive asynchronously, so tabs appear only after the type request answers.
     */
    public static void showCardPackDialog(Context context, int packId, int mode, Map<String, Object> trackData) {
        View view = View.inflate(context, R.layout.〇Oo80, null);
        final Dialog dialog = DialogManager.createTrackedDialog(context, trackData);
        // setCancelable(false) below comes after this call, and by the platform's Dialog rules
        // that means neither an outside touch nor the back key cancels the dialog. It closes
        // through the close button or a successful claim tap.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.setCancelable(false);

        // The window attributes are set to MATCH_PARENT in both directions after setContentView,
        // so the dialog fills the screen.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(layoutParams);

        // The dialog is shown before the views are looked up and the requests start, so it opens
        // with an empty grid and no tabs and fills in as answers arrive.
        dialog.show();

        DialogManager.checkInterstitial(context);

        TabLayout typeTabs = (TabLayout) view.findViewById(R.id.O0O);
        RecyclerView cardList = (RecyclerView) view.findViewById(R.id.〇80〇O〇〇〇〇);
        ImageView close = (ImageView) view.findViewById(R.id.O〇8O08OOo);
        LinearLayout typeBar = (LinearLayout) view.findViewById(R.id.〇88O);

        ///////////////////////////////////////////////////////////////////////////
        // event
        ///////////////////////////////////////////////////////////////////////////

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        /**
         * 和tabbar关联fetch cards
         */
        ArrayList<AppCard> cards = new ArrayList<>();

        // The adapter, fetchCards and the claim listener all share this one list. The grid below
        // has three columns.
        NewAdapter adapter = new NewAdapter(context, cards);
        adapter.setMode(mode);

        cardList.setAdapter(adapter);
        cardList.setLayoutManager(new GridLayoutManager(context, 3));

        // Fetches the card types once on an io thread and builds one tab per type on the main
        // thread. If the request returns an error, no tabs are built.
        Flowable.create(new FlowableOnSubscribe<ApiResult<List<CardType>>>() {
            @Override
            public void subscribe(@NonNull FlowableEmitter<ApiResult<List<CardType>>> emitter) throws Throwable {
                ApiResult<List<CardType>> result = ApiClient.getInstance().getCardTypes();
                emitter.onNext(result);
            }
        }, BackpressureStrategy.DROP)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<ApiResult<List<CardType>>>() {
            @Override
            public void accept(ApiResult<List<CardType>> result) throws Throwable {
            if (result.getError() == null) {
                List<View> tabViews = new ArrayList<>();

                List<CardType> types = result.getData();
                // Each tab view is added to typeBar and also kept in tabViews, which every tab's
                // click handler walks to reset the highlights.
                for (int i=0; i<types.size(); i++) {
                    // The loop index is copied into a final local so the click handler can find
                    // its own tab in tabViews.
                    final int ii = i;
                    final CardType type = types.get(i);

                    // Inflated with typeBar as the parent for layout params but not attached; the
                    // addView call below attaches it.
                    View tabView = LayoutInflater.from(context).inflate(R.layout.Oo〇, typeBar, false);
                    tabViews.add(tabView);

                    typeBar.addView(tabView);

                    TextView name = (TextView) tabView.findViewById(R.id.o〇〇oO);
                    // The first type starts highlighted and its cards load at once, so the dialog
                    // opens on type index 0 without a tap.
                    if (i == 0) {
                        name.setBackground(context.getResources().getDrawable(R.mipmap.〇O8));

                        loadCards(cards, adapter, type, packId);
                    } else {
                        name.setBackground(context.getResources().getDrawable(R.mipmap.〇Ooo));
                    }
                    name.setText(type.cardType);

                    // A tap resets every tab to the plain background, starts the load for this
                    // tab's type, then highlights this tab. Because fetchCards records the type
                    // first, an answer for a tab tapped earlier is ignored.
                    tabView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for (View tabView : tabViews) {
                                TextView name = (TextView) tabView.findViewById(R.id.o〇〇oO);
                                name.setBackground(context.getResources().getDrawable(R.mipmap.〇Ooo));
                            }

                            loadCards(cards, adapter, type, packId);

                            View clickView = tabViews.get(ii);
                            TextView clickName = (TextView) clickView.findViewById(R.id.o〇〇oO);
                            clickName.setBackground(context.getResources().getDrawable(R.mipmap.〇O8));
                        }
                    });
                }
            }
            }
        });

        ///////////////////////////////////////////////////////////////////////////
        // btn
        ///////////////////////////////////////////////////////////////////////////

        ActivityClickListener clickListener = new ActivityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断是否选择了卡片
                AppCard selectCard = null;
                // Takes the first card whose select flag is set; adapter taps leave only one card
                // flagged.
                for (AppCard card : cards) {
                    if (card.select) {
                        selectCard = card;
                        break;
                    }
                }

                // With nothing selected, including while the list is still empty, the dialog stays
                // open and only a toast is shown.
                if (selectCard == null) {
                    ToastUtils.show("请选择想要的卡片");
                    return;
                }

                // Copied into a final local so the worker thread and the nested callbacks below
                // can capture it.
                final AppCard card = selectCard;

                // 关闭dialog
                if (dialog != null && dialog.isShowing()) {
                    // The dialog is dismissed before the request starts, so any error from the
                    // request is reported by toast after the dialog is gone.
                    dialog.dismiss();
                }

                // 获取卡片库存
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on a new plain thread because the ApiClient call blocks. On success
                        // it updates two fields on the chosen card object.
                        ApiResult<AppCard> result = ApiClient.getInstance().getCardDetail(card.cardId);
                        ApiError error = result.getError();
                        if (error != null) {
                            ToastUtils.show(error.getMessage());
                        } else {
                            AppCard newCard = result.getData();
                            // Only the stock count and the new flag are copied, onto the same
                            // object that is later passed to CongratulationsDialog.
                            card.cardNumNow = newCard.cardNumNow;
                            card.isNew = newCard.isNew;

                            // UI work is posted to the main thread through AppExecutors because
                            // this code runs on the worker thread.
                            AppExecutors.getInstance().runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    // Refreshes the card holder screen only when its instance
                                    // exists.
                                    if (CardHolderNewActivity.getInstance() != null) {
                                        CardHolderNewActivity.getInstance().refreshData();
                                    }

                                    Map<String, Object> congratulationTrack = new HashMap<>();
                                    congratulationTrack.put("page_source", OptionalCardPackDialog.class.getCanonicalName());

                                    // The congratulations dialog receives the updated card.
                                    // Tapping its card fetches gift details on an io thread and,
                                    // on success, opens the skin synthesis dialog on the main
                                    // thread, tracked with this class's canonical name as
                                    // page_source.
                                    CongratulationsDialog.show(context, congratulationTrack, card, new CongratulationsDialog.Listener() {
                                        @Override
                                        public void onCardClick(AppCard card) {
                                            AppExecutors.getInstance().runOnIO(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ApiResult<GiftDetail> result = ApiClient.getInstance().getGiftDetail(card.cardId);
                                                    ApiError error = result.getError();
                                                    if (error != null) {
                                                        ToastUtils.show(error.getMessage());
                                                    } else {
                                                        AppExecutors.getInstance().runOnMain(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                GiftDetail cardDetail = result.getData();

                                                                Map<String, Object> track = new HashMap<>();
                                                                track.put("page_source", OptionalCardPackDialog.class.getCanonicalName());
                                                                SkinSynthesisDialog.show(context, track, cardDetail);
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                        }

                                        // A refresh request from the congratulations dialog does
                                        // nothing here.
                                        @Override
                                        public void onRefresh() {
                                        }
                                    });
                                }
                            });
                        }
                    }
                });
                thread.start();
            }
        });

        View lingquBtn = (RelativeLayout) view.findViewById(R.id.OO〇);
        View goumaiBtn = (ImageView) view.findViewById(R.id.O〇80808);
        View maideBtn = (ImageView) view.findViewById(R.id.〇8〇〇Oo);

        // All three buttons share the same listener, so each one runs the same selection check and
        // claim flow.
        lingquBtn.setOnClickListener(clickListener);
        goumaiBtn.setOnClickListener(clickListener);
        maideBtn.setOnClickListener(clickListener);
    }

    /**
     * Variant of the pack dialog built on a TabLayout and LiveData. It runs two switchMap
     * pipelines: posting to fetchTypeInput loads the types that become tabs, and posting a type id
     * to fetchCardInput loads that type's cards into the list behind Adapter.
     */
    public static void showTabbedCardPackDialog(Context context, int packId, int mode, Map<String, Object> trackData) {
        View view = View.inflate(context, R.layout.ooO0808, null);

        final Dialog dialog = DialogManager.createTrackedDialog(context, trackData);
        // As in showCardPackDialog, setCancelable(false) after this call means only the buttons
        // close the dialog.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.setCancelable(false);

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(layoutParams);

        dialog.show();

        DialogManager.checkInterstitial(context);

        ImageView closeBtn = (ImageView) view.findViewById(R.id.o08oO〇o);
        closeBtn.setOnClickListener(new ActivityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // The close click is tracked only when analytics is enabled. The map names the
                // button and uses this class's canonical name as the page name.
                if (Analytics.getInstance().isEnabled()) {
                    Map<String, Object> track = new HashMap<>();
                    track.put("category", "button_click");
                    track.put("button_name", "关闭");
                    track.put("page_name", OptionalCardPackDialog.class.getCanonicalName());

                    Analytics.getInstance().trackEvent(track);
                }
            }
        }));

        // The posted value is never read. Posting null only makes switchMap build a new
        // type-loading source.
        MutableLiveData<Void> fetchTypeInput = new MutableLiveData<>();
        // switchMap swaps to the LiveData returned for each new input and stops forwarding values
        // from the previous one.
        LiveData<ApiResult<List<CardType>>> typeLiveData = Transformations.switchMap(fetchTypeInput, new androidx.arch.core.util.Function<Void, LiveData<ApiResult<List<CardType>>>>() {
            @Override
            public LiveData<ApiResult<List<CardType>>> apply(Void input) {
                // The request starts when this source becomes active, which happens as soon as
                // switchMap adds it because typeLiveData has a forever observer. postValue hands
                // the result back to the main thread.
                LiveData<ApiResult<List<CardType>>> fetchTypeLiveData = new LiveData<ApiResult<List<CardType>>>() {
                    @Override
                    public void onActive() {
                        AppExecutors.getInstance().runOnIO(new Runnable() {
                            @Override
                            public void run() {
                                ApiResult<List<CardType>> result = ApiClient.getInstance().getCardTypes();
                                postValue(result);
                            }
                        });
                    }
                };
                return fetchTypeLiveData;
            }
        });

        TabLayout typeTab = (TabLayout) view.findViewById(R.id.OO8o);
        // observeForever is not tied to a lifecycle owner, so typeLiveData is active from this
        // call on, and that is what lets its source start the request.
        typeLiveData.observeForever(new Observer<ApiResult<List<CardType>>>() {
            @Override
            public void onChanged(ApiResult<List<CardType>> result) {
                // On error no tabs are added, and the grid keeps whatever the initial load of type
                // id 1 produced.
                if (result.getError() == null) {
                    List<CardType> types = result.getData();
                    for (int i=0; i<types.size(); i++) {
                        CardType type = types.get(i);
                        // getTabAt(i) returns the tab just added only while the tab bar was empty
                        // before this loop. The tag is the type id that selecting the tab loads.
                        typeTab.addTab(typeTab.newTab().setTag(type.cardTypeId));
                        TabLayout.Tab tab = typeTab.getTabAt(i);

                        // Each tab gets a custom view that shows the type name.
                        View tabView = View.inflate(context, R.layout.o〇oo, null);
                        TextView tabName = (TextView) tabView.findViewById(R.id.O〇0O8o8o);
                        tabName.setText(type.cardType);
                        tab.setCustomView(tabView);
                    }
                }
            }
        });

        // Holds the card type id to load. A new id replaces the previous request's source, so a
        // late answer for an earlier tab is no longer delivered.
        MutableLiveData<Integer> fetchCardInput = new MutableLiveData<>();
        LiveData<ApiResult<AppCardListResult>> cardLiveData = Transformations.switchMap(fetchCardInput, new androidx.arch.core.util.Function<Integer, LiveData<ApiResult<AppCardListResult>>>() {
            @Override
            public LiveData<ApiResult<AppCardListResult>> apply(Integer cardTypeId) {
                LiveData<ApiResult<AppCardListResult>> fetchCardLiveData = new LiveData<ApiResult<AppCardListResult>>() {
                    @Override
                    public void onActive() {
                        AppExecutors.getInstance().runOnIO(new Runnable() {
                            @Override
                            public void run() {
                                // Requests page 1 with a size of 10, unlike the 100 used by
                                // fetchCards.
                                ApiResult<AppCardListResult> result = ApiClient.getInstance().getCardList(packId, cardTypeId, 1, 10);
                                postValue(result);
                            }
                        });
                    }
                };

                return fetchCardLiveData;
            }
        });
        // This list is shared by Adapter, the observer below and the claim listener, so it is
        // refilled in place.
        List<AppCard> cards = new ArrayList<>();
        Adapter adapter = new Adapter(context, cards);
        adapter.setMode(mode);
        RecyclerView cardList = (RecyclerView) view.findViewById(R.id.O8〇oO〇);
        cardList.setLayoutManager(new GridLayoutManager(context, 3));
        cardList.setAdapter(adapter);
        // Same handling as fetchCards: an error empties the grid and success replaces its
        // contents. No type check is needed here because switchMap stops delivering from replaced
        // sources.
        cardLiveData.observeForever(new Observer<ApiResult<AppCardListResult>>() {
            @Override
            public void onChanged(ApiResult<AppCardListResult> result) {
                if (result.getError() != null) {
                    cards.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    List<AppCard> newCards = result.getData().list;

                    cards.clear();
                    cards.addAll(newCards);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // Under Material TabLayout's rules, the first tab added to an empty bar is selected. The
        // types arrive after this listener is registered, so that automatic selection also posts
        // the first type's id.
        typeTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tag is read back as the Integer id set when the tab was created. With
                // postValue, the switch happens on the next main-thread pass.
                fetchCardInput.postValue((Integer) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Both inputs are posted last, after their observers and the tab listener exist. The card
        // grid starts with type id 1 before any tab is known.
        fetchTypeInput.postValue(null);
        fetchCardInput.postValue(1);

        View lingquBtn = (RelativeLayout) view.findViewById(R.id.O0O〇O8);
        View goumaiBtn = (TextView) view.findViewById(R.id.OO080Oo〇o);

        // Same claim flow as in showCardPackDialog: require a selected card, dismiss the dialog,
        // fetch the card's detail on a new thread, then show the congratulations dialog and, on a
        // card tap, the skin synthesis dialog.
        ActivityClickListener clickListener = new ActivityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断是否选择了卡片
                AppCard selectCard = null;
                // Reads the select flags that Adapter sets on tap; the first flagged card wins.
                for (AppCard card : cards) {
                    if (card.select) {
                        selectCard = card;
                        break;
                    }
                }

                // An empty or unselected grid keeps the dialog open and only shows a toast.
                if (selectCard == null) {
                    ToastUtils.show("请选择想要的卡片");
                    return;
                }

                final AppCard card = selectCard;

                // 关闭dialog
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // 获取卡片库存
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The blocking detail call runs on the new thread started below, never on
                        // the main thread.
                        ApiResult<AppCard> result = ApiClient.getInstance().getCardDetail(card.cardId);
                        ApiError error = result.getError();
                        if (error != null) {
                            ToastUtils.show(error.getMessage());
                        } else {
                            AppCard newCard = result.getData();
                            // Only the stock count and the new flag are copied onto the selected
                            // card before it is shown.
                            card.cardNumNow = newCard.cardNumNow;
                            card.isNew = newCard.isNew;

                            AppExecutors.getInstance().runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    if (CardHolderNewActivity.getInstance() != null) {
                                        CardHolderNewActivity.getInstance().refreshData();
                                    }

                                    Map<String, Object> congratulationTrack = new HashMap<>();
                                    congratulationTrack.put("page_source", OptionalCardPackDialog.class.getCanonicalName());

                                    CongratulationsDialog.show(context, congratulationTrack, card, new CongratulationsDialog.Listener() {
                                        @Override
                                        public void onCardClick(AppCard card) {
                                            // Gift details load on an io thread, and the skin
                                            // synthesis dialog opens on the main thread only when
                                            // there is no error.
                                            AppExecutors.getInstance().runOnIO(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ApiResult<GiftDetail> result = ApiClient.getInstance().getGiftDetail(card.cardId);
                                                    ApiError error = result.getError();
                                                    if (error != null) {
                                                        ToastUtils.show(error.getMessage());
                                                    } else {
                                                        AppExecutors.getInstance().runOnMain(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                GiftDetail cardDetail = result.getData();

                                                                Map<String, Object> track = new HashMap<>();
                                                                track.put("page_source", OptionalCardPackDialog.class.getCanonicalName());
                                                                SkinSynthesisDialog.show(context, track, cardDetail);
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                        }

                                        @Override
                                        public void onRefresh() {
                                        }
                                    });
                                }
                            });
                        }
                    }
                });
                thread.start();
            }
        });

        // Both claim buttons run the same listener.
        lingquBtn.setOnClickListener(clickListener);
        goumaiBtn.setOnClickListener(clickListener);
    }
}
