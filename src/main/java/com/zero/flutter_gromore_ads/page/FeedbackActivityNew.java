/*
 * Collects user feedback (content, phone, email and a type), checks it and posts it as JSON
 * through HttpUtils. onCreate resolves each view it uses by name through Rmidu.getId, attaches
 * watchers that flag bad phone or email text and cap content at 200 characters, and routes the
 * confirm button to onClick. onClick checks the static submitted flag and the content length,
 * builds the request with app and device details, sets the flag and posts. The handler from
 * getResponseHandler then keeps the flag set on success or clears it on failure, and reports the
 * outcome with toasts and showDialog.
 */
package com.zero.flutter_gromore_ads.page;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.ralvifen.shop.DeUtils;
import com.ralvifen.shop.HttpUtils;
import com.ralvifen.shop.IDUtils;
import com.zero.flutter_gromore_ads.R;
import com.zero.flutter_gromore_ads.utils.Rmidu;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivityNew extends Activity implements View.OnClickListener {
    private static final String TAG = "FeedbackActivityNew";
    TextView textCount;
    Button confirmButton;
    EditText contentEdit, emailEdit, phoneEdit;
    RadioGroup typeGroup;
    private String content;
    /**
     * Set to this in onCreate; used as the context of the duplicate-submission toast.
     */
    FeedbackActivityNew activity;
    /**
     * Static, so all instances share it. onCreate resets it. It is set when a post goes out and
     * cleared when the post fails, so after a success further submissions are blocked until the
     * activity is created again.
     */
    static boolean submitted;


    /**
     * Builds the handler for the feedback post. It captures context for the dialog and toasts, and
     * sets or clears the static submitted flag depending on the reply.
     */
    public static ResponseHandlerInterface getResponseHandler(Context context) {
        return new BaseJsonHttpResponseHandler<JSONObject>() {
            @Override
            public void onStart() {
            }

            @Override
            protected JSONObject parseResponse(String rawJsonData, boolean isFailure) throws JSONException {
                DeUtils.print("HttpUtils parseResponse", rawJsonData);
                return new JSONObject(rawJsonData);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawData, JSONObject response) {
                DeUtils.print("HttpUtils", "onSuccess" + response);
                // A missing code reads as 500, so only an explicit 200 counts as accepted.
                if (response != null && response.optInt("code", 500) == 200) {
                    submitted = true;
                    // A page closed before the reply has no window for the dialog.
                    if (!(context instanceof Activity) || !((Activity) context).isFinishing() && !((Activity) context).isDestroyed())
                        showDialog(context, "提交成功", "感谢您的建议，我们收到后尽快回复您!");
                    Toast.makeText(context, "感谢您的建议，提交成功感谢!", Toast.LENGTH_LONG).show();
                } else {
                    // Clearing the flag lets the user correct the fields and send again. Two short
                    // toasts follow: first the server's msg or a fallback, then a hint about the
                    // phone and email fields.
                    submitted = false;
                    Toast.makeText(context, response != null ? response.optString("msg", "提交失败,未知错误") : "提交失败,未知错误", Toast.LENGTH_SHORT).show();
                    Toast.makeText(context, "提交失败,请检查输入的信息.确保联系电话或邮箱正确.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  String rawData, JSONObject errorResponse) {
                DeUtils.print("HttpUtils onFailure", statusCode + rawData);
                Toast.makeText(context, errorResponse != null ? errorResponse.optString("msg",
                        "提交失败,网络错误") : "提交失败,网络错误", Toast.LENGTH_SHORT).show();
                // A network or parse failure also reopens submission.
                submitted = false;
            }
        };
    }

    /**
     * Shows a dialog with no title bar that neither an outside tap nor Back can close. It fills in
     * the title and text, hides the ll_bottom row and shows tv_update labelled "好的". All three
     * buttons only dismiss it. Each view is resolved by name through Rmidu.getId, and each is
     * dereferenced, so these ids must exist in gdt_dialog_layout.
     */
    public static void showDialog(Context context, String title, String text) {
        final Dialog alertDialog = new Dialog(context);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false); //不可以用“返回键”取消
        alertDialog.setContentView(R.layout.gdt_dialog_layout);
        alertDialog.show();
        TextView ok = alertDialog.findViewById(Rmidu.getId("id", "tv_ok"));
        TextView cancel = alertDialog.findViewById(Rmidu.getId("id", "tv_cancel"));
        TextView title_ = alertDialog.findViewById(Rmidu.getId("id", "tv_title"));
        TextView text_ = alertDialog.findViewById(Rmidu.getId("id", "tv_text"));
        LinearLayout bottom = alertDialog.findViewById(Rmidu.getId("id", "ll_bottom"));
        TextView tvUpdate = alertDialog.findViewById(Rmidu.getId("id", "tv_update"));
        title_.setText(title);
        text_.setText(text);
        tvUpdate.setText("好的");
        bottom.setVisibility(View.GONE);
        tvUpdate.setVisibility(View.VISIBLE);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Opens this page with a plain intent and no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, FeedbackActivityNew.class);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs the request code, result code and intent; no result is acted on.
        Log.i(TAG, "onActivityResult:" + "requestCode==" + requestCode + "resultCode==" + resultCode + "data==" + data);
    }

    public void onBack(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        // The confirm id is looked up by name on each click and compared with the tapped view's
        // id.
        if (view.getId() == Rmidu.getId("id", "btnConfirm")) {

            // After an accepted submission this page refuses further posts, showing both a dialog
            // and a toast.
            if (submitted) {
                showDialog(FeedbackActivityNew.this, "提交失败", "您的反馈已经收到，请不要重复提交谢谢！");
                Toast.makeText(activity, "您的反馈已经收到，请不要重复提交谢谢！", Toast.LENGTH_SHORT).show();
                return;
            }
            // Content is trimmed before the checks, so surrounding spaces don't count toward the
            // 10-character minimum; "  abc  " has length 3 and is rejected.
            content = contentEdit.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_LONG).show();
                return;
            }
            if (content.length() < 10) {
                Toast.makeText(this, "亲请对我们多说几个字,请写10个字以上", Toast.LENGTH_LONG).show();
                return;
            }
            // Phone and email are sent trimmed and as typed; the watchers in onCreate only mark
            // errors and do not stop the post.
            String phone = phoneEdit.getText().toString().trim();
            String email = emailEdit.getText().toString().trim();
            int checkedRadioButtonId = typeGroup.getCheckedRadioButtonId();
            // Type codes: function 1, product 2, others 4. With nothing checked,
            // getCheckedRadioButtonId returns -1, and the type stays 1.
            int feedbackType = 1;
            if (checkedRadioButtonId == Rmidu.getId("id", "rbFunction")) {
                feedbackType = 1;
            } else if (checkedRadioButtonId == Rmidu.getId("id", "rbProduct")) {
                feedbackType = 2;
            } else if (checkedRadioButtonId == Rmidu.getId("id", "rbOthers")) {
                feedbackType = 4;
            }
            RequestParams params = new RequestParams();
            //json方式提交
            params.setUseJsonStreamer(true);
            params.put("projectName", DeUtils.getAppName(this));
            params.put("appPkg", this.getPackageName());
            params.put("appVersionCode", DeUtils.getVersionName(this));
            params.put("deviceOsType", 1);
            params.put("deviceOsVersion", IDUtils.getOSVersion());
            params.put("deviceModel", IDUtils.getPhoneModel());
            params.put("deviceUuid", IDUtils.getDeviceUUID(this));
            params.put("tagType", feedbackType);
            params.put("content", content);
            params.put("phoneNumber", phone);
            params.put("email", email);
            // Set before the reply so a second tap meanwhile is not sent again.
            submitted = true;
            // The endpoint is read from the cps.feedback.url system property, with a built-in
            // address as the fallback. The handler gets this activity as its context, so the
            // success dialog can open over it.
            HttpUtils.post(this, System.getProperty("cps.feedback.url", "https://feedback.example/baseapi/open/app/v1/feedback/reportFeedbackRecord"), params, getResponseHandler(this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before setContentView and before every Rmidu.getId lookup below.
        Rmidu.ctx=getApplicationContext();
        setContentView(R.layout.gdt_activity_feedback);
        activity = this;
        // The flag is static, so a freshly created page starts open even if an earlier page was
        // accepted.
        submitted = false;
        contentEdit = findViewById(Rmidu.getId("id", "etContent"));
        textCount = findViewById(Rmidu.getId("id", "tvTextCount"));
        confirmButton = findViewById(Rmidu.getId("id", "btnConfirm"));
        emailEdit = findViewById(Rmidu.getId("id", "etContact"));
        phoneEdit = findViewById(Rmidu.getId("id", "etPhone"));
        typeGroup = findViewById(Rmidu.getId("id", "radioGroup"));
        // Both contact fields show an error hint before anything is typed.
        phoneEdit.setError("请输入手机号码");
        emailEdit.setError("请输入合格的email地址");
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A non-empty value must be digits only: "12345" passes, while "12a" sets the
                // error.
                if (phoneEdit.getText().length() > 0 && !phoneEdit.getText().toString().matches("[0-9]+")) {
                    phoneEdit.setError("请输入正确的电话号码或QQ");
                }
            }
        });
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (emailEdit.getText().length() > 0 && !emailEdit.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+")) {
                    emailEdit.setError("请输入正确的邮箱地址");
                }

            }
        });

        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            }
        });
        confirmButton.setOnClickListener(this);

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed before counting, so leading and trailing spaces are not counted.
                content = contentEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    // Text over 200 characters is cut to its first 200 and put back. setText fires
                    // this watcher again, which then shows the count. Example: pasting 205
                    // characters gives a toast, then 200/200.
                    if (content.length() > 200) {
                        Toast.makeText(FeedbackActivityNew.this, "最多输入200字", Toast.LENGTH_LONG).show();
                        String cut = content.substring(0, 200);
                        contentEdit.setText(cut);
                    } else {
                        textCount.setText(content.length() + "/200");
                    }
                } else {
                    // Empty or whitespace-only text shows 0/200.
                    textCount.setText("0/200");
                }
            }
        });

    }
}
