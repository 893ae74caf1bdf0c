/*
 * Binds a list of title and content pairs into collapsible RecyclerView rows. The list passed in
 * is held by reference, so the caller can change its contents and then notify the adapter. Each
 * row shows or hides its detail text, and picks one of two arrow images, from the item's expanded
 * flag. Clicking the title toggles only that item. Clicking the row opens it alone by first
 * collapsing every other item. Both clicks redraw every row.
 */
package com.my.app.ui.activity.help;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.my.app.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivityClickListener;
import unnamed.Analytics;

public class Adapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * Shared with the caller, who refills it in place; its size is the row count.
     */
    public List<Adapter.Item> items;

    public Adapter(Context context, List<Adapter.Item> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Item item = items.get(position);
        viewHolder.titleView.setText("" + item.title);
        viewHolder.detailView.setText(item.content);
        //通过折叠状态控制内容显示和箭头
        if (item.expanded) {
            viewHolder.detailView.setVisibility(View.VISIBLE);
            viewHolder.arrowIcon.setImageDrawable(context.getDrawable(R.mipmap.O〇0O〇8));
        } else {
            viewHolder.detailView.setVisibility(View.GONE);
            viewHolder.arrowIcon.setImageDrawable(context.getDrawable(R.mipmap.oo〇oO));
        }
        //点击标题时响应折叠
        viewHolder.titleView.setOnClickListener(new ActivityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击折叠，只控制当前项的状态
                item.expanded = !item.expanded;
                // Rebinding all rows is what makes the flipped flag show as the new visibility and
                // arrow.
                notifyDataSetChanged();//更新UI

                //统计点击
                if (Analytics.getInstance().isEnabled()) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("category", "button_click");
                    map.put("page_name", HelpActivity.class.getCanonicalName());
                    map.put("button_name", item.title);
                    Analytics.getInstance().trackEvent(map);
                }
            }
        }));
        //增加对整个项的点击
        viewHolder.itemLayout.setOnClickListener(new ActivityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击折叠，在展开当前项时，需要同时折叠其他项
                //方法从第一个到最后一个遍历，设置除当前项外所有项的展开状态为false
                for (Item other : items) {
                    if (other != item) other.expanded = false;
                }
                item.expanded = !item.expanded;
                notifyDataSetChanged();//更新UI
            }
        }));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        //创建的视图，需要通过ViewHolder再设置进RecyclerView
        return new ViewHolder(inflater.inflate(R.layout.O〇80808, parent, false));
    }

    /**
     * The expanded state lives on the item, not the holder, so it survives view recycling; it
     * starts false.
     */
    public static class Item {
        public String title;
        public String content;
        public boolean expanded;

        public Item(String title, String content) {
            this.title = title;
            this.content = content;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemLayout;
        public TextView titleView;
        public TextView detailView;
        public ImageView arrowIcon;

        /**
         * The four views are looked up once per created view, so binding does not search the view
         * tree again.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.Oo80);
            titleView = itemView.findViewById(R.id.o088);
            detailView = itemView.findViewById(R.id.o80O);
            arrowIcon = itemView.findViewById(R.id.o8O0〇OO);
        }
    }
}
