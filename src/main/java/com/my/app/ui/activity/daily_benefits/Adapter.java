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

import unnamed.ResourceUtils;

/**
 * Shows one level image per welfare entry. Every holder it binds is the nested ViewHolder, because
 * onCreateViewHolder builds no other type.
 */
public class Adapter extends RecyclerView.Adapter {
    public Context context;
    public List<WelfareInfo.WelfareListVo> welfareList;

    public Adapter(Context context, List<WelfareInfo.WelfareListVo> welfareListVos) {
        this.context = context;
        this.welfareList = welfareListVos;
    }

    @Override
    public int getItemCount() {
        return welfareList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // This cast holds only while onCreateViewHolder returns this ViewHolder.
        ViewHolder viewHolder = (ViewHolder) holder;
        WelfareInfo.WelfareListVo welfareListVo = welfareList.get(position);

        // level is a boxed Integer, so a null level is not an error here. It becomes the text
        // "null" in the name, and a name with no drawable leaves the image empty.
        Integer level = welfareListVo.level;
        // Drawable is looked up by name, one per level
        String drawableName = "image_text_style_2_" + level;
        int resId = ResourceUtils.getIdentifier(context, drawableName);
        viewHolder.levelImage.setImageResource(resId);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_level_2, parent, false));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView badge;
        public ImageView levelImage;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            badge = itemView.findViewById(R.id.iv_badge);
            levelImage = itemView.findViewById(R.id.iv_level);
        }
    }
}
