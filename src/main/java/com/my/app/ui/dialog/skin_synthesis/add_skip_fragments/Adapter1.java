/*
 * Renders a list of AppCard as grid or list tiles. Each tile shows the card's picture, its
 * cardNumNow count, a badge that appears only for positive counts, and a frame, icon and badge
 * image chosen by CardUtils from cardQuality. Tapping anywhere on a tile passes that card to the
 * Listener given through setListener.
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

public class Adapter1 extends RecyclerView.Adapter {

    private Context context;

    /**
     * The list is stored as passed and read on every getItemCount and bind. A caller that changes
     * it must notify the adapter, and a null list fails in getItemCount.
     */
    private List<AppCard> cards;

    /**
     * This may stay null, and taps are then ignored.
     */
    private Listener listener;

    public Adapter1(Context context, List<AppCard> cards) {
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
        // The cast holds because onCreateViewHolder creates only this ViewHolder type.
        ViewHolder viewHolder = (ViewHolder) holder;

        ImageLoader.loadCardImage(viewHolder.getPictureView(),card.picture);

        // A count of 3 becomes "3". %d formats with the default locale.
        viewHolder.getCountText().setText(String.format("%d", card.cardNumNow));

        // Both branches set visibility because holders are reused; a count of 0 or below hides the
        // badge.
        if (card.cardNumNow > 0) {
            viewHolder.getBadgeView().setVisibility(View.VISIBLE);
        } else {
            viewHolder.getBadgeView().setVisibility(View.GONE);
        }

        CardUtils.setCardFrame(viewHolder.getFrameView(), card.cardQuality);
        CardUtils.setCardIcon(viewHolder.getIconView(), card.cardQuality);
        CardUtils.setCardBadge(viewHolder.getGlowView(),card.cardQuality);

        // The listener field is read at tap time, so a listener set after binding still receives
        // clicks. Each bind replaces the click handler, so a reused holder reports its new card.
        viewHolder.itemView.setOnClickListener(new ActivityClickListener(new View.OnClickListener() {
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

        // Passing parent with attachToRoot false gives the item the right layout params while
        // leaving RecyclerView to attach it.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.〇OO〇〇〇0, parent, false));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onItemClick(AppCard card);
    }

    /**
     * Looks up the six child views once per inflated item so binds avoid repeated findViewById
     * calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView pictureView;
        private ImageView badgeView;
        private TextView countText;
        private ImageView iconView;
        private ImageView glowView;
        private ImageView frameView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            pictureView = itemView.findViewById(R.id.OO〇〇0〇0o);
            badgeView = itemView.findViewById(R.id.〇〇Oo0O〇8o);
            countText = itemView.findViewById(R.id.OOo〇OO〇0);
            iconView = itemView.findViewById(R.id.〇8O8oo);
            glowView = itemView.findViewById(R.id.oo88);
            frameView = itemView.findViewById(R.id.OOOoo〇〇〇);
        }

        public ImageView getPictureView() {
            return pictureView;
        }

        public ImageView getBadgeView() {
            return badgeView;
        }

        public TextView getCountText() {
            return countText;
        }

        public ImageView getIconView() {
            return iconView;
        }

        public ImageView getGlowView() {
            return glowView;
        }

        public ImageView getFrameView() {
            return frameView;
        }

    }

}
