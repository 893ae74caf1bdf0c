/*
 * Lays items out end to end in a single row or column and wraps positions modulo the item count,
 * so scrolling never reaches an end. onLayoutChildren fills from position 0 at the leading padding
 * until the far padding is passed. Each scroll call first adds views on the side being revealed,
 * then shifts all children, then recycles views that left the opposite side. Child index order
 * always matches on-screen order, because the fill methods append at the end or insert at index 0,
 * and the edge methods rely on that.
 */
package com.my.app.ui.new_fragments.draw_card;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RepeatLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Compared against RecyclerView.HORIZONTAL in every branch, so any other value is laid out and
     * recycled as vertical.
     */
    public int orientation;

    /**
     * @param orientation 滚动的方向
     *                    HORIZONTAL：0，VERTICAL：1
     */
    public RepeatLayoutManager(int orientation) {
        this.orientation = orientation;
    }

    /**
     * 设置子视图的默认大小（布局尺寸）
     */
    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 子视图的自动测量方法是否开启
     */
    @Override
    public boolean isAutoMeasureEnabled() {
        // Lets RecyclerView measure itself from a layout pass over these children when it is sized
        // with wrap_content.
        return true;
    }

    /**
     * 是否可水平滚动
     */
    @Override
    public boolean canScrollHorizontally() {
        return orientation == RecyclerView.HORIZONTAL;
    }

    /**
     * 是否可垂直滚动
     */
    @Override
    public boolean canScrollVertically() {
        return orientation == RecyclerView.VERTICAL;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
//      没有item或处于预布局时不绘制
        if (getItemCount() <= 0) return;
        // Pre-layout is skipped, so item animations get no predictive layout from this manager.
        if (state.isPreLayout()) return;

//      将已有的view从屏幕上移除，放到废旧缓存中
        detachAndScrapAttachedViews(recycler);
//      重新填充子view
        fillFromStart(recycler);
    }


    /**
     * Children keep being placed while the running offset has not passed the far padding. For
     * example, with width 1000, no padding and three 400 px items, positions 0, 1 and 2 land at 0,
     * 400 and 800, the offset reaches 1200, and the loop stops with three children.
     */
    public final void fillFromStart(RecyclerView.Recycler recycler) {
        if (orientation == RecyclerView.HORIZONTAL) {
            int startOffsetX = getPaddingLeft();
            //通过X,Y方向确定子view的位置
            for (int i = 0; startOffsetX <= getWidth() - getPaddingRight(); i++) {
                // The modulo repeats the adapter's items when they are too few to fill the space.
                View child = recycler.getViewForPosition(i % getItemCount());
                addView(child);
                measureChildWithMargins(child, 0, 0);
                //layout子view，即摆放子view，需要在x,y方向确定左右上下的位置坐标
                int left = startOffsetX;
                int top = getPaddingTop();
                int right = startOffsetX + getDecoratedMeasuredWidth(child);
                int bottom = top + getDecoratedMeasuredHeight(child);
                layoutDecorated(child, left, top, right, bottom);
                //X方向偏移子view的宽度
                startOffsetX = right;
            }
        } else {
            int startOffsetY = getPaddingTop();
            for (int i = 0; startOffsetY <= getHeight() - getPaddingBottom(); i++) {
                View child = recycler.getViewForPosition(i % getItemCount());
                addView(child);
                measureChildWithMargins(child, 0, 0);

                int left = getPaddingLeft();
                int top = startOffsetY;
                int right = left + getDecoratedMeasuredWidth(child);
                int bottom = top + getDecoratedMeasuredHeight(child);

                layoutDecorated(child, left, top, right, bottom);
                startOffsetY = bottom;
            }
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Same fill, shift and recycle order as the horizontal case. Filling before the shift
        // means the new view sits next to the current edge child and moves along with it.
        fillVerticalEdge(recycler, dy > 0);
        offsetChildrenVertical(-dy);
        recycleOffscreenViews(dy > 0, recycler);
        return dy;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
//      先填满Edge
        fillHorizontalEdge(recycler, dx > 0);
//      再滚动
        offsetChildrenHorizontal(-dx);
//     回收Edge对面的不可见ItemView
        recycleOffscreenViews(dx > 0, recycler);
        // The whole distance is always reported as consumed, so RecyclerView never sees an edge
        // and fling or auto-scroll never stops for lack of content.
        return dx;
    }

    // 填满Edge边界
    public final void fillHorizontalEdge(RecyclerView.Recycler recycler, boolean fillEnd) {
        // Without a child there is no edge to extend from; onLayoutChildren must have run first.
        if (getChildCount() == 0) return;
        if (fillEnd) {//适用于向左滚动 layout尾部的item
//          当前最末尾ItemView
            View child = getChildAt(getChildCount() - 1);
            int startOffsetX;
//          最末尾ItemView的Position，循环前取一次，每添加一个view后改为它的position
            int lastPosition = getPosition(child);
            /*
              终点判断
             */
            while (child.getRight() < getWidth() - getPaddingRight()) {
//              这里做一个取模处理，保证child ItemView 在滚动时可以无限循环
                int position = (lastPosition + 1) % getItemCount();
                if (position < 0) {
                    position += getItemCount();
                }
//              初始化ItemView
                View cacheView = recycler.getViewForPosition(position);
//              自动添加到尾部
                addView(cacheView);
                measureChildWithMargins(cacheView, 0, 0);
//              获取Child 布局的开始位置（左或上）
                startOffsetX = child.getRight();
                int top = getPaddingTop();
                int right = startOffsetX + getDecoratedMeasuredWidth(cacheView);
                int bottom = top + getDecoratedMeasuredHeight(cacheView);
                layoutDecorated(cacheView, startOffsetX, top, right, bottom);
                child = cacheView;
                lastPosition = position;
            }
        } else {//适用于向右滚动，layout头部的item
//          拿到第一个chile
            View child = getChildAt(0);
//         开始layout
            int endOffset;
//          第一个Child的position，循环前取一次，每添加一个view后改为它的position
            int firstPosition = getPosition(child);
//          这里做一个终点判断
            while (child.getLeft() > getPaddingLeft()) {
//              获得Position的值限制在ItemCount 之内，且可以无限循环
                int position = (firstPosition - 1) % getItemCount();
                // Java's % keeps the sign of the dividend. When the first child is position 0 and
                // there are 3 items, (0 − 1) % 3 gives −1, and adding 3 wraps it to position 2.
                if (position < 0) {
                    position += getItemCount();
                }
//              添加Child
                View cacheView = recycler.getViewForPosition(position);
//                  自动添加到开头
                addView(cacheView, 0);
                measureChildWithMargins(cacheView, 0, 0);
//          当前child,
                endOffset = child.getLeft();
                int top = getPaddingTop();
//          要添加的child
                int right = endOffset;
                // The new view ends where the current first child begins and extends leftward by
                // its own measured width.
                int left = endOffset - getDecoratedMeasuredWidth(cacheView);
                int bottom = top + getDecoratedMeasuredHeight(cacheView);
                layoutDecorated(cacheView, left, top, right, bottom);
                child = cacheView;
                firstPosition = position;
            }
        }
    }

    // 填满Edge边界
    public final void fillVerticalEdge(RecyclerView.Recycler recycler, boolean fillEnd) {
        if (getChildCount() == 0) return;
        if (fillEnd) {
//          当前最末尾ItemView
            View child = getChildAt(getChildCount() - 1);
            int startOffsetY;
//          最末尾ItemView的Position，循环前取一次，每添加一个view后改为它的position
            int lastPosition = getPosition(child);
//          这里做一个终点判断
            while (child.getBottom() < getHeight() - getPaddingBottom()) {
                // The last position is never negative, so this simply steps forward and wraps from
                // count − 1 back to 0.
                int position = (lastPosition + 1) % getItemCount();
                if (position < 0) {
                    position += getItemCount();
                }

                View cacheView = recycler.getViewForPosition(position);
                addView(cacheView);
                measureChildWithMargins(cacheView, 0, 0);

                int left = getPaddingLeft();
                startOffsetY = child.getBottom();
                int right = left + getDecoratedMeasuredWidth(cacheView);
                int bottom = startOffsetY + getDecoratedMeasuredHeight(cacheView);
                layoutDecorated(cacheView, left, startOffsetY, right, bottom);
                child = cacheView;
                lastPosition = position;
            }
        } else {
//          拿到第一个chile
            View child = getChildAt(0);
//         开始layout
            int endOffset;
//          第一个Child的position，循环前取一次，每添加一个view后改为它的position
            int firstPosition = getPosition(child);
//          这里做一个终点判断
            while (child.getTop() > getPaddingTop()) {
                int position = (firstPosition - 1) % getItemCount();
                if (position < 0) {
                    position += getItemCount();
                }
//              添加Child
                View cacheView = recycler.getViewForPosition(position);
                // Inserting at index 0 keeps getChildAt(0) the topmost view, which the next loop
                // pass and recycleOffscreenViews depend on.
                addView(cacheView, 0);
                measureChildWithMargins(cacheView, 0, 0);

                int left = getPaddingLeft();
                int right = left + getDecoratedMeasuredWidth(cacheView);

                endOffset = child.getTop();
                int bottom = endOffset;
                int top = endOffset - getDecoratedMeasuredHeight(cacheView);

                layoutDecorated(cacheView, left, top, right, bottom);
                child = cacheView;
                firstPosition = position;
            }
        }
    }


    /**
     * shouldOffsetEnd is true for a positive scroll delta, when content moves toward the start, so
     * views are checked from the first child. Otherwise they are checked from the last child. Each
     * walk ends at the first child still reaching into the padded area, or when getChildAt yields
     * null, and removed views return to the recycler for reuse by the fill methods.
     */
    public final void recycleOffscreenViews(boolean shouldOffsetEnd, RecyclerView.Recycler recycler) {
        if (shouldOffsetEnd) {//适用于向左滚动，回收左侧已经滚出屏幕的item ，
            for (int i = 0; ; i++) {
                View childAt = getChildAt(i);
                if (childAt == null) break;
                // A view counts as gone only when its whole trailing edge has passed the leading
                // padding; a partly visible view stays.
                boolean outOfBounds = orientation == RecyclerView.HORIZONTAL ? childAt.getRight() < getPaddingLeft() : childAt.getBottom() < getPaddingTop();
                if (!outOfBounds) break;
                removeAndRecycleView(childAt, recycler);
            }
        } else {//适用于向右滚动，回收右侧已经滚出屏幕的item ，
            for (int i = getChildCount() - 1; ; i--) {
                View childAt = getChildAt(i);
                if (childAt == null) break;
                // Mirror test: the view's leading edge must lie beyond the far padding, so the
                // view is entirely past the end.
                boolean outOfBounds = orientation == RecyclerView.HORIZONTAL ? childAt.getLeft() > getWidth() - getPaddingRight() : childAt.getTop() > getHeight() - getPaddingBottom();
                if (!outOfBounds) break;
                removeAndRecycleView(childAt, recycler);
            }
        }
    }

}
