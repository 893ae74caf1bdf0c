/*
 * Adapts a list of AppCard into tiles like Adapter1, but a card with cardNumNow of 0 or less has
 * its whole item hidden rather than only a badge. Only the tile's button view, not the whole item,
 * reports the card to the Listener set through setListener. The list is held by reference, so the
 * caller must notify after changing it.
 */
package com.my.app.ui.dialog.skin_synthesis.add_skip_fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.my.app.R;
import com.my.app.dto.AppCard;
import com.my.app.ui.view.CardUtils;

import java.util.List;

import unnamed.ActivityClickListener;
import unnamed.ImageLoader;

public class Adapter2 extends RecyclerView.Adapter {

    private Context context;

    /**
     * This is read directly by getItemCount and onBindViewHolder, so hidden cards still count
     * toward the item total.
     */
    private List<AppCard> cards;

    private Listener listener;

    public Adapter2(Context context, List<AppCard> cards) {
        this.context = context;
        this.cards = cards;
    }

    @Override
    public int getItemCount() {

        return cards.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AppCard card = cards.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        // Visibility is set in both branches because a holder hidden for one card may be reused
        // for a card with a positive count.
        if (card.cardNumNow > 0) {
            viewHolder.itemView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.itemView.setVisibility(View.GONE);
        }

        ImageLoader.loadCardImage(viewHolder.getPictureView(),card.picture);
        CardUtils.setCardFrame(viewHolder.getFrameView(), card.cardQuality);
        // The view named glowView here is bound to the id that Adapter1 names iconView, and
        // iconView to Adapter1's glow id. Each id therefore gets the same CardUtils call in both
        // adapters.
        CardUtils.setCardIcon(viewHolder.getGlowView(), card.cardQuality);
        CardUtils.setCardBadge(viewHolder.getIconView(),card.cardQuality);

        viewHolder.getCountText().setText(String.format("%d",card.cardNumNow));

        // The handler sits on the button alone; taps elsewhere on the item do nothing.
        viewHolder.getButtonView().setOnClickListener(new ActivityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(card);
                }
            }
        }));

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The item is inflated against parent for layout params but not attached, because
        // RecyclerView adds it itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.O8, parent, false));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onItemClick(AppCard card);
    }

    /**
     * Caches the item's frame, picture, icon and badge images, count text and button once per
     * inflated item.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView frameView;
        private ImageView pictureView;
        private ImageView glowView;
        private ImageView buttonView;
        private ImageView iconView;
        private TextView countText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            frameView = itemView.findViewById(R.id.OOOoo〇〇〇);
            pictureView = itemView.findViewById(R.id.OO〇〇0〇0o);
            glowView = itemView.findViewById(R.id.〇8O8oo);
            iconView = itemView.findViewById(R.id.oo88);
            countText = itemView.findViewById(R.id.OOo〇OO〇0);
            buttonView = itemView.findViewById(R.id.O0o);
        }

        public ImageView getPictureView() {
            return pictureView;
        }

        public ImageView getButtonView() {
            return buttonView;
        }

        public ImageView getGlowView() {
            return glowView;
        }

        public ImageView getFrameView() {
            return frameView;
        }

        public ImageView getIconView() {
            return iconView;
        }

        public TextView getCountText() {
            return countText;
        }

    }

}
