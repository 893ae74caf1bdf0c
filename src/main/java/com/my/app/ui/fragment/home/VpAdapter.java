/*
 * Shows a list of drawable resource ids as pages, one image each, inflated from item_vp with a
 * single view type.
 */
package com.my.app.ui.fragment.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.my.app.R;

import java.util.List;

public class VpAdapter extends RecyclerView.Adapter {
    public Context context;
    public List<Integer> items;

    public VpAdapter(Context context,List<Integer> items){
        this.context=context;
        this.items=items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Integer itemId=items.get(position);
        // The cast holds because onCreateViewHolder creates only this ViewHolder class.
        ViewHolder viewholder= (ViewHolder) holder;
        // Each item is used directly as a drawable resource id, so the list must hold valid
        // drawable ids.
        viewholder.imageView.setImageDrawable(context.getResources().getDrawable(itemId));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false keeps the layout's params while leaving
        // RecyclerView to attach the view itself.
        View itemView= LayoutInflater.from(context).inflate(R.layout.item_vp,parent,false);
        return new ViewHolder(itemView);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView imageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView =itemView.findViewById(R.id.iv_image);
        }
    }
}
