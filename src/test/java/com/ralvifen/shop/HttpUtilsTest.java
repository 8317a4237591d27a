/*
 * Sends real requests through HttpUtils to CpsStubServer and checks the recorded lines: method,
 * path, content type and body. It also checks the response handler's log and which androidId is
 * sent as deviceAnid. The host comes from the cps.api.host system property.
 */
package com.ralvifen.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.loopj.android.http.RequestParams;
import com.ralvifen.stubs.CpsStubServer;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest extends StubServerSupport {

    private static final String HOST = System.getProperty("cps.api.host");
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
    }

    @Test
    public void getAndBothPostsSendTheContentTypeAndTheHandlerLogs() throws Exception {
        ShadowLog.clear();
        HttpUtils.get(activity, HOST + "/ping", HttpUtils.getResponseHandler());
        // Requests run off the main thread, so each step waits for the server to count one before
        // sending the next. This keeps the indexes in requests in call order.
        waitFor(() -> CpsStubServer.requests.size() == 1);
        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.put("a", "1");
        HttpUtils.post(activity, HOST + "/ping", params, HttpUtils.getResponseHandler());
        waitFor(() -> CpsStubServer.requests.size() == 2);
        HttpUtils.post(activity, HOST + "/ping", new JSONObject().put("b", 2), HttpUtils.getResponseHandler());
        // Also waits for three handler logs, one per response.
        waitFor(() -> CpsStubServer.requests.size() == 3 && ShadowLog.getLogsForTag("HttpUtils-print").size() == 3);

        // Each recorded line holds method, path, content type and body, and even the GET carries
        // application/json.
        assertTrue(CpsStubServer.requests.get(0).startsWith("GET /baseapi/ping application/json"));
        // A RequestParams set to stream JSON and a JSONObject post both arrive as JSON bodies.
        assertTrue(CpsStubServer.requests.get(1).startsWith("POST /baseapi/ping application/json {\"a\":\"1\""));
        assertEquals("POST /baseapi/ping application/json {\"b\":2}", CpsStubServer.requests.get(2));
        assertTrue(ShadowLog.getLogsForTag("HttpUtils-print").get(0).msg.contains("\"code\":"));
    }

    @Test
    public void theGivenAndroidIdIsSentElseTheDevicesOne() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-anid");
        // An empty androidId lets the device's own ANDROID_ID be sent.
        HttpUtils.addDeviceInfo("androidId", "");
        HttpUtils.submitRecord(activity, 101, 2, "");
        waitFor(() -> CpsStubServer.reports.size() == 1);

        // The androidId given to CPSManager.init then wins, for both the report and the list
        // request.
        CPSManager.init(Collections.singletonMap("androidId", "host-anid"));
        try {
            HttpUtils.submitRecord(activity, 101, 4, "深链成功！");
            HttpUtils.requestData(activity, 1, 1, 10, HttpUtils.getResponseHandler());
            waitFor(() -> CpsStubServer.reports.size() == 2 && CpsStubServer.requests.size() == 3);
        } finally {
            HttpUtils.addDeviceInfo("androidId", "");
        }
        JsonObject first = CpsStubServer.reports.get(0);
        JsonObject second = CpsStubServer.reports.get(1);
        assertEquals("device-anid", first.get("deviceAnid").getAsString());
        assertEquals("host-anid", second.get("deviceAnid").getAsString());
        // The record type and remark are sent as given.
        assertEquals("4", second.get("recordType").getAsString());
        assertEquals("深链成功！", second.get("remark").getAsString());
        assertTrue(CpsStubServer.requests.stream().anyMatch(line -> line.contains("/list ") && line.contains("\"deviceAnid\":\"host-anid\"")));
    }
}
