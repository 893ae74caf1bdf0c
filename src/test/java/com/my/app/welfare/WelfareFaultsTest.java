/*
 * Checks what the 福利 tab and its search tell the user when the server stops answering. Each test
 * first lets a request succeed, then calls server.stop(). It then repeats an action and expects a
 * failure toast, while the data already on screen stays as it was.
 */
package com.my.app.welfare;

import static com.my.app.welfare.WelfareTabTest.addSixtyCards;
import static com.my.app.welfare.WelfareTabTest.cardGrid;
import static com.my.app.welfare.WelfareTabTest.iconRes;
import static com.my.app.welfare.WelfareTabTest.row;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.my.app.AppTest;
import com.my.app.R;
import com.my.app.ui.activity.main.MainActivity;
import com.my.app.ui.activity.search.SearchActivity;

import org.junit.Test;

/** What the user is told when the server cannot answer the 福利 tab's requests. */
public class WelfareFaultsTest extends AppTest {

    @Test
    public void serverErrorsOnTheTabReachTheUser() {
        addSixtyCards(server);
        MainActivity main = startMain();
        RecyclerView grid = cardGrid(main, 0);
        // addSixtyCards makes more cards than one page holds, so the first load stops at a page of
        // 50.
        waitUntil("the first page", () -> grid.getAdapter().getItemCount() == 50);
        server.stop();

        // A scroll this far reaches the end of the grid and asks for the second page, which now
        // fails.
        grid.scrollBy(0, 100000);
        waitForToast("数据获取失败");
        // The failed page adds nothing, so the grid still holds the first 50.
        assertEquals(50, grid.getAdapter().getItemCount());
        // the failed second page is asked for again by the next load
        assertEquals(1, WelfareTabTest.welfare(main).skinFragments.get(0).page);

        grid.scrollToPosition(0);
        waitUntil("the first row", () -> row(grid, 0) != null);
        // The favourite request fails, so isFocus stays 0 and the heart keeps the icon the row
        // started with.
        row(grid, 0).favoriteIcon.performClick();
        waitForToast("操作失败");
        assertEquals(Integer.valueOf(0), WelfareTabTest.welfare(main).skinFragments.get(0).cards.get(0).isFocus);
        assertEquals(R.mipmap.O8〇Oo00o, iconRes(row(grid, 0).favoriteIcon));

        // 月影刺客 (status 1) needs its gift detail
        row(grid, 1).picture.performClick();
        // This tap gives a different toast from the favourite tap, so each kind of request reports
        // its own failure.
        waitForToast("获取数据失败");
    }

    @Test
    public void searchErrorIsShownAndKeepsTheList() {
        SearchActivity search = WelfareScreensTest.openSearch();
        RecyclerView list = search.findViewById(R.id.O8〇oO〇);
        WelfareScreensTest.enter(search, "星");
        waitUntil("two matches", () -> list.getAdapter().getItemCount() == 2);
        server.stop();

        WelfareScreensTest.enter(search, "剑客");
        waitForToast("网络连接失败");
        // The two earlier matches stay in the list, and the view that the search test waits for as
        // its no-match state stays gone.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, search.findViewById(R.id.Oo〇OOO).getVisibility());
    }
}
