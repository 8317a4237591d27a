/*
 * Drives the shop library end to end inside Robolectric. It starts CpsStubServer, initialises
 * CPSManager with a host androidId, shows the floating icon and taps it, then builds the
 * CpsActivity from the Intent that the tap started and prints each goods cell. Last, it opens the
 * feedback page from the shop screen and prints that page's counter. The main looper is paused, so
 * every UI step is followed by a call to idle.
 */
package com.ralvifen.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvifen.cpslibrary.R;
import com.ralvifen.shop.CPSManager;
import com.ralvifen.shop.CpsActivity;
import com.ralvifen.stubs.CpsStubServer;
import com.zero.flutter_gromore_ads.page.FeedbackActivityNew;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host app's part, with Robolectric as the host: not a test. Run it with the README's command.
 * It shows the shop icon, taps it, prints what the shop screen lists, then opens the feedback page.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /**
     * Advances the paused main looper's clock, running the posted and delayed work that falls due
     * within that time.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void run() throws Exception {
        CpsStubServer.start();
        Activity host = Robolectric.setupActivity(Activity.class);
        CPSManager.init(Collections.singletonMap("androidId", "example-host"));
        CPSManager.showShopICON(host, 1, 0);

        View icon = host.findViewById(R.id.ivFloat);
        long now = SystemClock.uptimeMillis();
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 100, 0));
        // Lets the tap's posted work run so that the started Intent is recorded.
        idle(200);
        // Robolectric only records the Intent, so the shop screen is built from it by hand.
        CpsActivity shop = Robolectric.buildActivity(CpsActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();

        RecyclerView list = shop.findViewById(R.id.shoplist_recyclerView);
        // Waits up to about ten seconds, 500 rounds of 20 ms, for the first page. The sleep gives
        // the network thread time, and idle delivers its result to the list.
        for (int i = 0; i < 500 && list.getChildCount() == 0; i++) {
            Thread.sleep(20);
            idle(20);
        }
        // The last item is the load-more footer.
        for (int position = 0; position < list.getAdapter().getItemCount() - 1; position++) {
            list.scrollToPosition(position);
            idle(20);
            // Scrolling first makes the cell laid out, so its view holder is not null.
            View cell = list.findViewHolderForAdapterPosition(position).itemView;
            TextView name = cell.findViewById(R.id.tv_goods_name);
            // Ad cells use a layout without the goods name view.
            if (name == null) {
                System.out.println("goods: (ad cell)");
            } else {
                System.out.println("goods: " + name.getText() + " | "
                        + ((TextView) cell.findViewById(R.id.tv_free_num)).getText() + " | "
                        + ((TextView) cell.findViewById(R.id.tv_price)).getText());
            }
        }

        FeedbackActivityNew.start(shop);
        Activity feedback = Robolectric.buildActivity(FeedbackActivityNew.class, shadowOf(shop).getNextStartedActivity()).setup().get();
        System.out.println("feedback page: " + feedback.getLocalClassName() + ", counter "
                + ((TextView) feedback.findViewById(R.id.tvTextCount)).getText());
    }
}
