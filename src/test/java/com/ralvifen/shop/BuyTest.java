/*
 * Checks what tapping a goods cell's buy button does: whether it shows a confirm dialog or jumps
 * directly, which deep link or web page it opens, and which reports reach CpsStubServer. Each cell
 * comes from a ShopListView shown in a plain Activity. Tests that expect a deep link to open call
 * installAppFor with its scheme first.
 */
package com.ralvifen.shop;

import static com.ralvifen.shop.ShopListViewTest.list;
import static com.ralvifen.shop.ShopListViewTest.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralvifen.cpslibrary.R;
import com.ralvifen.stubs.CpsStubServer;

import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BuyTest extends StubServerSupport {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
    }

    /** The goods cell at that place of the list of that locate type, once page 1 is shown. */
    private View cell(int locateType, int position) {
        // A new view is built on every call, so the locate type decides which goods page is
        // requested.
        ShopListView view = show(activity, "", locateType);
        // Waits until enough cells are laid out for the index to exist.
        waitFor(() -> list(view).getChildCount() > position);
        return list(view).getChildAt(position);
    }

    /** "id:recordType" of the reports the stand-in got, sorted: they are sent side by side. */
    private String reports(int count) {
        // Sorting gives a fixed string, such as 101:2 before 101:4, whatever order the reports
        // arrived in.
        waitFor(() -> CpsStubServer.reports.size() >= count);
        return CpsStubServer.reports.stream().map(r -> r.get("advertisingGoodsConfigureId").getAsString()
                + ":" + r.get("recordType").getAsString()).sorted().collect(Collectors.joining(","));
    }

    private Dialog buy(View cell) {
        cell.findViewById(R.id.tv_isFree).performClick();
        // Null when no dialog has been shown in this test, which is how the direct-jump case is
        // detected.
        return ShadowDialog.getLatestDialog();
    }

    private String opened() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Null when nothing was started, for example after Cancel.
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void buyingAsksFirstThenOpensTheGoodsApp() {
        installAppFor(activity, "cpsdemo");
        View cell = cell(1, 0);
        assertEquals("立即购买", ((TextView) cell.findViewById(R.id.tv_isFree)).getText().toString());
        Dialog dialog = buy(cell);
        assertEquals("继续跳转", ((TextView) dialog.findViewById(R.id.tv_ok)).getText().toString());
        dialog.findViewById(R.id.tv_ok).performClick();
        assertEquals("cpsdemo://goods/101", opened());
        // Record type 2 is sent on the buy tap and type 4 once the deep link opens. The fallback
        // case gets type 5 instead.
        assertEquals("101:2,101:4", reports(2));
    }

    @Test
    public void cancelOnlyClosesTheDialog() {
        Dialog dialog = buy(cell(1, 0));
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(opened());
        // Only the tap's report arrives, because Cancel sends nothing further.
        assertEquals("101:2", reports(1));
    }

    @Test
    public void aDeepLinkThatNothingOpensFallsBackToTheWebPage() {
        installAppFor(activity, "https");
        buy(cell(1, 0)).findViewById(R.id.tv_ok).performClick();
        // With no app for its scheme, the deep link is not opened and the web address of goods 101
        // is started instead.
        assertEquals("https://shop.example/goods/101", opened());
        assertEquals("101:2,101:5", reports(2));
    }

    @Test
    public void goodsOrAResponseThatJumpDirectlySkipTheDialog() {
        installAppFor(activity, "cpsdemo");
        // Goods 102 jumps without asking, so no dialog exists.
        assertNull(buy(cell(1, 1)));
        assertEquals("cpsdemo://goods/102", opened());
        assertEquals("102:2,102:4", reports(2));

        // Locate type 0 answers jumpType 1.
        assertNull(buy(cell(0, 0)));
        assertEquals("cpsdemo://goods/201", opened());
        // Reports add up across the two buys, which gives four.
        assertEquals("102:2,102:4,201:2,201:4", reports(4));
    }

    @Test
    public void anAdTaggedItemGetsTheGridAdCell() {
        View cell = cell(1, 2);
        // The third item of page 1 is tagged as an ad and gets a cell with no buy button.
        assertEquals(R.id.grid_ad_rl, cell.getId());
        assertNull(cell.findViewById(R.id.tv_isFree));
    }
}
