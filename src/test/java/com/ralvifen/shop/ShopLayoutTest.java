/*
 * Checks ShopLayout, which lists locate type 0 under its title attribute. The first page shows,
 * load-more stops without asking for page 2, and a late response without rows adds nothing.
 */
package com.ralvifen.shop;

import static com.ralvifen.shop.ShopListViewTest.count;
import static com.ralvifen.shop.ShopListViewTest.footer;
import static com.ralvifen.shop.ShopListViewTest.list;
import static com.ralvifen.shop.ShopListViewTest.requested;
import static com.ralvifen.shop.ShopListViewTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.ralvifen.cpslibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopLayoutTest extends StubServerSupport {

    @Test
    public void listsTheGoodsOfLocateTypeZeroUnderItsTitle() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ShopLayout view = new ShopLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.title, "精选").build());
        activity.setContentView(view);
        // The title attribute's text appears unchanged in the title view.
        assertEquals("精选", text(view, R.id.shoplist_title));
        // Three goods of type 0: one page, so load-more ends at once.
        waitFor(() -> count(view) == 4 && list(view).getChildCount() > 0);
        assertEquals("电饭煲", text(list(view).getChildAt(0), R.id.tv_goods_name));
        list(view).scrollToPosition(3);
        waitFor(() -> "没有更多了".equals(footer(view)));
        assertFalse(requested("\"pageNum\":2"));
        // A response with a code but no rows leaves the four items as they are: three goods and
        // the footer.
        view.loadMoreSuccess("{\"code\":200}");
        assertEquals(4, count(view));
    }
}
