/*
 * Subclasses attach this to a RecyclerView whose layout manager is a LinearLayoutManager; the cast
 * on each scroll fails with any other manager. The one field remembers the item count at the last
 * trigger, so reaching the end again fires only after the count changes.
 */
package com.my.app.ui.fragment.home;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore when a scroll towards the end brings the list's last item into view, once per list
 * size, so a page that adds nothing ends the loading.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    /**
     * -1 never equals a real item count, so the first time the end is reached always fires.
     */
    private int loadedAtCount = -1;

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Only a scroll towards the end counts; the layout pass after a refresh reports dy 0.
        if (dy <= 0) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int itemCount = layoutManager.getItemCount();
        // Example: with 20 items and position 19 visible, this fires and stores 20; later scrolls
        // stay silent until the adapter reports another count, such as 40.
        if (layoutManager.findLastVisibleItemPosition() == itemCount - 1 && itemCount != loadedAtCount) {
            loadedAtCount = itemCount;
            onLoadMore();
        }
    }

    public abstract void onLoadMore();
}
