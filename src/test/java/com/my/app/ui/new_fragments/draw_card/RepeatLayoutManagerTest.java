/*
 * Checks under Robolectric that RepeatLayoutManager turns a three-item adapter into an unbroken
 * run of repeated items. numberedList builds the list: the items read 0, 1 and 2 and are each 100
 * wide. Each test measures the list and lays it out at a fixed size before asserting on its
 * children. The first test checks the order and left edges of the first fill. The second scrolls
 * both ways on both axes and checks that neighbouring children still count 0, 1, 2 in a cycle.
 */
package com.my.app.ui.new_fragments.draw_card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The draw-card marquee: RepeatLayoutManager fills its width by repeating the adapter's items. */
@RunWith(RobolectricTestRunner.class)
public class RepeatLayoutManagerTest {

    @Test
    public void fillsTheWidthRepeatingItemsInOrder() {
        RecyclerView list = numberedList(RecyclerView.HORIZONTAL, 50);
        // An exact width of 700 holds seven 100-wide items, so at least seven children are
        // expected although the adapter has only three.
        list.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 700, 50);

        assertTrue(list.getChildCount() >= 7);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Child i must show position i mod 3: child 4 shows "1" and child 6 shows "0".
            assertEquals(String.valueOf(i % 3), ((TextView) child).getText().toString());
            // Items sit edge to edge from 0, so child 3 starts at 300.
            assertEquals(i * 100, child.getLeft());
        }
    }

    /** A scroll of several items leaves a gap the next scroll fills with several views at once. */
    @Test
    public void scrollsFillingSeveralViewsKeepItemsInOrder() {
        for (int orientation : new int[] {RecyclerView.HORIZONTAL, RecyclerView.VERTICAL}) {
            for (int delta : new int[] {350, -350}) {
                RecyclerView list = numberedList(orientation, 100);
                // A 700 by 700 square leaves room for seven 100-sized items along either axis,
                // because the items here are 100 high as well as 100 wide.
                list.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 700, 700);
                boolean horizontal = orientation == RecyclerView.HORIZONTAL;
                // The first scroll moves three and a half items.
                list.scrollBy(horizontal ? delta : 0, horizontal ? 0 : delta);
                // delta / 350 is 1 or -1, so this one-pixel nudge goes the same way as the first
                // scroll and makes the next fill add several views at once.
                list.scrollBy(horizontal ? delta / 350 : 0, horizontal ? 0 : delta / 350);

                assertTrue(list.getChildCount() >= 7);
                for (int i = 1; i < list.getChildCount(); i++) {
                    int previous = Integer.parseInt(((TextView) list.getChildAt(i - 1)).getText().toString());
                    // Each child must follow the one before it in the cycle: after "2" comes "0",
                    // since (2 + 1) % 3 is 0.
                    assertEquals(orientation + "/" + delta + " child " + i, String.valueOf((previous + 1) % 3),
                            ((TextView) list.getChildAt(i)).getText().toString());
                }
            }
        }
    }

    /** A list of the numbers 0, 1 and 2, each 100 wide and the given height, laid out by RepeatLayoutManager. */
    static RecyclerView numberedList(int orientation, int itemHeight) {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new RepeatLayoutManager(orientation));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView view = new TextView(parent.getContext());
                // A fixed size of 100 by itemHeight makes every child's position predictable; the
                // first test passes 50 to match its 50-high list.
                view.setLayoutParams(new RecyclerView.LayoutParams(100, itemHeight));
                return new RecyclerView.ViewHolder(view) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(String.valueOf(position));
            }

            @Override
            public int getItemCount() {
                // With only three items, any child past the third proves that items repeat.
                return 3;
            }
        });
        return list;
    }
}
