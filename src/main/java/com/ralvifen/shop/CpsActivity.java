/*
 * Opens a full-screen ShopListView for one page type. start puts the type into the Intent, and
 * onCreate reads it back, using 1 when it is absent, and hands it to the view as its locate type.
 */
package com.ralvifen.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 商品页面: a ShopListView that lists the goods of one pageType (its locateType).
 */
public class CpsActivity extends Activity {

    private static final String PAGE_TYPE = "pageType";

    public static void start(Activity activity, int pageType) {
        activity.startActivity(new Intent(activity, CpsActivity.class).putExtra(PAGE_TYPE, pageType));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is built in code with no layout file, so it becomes the whole content of the
        // screen.
        ShopListView shopListView = new ShopListView(this);
        // The first request waits for the refresh that the constructor started, so it asks for this type.
        shopListView.setLocateType(getIntent().getIntExtra(PAGE_TYPE, 1));
        setContentView(shopListView);
    }
}
