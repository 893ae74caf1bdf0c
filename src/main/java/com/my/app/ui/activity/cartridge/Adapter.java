/*
 * Shows reward cards in a RecyclerView. onCreateViewHolder inflates a card and ViewHolder caches
 * its child views once. onBindViewHolder then styles each card as claimed or not from its Item and
 * picks a local icon resource by item id. The adapter keeps the list it is given rather than a
 * copy, so the owner edits that same list and then calls a notify method to redraw.
 */
package com.my.app.ui.activity.cartridge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.my.app.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ImageLoader;

public class Adapter extends RecyclerView.Adapter {

    /**
     * One card as received from the server. unlocked and gold are boxed, and binding unboxes
     * unlocked for the == 1 test, so unlocked must never be null.
     */
    public static class Item {




        public Item(Integer itemId, Integer gold, Integer loginDay, String icon, String name, Integer unlocked, Integer style) {
            this.itemId = itemId;
            this.gold = gold;
            this.loginDay = loginDay;
            this.icon = icon;
            this.name = name;
            this.unlocked = unlocked;
            this.style = style;
        }

        public Integer itemId;
        public Integer gold;
        public Integer loginDay;
        public String icon;
        public String name;
        public Integer unlocked;
        public Integer style;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looks up each child view once per inflated card, so binding never searches the view tree
         * again.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            topLeftImage = (ImageView)itemView.findViewById(R.id.o08);
            topRightImage = (ImageView)itemView.findViewById(R.id.ooO0〇0〇O);
            iconImage = (ImageView)itemView.findViewById(R.id.〇080〇0OO〇);
            cardLayout = (RelativeLayout)itemView.findViewById(R.id.OO88);
            unclaimedBadge = (ImageView)itemView.findViewById(R.id.o〇8o);
            statusLabel = (TextView)itemView.findViewById(R.id.Oo8〇o8〇);
            claimedBadge = (ImageView)itemView.findViewById(R.id.O0o0〇);
        }

        public ImageView claimedBadge;
        public ImageView topLeftImage;
        public ImageView topRightImage;
        public RelativeLayout cardLayout;
        public ImageView iconImage;
        public ImageView unclaimedBadge;
        public TextView statusLabel;
    }

    /**
     * The map covers ids 1 to 4, 7, 8 and 9 only. Ids 5, 6 or any others get no icon and take the
     * clearing branch when bound.
     */
    public Adapter(Context context, List<Item> items) {
        this.context = context;
        this.items = items;

        badgeIconMap.put(1, R.mipmap.oo0〇);
        badgeIconMap.put(2, R.mipmap.〇o8o〇〇8o0);
        badgeIconMap.put(3, R.mipmap.〇8o88);
        badgeIconMap.put(4, R.mipmap.O0888);

        badgeIconMap.put(7, R.mipmap.O0oo8O);
        badgeIconMap.put(8, R.mipmap.O8Oo);

        badgeIconMap.put(9, R.mipmap.O8oOo〇〇O);
    }

    // Item id to icon resource
    public Map<Integer, Integer> badgeIconMap = new HashMap<>();

    /**
     * Used both to inflate card layouts and to load the background drawables.
     */
    public Context context;
    /**
     * The same list object the activity fills. The count and positions are read from it on every
     * layout pass.
     */
    public List<Item> items;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Item item = items.get(position);
        ViewHolder vh = (ViewHolder)holder;

        // Only the value 1 counts as claimed, and 0 or any other value shows the locked look. Both
        // branches set both badges because holders are reused: a card rebound from claimed to
        // locked would otherwise keep its claimed badge.
        if (item.unlocked == 1) {
            vh.cardLayout.setBackground(context.getDrawable(R.mipmap.〇0880));
            vh.statusLabel.setText("已获得");
            vh.claimedBadge.setVisibility(View.VISIBLE);
            vh.unclaimedBadge.setVisibility(View.GONE);
        } else {
            vh.cardLayout.setBackground(context.getDrawable(R.mipmap.〇O0));
            // A locked card shows its price, e.g. gold 200 shows "200".
            vh.statusLabel.setText(String.format("%d", item.gold));
            vh.claimedBadge.setVisibility(View.GONE);
            vh.unclaimedBadge.setVisibility(View.VISIBLE);
        }
        // With no mapped icon the image is cleared, so a recycled card does not show the previous
        // item's icon.
        if (badgeIconMap.get(item.itemId) != null) {
            // For example, itemId 7 loads the resource put under key 7 in the constructor.
            ImageLoader.loadImage(vh.iconImage, badgeIconMap.get(item.itemId).intValue());
        } else {
            Glide.with(vh.iconImage).clear(vh.iconImage);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passes false for attachToRoot because RecyclerView attaches the card itself, while
        // parent still supplies the layout params.
        ViewHolder holder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.〇88O8008〇, parent, false));
        return holder;
    }
}
