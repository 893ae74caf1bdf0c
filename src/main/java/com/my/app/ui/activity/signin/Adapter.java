/*
 * Binds sign-in day items into reward cells for a RecyclerView. The caller passes in a list that
 * it keeps and refills itself. It then calls setSignData before notifying the adapter, because
 * every bind reads the shared SigninData to find the current day. Each cell shows a day label, the
 * reward name and count, a highlighted background for the current day, and received marks for
 * claimed items.
 */
package com.my.app.ui.activity.signin;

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
import com.my.app.bean.SigninData;

import java.util.List;

/**
 * 七天签到
 * 适配器
 */
public class Adapter extends RecyclerView.Adapter {
    
    public Context context;
    public List<SigninData.Item> items;
    public SigninData signData;

    /**
     * Must be called with non-null data before any bind, since onBindViewHolder dereferences
     * signData for every position.
     */
    public void setSignData(SigninData signData) {
        this.signData = signData;
    }

    /**
     * The list is kept by reference, so changes the caller makes to it show up after a notify
     * call.
     */
    public Adapter(Context context, List<SigninData.Item> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Looks up each cell's views once at creation, so binds only set text, backgrounds and
     * visibility.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView dayText;
        public TextView rewardNameText;
        public TextView rewardNumText;
        public RelativeLayout dayBackgroundLeft;
        public RelativeLayout dayBackgroundRight;
        public ImageView receivedIconLeft;
        public ImageView receivedIconRight;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            dayBackgroundLeft = itemView.findViewById(R.id.rl_day_bg_left);
            dayBackgroundRight = itemView.findViewById(R.id.rl_day_bg_right);
            dayText = itemView.findViewById(R.id.tv_day);
            rewardNumText = itemView.findViewById(R.id.tv_reward_num);
            rewardNameText = itemView.findViewById(R.id.tv_reward_name);
            receivedIconLeft = itemView.findViewById(R.id.iv_received_left);
            receivedIconRight = itemView.findViewById(R.id.iv_received_right);
        }
    }


    @Override
    public int getItemCount() {
        // Size of the shared list. It is zero until the caller fills it, so nothing is bound
        // before data arrives.
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final SigninData.Item item = items.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        // Example: with signData.signDay 3, the item whose signDay is 3 reads "今日奖励" and gets the
        // today backgrounds, while day 5 reads "第5天" with the normal ones.
        int todayIndex = signData.signDay;
        if (item.signDay == todayIndex) {
            viewHolder.dayText.setText("今日奖励");
        }else {
            viewHolder.dayText.setText(String.format("第%d天", item.signDay));
        }

        int today = signData.signDay;
        int isSign = signData.isSign;

        viewHolder.rewardNameText.setText(item.rewardName);
        viewHolder.rewardNumText.setText(String.valueOf(item.rewardNum));

        if (item.signDay == today) {
            viewHolder.dayBackgroundLeft.setBackground(context.getDrawable(R.mipmap.signin_day_bg_left_today));
            viewHolder.dayBackgroundRight.setBackground(context.getDrawable(R.mipmap.signin_day_bg_right_today));
        } else {
            viewHolder.dayBackgroundLeft.setBackground(context.getDrawable(R.mipmap.signin_day_bg_left_normal));
            viewHolder.dayBackgroundRight.setBackground(context.getDrawable(R.mipmap.signin_day_bg_right_normal));
        }

        // Both branches set visibility because holders are recycled, and a cell reused from a
        // claimed day would otherwise keep its marks.
        if (item.isReceive == 1) {
            viewHolder.receivedIconLeft.setVisibility(View.VISIBLE);
            viewHolder.receivedIconRight.setVisibility(View.VISIBLE);
        }else {
            viewHolder.receivedIconLeft.setVisibility(View.GONE);
            viewHolder.receivedIconRight.setVisibility(View.GONE);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself. The parent is
        // passed only so the layout params resolve.
        View view = LayoutInflater.from(context).inflate(R.layout.item_signin_day, parent, false);
        return new ViewHolder(view);
    }
}
