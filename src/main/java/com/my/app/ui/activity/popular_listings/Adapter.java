/*
 * Binds shared-post items into rows showing avatar, nickname, date, description and up to three
 * images, and opens the full-screen photo activity when an image is tapped. The item list is kept
 * by reference, so the owning activity changes that same list and then notifies this adapter.
 * Every image slot follows one rule: shown and loaded when its URL is non-empty, INVISIBLE when it
 * is empty, and GONE when the load fails.
 */
package com.my.app.ui.activity.popular_listings;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.my.app.R;
import com.my.app.bean.SinglePage;
import com.my.app.ui.activity.photo.PhotoActivity;

import java.util.List;

import unnamed.ImageLoader;
import unnamed.StringUtils;

/**
 * 热门晒单 RecyclerView 的适配器。
 */
public class Adapter extends RecyclerView.Adapter {
    /**
     * Used both to inflate rows and to start the photo preview activity.
     */
    public Context context;
    /**
     * Stored as given rather than copied; getItemCount reads its size on every call, so changes
     * the caller makes show up after a notify call.
     */
    public List<SinglePage.Item> items;

    public Adapter(Context context, List<SinglePage.Item> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Holds the seven views of one row so binding does no view lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView headAvatarView;
        public TextView nicknameView;
        public TextView createDateView;
        public TextView descriptionView;
        public ImageView imageOneView;
        public ImageView imageTwoView;
        public ImageView imageThreeView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            headAvatarView = itemView.findViewById(R.id.〇O00);
            nicknameView = itemView.findViewById(R.id.〇〇88〇8Oo);
            createDateView = itemView.findViewById(R.id.o8o0oo);
            descriptionView = itemView.findViewById(R.id.〇o080);
            imageOneView = itemView.findViewById(R.id.〇8oO);
            imageTwoView = itemView.findViewById(R.id.oO〇o8〇08);
            imageThreeView = itemView.findViewById(R.id.〇OO〇8〇80);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself; passing the parent
        // still lets the row root keep its XML layout params.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.O〇0880, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates this ViewHolder type.
        ViewHolder viewHolder = (ViewHolder) holder;
        SinglePage.Item item = items.get(position);
        ImageLoader.loadAvatar(viewHolder.headAvatarView, item.headAvatar);
        viewHolder.nicknameView.setText(item.nickname);
        viewHolder.descriptionView.setText(item.decription);
        viewHolder.createDateView.setText(item.createDate);

        // An empty URL makes the slot INVISIBLE, which keeps its space, so the remaining images
        // stay in their columns.
        if (!StringUtils.isEmpty(item.imageOne)) {
            // VISIBLE must be set explicitly because a recycled holder may still carry GONE or
            // INVISIBLE from the row it showed before.
            viewHolder.imageOneView.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(viewHolder.imageOneView, item.imageOne, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // A failed load uses GONE, unlike the INVISIBLE used for an empty URL, so the
                    // slot's space collapses. Returning false lets Glide continue its normal
                    // failure handling.
                    viewHolder.imageOneView.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Returning false lets Glide put the drawable into the view itself.
                    return false;
                }
            });
        } else {
            viewHolder.imageOneView.setVisibility(View.INVISIBLE);
        }

        // Same visibility rule as the first slot, applied to the second URL.
        if (!StringUtils.isEmpty(item.imageTwo)) {
            viewHolder.imageTwoView.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(viewHolder.imageTwoView, item.imageTwo, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    viewHolder.imageTwoView.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            });
        } else {
            viewHolder.imageTwoView.setVisibility(View.INVISIBLE);
        }

        // Same visibility rule again, applied to the third URL.
        if (!StringUtils.isEmpty(item.imageThree)) {
            viewHolder.imageThreeView.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(viewHolder.imageThreeView, item.imageThree, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    viewHolder.imageThreeView.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            });
        } else {
            viewHolder.imageThreeView.setVisibility(View.INVISIBLE);
        }

        // The listener is attached whatever the URL state. A tap sends this slot's URL, read from
        // the item captured at bind time. If that URL is null, the preview activity shows its
        // error toast and closes.
        viewHolder.imageOneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PhotoActivity.class);
                intent.putExtra("url", item.imageOne);
                context.startActivity(intent);
            }
        });

        // Same as the first slot, sending the second URL.
        viewHolder.imageTwoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PhotoActivity.class);
                intent.putExtra("url", item.imageTwo);
                context.startActivity(intent);
            }
        });

        // Same as the first slot, sending the third URL.
        viewHolder.imageThreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PhotoActivity.class);
                intent.putExtra("url", item.imageThree);
                context.startActivity(intent);
            }
        });
    }
}
