/*
 * Binds a list of AppCard records to grid cells inflated from item_card, filling the picture,
 * name, count texts, favorite state, quality and label images. onCreateViewHolder inflates a cell,
 * and ViewHolder looks up its child views once. onBindViewHolder then fills those views for the
 * card at a given position and wires one click handler. The card list is held by reference, so the
 * owner changes it and calls a notify method for the grid to redraw.
 */
package com.my.app.ui.activity.select;

import android.app.Activity;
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
import com.my.app.dto.AppCard;

import java.util.List;

import unnamed.AppDataStore;
import unnamed.ImageLoader;
import unnamed.ToastUtils;

/**
 * Extends the raw RecyclerView.Adapter type, so holders arrive as the base ViewHolder class and
 * onBindViewHolder casts each one back to the nested ViewHolder that onCreateViewHolder built.
 */
public class Adapter extends RecyclerView.Adapter {

    /**
     * Used to inflate cells and load drawables, and on click to finish the screen when it is an
     * Activity.
     */
    public Context context;
    /**
     * getItemCount and onBindViewHolder read this list directly, so changes the owner makes appear
     * only after a notify call.
     */
    public List<AppCard> cards;
    public int position;

    public Adapter(Context context, List<AppCard> cards) {
        this.context = context;
        this.cards = cards;
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }


    public void setPosition(int position) {
        this.position = position;
    }

    //将数据设置给ViewHolder
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Visibility, selection and text are set in both branches because cells are recycled and
        // would otherwise keep the previous card's state.
        ViewHolder viewHolder = (ViewHolder) holder;
        AppCard card = cards.get(position);
        ImageLoader.load(ViewHolder.getPictureView(viewHolder), card.picture);
        ViewHolder.getNameText(viewHolder).setText(card.name);
        // The counts are ints, so they are turned into strings first; setText with a bare int
        // would treat it as a string resource id.
        ViewHolder.getLimitText(viewHolder).setText(String.valueOf(card.cardNumLimit));
        ViewHolder.getNowText(viewHolder).setText(String.valueOf(card.cardNumNow));
        // Only the first four cells carry the badge: positions 0 to 3 show it, and position 4, the
        // fifth card, hides it.
        if (position < 4) {
            ViewHolder.getBadgeView(viewHolder).setVisibility(View.VISIBLE);
        } else {
            ViewHolder.getBadgeView(viewHolder).setVisibility(View.GONE);
        }

        // An isFocus of 1 marks a favorited card; any other value, 0 included, shows the
        // unselected icon and the plain label.
        if (card.isFocus == 1) {
            ViewHolder.getFavoriteIcon(viewHolder).setSelected(true);
            ViewHolder.getFavoriteText(viewHolder).setText("已收藏");
            ViewHolder.getFavoriteText(viewHolder).setTextColor(Color.parseColor("#fec111"));
        } else {
            ViewHolder.getFavoriteIcon(viewHolder).setSelected(false);
            ViewHolder.getFavoriteText(viewHolder).setText("收藏");
            ViewHolder.getFavoriteText(viewHolder).setTextColor(Color.parseColor("#ecf4ff"));
        }
        if (card.cardQuality == 1) {
            ViewHolder.getQualityImage(viewHolder).setImageDrawable(context.getDrawable(R.mipmap.ic_card_quality_1));
        } else if (card.cardQuality == 2) {
            ViewHolder.getQualityImage(viewHolder).setImageDrawable(context.getDrawable(R.mipmap.ic_card_quality_2));
        } else if (card.cardQuality == 3) {
            ViewHolder.getQualityImage(viewHolder).setImageDrawable(context.getDrawable(R.mipmap.ic_card_quality_3));
        } else if (card.cardQuality == 4) {
            ViewHolder.getQualityImage(viewHolder).setImageDrawable(context.getDrawable(R.mipmap.ic_card_quality_4));
        }

        // A label of 1 or 2 shows its drawable and any other value, null included, hides the
        // image.
        if (card.label != null) {
            if (card.label == 1) {
                ViewHolder.getLabelImage(viewHolder).setVisibility(View.VISIBLE);
                ViewHolder.getLabelImage(viewHolder).setImageDrawable(context.getDrawable(R.mipmap.ic_card_label_1));
            } else if (card.label == 2) {
                ViewHolder.getLabelImage(viewHolder).setVisibility(View.VISIBLE);
                ViewHolder.getLabelImage(viewHolder).setImageDrawable(context.getDrawable(R.mipmap.ic_card_label_2));
            } else {
                ViewHolder.getLabelImage(viewHolder).setVisibility(View.GONE);
            }
        } else {
            ViewHolder.getLabelImage(viewHolder).setVisibility(View.GONE);
        }

        // One listener is built per bind and captures this card, so tapping any of the four wired
        // views saves the card shown in that cell. A click stores the card in AppDataStore, shows
        // a toast and then finishes the host screen, which takes effect only when the context is
        // an Activity.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppDataStore.getInstance().saveSelectGameSkin(card);
                ToastUtils.show("选择成功");
                try {
                    ((Activity) getContext(Adapter.this)).finish();
                } catch (Exception e) {
                }
            }
        };
        ViewHolder.getSelectButton(viewHolder).setText("选择");
        ViewHolder.getSelectButton(viewHolder).setOnClickListener(listener);
        ViewHolder.getPictureView(viewHolder).setOnClickListener(listener);
        ViewHolder.getNameText(viewHolder).setOnClickListener(listener);
        ViewHolder.getBadgeView(viewHolder).setOnClickListener(listener);
    }

    /**
     * Static accessor that the anonymous listener uses to reach the outer adapter's context.
     */
    public static Context getContext(Adapter adapter) {
        return adapter.context;
    }

    //先调用地方方法，创建ViewHolder对象
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false: the parent only supplies layout params, and RecyclerView adds the
        // view itself when it shows the cell.
        ViewHolder holder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_card, parent, false));
        return holder;
    }


    /**
     * Caches the child views of one cell so binding does not search the layout each time. The
     * static getters only return these fields.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public ImageView pictureView;
        public ImageView labelImage;
        public ImageView qualityImage;
        public TextView limitText, nowText;
        public LinearLayout container;
        public ImageView favoriteIcon;
        public TextView favoriteText;
        public TextView selectButton;
        public ImageView badgeView;

        /**
         * Every lookup uses an id from item_card; an id missing from that layout gives null, and
         * the matching bind call would then throw.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            pictureView = (ImageView) itemView.findViewById(R.id.iv_picture);
            labelImage = (ImageView) itemView.findViewById(R.id.iv_label);
            qualityImage = (ImageView) itemView.findViewById(R.id.iv_quality);
            nowText = (TextView) itemView.findViewById(R.id.tv_num_now);
            limitText = (TextView) itemView.findViewById(R.id.tv_num_limit);
            container = (LinearLayout) itemView.findViewById(R.id.ll_container);
            favoriteIcon = (ImageView) itemView.findViewById(R.id.iv_favorite);
            favoriteText = (TextView) itemView.findViewById(R.id.tv_favorite);
            selectButton = (TextView) itemView.findViewById(R.id.tv_select);
            badgeView = (ImageView) itemView.findViewById(R.id.iv_badge);
        }

        public static ImageView getPictureView(ViewHolder holder) {
            return holder.pictureView;
        }

        public static ImageView getBadgeView(ViewHolder holder) {
            return holder.badgeView;
        }

        public static ImageView getLabelImage(ViewHolder holder) {
            return holder.labelImage;
        }

        public static ImageView getFavoriteIcon(ViewHolder holder) {
            return holder.favoriteIcon;
        }

        public static TextView getSelectButton(ViewHolder holder) {
            return holder.selectButton;
        }

        public static TextView getNameText(ViewHolder holder) {
            return holder.nameText;
        }

        public static TextView getLimitText(ViewHolder holder) {
            return holder.limitText;
        }

        public static TextView getNowText(ViewHolder holder) {
            return holder.nowText;
        }

        public static TextView getFavoriteText(ViewHolder holder) {
            return holder.favoriteText;
        }

        public static ImageView getQualityImage(ViewHolder holder) {
            return holder.qualityImage;
        }
    }
}
