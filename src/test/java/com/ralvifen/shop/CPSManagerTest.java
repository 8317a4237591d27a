/*
 * Covers the floating shop icon that CPSManager.showShopICON adds to the activity's content view:
 * where it is placed, how a tap differs from a drag, which image it shows and how its close button
 * removes it. The screen is fixed at 1080 by 1920 dp at mdpi, so dp and pixels are equal and
 * placement numbers can be checked exactly.
 */
package com.ralvifen.shop;

import static com.ralvifen.shop.ShopListViewTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.ralvifen.cpslibrary.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp-mdpi")
public class CPSManagerTest extends StubServerSupport {

    private Activity activity;
    private ViewGroup content;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        content = activity.findViewById(android.R.id.content);
    }

    private View icon() {
        return activity.findViewById(R.id.ivFloat);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        icon().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void aTapOpensTheShopScreenThatListsItsPageType() {
        CPSManager.showShopICON(activity, 1, 0);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // A move of 30 by 40 still counts as a tap, because the shop screen opens afterwards.
        touch(MotionEvent.ACTION_MOVE, 130, 140);
        touch(MotionEvent.ACTION_UP, 130, 140);
        // Runs the delayed main-looper work before the toast and the Intent are checked.
        idle(200);
        assertEquals("跳转页面中...", ShadowToast.getTextOfLatestToast());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CpsActivity.class.getName(), intent.getComponent().getClassName());

        CpsActivity shop = Robolectric.buildActivity(CpsActivity.class, intent).setup().get();
        View shopList = shop.findViewById(R.id.shoplist_recyclerView);
        waitFor(() -> ((ViewGroup) shopList).getChildCount() > 0);
        // The first goods of page type 1 in CpsStubServer's data.
        assertEquals("保温杯", text(((ViewGroup) shopList).getChildAt(0), R.id.tv_goods_name));
    }

    @Test
    public void theIconStandsAtTheDefaultOrTheGivenPlace() {
        CPSManager.showShopICON(activity, 1, 0);
        View floatView = (View) icon().getParent();
        assertEquals(content, floatView.getParent());
        // By default the icon sits 240 px from the right edge and 150 px above the vertical
        // middle: 1080 - 240 = 840, and 960 - 150 = 810.
        assertEquals(1080 - 240, floatView.getTranslationX(), 0);
        assertEquals(1920 / 2 - 150, floatView.getTranslationY(), 0);

        // The old icon is removed first so that icon() finds the new one.
        content.removeView(floatView);
        CPSManager.showShopICON(activity, 1, 0, 30, 40);
        floatView = (View) icon().getParent();
        // The five-argument form uses the given x and y unchanged as the translation.
        assertEquals(30, floatView.getTranslationX(), 0);
        assertEquals(40, floatView.getTranslationY(), 0);
    }

    @Test
    public void aDragMovesTheIconByTheFingersOffsetAndOpensNothing() {
        CPSManager.showShopICON(activity, 1, 0);
        View floatView = (View) icon().getParent();
        float x = floatView.getX(), y = floatView.getY();
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // The icon follows the finger's total offset: from (100,100) to (200,180) it moves by 100
        // and 80, whatever the steps in between.
        touch(MotionEvent.ACTION_MOVE, 160, 120);
        touch(MotionEvent.ACTION_MOVE, 200, 180);
        touch(MotionEvent.ACTION_UP, 200, 180);
        idle(200);
        assertEquals(x + 100, floatView.getX(), 0);
        assertEquals(y + 80, floatView.getY(), 0);
        // A move that far is a drag, so no screen opens.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void typesOneAndTwoShowAGifOthersTheLayoutsIcon() {
        CPSManager.showShopICON(activity, 1, 2);
        ImageView gif = (ImageView) icon();
        // Type 2 loads an animated image, which is waited for because loading finishes later.
        waitFor(() -> gif.getDrawable() instanceof GifDrawable);

        content.removeView((View) gif.getParent());
        CPSManager.showShopICON(activity, 1, 3);
        // Type 3 shows the layout's own static bitmap instead.
        idle(500);
        assertTrue(((ImageView) icon()).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void closeRemovesTheIconOnce() {
        CPSManager.showShopICON(activity, 1, 0);
        View close = activity.findViewById(R.id.ivClose);
        int children = content.getChildCount();
        close.performClick();
        assertEquals("下次再见,拜拜", ShadowToast.getTextOfLatestToast());
        // Exactly one child, the icon's container, leaves the content view.
        assertEquals(children - 1, content.getChildCount());
        assertNull(close.getParent().getParent());
        // A second click on the detached button removes nothing more.
        close.performClick();
        assertEquals(children - 1, content.getChildCount());
        assertNull(icon());
    }
}
