/*
 * Exercises the DeUtils helpers against Robolectric's package manager and log: store links for
 * rating, a mail chooser for feedback, app name and version lookups, the one- and two-button
 * dialogs, deep-link checks and the print helpers. Which stores and links can be opened is set up
 * per test through installAppFor, so each assertion shows which branch was taken.
 */
package com.ralvifen.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.ralvifen.shop.StubServerSupport.installAppFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ralvifen.cpslibrary.R;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DeUtilsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
    }


    /**
     * Each call takes the next started Intent off the queue, so it returns null once all have been
     * read.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void marketRateOpensTheInstalledStoreOrTheMarketLink() {
        // With that store's scheme openable, marketRate targets the store's own package and adds a
        // comment parameter.
        installAppFor(activity, "vivomarket");
        DeUtils.marketRate(activity, "com.example.game");
        Intent intent = started();
        assertEquals("com.bbk.appstore", intent.getPackage());
        assertEquals("vivomarket://details?id=com.example.game&th_name=need_comment", intent.getDataString());

        // A second store's scheme gives that store's package and a details link without the
        // comment parameter.
        installAppFor(activity, "appmarket");
        DeUtils.marketRate(activity, "com.example.game");
        intent = started();
        assertEquals("com.huawei.appmarket", intent.getPackage());
        assertEquals("appmarket://details?id=com.example.game", intent.getDataString());
    }

    @Test
    public void withNoStoreMarketRateOpensTheMarketLinkOfTheOwnPackage() {
        // With no store openable, the Intent names no package and uses the generic market link.
        // The one-argument form rates the calling app itself.
        DeUtils.marketRate(activity);
        Intent intent = started();
        assertNull(intent.getPackage());
        assertEquals("market://details?id=" + activity.getPackageName(), intent.getDataString());

        // The store-specific rate method keeps its comment parameter even on the generic link.
        DeUtils.marketRateVivo(activity, "com.example.game");
        assertEquals("market://details?id=com.example.game&th_name=need_comment", started().getDataString());
    }

    @Test
    public void sendMailOffersMailAppsWithTheAppNameInTheSubject() {
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.nonLocalizedLabel = "好物商店";
        DeUtils.sendMail(activity);
        Intent chooser = started();
        // sendMail wraps an ACTION_SENDTO Intent with mailto data in a chooser, so only apps that
        // handle mailto are offered.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        // The subject is a fixed prefix joined directly to the app label set above, with no
        // separator.
        assertEquals("反馈标题好物商店", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void appInfoComesFromThePackage() {
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.applicationInfo.nonLocalizedLabel = "好物商店";
        info.versionCode = 7;
        info.versionName = "1.7";
        // Both name lookups read the same label, and the version values come straight from the
        // PackageInfo.
        assertEquals("好物商店", DeUtils.getAppName(activity));
        assertEquals("好物商店", DeUtils.getAppName2(activity));
        assertEquals(7, DeUtils.getVersionCode(activity));
        assertEquals("1.7", DeUtils.getVersionName(activity));
    }

    @Test
    public void aOneButtonDialogClosesOnlyByItsButton() {
        DeUtils.showDialog(activity, "提示", "内容");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("提示", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // The one-button form hides the two-button row and cannot be cancelled, so its button is
        // the only way to close it.
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_bottom).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        TextView ok = dialog.findViewById(R.id.tv_update);
        assertEquals("好的", ok.getText().toString());
        ok.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aTwoButtonDialogRunsTheListenerOnlyOnContinue() {
        int[] runs = {0};
        // The true flag picks the two-button form, which hides the single button.
        DeUtils.showDialog(activity, "跳转提醒", "内容", true, v -> runs[0]++);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_update).getVisibility());
        dialog.findViewById(R.id.tv_cancel).performClick();
        // Cancel closes the dialog without calling the listener.
        assertEquals(0, runs[0]);
        assertFalse(dialog.isShowing());

        DeUtils.showDialog(activity, "跳转提醒", "内容", true, v -> runs[0]++);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // Continue calls the listener once. A new dialog is shown because the cancelled one is
        // gone.
        assertEquals(1, runs[0]);
    }

    @Test
    public void jumpAppStartsOnlyALinkThatSomethingOpens() {
        // An empty link and a link whose scheme nothing handles both return false and start
        // nothing.
        assertFalse(DeUtils.jumpApp(activity, ""));
        assertFalse(DeUtils.jumpApp(activity, "cpsdemo://goods/1"));
        assertFalse(DeUtils.queryIntent(activity, "cpsdemo://goods/1"));
        assertNull(started());

        installAppFor(activity, "cpsdemo");
        // queryIntent only checks whether something can open the link, while jumpApp also starts
        // the Intent.
        assertTrue(DeUtils.queryIntent(activity, "cpsdemo://goods/1"));
        assertTrue(DeUtils.jumpApp(activity, "cpsdemo://goods/1"));
        assertEquals("cpsdemo://goods/1", started().getDataString());
    }

    @Test
    public void printAndPrintListLog() {
        ShadowLog.clear();
        DeUtils.print("net", "ok");
        DeUtils.print(12);
        ArtifactBean.ArtifactData goods = new ArtifactBean.ArtifactData();
        goods.setTitle("保温杯");
        DeUtils.printList(Collections.singletonList((Object) goods));
        // print with a tag logs under that tag plus "-print". Without a tag it logs under "print"
        // at INFO level.
        assertEquals("ok", ShadowLog.getLogsForTag("net-print").get(0).msg);
        assertEquals(Log.INFO, ShadowLog.getLogsForTag("print").get(0).type);
        assertEquals("12", ShadowLog.getLogsForTag("print").get(0).msg);
        // printList logs the size first. A later line holds the item's fields as name=value, with
        // unset ones shown as null or 0.
        assertEquals("list.size=1", ShadowLog.getLogsForTag("print").get(1).msg);
        assertTrue(ShadowLog.getLogsForTag("print").get(3).msg.contains(",tag=null,title=保温杯,turnover=0,"));
    }
}
