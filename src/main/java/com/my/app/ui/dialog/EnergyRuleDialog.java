/*
 * Shows a full-screen energy rules popup whose page enter and exit events are tracked by
 * DialogManager. The back key and outside taps are disabled, so the close image is the only way
 * out.
 */
package com.my.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.my.app.R;

import java.util.Map;

public class EnergyRuleDialog {
    public static final String TAG = "EnergyRuleDialog";


    public static void show(final Context context, Map<String, Object> extraParams) {
        View view = View.inflate(context, R.layout.Oo8O〇〇, null);
        Dialog dialog = DialogManager.createTrackedDialog(context, extraParams);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        // This disables the touch-outside cancel enabled just above, as well as the back key.
        dialog.setCancelable(false);
        //获取窗口对象及参数对象
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        //设置宽高
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(params);
        dialog.show();


        ImageView cancelIv = view.findViewById(R.id.o08oO〇o);

        // The only dismissal path, and it triggers the page_exit event.
        cancelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });


    }
}
