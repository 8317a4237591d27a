/*
 * Robolectric tests that drive FeedbackActivityNew against the stub server. They fill in its
 * fields, click confirm, and then check the toasts and dialogs it shows and what CpsStubServer
 * recorded in feedbacks and requests. JUnit runs the superclass's @Before first, so each fresh
 * activity starts after the server is up and its lists are empty. Replies arrive asynchronously
 * and are awaited with waitFor, which advances the main looper between checks.
 */
package com.zero.flutter_gromore_ads.page;

import static com.ralvifen.shop.StubServerSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Build;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.loopj.android.http.RequestParams;
import com.ralvifen.shop.HttpUtils;
import com.ralvifen.shop.IDUtils;
import com.ralvifen.shop.StubServerSupport;
import com.ralvifen.stubs.CpsStubServer;
import com.zero.flutter_gromore_ads.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityNewTest extends StubServerSupport {

    private FeedbackActivityNew activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(FeedbackActivityNew.class);
    }

    private EditText edit(int id) {
        return activity.findViewById(id);
    }

    /**
     * Joins the latest dialog's title and text with a colon; if no dialog has been shown,
     * getLatestDialog gives null and this throws.
     */
    private String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.tv_title)).getText() + ":"
                + ((TextView) dialog.findViewById(R.id.tv_text)).getText();
    }

    @Test
    public void aGoodSubmitReachesTheServerOnceAndThanks() {
        // Sets the package's versionName so the appVersionCode sent with the feedback can be
        // checked against "2.1".
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "2.1";
        edit(R.id.etContent).setText("希望能增加更多的商品分类，谢谢");
        edit(R.id.etPhone).setText("13800000000");
        edit(R.id.etContact).setText("user@mail.example");
        ((RadioButton) activity.findViewById(R.id.rbOthers)).setChecked(true);
        activity.findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("提交成功:感谢您的建议，我们收到后尽快回复您!", dialogText());
        assertEquals("感谢您的建议，提交成功感谢!", ShadowToast.getTextOfLatestToast());
        JsonObject sent = CpsStubServer.feedbacks.get(0);
        assertEquals("希望能增加更多的商品分类，谢谢", sent.get("content").getAsString());
        assertEquals(4, sent.get("tagType").getAsInt());
        assertEquals("13800000000", sent.get("phoneNumber").getAsString());
        assertEquals(activity.getPackageName(), sent.get("appPkg").getAsString());
        assertEquals("2.1", sent.get("appVersionCode").getAsString());
        assertEquals(Build.MODEL, sent.get("deviceModel").getAsString());
        assertEquals(IDUtils.getDeviceUUID(activity), sent.get("deviceUuid").getAsString());

        // The second click must answer at once, without waiting, with the already-submitted
        // dialog. The one-turn flush afterwards gives any stray request time to reach the server,
        // so a count of 1 shows that nothing was sent again.
        activity.findViewById(R.id.btnConfirm).performClick();
        assertEquals("提交失败:您的反馈已经收到，请不要重复提交谢谢！", dialogText());
        waitFor(() -> true);
        assertEquals(1, CpsStubServer.requests.size());
    }

    @Test
    public void aReplyAfterThePageIsClosedShowsNoDialog() {
        edit(R.id.etContent).setText("希望能增加更多的商品分类，谢谢");
        activity.findViewById(R.id.btnConfirm).performClick();
        // The page is finished before the reply arrives. The reply still toasts its thanks, which
        // is what the test waits for, but no dialog may follow.
        activity.finish();
        waitFor(() -> "感谢您的建议，提交成功感谢!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theFunctionAndProductButtonsGiveTagTypesOneAndTwo() {
        // Each pair is a radio button id and its expected tagType. The second value also equals
        // the number of dialogs shown so far and the position plus one in feedbacks, because each
        // round submits exactly once.
        int[][] buttons = {{R.id.rbFunction, 1}, {R.id.rbProduct, 2}};
        for (int[] button : buttons) {
            FeedbackActivityNew page = Robolectric.setupActivity(FeedbackActivityNew.class);
            ((EditText) page.findViewById(R.id.etContent)).setText("希望能增加更多的商品分类，谢谢");
            ((RadioButton) page.findViewById(button[0])).setChecked(true);
            page.findViewById(R.id.btnConfirm).performClick();
            // The thanks dialog: the answer has come, before the next page resets the submitted flag.
            waitFor(() -> ShadowDialog.getShownDialogs().size() == button[1]);
            // Round 1 reads feedbacks[0] and round 2 reads feedbacks[1].
            assertEquals(button[1], CpsStubServer.feedbacks.get(button[1] - 1).get("tagType").getAsInt());
        }
    }

    @Test
    public void theCounterShowsTheTrimmedLengthAndCutsAt200() {
        // Trimming the surrounding spaces leaves the ten characters 十个字以上的反馈内容, so the counter
        // reads 10/200.
        edit(R.id.etContent).setText("  十个字以上的反馈内容  ");
        assertEquals("10/200", ((TextView) activity.findViewById(R.id.tvTextCount)).getText().toString());
        // A 205-char array is all '\0', so the replace gives 205 copies of 字; the field must cut
        // it to 200 and toast the limit.
        edit(R.id.etContent).setText(new String(new char[205]).replace('\0', '字'));
        assertEquals(200, edit(R.id.etContent).getText().length());
        assertEquals("200/200", ((TextView) activity.findViewById(R.id.tvTextCount)).getText().toString());
        assertEquals("最多输入200字", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyOrShortContentIsNotSent() {
        activity.findViewById(R.id.btnConfirm).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        // Three characters is below the ten the page asks for, so this only toasts.
        edit(R.id.etContent).setText("太短了");
        activity.findViewById(R.id.btnConfirm).performClick();
        assertEquals("亲请对我们多说几个字,请写10个字以上", ShadowToast.getTextOfLatestToast());
        // One flush before checking, so a request sent by either click would have been recorded.
        waitFor(() -> true);
        assertTrue(CpsStubServer.requests.isEmpty());
    }

    @Test
    public void aBadPhoneOrEmailIsMarked() {
        // The errors appear as soon as the text is set, with no click on confirm.
        edit(R.id.etPhone).setText("138a");
        assertEquals("请输入正确的电话号码或QQ", edit(R.id.etPhone).getError().toString());
        edit(R.id.etContact).setText("user@mail");
        assertEquals("请输入正确的邮箱地址", edit(R.id.etContact).getError().toString());
    }

    @Test
    public void anotherCodeToastsItsMessage() {
        // Posts straight to the feedback URL from the cps.feedback.url property with empty
        // content, using the page's own handler. The stub refuses this with code 400 and its
        // message.
        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.put("content", "");
        HttpUtils.post(activity, System.getProperty("cps.feedback.url"), params,
                FeedbackActivityNew.getResponseHandler(activity));
        // The handler is expected to toast the server's message and then a general failure toast.
        // The test waits for the later toast, then checks that the earlier one was also shown.
        waitFor(() -> "提交失败,请检查输入的信息.确保联系电话或邮箱正确.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast("反馈内容不能为空"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void onBackClosesThePage() {
        // A null view is passed, since the click handler does not need one here.
        activity.onBack(null);
        assertTrue(activity.isFinishing());
    }
}
