/*
 * Shows the rules layout in a full-screen dialog obtained from DialogManager.createTrackedDialog,
 * and dismisses it when the close image is clicked.
 */
package com.my.app.ui.new_fragments.draw_card;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.my.app.R;
import com.my.app.ui.dialog.DialogManager;

import java.util.HashMap;

public class RuleDialog {
    public static void show(Context context) {
        View view = View.inflate(context, R.layout.dialog_draw_card_rule, null);
        final Dialog dialog = DialogManager.createTrackedDialog(context, new HashMap<>());
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        // With cancelable false, the back key does not cancel the dialog, so the close image's
        // listener is the dismissal path set up here.
        dialog.setCancelable(false);
        WindowManager.LayoutParams localLayoutParams = dialog.getWindow().getAttributes();
        // MATCH_PARENT for both size fields makes the dialog window fill the screen.
        localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        localLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(localLayoutParams);
        dialog.show();
        ((ImageView) view.findViewById(R.id.iv_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The anonymous listener captures the final dialog reference so the click can
                // dismiss this dialog instance.
                dialog.dismiss();
            }
        });
    }
}
