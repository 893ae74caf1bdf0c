/*
 * Shows card-type images in a RecyclerView and lets the user mark exactly one of them by tapping.
 * Selection lives in each Item's selected flag. A tap clears every flag, sets the tapped item's
 * flag and redraws the whole list, so each row shows the border and check mark from its own flag.
 */
package com.my.app.ui.new_fragments.welfare;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.my.app.R;
import com.my.app.bean.CardType;

import java.util.List;

import unnamed.ImageLoader;

public class GamesAdapter extends RecyclerView.Adapter {

    /**
     * Stored by reference, so items the caller adds or changes appear at the next bind or notify.
     */
    public List<Item> items;
    public Context context;

    public GamesAdapter(Context context, List<Item> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates GamesAdapter.ViewHolder.
        ViewHolder viewHolder = (ViewHolder)holder;
        Item item = items.get(position);
        // Both branches set both views because a recycled holder keeps the visibility from the row
        // it showed before.
        if(item.selected) {
            viewHolder.border.setVisibility(View.VISIBLE);
            viewHolder.checkMark.setVisibility(View.VISIBLE);
        } else {
            viewHolder.border.setVisibility(View.GONE);
            viewHolder.checkMark.setVisibility(View.GONE);
        }
        CardType cardType = item.cardType;
        ImageLoader.loadImage(viewHolder.cardImage, cardType.image);
        // A new listener replaces the old one on every bind, and it captures this Item rather than
        // the position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one item can be selected at a time
                for(Item i : getItems()) {
                    i.selected = false;
                }
                item.selected = true;
                // The whole list is refreshed so the previously selected row is rebound and loses
                // its border; refreshing only the tapped row would leave two rows marked.
                notifyDataSetChanged();
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GamesAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.〇0o0o〇8O〇, parent, false));
    }

    private List<Item> getItems() {
        return this.items;
    }

    /**
     * selected defaults to false, so no row is marked until one is tapped or a caller sets a flag.
     */
    public static class Item {
        public boolean selected;
        public CardType cardType;

        public Item(CardType cardType) {
            this.cardType = cardType;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView border;
        public ImageView checkMark;
        public ImageView cardImage;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            this.border = this.itemView.findViewById(R.id.o〇0〇8o〇);
            this.checkMark = this.itemView.findViewById(R.id.OOo);
            this.cardImage = this.itemView.findViewById(R.id.ooo〇0);
        }
    }
}
