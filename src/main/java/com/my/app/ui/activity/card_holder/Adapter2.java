/*
 * Shows AppCard entries in a RecyclerView, each with a picture, its current count and artwork for
 * its quality, and lets the user pick a single card. The selection lives in each card's select
 * field, shared with the caller's list. A tap clears every card's flag, sets the tapped one and
 * calls notifyDataSetChanged, so every row is rebound and only the chosen card gets the
 * highlighted frame. Quality values 1 to 4 each pick their own background, badge and star
 * drawables.
 */
package com.my.app.ui.activity.card_holder;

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
import com.my.app.dto.AppCard;

import java.util.List;

import unnamed.ImageLoader;

public class Adapter2 extends RecyclerView.Adapter {

    public Context context;
    /**
     * Held by reference; the click handler writes select on these same objects, so the caller
     * learns the current selection by reading its own list.
     */
    public List<AppCard> cards;

    public Adapter2(Context context, List<AppCard> cards) {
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
        ViewHolder holder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.〇8OOO, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        AppCard card = cards.get(position);

        // The else branch is needed because holders are recycled; without it a row would keep the
        // highlight from a card it showed before.
        if (card.select) {
            vh.frame.setBackground(context.getResources().getDrawable(R.mipmap.OoO00〇8));
        } else {
            vh.frame.setBackground(context.getDrawable(android.R.color.transparent));
        }

        ImageLoader.load(vh.pictureView, card.picture);
        // Formatted as a plain integer, e.g. cardNumNow 3 shows "3".
        vh.numberView.setText(String.format("%d", card.cardNumNow));
        // Each quality from 4 down to 1 sets all three drawables together. Any other value sets
        // none of them, leaving the images the holder showed for its previous card.
        if (card.cardQuality == 4) {
            vh.qualityBackground.setBackground(context.getDrawable(R.mipmap.o80O0));
            vh.badgeView.setImageDrawable(context.getDrawable(R.mipmap.O0O〇O8));
            vh.starView.setImageDrawable(context.getDrawable(R.mipmap.oo8));
        } else if (card.cardQuality == 3) {
            vh.qualityBackground.setBackground(context.getDrawable(R.mipmap.〇0ooo8));
            vh.badgeView.setImageDrawable(context.getDrawable(R.mipmap.〇8));
            vh.starView.setImageDrawable(context.getDrawable(R.mipmap.ooo00O));
        } else if (card.cardQuality == 2) {
            vh.qualityBackground.setBackground(context.getDrawable(R.mipmap.〇0o〇0O0));
            vh.badgeView.setImageDrawable(context.getDrawable(R.mipmap.〇〇O88〇));
            vh.starView.setImageDrawable(context.getDrawable(R.mipmap.oo0o88O8));
        } else if (card.cardQuality == 1) {
            vh.qualityBackground.setBackground(context.getDrawable(R.mipmap.o0oo));
            vh.badgeView.setImageDrawable(context.getDrawable(R.mipmap.〇O8〇o008o));
            vh.starView.setImageDrawable(context.getDrawable(R.mipmap.O8〇oO〇));
        }

        // Single selection: clear every card, then mark the tapped one
        vh.frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first leaves at most one card selected, even if the list arrived with
                // several flags set.
                for (AppCard c : cards) {
                    c.select = false;
                }
                card.select = true;
                // A full refresh is used because the previously selected row can be anywhere in
                // the list, and it too must be rebound to drop its highlight.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Looks up the six row views once per inflated row, so onBindViewHolder only assigns content.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout frame;
        public RelativeLayout qualityBackground;
        public ImageView pictureView;
        public ImageView badgeView;
        public TextView numberView;
        public ImageView starView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            frame = (RelativeLayout) itemView.findViewById(R.id.O8oO0oo8);
            qualityBackground = (RelativeLayout) itemView.findViewById(R.id.O0088800);
            pictureView = (ImageView) itemView.findViewById(R.id.OO〇〇0〇0o);
            badgeView = (ImageView) itemView.findViewById(R.id.oo88);
            numberView = (TextView) itemView.findViewById(R.id.OOo〇OO〇0);
            starView = (ImageView) itemView.findViewById(R.id.〇8O8oo);
        }
    }
}
