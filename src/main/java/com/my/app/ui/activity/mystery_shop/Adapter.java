/*
 * Binds shop items to grid cells in a RecyclerView. onCreateViewHolder inflates a cell and caches
 * its child views in ViewHolder, and onBindViewHolder fills them from the Item at that position.
 * The adapter keeps the caller's list object rather than a copy, so whoever changes that list must
 * call a notify method afterwards. cardQuality picks the cell's artwork, and buyType picks the
 * action label and the progress line.
 */
package com.my.app.ui.activity.mystery_shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.my.app.R;

import java.util.List;

import unnamed.ImageLoader;
import unnamed.StringUtils;

public class Adapter extends RecyclerView.Adapter {

    /**
     * Used both to inflate cells and to load every drawable during binding.
     */
    public Context context;
    /**
     * The same list object the activity refills in place, read by getItemCount and
     * onBindViewHolder.
     */
    public List<Item> items;

    public Adapter(Context context, List<Item> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder returns this class's ViewHolder for every view type, so the cast
        // holds.
        ViewHolder viewHolder = (ViewHolder) holder;
        Item item = items.get(position);
        // 图片
        ImageLoader.loadImage(viewHolder.iconView, item.icon);
        // 名称
        viewHolder.nameView.setText(item.name);
        if (StringUtils.isEmpty(item.description)) {
            // GONE removes the description row and its space, so the cell has no blank gap when
            // there is no text.
            viewHolder.descLayout.setVisibility(View.GONE);
        } else {
            viewHolder.descLayout.setVisibility(View.VISIBLE);
            viewHolder.descView.setText(item.description);
        }
        // 等级
        if (item.cardQuality == 4) {
            // Qualities 1 to 4 each set the background, tag and badge together; any other value
            // matches no branch and leaves the drawables a recycled cell already held.
            viewHolder.rootLayout.setBackground(context.getDrawable(R.mipmap.o80O0));
            viewHolder.tagView.setImageDrawable(context.getDrawable(R.mipmap.O0O〇O8));
            viewHolder.badgeView.setImageDrawable(context.getDrawable(R.mipmap.oo8));
        } else if (item.cardQuality == 3) {
            viewHolder.rootLayout.setBackground(context.getDrawable(R.mipmap.〇0ooo8));
            viewHolder.tagView.setImageDrawable(context.getDrawable(R.mipmap.〇8));
            viewHolder.badgeView.setImageDrawable(context.getDrawable(R.mipmap.ooo00O));
        } else if (item.cardQuality == 2) {
            viewHolder.rootLayout.setBackground(context.getDrawable(R.mipmap.〇0o〇0O0));
            viewHolder.tagView.setImageDrawable(context.getDrawable(R.mipmap.〇〇O88〇));
            viewHolder.badgeView.setImageDrawable(context.getDrawable(R.mipmap.oo0o88O8));
        } else if (item.cardQuality == 1) {
            viewHolder.rootLayout.setBackground(context.getDrawable(R.mipmap.o0oo));
            viewHolder.tagView.setImageDrawable(context.getDrawable(R.mipmap.〇O8〇o008o));
            viewHolder.badgeView.setImageDrawable(context.getDrawable(R.mipmap.O8〇oO〇));
        }
        // isBuy 1 gives "buy now" and every other value gives "watch video".
        if (item.isBuy == 1) {
            viewHolder.actionView.setText("立即购买");
        } else if (item.isBuy == 2) {
            viewHolder.actionView.setText("观看视频");
        } else {
            viewHolder.actionView.setText("观看视频");
        }
        // This block runs after the isBuy block and sets the label again, so buyType decides the
        // label that is shown.
        if (item.buyType == 1) {
            viewHolder.actionView.setText("立即购买");
            // With buyType 1 only the parameter is shown, for example parameter 300 shows "300".
            viewHolder.progressView.setText(String.valueOf(item.parameter));
            viewHolder.progressIcon.setImageDrawable(context.getDrawable(R.mipmap.O0o));
        } else {
            viewHolder.actionView.setText("观看视频");
            // Otherwise progress reads watched over required, for example watchVideoNum 1 and
            // parameter 3 give "1/3".
            viewHolder.progressView.setText(String.format("%d/%d", item.watchVideoNum, item.parameter));
            viewHolder.progressIcon.setImageDrawable(context.getDrawable(R.drawable.O〇0880));
            viewHolder.progressIcon.setSelected(true);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false applies the parent's layout params while leaving
        // RecyclerView to attach the view.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.〇O〇oo8O〇O, parent, false));
    }

    /**
     * Looks up each child view once per cell, so binding never searches the view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rootLayout;
        public ImageView iconView;
        public ImageView badgeView;
        public ImageView tagView;
        public TextView nameView;
        public RelativeLayout descLayout;
        public TextView descView;
        public TextView actionView;

        public TextView progressView;
        public ImageView progressIcon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.O0088800);
            iconView = itemView.findViewById(R.id.OO〇〇0〇0o);
            badgeView = itemView.findViewById(R.id.〇8O8oo);
            tagView = itemView.findViewById(R.id.oo88);
            nameView = itemView.findViewById(R.id.O〇0O8o8o);
            descLayout = itemView.findViewById(R.id.〇o80);
            descView = itemView.findViewById(R.id.oo8〇o008〇);
            actionView = itemView.findViewById(R.id.〇oooo);
            progressView = itemView.findViewById(R.id.o0〇〇O);
            progressIcon = itemView.findViewById(R.id.〇〇08);
        }
    }

    /**
     * A flat record of one shop entry, filled field by field from one JSON object by the
     * repository.
     */
    public static class Item {
        public int id;
        public int buyType;
        /**
         * Shown alone when buyType is 1, and as the denominator of the watch count otherwise.
         */
        public int parameter;
        public int watchVideoNum;
        public int cardQuality;
        public int isBuy;
        public int fkCardId;
        public String name;
        public String icon;
        public String description;
    }

}
