/*
 * Shows a list of named items as tiles with single selection. Binding copies each item's selected
 * flag into its view's selected state. Tapping a tile clears every flag, sets the tapped one and
 * redraws the whole list. The list is held by reference, so its owner and the adapter see the same
 * items and the same selection.
 */
package com.my.app.ui.activity.prize_information;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.my.app.R;

import java.util.List;

import unnamed.ActivityClickListener;

public class Adapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * Shared with the owner by reference; the activity refills this same list instead of replacing
     * it.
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
        Item item = items.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.titleView.setText(item.name);
        // setSelected drives the view's selected-state look, so the tile's appearance follows
        // item.selected.
        viewHolder.titleView.setSelected(item.selected);
        viewHolder.itemView.setOnClickListener(new ActivityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing all flags first means exactly one item is selected after any tap, even
                // if several started selected.
                for(Item item1 : items) {
                    item1.selected = false;
                }

                item.selected = true;
                // The whole list is redrawn because the row that was selected before is not
                // tracked.
                notifyDataSetChanged();
            }
        }));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.〇O0o8Ooo, parent, false));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.O〇0O8o8o);
        }
    }

    public static class Item {
        public String name;
        public boolean selected;
        /**
         * Passed on as "sourceType" in the submit request when this item is the one selected.
         */
        public int sourceType;

        public Item(String name, boolean selected, int sourceType) {
            this.name = name;
            this.selected = selected;
            this.sourceType = sourceType;
        }
    }
}
