/*
 * Adapter for the 我的 tab's menu. It keeps a reference to the caller's Item list rather than a
 * copy, so later changes to that list show once the adapter is notified. Each row shows the item's
 * icon and name. A tap goes through ActivityClickListener to ActivityManager.startPageByName with
 * the item's name, so renaming an item changes which page opens.
 */
package com.my.app.ui.fragment.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.my.app.R;
import com.my.app.ui.activity.ActivityManager;

import java.util.List;

import unnamed.ActivityClickListener;

/**
 * One row per entry of the 我的 tab. A row's name is also its route, so a tap opens that page.
 */
public class FunAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<Item> items;

    public FunAdapter(Context context, List<Item> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_fun, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // item is final so the click listener uses the entry bound at this position; rebinding a
        // recycled holder replaces the listener.
        final Item item = items.get(i);
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.iconView.setImageResource(item.iconRes);
        holder.nameText.setText(item.name);
        holder.itemView.setOnClickListener(new ActivityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.startPageByName(context, item.name);
            }
        }));
    }

    @Override
    public int getItemCount() {
        // items must not be null; the constructor stores it without a check.
        return items.size();
    }

    /**
     * One menu entry: name is both the row label and the page key, and iconRes is a drawable
     * resource id.
     */
    public static class Item {
        public String name;
        public int iconRes;

        public Item(String name, int iconRes) {
            this.name = name;
            this.iconRes = iconRes;
        }
    }

    /**
     * Looks up the two child views once per holder, so binding only sets values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
            nameText = itemView.findViewById(R.id.tv_name);
        }
    }
}
