/*
 * Shows a consent dialog that explains the user agreement and privacy policy, lists the
 * permissions requested, and reports the user's choice through Listener. show builds everything in
 * one pass. It records a page-enter event, sizes the window, fills a RecyclerView through Adapter
 * and ViewHolder from a list of Item, turns two parts of the message into links, and wires both
 * buttons before showing the dialog. Declining hides this dialog and opens an exit confirmation,
 * which either ends the flow through onExit or brings this dialog back.
 */
package com.my.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.app.R;
import com.my.app.ui.activity.ActivityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.Analytics;
import unnamed.DisplayUtils;

/**
 * Holds only static members and nested types; all work starts from show.
 */
public class UserAgreementDialog {
    /**
     * listener may be null, because every call on it is null-checked. The source field is the
     * canonical class name of context, such as the calling activity's class.
     */
    public static void show(final Context context, final Map<String, Object> params, final Listener listener) {
        // The page-enter event is sent only while analytics is enabled, but the link-click and
        // disagree events below are tracked without that check.
        if (Analytics.getInstance().isEnabled()) {
            Map<String, Object> event = new HashMap<>();
            event.put("category", "page_enter");
            event.put("page_name", "UserAgreementDialog");
            event.put("source", context.getClass().getCanonicalName());
            Analytics.getInstance().trackEvent(event);
        }

        final View view = View.inflate(context, R.layout.oOO, null);
        final Dialog dialog = DialogManager.createTrackedDialog(context, params);
        // The later setCancelable(false) also stops this outside-touch cancel. Neither the back
        // key nor an outside tap closes the dialog, so only the agree and disagree paths do.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        final Window window = dialog.getWindow();
        // getAttributes returns the window's WindowManager.LayoutParams, which is why the cast on
        // the setAttributes call holds. The width fills the screen and the height wraps the
        // content.
        final ViewGroup.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width  = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes((WindowManager.LayoutParams) layoutParams);

        final RecyclerView recyclerView = view.findViewById(R.id.O8〇oO〇);
        // The list holds a single storage-permission entry; more rows need more Item objects added
        // here.
        final List<Item> itemList = new ArrayList<>();
        itemList.add(new Item("android.permission.WRITE_EXTERNAL_STORAGE", "存储权限", "检测缓存及图片等信息，降低流量消耗"));
        final Adapter adapter = new Adapter(context, itemList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        final SpannableString spannableString = new SpannableString("尊敬的《皮肤多多》用户:我们尊重并保护您的个人隐私，为保障您的权益," +
                "请充分阅读并理解《用户协议》和《隐私政策》以帮助您了解维护自己隐私权的方式，一旦您开始使用本软件服务，我们将按照上述内容中约定的权利和义务来处理您的个人信息。 点击\"同意\"即表示您已阅读并接受上述内容之约定条款,然后我们将继续为您提供服务。\n" +
                "为了更好的为您服务，我们需要获取以下权限");
        // Offsets count characters from the start of the message. 42 to 48 covers the bracketed
        // user-agreement title, from the opening bracket at 42 to the closing one at 47 with the
        // end exclusive. 49 to 55 covers the privacy-policy title in the same way. Editing any
        // text before them shifts both pairs.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull final View widget) {
                final Map<String, Object> event = new HashMap<>();
                event.put("category", "click_user_argeement_page_user_argeement");
                Analytics.getInstance().trackEvent(event);

                // The agreement page is opened by its display name, right after the click event is
                // tracked.
                ActivityManager.startPageByName(context, "用户协议");
            }

            @Override
            public void updateDrawState(@NonNull final TextPaint ds) {
                // super keeps the default link styling, and the color and a 16sp size converted to
                // pixels are then applied on top.
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#4396D5"));
                ds.setTextSize(DisplayUtils.spToPx(context, 16.0F));
            }
        }, 42, 48,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull final View widget) {
                final Map<String, Object> event = new HashMap<>();
                event.put("category", "click_user_argeement_page_privacy_policy");
                Analytics.getInstance().trackEvent(event);

                ActivityManager.startPageByName(context, "隐私政策");
            }

            @Override
            public void updateDrawState(@NonNull final TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#4396D5"));
                ds.setTextSize(DisplayUtils.spToPx(context, 16.0F));
            }
        }, 49, 55,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        final TextView descriptionView = view.findViewById(R.id.o〇o〇o);
        descriptionView.setText(spannableString);
        // Without LinkMovementMethod, taps on the ClickableSpan ranges would never reach their
        // onClick.
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());

        final TextView agreeView = view.findViewById(R.id.〇0〇O8);
        final TextView disagreeView = view.findViewById(R.id.O〇〇o8);
        agreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (Analytics.getInstance().isEnabled()) {
                    final Map<String, Object> event = new HashMap<>();
                    event.put("category", "agree_user_argeement");
                    Analytics.getInstance().trackEvent(event);
                }

                // The dialog is dismissed before onAgree, so the listener runs with it already
                // gone.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (listener != null) {
                    listener.onAgree();
                }
            }
        });
        disagreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (Analytics.getInstance().isEnabled()) {
                    final Map<String, Object> event = new HashMap<>();
                    event.put("category", "page_exit");
                    event.put("page_name", UserAgreementDialog.class.getCanonicalName());
                    event.put("page_source", context.getClass().getCanonicalName());
                    Analytics.getInstance().trackEvent(event);
                }

                // This event is tracked every time, unlike the page_exit event just above.
                final Map<String, Object> event = new HashMap<>();
                event.put("category", "disagree_user_argeement");
                Analytics.getInstance().trackEvent(event);

                // hide() keeps the dialog instance but makes isShowing() false. Returning from the
                // confirm dialog can show it again, and onExit still dismisses it.
                dialog.hide();

                // This new map is separate from the params given to show and carries only the
                // calling context's class name to the confirm dialog.
                final Map<String, Object> params = new HashMap<>();
                params.put("page_source", context.getClass().getCanonicalName());
                // This Listener adapts the confirm dialog's outcome. Its onExit ends the whole
                // flow and forwards to the caller, while its onAgree only shows this hidden dialog
                // again and tells the caller nothing.
                ConfirmExitDialog.showConfirmExit(context, params, new Listener() {
                    @Override
                    public void onExit() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        if (listener != null) {
                            listener.onExit();
                        }
                    }

                    @Override
                    public void onAgree() {
                        dialog.show();
                    }
                });
            }
        });

        // The dialog is shown last, after every view and listener has been wired.
        dialog.show();
    }

    /**
     * Plain holder for one permission row; the adapter binds its title and description.
     */
    public static class Item {
        public String permission;
        public String title;
        public String description;

        public Item(String permission, String title, String description) {
            this.permission = permission;
            this.title = title;
            this.description = description;
        }
    }

    /**
     * Raw-typed adapter over a fixed list of Item rows.
     */
    public static class Adapter extends RecyclerView.Adapter {
        public final Context context;
        public final List<Item> items;

        public Adapter(Context context, List<Item> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder creates only this ViewHolder type.
            ViewHolder viewHolder = (ViewHolder) holder;
            final Item item = items.get(position);
            ViewHolder.getTitleView(viewHolder).setText(item.title);
            ViewHolder.getDescriptionView(viewHolder).setText(item.description);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The parent is passed so the row's layout params resolve, and attachToRoot is false
            // because the RecyclerView adds the row itself.
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.o〇〇oo〇o, parent, false));
        }
    }

    /**
     * Looks up the two row text views once per inflated row, so binding does not search the view
     * tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView descriptionView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            this.titleView = itemView.findViewById(R.id.O〇08O);
            this.descriptionView = itemView.findViewById(R.id.〇oOo00);
        }

        public static TextView getTitleView(ViewHolder viewHolder) {
            return viewHolder.titleView;
        }

        public static TextView getDescriptionView(ViewHolder viewHolder) {
            return viewHolder.descriptionView;
        }
    }

    /**
     * Used both by callers of show and internally for the confirm dialog. onAgree means accept in
     * the first use and go back in the second.
     */
    public interface Listener {
        void onExit();
        void onAgree();
    }
}
