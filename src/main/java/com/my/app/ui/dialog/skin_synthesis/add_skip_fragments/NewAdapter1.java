/*
 * Lists AppCard entries with a picture, name, count, a badge shown only for positive counts, and a
 * quality image picked by this adapter's own setCardQualityImage. Pictures load through
 * ImageLoader.loadImage rather than loadCardImage. Taps on the picture or on the badge both pass
 * the card to the Listener set through setListener. Unlike Adapter1 and Adapter2, the click
 * handlers are plain View.OnClickListener instances with no ActivityClickListener wrapper.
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

import java.util.List;

import unnamed.ImageLoader;

public class NewAdapter1 extends RecyclerView.Adapter {

    private Context context;

    /**
     * This is stored without copying and read on every count and bind, so the caller must notify
     * after changes.
     */
    private List<AppCard> cards;

    private Listener listener;

    public NewAdapter1(Context context, List<AppCard> cards) {
        this.context = context;
        this.cards = cards;
    }

    @Override
    public int getItemCount() {

        return cards.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        AppCard card= cards.get(position);

        ImageLoader.loadImage(viewHolder.getPictureView(), card.picture);
        viewHolder.getNameText().setText(card.name);
        // The count text is set for every card, including a count of 0, even though the badge is
        // hidden in that case.
        viewHolder.getCountText().setText(String.format("%d",card.cardNumNow));


        // Both branches are needed because reused holders keep the last visibility set.
        if (card.cardNumNow > 0) {
            viewHolder.getBadgeView().setVisibility(View.VISIBLE);
        } else {
            viewHolder.getBadgeView().setVisibility(View.GONE);
        }


        viewHolder.getPictureView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(card);
                }
            }
        });

        // The badge also reports the card, but while it is GONE for non-positive counts only the
        // picture can be tapped.
        viewHolder.getBadgeView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(card);
                }
            }
        });

        // This runs last in the bind, after the click handlers are in place.
        setCardQualityImage(card, viewHolder.getQualityView());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The item is inflated against parent for layout params without attaching, since
        // RecyclerView attaches it itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.〇0oo0〇o, parent, false));
    }

    /**
     * Uses the same quality-to-drawable mapping as SyntheticSuccessDialog.setCardQualityImage,
     * resolved through the adapter's context. Values outside 1 to 4 leave the view's current image
     * unchanged.
     */
    public void setCardQualityImage(AppCard card, ImageView qualityView) {
        if (card.cardQuality == 1) {
            qualityView.setImageDrawable(context.getResources().getDrawable(R.mipmap.O8〇oO〇));
        } else if (card.cardQuality == 2) {
            qualityView.setImageDrawable(context.getResources().getDrawable(R.mipmap.oo0o88O8));
        } else if (card.cardQuality == 3) {
            qualityView.setImageDrawable(context.getResources().getDrawable(R.mipmap.ooo00O));
        } else if (card.cardQuality == 4) {
            qualityView.setImageDrawable(context.getResources().getDrawable(R.mipmap.oo8));
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onItemClick(AppCard card);
    }


    /**
     * Holds the picture, name, badge, count and quality views, which are found once per inflated
     * item.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView pictureView;
        private TextView nameText;
        private ImageView badgeView;
        private TextView countText;
        private ImageView qualityView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            pictureView = itemView.findViewById(R.id.o〇);
            nameText = itemView.findViewById(R.id.o〇〇oO);
            badgeView = itemView.findViewById(R.id.〇8〇0);
            countText = itemView.findViewById(R.id.O〇O0o〇0);
            qualityView = itemView.findViewById(R.id.oO);
        }

        public ImageView getPictureView() {
            return pictureView;
        }

        public TextView getNameText() {
            return nameText;
        }

        public ImageView getBadgeView() {
            return badgeView;
        }

        public TextView getCountText() {
            return countText;
        }

        public ImageView getQualityView() {
            return qualityView;
        }

    }

}
