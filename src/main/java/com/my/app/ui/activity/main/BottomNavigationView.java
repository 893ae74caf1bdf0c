/*
 * A horizontal tab bar: items are collected with addItem, turned into equal-width child views by
 * inflateItems, and highlighted by setSelect. Each child view holds an icon, a title view, a
 * background container and a notification image that starts hidden, all found by resource id. A
 * tap on a tab resets every tab, selects that index and passes its Item to the
 * OnItemSelectListener. Calling setSelect directly never notifies the listener. Every addItem call
 * must come before inflateItems, and setSelect needs inflateItems to have run first.
 */
package com.my.app.ui.activity.main;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.my.app.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityClickListener;
import unnamed.DensityUtils;

public class BottomNavigationView extends RelativeLayout {
    /**
     * Both sizes are 100, so a selected icon stays the same size as the others and only its
     * selected state changes.
     */
    public static final int ICON_SIZE = 100;
    public static final int SELECTED_ICON_SIZE = 100;

    public Context context;

    public int unselectedColor = Color.parseColor("#d8d1c7");
    public int selectedColor = Color.parseColor("#ffffff");

    /**
     * Once inflateItems has run, items and itemViews share indices; before that itemViews is
     * empty.
     */
    public List<Item> items = new ArrayList<>();
    public List<View> itemViews = new ArrayList<>();
    public LinearLayout container;

    public OnItemSelectListener listener;
    /**
     * -1 means nothing is selected, so the first setSelect call with any index does its full work.
     */
    public int selectedIndex = -1;

    public BottomNavigationView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Returns every inflated tab to its unselected look: normal icon size, transparent background
     * and selected state cleared. With no views inflated, the loop does nothing.
     */
    public final void resetItemViews() {
        for (View view : itemViews) {
            final ImageView ivIcon = view.findViewById(R.id.O8O00o);
            final RelativeLayout container = view.findViewById(R.id.O8oO0oo8);

            ViewGroup.LayoutParams layoutParams = ivIcon.getLayoutParams();
            layoutParams.width = DensityUtils.dp2px(context, ICON_SIZE);
            layoutParams.height = DensityUtils.dp2px(context, ICON_SIZE);
            ivIcon.setLayoutParams(layoutParams);
            container.setBackground(context.getDrawable(android.R.color.transparent));
            ivIcon.setSelected(false);
        }
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Returns early when index is already selected, so repeat calls do nothing. index must lie
     * within itemViews or get throws; with three items, the valid values are 0 to 2.
     */
    public void setSelect(int index) {
        if (selectedIndex == index) {
            return;
        }
        // The click handler's equality check reads this field, so it is updated here before the
        // views change.
        selectedIndex = index;
        resetItemViews();
        View view = itemViews.get(index);
        final ImageView ivIcon = view.findViewById(R.id.O8O00o);

        ViewGroup.LayoutParams layoutParams = ivIcon.getLayoutParams();
        layoutParams.width = DensityUtils.dp2px(context, SELECTED_ICON_SIZE);
        layoutParams.height = DensityUtils.dp2px(context, SELECTED_ICON_SIZE);
        ivIcon.setLayoutParams(layoutParams);


        final RelativeLayout container = view.findViewById(R.id.O8oO0oo8);
        ivIcon.setSelected(true);
    }

    /**
     * Each call appends one view for every entry in items, including entries that already have a
     * view. An item added after this call gets no view until it runs again.
     */
    public void inflateItems() {

        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            View view = View.inflate(context, R.layout.o〇8OOo, null);
            final ImageView ivIcon = view.findViewById(R.id.O8O00o);
            final TextView tvTitle = view.findViewById(R.id.O〇0O8o8o);
            final RelativeLayout container = view.findViewById(R.id.O8oO0oo8);
            final ImageView ivNotification = view.findViewById(R.id.Oo88o);
            ivNotification.setVisibility(GONE);

            // Only the icon is set from the Item here; the title travels with the Item to the
            // listener.
            ivIcon.setImageDrawable(context.getDrawable(item.iconRes));
            ViewGroup.LayoutParams layoutParams = ivIcon.getLayoutParams();
            layoutParams.width = DensityUtils.dp2px(context, ICON_SIZE);
            layoutParams.height = DensityUtils.dp2px(context, ICON_SIZE);
            ivIcon.setLayoutParams(layoutParams);
            container.setBackground(context.getDrawable(android.R.color.transparent));

            itemViews.add(view);
            // Zero width with weight 1 splits the row evenly, so three tabs each take a third.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
            params.weight = 1;
            this.container.addView(view, params);

            // Copying i into a final local lets the anonymous listener capture this tab's own
            // index rather than the loop variable.
            final int index = i;
            // The root, the icon and the title share one listener, so a tap on any of them selects
            // the same tab.
            final ActivityClickListener clickListener = new ActivityClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the current tab is ignored and does not reach the listener again.
                    if (selectedIndex == index) {
                        return;
                    }
                    resetItemViews();
                    setSelect(index);
                    if (BottomNavigationView.this.listener != null) {
                        BottomNavigationView.this.listener.onItemSelect(item);
                    }
                }
            });
            view.setOnClickListener(clickListener);
            ivIcon.setOnClickListener(clickListener);
            tvTitle.setOnClickListener(clickListener);
        }
    }

    public void addItem(Item item) {
        this.items.add(item);
    }

    public BottomNavigationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BottomNavigationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * All three constructors call this. It stores the context that the later dp2px and getDrawable
     * calls need, then inflates the bar layout into this view and finds the LinearLayout that
     * receives the tab views.
     */
    public final void init(Context context, AttributeSet attrs) {
        this.context = context;
        unselectedColor = context.getResources().getColor(R.color.O8〇oO8〇88);
        selectedColor = context.getResources().getColor(R.color.〇Ooo);
        View inflate = View.inflate(context, R.layout.o8O8oo0, this);
        container = inflate.findViewById(R.id.o0oo);
    }


    public interface OnItemSelectListener {
        void onItemSelect(Item item);
    }

    public static class Item {
        public int iconRes;
        public String title;

        public Item(int iconRes, String title) {
            this.iconRes = iconRes;
            this.title = title;
        }
    }
}
