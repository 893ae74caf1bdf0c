/*
 * Shows each AppCard in the list as a row with its name, picture and cardNumNow count, with no
 * badge or quality image. A tap on the row's button view passes that card to the Listener set
 * through setListener. The list is held by reference and read on each count and bind.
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

public class NewAdapter2 extends RecyclerView.Adapter {

    private Context context;

    private List<AppCard> cards;

    /**
     * This can remain null; button taps are then ignored.
     */
    private Listener listener;

    public NewAdapter2(Context context, List<AppCard> cards) {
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
        AppCard card = cards.get(position);

        viewHolder.getNameText().setText(card.name);
        ImageLoader.loadImage(viewHolder.getPictureView(), card.picture);
        // The count is shown for every card. For example, 0 is displayed as "0" with nothing
        // hidden.
        viewHolder.getCountText().setText(String.format("%d", card.cardNumNow));

        // The listener is looked up when the tap happens, and each bind replaces the handler, so a
        // reused holder reports its current card.
        viewHolder.getButtonView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(card);
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the item to parent itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.〇8〇〇00, parent, false));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onItemClick(AppCard card);
    }

    /**
     * Holds the picture, name, button and count views, which are found once when the item is
     * inflated.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView pictureView;
        private TextView nameText;
        private ImageView buttonView;
        private TextView countText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            pictureView = itemView.findViewById(R.id.o〇);
            nameText = itemView.findViewById(R.id.o〇〇oO);
            buttonView = itemView.findViewById(R.id.o〇〇800);
            countText = itemView.findViewById(R.id.O〇O0o〇0);
        }

        public ImageView getPictureView() {
            return pictureView;
        }

        public TextView getNameText() {
            return nameText;
        }

        public ImageView getButtonView() {
            return buttonView;
        }

        public TextView getCountText() {
            return countText;
        }

    }

}
