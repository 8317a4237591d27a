/*
 * Static helpers for intents, dialogs, logging and the host app's package info. jumpApp and
 * queryIntent both ask the PackageManager whether any activity resolves an ACTION_VIEW link before
 * acting. marketRate uses queryIntent to pick the first store whose scheme resolves, in a fixed
 * order. showDialog builds either a two-button confirm dialog or a one-button notice from one
 * layout, and the version getters return 0 or null on failure.
 */
package com.ralvifen.shop;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvifen.cpslibrary.R;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;

public class DeUtils {

    /**
     * Store detail-page templates in which each %s takes the package name; vivo_market also takes
     * a second value, which marketRate fills with "need_comment".
     */
    public static final String vivo_market = "vivomarket://details?id=%s&th_name=%s";

    public static final String myapp_market = "tmast://appdetails?pname=%s";

    public static final String oppo_market = "oppomarket://details?id=%s";

    public static final String mi_market = "mimarket://details?id=%s";

    public static final String hw_market = "appmarket://details?id=%s";



    public static void showDialog(final Context context, String title, String message) {
        // Notice form: a single button, not cancelable, with no callback.
        showDialog(context, title, message,false, null);
    }

    /**
     * showbottom does double duty: true allows dismissal by back press or outside tap and shows
     * the bar with cancel and continue buttons, while false blocks both dismissals and shows only
     * the single confirm button, so the user must tap it.
     */
    public static void showDialog(final Context context, String title,
                                   String message,boolean showbottom, final View.OnClickListener listener) {


        final Dialog dialog = new Dialog(context);
        dialog.setCanceledOnTouchOutside(showbottom);
        dialog.setCancelable(showbottom);
        dialog.setContentView(R.layout.cps_dialog_layout);
        dialog.show();

        TextView tv_ok=  dialog.findViewById(R.id.tv_ok);

        TextView tv_cancel=  dialog.findViewById(R.id.tv_cancel);

        TextView tv_title=  dialog.findViewById(R.id.tv_title);

        TextView tv_text=  dialog.findViewById(R.id.tv_text);


        LinearLayout ll_bottom=  dialog.findViewById(R.id.ll_bottom);

        TextView tv_update=  dialog.findViewById(R.id.tv_update);
        tv_title.setText(  title);
        tv_text.setText(  message);


        tv_cancel.setText("取消");


        tv_update.setText("好的");
        tv_ok.setText("继续跳转");
        if (showbottom){
            ll_bottom.setVisibility(View.VISIBLE);
            tv_update.setVisibility(View.GONE);
        }else {
            ll_bottom.setVisibility(View.GONE);
            tv_update.setVisibility(View.VISIBLE);
        }


        // Both confirm buttons run the listener before dismissing, and only when it is non-null;
        // cancel dismisses without calling it.
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        tv_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }



    /**
     * 遍历打印一个对像链表
     * @param list
     */
    public static void printList(List<Object> list) {
        Log.i("print", "list.size=" + list.size());
        Iterator<Object> listIterator = list.listIterator();
        while (listIterator.hasNext()) {
            Object object = listIterator.next();
            Class<? extends Object> clazz = object.getClass();
            // getDeclaredFields covers only the object's own class, not inherited fields; each
            // field is appended as name=value with a trailing comma, for example "id=3,name=a,",
            // and a field that cannot be read is skipped after its stack trace is printed.
            Field[] fs = clazz.getDeclaredFields();
            Log.i("print", "fs=" + fs.length);
            StringBuffer sb = new StringBuffer();
            for (Field f : fs) {
                f.setAccessible(true);
                try {
                    sb.append(f.getName() + "=" + f.get(object) + ",");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.i("print", sb.toString());
        }
    }

    /**
     * 打印控制台日志
     * @param ob
     */
    public static void print(Object ob){
        Log.i("print", String.valueOf(ob));
    }

    /**
     * 打印控制台日志
     * @param prefix 日志标签前缀
     * @param ob
     */
    public static void print(String prefix,Object ob){
        // A prefix of "net" logs under the tag "net-print"; a null object logs as "null".
        Log.i(prefix+"-print", String.valueOf(ob));
    }

    /**
     * 判断是否有应用能打开某个链接
     * @param context 上下文
     * @param link 链接
     * @return 存在返回true，不存在返回false
     */
    public static boolean queryIntent(Context context,String link) {
        // Returns true when at least one activity handles ACTION_VIEW for the string parsed as a
        // URI.
        PackageManager pack = context.getPackageManager();
        Intent ips = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        List<ResolveInfo> resolves = pack.queryIntentActivities(ips, 0);
        if (resolves != null && resolves.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 市场评分：传入包名，若包名为空则使用自己的包名，进入应用市场的评分界面
     *
     * @param context     当前活动环境
     * @param packageName 包名，eg:"com.android.browser"
     */
    public static void marketRate(Context context, String packageName) {
        try {
            // Only null falls back to the app's own package; an empty string is used as it is.
            if (packageName == null) {
                packageName = context.getPackageName();
            }
            // Kept as the target when no store scheme resolves, and also when the oppo_market
            // branch matches.
            String uri_packet = "market://details?id=" + packageName;
            Uri uri = Uri.parse(uri_packet);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The probes use the unformatted templates, and only the first one that resolves
            // applies: some branches reformat the URI and pin a package, some only pin the
            // package, and the oppo_market branch changes nothing.
            if (queryIntent(context, hw_market)) {
                uri = Uri.parse(String.format(hw_market, packageName));
                intent.setPackage("com.huawei.appmarket");//华为
            } else if (queryIntent(context, oppo_market)) {
                //Oppo：使用默认的market链接
            } else if (queryIntent(context, vivo_market)) {
                uri = Uri.parse(String.format(vivo_market, packageName, "need_comment"));
                intent.setPackage("com.bbk.appstore");//Bbk应用商店
            } else if (queryIntent(context, myapp_market)) {
                intent.setPackage("com.tencent.android.qqdownloader"); //腾讯应用宝
            } else if (queryIntent(context, mi_market)) {
                intent.setPackage("com.xiaomi.market");//小米应用市场
            }
            System.out.println("Deutils:"+uri.toString());
            intent.setData(uri);
            // Any failure, including no activity handling the final intent, is caught and printed,
            // so the caller gets no signal.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 市场评分：vivo
     *
     * @param context     当前活动环境
     * @param packageName 包名，eg:"com.android.browser"
     */
    public static void marketRateVivo(Context context, String packageName) {
        if (packageName == null) {
            packageName = context.getPackageName();
        }
        // Uses the generic market scheme with need_comment rather than vivo_market; unlike
        // marketRate it neither catches exceptions nor adds FLAG_ACTIVITY_NEW_TASK, so the context
        // should be an Activity and a missing handler throws to the caller.
        Uri uri = Uri.parse(String.format("market://details?id=%s&th_name=%s", packageName, "need_comment"));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    /**
     * 市场评分设置
     *
     * @param context
     */
    public static void marketRate(Context context) {
        marketRate(context, null);
    }

    /**
     * 邮件反馈
     *
     * @param context 上下文
     */
    public static void sendMail(Context context) {
        // ACTION_SENDTO with a mailto URI limits the chooser to mail apps; the subject appends the
        // name returned by getAppName.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:feedback@mail.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "反馈标题" + getAppName(context));
        intent.putExtra(Intent.EXTRA_TEXT, "反馈内容");
        context.startActivity(Intent.createChooser(intent, "用户使用反馈"));
    }

    /**
     * 外部打开链接
     *
     * @param context     上下文
     * @param link 链接
     * @return 返回成功与否
     */
    public static boolean jumpApp(Context context, String link) {
        // Both null and "" return false without touching the PackageManager.
        if (TextUtils.isEmpty(link) ) {
            return false;
        }

        Intent it = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the target.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.setData(Uri.parse(link));

        PackageManager pm = context.getPackageManager();
        try {
            // Starts only when at least one activity resolves; an exception from the query or the
            // start lands in the catch and yields false, so true means the start call returned
            // normally.
            List<ResolveInfo> list = pm.queryIntentActivities(it, 0);
            if (list != null && list.size() > 0) {
                context.startActivity(it);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取应用名称
     *
     * @param context 上下文
     * @return 返回应用名称
     */
    public synchronized static String getAppName(Context context) {
        // The static synchronized methods here share the lock on DeUtils.class.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A label given as a literal string leaves labelRes at 0, so getString throws and the
            // catch falls back to getAppName2.
            int labelRes = packageInfo.applicationInfo.labelRes;
            String appName = context.getResources().getString(labelRes);
            if (appName == null) {
                appName = getAppName2(context);
            }
            return appName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getAppName2(context);
    }

    /**
     * 获取包信息中的应用名称。
     *
     * @param context 上下文
     * @return 返回应用名称
     */
    public static String getAppName2(Context context) {
        PackageManager packageManager = null;
        try {
            packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            // getApplicationLabel reads the label whether it is a resource or a literal; a missing
            // package yields null.
            return String.valueOf(packageManager.getApplicationLabel(packageManager.getPackageInfo(packageName, 0).applicationInfo));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取版本号
     *
     * @param context 上下文
     * @return 返回版本号
     */
    public synchronized static int getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Returns 0 when the package info cannot be read.
            return packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取版本名称
     *
     * @param context 上下文
     * @return 返回版本名称
     */
    public synchronized static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Returns null when the package info cannot be read.
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
