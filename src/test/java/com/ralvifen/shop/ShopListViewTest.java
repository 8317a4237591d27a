package com.ralvifen.shop;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ralvifen.cpslibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopListViewTest extends StubServerSupport {

    @Test
    public void inflatesInAnActivityWithItsTitle() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ShopListView view = new ShopListView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.title, "好物推荐").build());
        activity.setContentView(view);
        TextView title = view.findViewById(R.id.shoplist_title);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals("好物推荐", title.getText().toString());
    }
}
