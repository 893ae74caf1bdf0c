/*
 * Binds a list of welfare entries to RecyclerView rows that each show one icon chosen by the
 * entry's level. onCreateViewHolder inflates item_2 and wraps it in ViewHolder; onBindViewHolder
 * reads the entry at the position, logs its level and sets the icon from a drawable looked up by
 * name.
 */
package com.my.app.ui.activity.daily_benefits;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.my.app.R;
import com.my.app.bean.WelfareInfo;

import java.util.List;

import unnamed.Logger;
import unnamed.ResourceUtils;

public class NewAdapter extends RecyclerView.Adapter {
    public static final String TAG = "NewAdapter";
    public Context context;
    public List<WelfareInfo.WelfareListVo> welfareList;

    public NewAdapter(Context context, List<WelfareInfo.WelfareListVo> welfareListVos) {
        this.context = context;
        // The list is kept as given, not copied, so changes to it appear only after the adapter is
        // notified.
        this.welfareList = welfareListVos;
    }

    @Override
    public int getItemCount() {
        return welfareList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns this ViewHolder.
        ViewHolder viewHolder = (ViewHolder) holder;
        WelfareInfo.WelfareListVo welfareListVo = welfareList.get(position);

        int level = welfareListVo.level;
        Logger.d(TAG, "level:"+level);
        // Drawable is looked up by name, one per level
        String drawableName = "v" + level;
        int resId = ResourceUtils.getIdentifier(context, drawableName);
        viewHolder.icon.setImageResource(resId);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_2, parent, false));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView icon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_item_icon);
        }
    }
}
