/*
 * Feeds a banner from the com.youth.banner library with pages that each show one image. Every
 * element of the data list is a drawable resource id, which onBindView turns into a drawable for
 * that page's ImageView.
 */
package com.my.app.ui.new_fragments.welfare;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.my.app.R;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class MyBannerAdapter extends BannerAdapter {

    /**
     * Elements must be Integer resource ids; onBindView casts each one and would throw
     * ClassCastException on any other type.
     */
    public MyBannerAdapter(List datas) {
        super(datas);
    }

    @Override
    public Object onCreateHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.oOO0808, parent, false));
    }

    @Override
    public void onBindView(Object holder, Object data, int position, int size) {
        ViewHolder viewHolder = (ViewHolder)holder;
        // Unboxes the resource id; a null element would throw NullPointerException here.
        int imageRes = ((Integer)data).intValue();
        Drawable drawable = getViewHolder().itemView.getContext().getDrawable(imageRes);
        viewHolder.image.setImageDrawable(drawable);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            this.image = this.itemView.findViewById(R.id.Oo);
        }
    }
}
