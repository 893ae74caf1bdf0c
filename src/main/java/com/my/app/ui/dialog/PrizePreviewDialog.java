/*
 * Shows a full-screen prize-preview dialog containing a three-column grid of recharge rewards
 * loaded in the background. The grid starts empty. Fetched RechargeReward entries are mapped to
 * Item rows, appended on the UI thread and announced to the Adapter. The Adapter binds each row's
 * name, count and key-based icon into a ViewHolder. Close and confirm both only dismiss the
 * dialog. If the request returns an error, nothing is posted and the grid stays empty.
 */
package com.my.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.app.R;
import com.my.app.bean.RechargeReward;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.ApiResult;
import unnamed.AppExecutors;
import unnamed.RewardLoader;

public class PrizePreviewDialog {

    public static final String TAG = "PrizePreviewDialog";

    public static RewardLoader rewardLoader;

    public static void showPrizePreview(final Context context, Map<String, Object> pvParam) {
        final View contentView = View.inflate(context, R.layout.dialog_prize_preview, null);

        // pvParam is passed unchanged to createTrackedDialog.
        final Dialog dialog = DialogManager.createTrackedDialog(context, pvParam);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(contentView);
        // Coming after the outside-touch flag, this keeps the back key and outside taps from
        // closing the dialog, leaving the close icon and confirm text as the ways out.
        dialog.setCancelable(false);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
        dialog.show();

        DialogManager.checkInterstitial(context);


        RecyclerView rewardRV = contentView.findViewById(R.id.rv_reward);
        // The adapter keeps this same list, so rows appended after the background load appear once
        // notifyDataSetChanged runs.
        List<Item> items = new ArrayList<>();
        Adapter adapter = new Adapter(context, items);
        rewardRV.setAdapter(adapter);
        // Three columns per row: six rewards fill two rows, and a seventh starts a third.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        rewardRV.setLayoutManager(layoutManager);


        // The request runs off the main thread while the dialog is already showing.
        AppExecutors.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                ApiResult<List<RechargeReward>> result
                        = ApiClient.getInstance().getRechargeRewards();
                if (result.getError() == null) {
                    List<RechargeReward> list = result.getData();
                    List<Item> loaded = new ArrayList<>();
                    // Each reward becomes one Item built from its key, name and number, in the
                    // order the list returns them.
                    for (RechargeReward re : list) {
                        loaded.add(new Item(re.rechargeRewardKey, re.rechargeRewardName,
                                re.rechargeRewardNum));
                    }
                    // Posting to the content view appends the rows and notifies on the UI thread,
                    // so the grid never sees the list change off that thread.
                    contentView.post(new Runnable() {
                        @Override
                        public void run() {
                            items.addAll(loaded);
                            adapter.notifyDataSetChanged();
                        }
                    });

                }
            }
        });

        ImageView ivClose = contentView.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        TextView confirm = contentView.findViewById(R.id.tv_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Row model for the grid. key selects the icon, while name and num are shown as text.
     */
    public static class Item {
        public String key;
        public String name;
        public Integer num;


        public Item(String key, String name, Integer num) {
            this.key = key;
            this.name = name;
            this.num = num;
        }



    }

    /**
     * Holds the three views of one row, looked up once when the row view is created and reused on
     * every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView numberText;
        public ImageView iconView;
        public TextView nameText;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            numberText = itemView.findViewById(R.id.tv_num);
            iconView = itemView.findViewById(R.id.iv_icon);
            nameText = itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Reads the items list it was given on every count and bind, so rows added to that list show
     * up once the adapter is notified.
     */
    public static class Adapter extends RecyclerView.Adapter {
        public Context context;
        public List<Item> items;

        public Adapter(Context context, List<Item> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            // Stays zero until the background load posts its rows.
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder returns only this ViewHolder type.
            ViewHolder viewHolder = (ViewHolder) holder;
            final Item item = items.get(position);

            viewHolder.nameText.setText(item.name);
            // num is written as a plain decimal with %d, for example 150 becomes "150".
            viewHolder.numberText.setText(String.format("%d", item.num));

            // Only "wish_coin" and "rare_card" set an icon. Any other key clears it, as a new row
            // has none.
            if ("wish_coin".equals(item.key)) {
                viewHolder.iconView.setImageDrawable(context.getDrawable(R.mipmap.ic_wish_coin));
            } else if ("rare_card".equals(item.key)) {
                viewHolder.iconView.setImageDrawable(context.getDrawable(R.mipmap.ic_rare_card));
            } else {
                viewHolder.iconView.setImageDrawable(null);
            }
        }

        /**
         * Inflates with attachToRoot false, so the row takes the grid's layout parameters but is
         * added to the list by RecyclerView itself.
         */
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // 返回一个ViewHolder并把itemView传递进去做参数
            return new ViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_prize_preview, parent, false));
        }
    }

}
