/*
 * Binds a list of card-slot items into a RecyclerView. Each row shows an owned or missing icon,
 * chosen by the item's count, and a count label. Rows are inflated once per holder in
 * onCreateViewHolder and filled in onBindViewHolder, which also installs the row's click handler.
 * A click opens the card pack dialog for that slot and, when analytics is enabled, sends a
 * button-click event. Both carry the page source, which setSource stores and which onClick reads
 * at click time rather than at bind time.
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
import com.my.app.ui.dialog.OptionalCardPackDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivityClickListener;
import unnamed.Analytics;

public class Adapter1 extends RecyclerView.Adapter{

    public Context context;
    /**
     * Stored by reference, not copied, so getItemCount and binding read the caller's list as it is
     * at that moment.
     */
    public List<Item> items;
    /**
     * Page source put into the dialog params and the analytics event. It stays null until
     * setSource is called, and a null is put into both maps unchanged.
     */
    public String source;

    public static class Item {
        /**
         * Drawable resource IDs: ownedIcon is shown when count is above zero, and missingIcon when
         * count is zero or negative.
         */
        public int missingIcon;
        public int ownedIcon;
        public int count;

        public Item(int missingIcon, int ownedIcon, int count) {
            this.missingIcon = missingIcon;
            this.ownedIcon = ownedIcon;
            this.count = count;
        }
    }

    /**
     * Finds the three row views once per inflated row, so binding does no view lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView countView;
        public TextView actionView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.〇880oO0oO);
            countView = (TextView) itemView.findViewById(R.id.OOo〇OO〇0);
            actionView = (TextView) itemView.findViewById(R.id.〇888〇);
        }
    }

    public Adapter1(Context context, List<Item> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.〇8o00〇, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Item item = items.get(position);
        ViewHolder vh = (ViewHolder) holder;
        // Zero or a negative count means not owned. For example, count 2 shows ownedIcon and "2张",
        // while count 0 shows missingIcon and "0张".
        if (item.count > 0) {
            vh.icon.setImageDrawable(context.getDrawable(item.ownedIcon));
        } else {
            vh.icon.setImageDrawable(context.getDrawable(item.missingIcon));
        }

        vh.countView.setText(String.format("%d张", item.count));
        if (item.count > 0) {
            vh.actionView.setText("去兑换");
            vh.actionView.setTextColor(context.getResources().getColor(R.color.〇O8));
            vh.actionView.setBackground(context.getResources().getDrawable(R.mipmap.〇O0));
        } else {
            vh.actionView.setText("未获得");
            vh.actionView.setBackground(context.getResources().getDrawable(R.mipmap.〇0880));
        }
        vh.actionView.setVisibility(View.GONE);

        // The wrapped listener opens the card pack dialog and reports the click when analytics is on
        vh.itemView.setOnClickListener(new ActivityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh map is built on every click, so the dialog never shares params with the
                // analytics event or with earlier clicks.
                Map<String, Object> params = new HashMap<>();
                params.put("page_source", source);
                // The dialog gets a 1-based slot number, so position 0 opens slot 1. Position and
                // item are captured when the row is bound, which is why the listener is set anew
                // on every bind.
                OptionalCardPackDialog.showCardPackDialog(context, position + 1, item.count, params);
                if (Analytics.getInstance().isEnabled()) {
                    Map<String, Object> eventParams = new HashMap<>();
                    eventParams.put("category", "button_click");
                    // The button name is the same 1-based slot number, so the event and the dialog
                    // agree: position 4 reports "5".
                    eventParams.put("button_name", String.valueOf(position + 1));
                    eventParams.put("page_source", source);
                    Analytics.getInstance().trackEvent(eventParams);
                }
            }
        }));
    }

    /**
     * Also affects rows already bound, because their listeners read this field inside onClick
     * instead of copying it at bind time.
     */
    public void setSource(String source) {
        this.source = source;
    }
}
