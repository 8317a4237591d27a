/*
 * Entry points for the shop feature: init hands device information to HttpUtils, and showShopICON
 * lays a draggable floating icon over an activity that opens CpsActivity when tapped. The icon is
 * added to the activity's content frame and can be removed with its close button. A tap is told
 * apart from a drag by how far the finger has travelled since the press.
 */
package com.ralvifen.shop;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ralvifen.cpslibrary.R;

import java.util.Map;

public class CPSManager {

    public static void init(Map<String, String> map) {
        HttpUtils.addDeviceInfoAll(map);
    }

    public static void showShopICON(final Activity activity, int pageType, int type) {
        showShopICON(activity, pageType, type, 0, 0);
    }

    /**
     * type 1 and type 2 each pick an animated image; any other value keeps what the layout shows.
     * pageType goes unchanged to CpsActivity.start.
     */
    public static void showShopICON(final Activity activity, int pageType, int type, int x, int y) {
        final ViewGroup container = activity.findViewById(android.R.id.content);
        // Used when x or y is not positive: on a 1080x1920 screen the icon lands at translationX
        // 840 and translationY 810.
        int sw = (UIUtils.getScreenWidth(activity) - 240);
        int sh = (UIUtils.getScreenHeight(activity) / 2 - 150);
        final FrameLayout floatView = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.cps_float, container, false);
        final ImageView iv_icon = floatView.findViewById(R.id.ivFloat);

        if (type == 1) {
            Glide.with(activity).asGif().load(R.mipmap.cps_red_gif).into(iv_icon);
        } else if (type == 2) {
            Glide.with(activity).asGif().load(R.mipmap.cps_redy_gif).into(iv_icon);
        }

        ImageView iv_close = floatView.findViewById(R.id.ivClose);
        iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(activity, "下次再见,拜拜", Toast.LENGTH_LONG).show();
                ViewParent parent = floatView.getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(floatView);
                }
            }
        });

        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        floatView.setTranslationX(x <= 0 ? sw : x);
        floatView.setTranslationY(y <= 0 ? sh : y);
        container.addView(floatView, lp);
        // Posted 100 ms after a lift; the next press calls removeCallbacks, so a new touch within
        // that window cancels the pending open.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "跳转页面中...", Toast.LENGTH_LONG).show();
                CpsActivity.start(activity, pageType);
            }
        };
        // 拖动时移动悬浮窗，未拖动的点击才打开页面
        iv_icon.setOnTouchListener(new View.OnTouchListener() {


            // x and y hold the last raw position for per-event deltas, and startX and startY hold
            // the press position for the drag threshold; isMove stays true from the first
            // over-threshold move until the next press.
            private double x, y, startX, startY;
            private int TOUCH_MAX = 50;
            private boolean isMove = false;
            private Handler handler = new Handler();

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        x = event.getRawX();
                        y = event.getRawY();
                        startX = event.getRawX();
                        startY = event.getRawY();
                        handler.removeCallbacks(runnable);
                        isMove = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        double x2 = (int) event.getRawX();
                        double y2 = (int) event.getRawY();
                        double dx = x2 - x;
                        double dy = y2 - y;
                        x = x2;
                        y = y2;
                        // Moves by the delta since the previous event, so the icon follows the
                        // finger instead of snapping to the touch point.
                        floatView.setX(floatView.getX() + (int) dx);
                        floatView.setY(floatView.getY() + (int) dy);
                        container.updateViewLayout(floatView, lp);



                        // Measures total travel from the press on each axis: pressing at 100 and
                        // reaching 160 is 60 px, over TOUCH_MAX of 50, so lifting will not open
                        // the page.
                        if (Math.abs(startX - x) > TOUCH_MAX || Math.abs(startY - y) > TOUCH_MAX) {
                            handler.removeCallbacks(runnable);
                            isMove = true;

                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (isMove) {
                            handler.removeCallbacks(runnable);
                        } else {
                            handler.postDelayed(runnable, 100);
                        }
                        startX = event.getRawX();
                        startY = event.getRawY();

                        break;
                }
                // Returning false lets the icon's own touch handling run; the click listener makes
                // the icon clickable, so it consumes ACTION_DOWN and later MOVE and UP events keep
                // arriving here.
                return false;
            }
        });
    }
}
