/*
 * Sends the library's requests through one shared AsyncHttpClient: paged fetches of advertising
 * goods and fire-and-forget usage reports. Each request body carries the app package, version code
 * and a device id, where an "androidId" value stored through addDeviceInfo or addDeviceInfoAll
 * wins over IDUtils.getAndroidId. Both requests go through the JSONObject post, which sends the
 * body as UTF-8 JSON with the Content-type header from getRequestHeaders. Replies arrive in the
 * caller's ResponseHandlerInterface, and getResponseHandler supplies one that only logs.
 */
package com.ralvifen.shop;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe: 请求公共类
 */
public class HttpUtils {
    /**
     * One client is shared by every request made through this class.
     */
    private static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    // The system property cps.api.host points the requests at another server.
    private static String API_HOST_ART = System.getProperty("cps.api.host", "https://cps.example/baseapi");
    /**
     * Both endpoints are concatenated once at class load, so setting cps.api.host after this class
     * is first used no longer changes them.
     */
    private static String REPORT_CONTENT = API_HOST_ART + "/app/v1/analysis/advertising_goods/reporting";
    private static String ARTIFACT_CONTENT = API_HOST_ART + "/app/v1/analysis/advertising_goods/list";

    /**
     * Static and shared by all requests; an entry stays until it is overwritten under the same
     * key.
     */
    private static HashMap<String, String> deviceInfo = new HashMap<>();

    public static void addDeviceInfoAll(Map<String, String> map){
        deviceInfo.putAll(map);
    }

    public static void addDeviceInfo(String key,String value){
        deviceInfo.put(key,value);
    }


    public static void get(Context context, String url, ResponseHandlerInterface responseHandler){
        RequestParams requestParams = new RequestParams();
        requestParams.put("","");
        asyncHttpClient.get(context, url, getRequestHeaders(), requestParams, responseHandler);
    }

    public static void post(Context context , String url , RequestParams body , ResponseHandlerInterface responseHandler){
        // The RequestParams body is sent with content type application/json, matching the header
        // from getRequestHeaders.
        asyncHttpClient.post(context,url, getRequestHeaders(),body,RestConfig.APPLICATION_JSON,responseHandler);
    }

    public static void post(Context context, String url, JSONObject post, ResponseHandlerInterface responseHandler){
        try {
            // If the entity cannot be built, the request is never sent and responseHandler
            // receives no callback.
            // UTF-8, so that a Chinese remark is not sent as question marks.
            StringEntity requestEntity = new StringEntity(post.toString(), RestConfig.APPLICATION_JSON, "UTF-8");
            asyncHttpClient.post(context,url,getRequestHeaders(),requestEntity,RestConfig.APPLICATION_JSON,
                    responseHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public static void requestData(Context context,int locateType, int startPage , int pageSize , ResponseHandlerInterface responseHandler){

        // startPage becomes the body's pageNum and locateType its advertisingLocateType; the
        // argument order matches getArtifactDetailParams(context, pageSize, pageNum, locateType).
        post(context, ARTIFACT_CONTENT,
                getArtifactDetailParams(context,pageSize,startPage,locateType),
                responseHandler);

    }

    public static void submitRecord(Context context,int configureId, int recordType,
                                                String remark ){

        // The reply is parsed and logged, but the success and failure callbacks do nothing, so the
        // caller learns nothing about whether the report was stored.
        post(context, REPORT_CONTENT,
                getReportDetailParams(context,configureId,recordType,remark),
            new BaseJsonHttpResponseHandler<JSONObject>() {
                @Override
                protected JSONObject parseResponse(String rawJsonData, boolean isFailure) throws JSONException {
                    DeUtils.print("HttpUtils parseResponse",  rawJsonData);
                    return new JSONObject(rawJsonData);
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawData, JSONObject jsonObject) {
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawData, JSONObject jsonObject) {
                }
            });

    }

    /**
     * Builds a fresh array on each call, holding only the JSON content-type header.
     */
    public static Header[] getRequestHeaders() {
        return new BasicHeader[]{
                new BasicHeader(RestConfig.CONTENT_TYPE, RestConfig.APPLICATION_JSON)};
    }

    /**
     * For pageSize 10, pageNum 2 and locateType 0, the body carries pageNum 2, pageSize 10 and
     * advertisingLocateType 0 as numbers, while appVersionCode is sent as a string.
     */
    public static JSONObject getArtifactDetailParams(Context context, int pageSize, int pageNum,int locateType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageNum", pageNum);
            jsonObject.put("pageSize",pageSize);
            jsonObject.put("appPkg",context.getPackageName());
            jsonObject.put("appVersionCode",String.valueOf(DeUtils.getVersionCode(context)));
            // An empty or missing stored "androidId" falls back to the id read from the device.
            jsonObject.put("deviceAnid",!TextUtils.isEmpty(deviceInfo.get("androidId")) ?
                    deviceInfo.get("androidId") : IDUtils.getAndroidId(context));
            jsonObject.put("advertisingLocateType",locateType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static JSONObject getReportDetailParams(Context context,int configureId, int recordType, String remark) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appPkg",context.getPackageName());
            jsonObject.put("appVersionCode",String.valueOf(DeUtils.getVersionCode(context)));
            jsonObject.put("deviceAnid",!TextUtils.isEmpty(deviceInfo.get("androidId")) ?
                    deviceInfo.get("androidId") : IDUtils.getAndroidId(context));
            // Unlike in the list request, the id and record type are sent as strings, so
            // configureId 7 goes out as "7".
            jsonObject.put("advertisingGoodsConfigureId",String.valueOf(configureId));
            jsonObject.put("recordType",String.valueOf(recordType));
            // JSONObject.put with a null value removes the key, so a null remark leaves the field
            // out of the body.
            jsonObject.put("remark",remark);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * Builds a handler that only logs: the raw body on success, and on failure the status code
     * joined to the body text, so status 500 with body "error" logs "500error".
     */
    public static ResponseHandlerInterface getResponseHandler(){
        return new BaseJsonHttpResponseHandler<JSONObject>() {
            @Override
            protected JSONObject parseResponse(String rawJsonData, boolean isFailure) throws JSONException {
                DeUtils.print("HttpUtils parseResponse",  rawJsonData);
                return new JSONObject(rawJsonData);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawData, JSONObject jsonObject) {
                DeUtils.print("HttpUtils",  rawData);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawData, JSONObject jsonObject) {
                DeUtils.print("HttpUtils onFailure",  statusCode+rawData);

            }
        };
    }

    /**
     * Holds the header name and media type used for every request here.
     */
    interface RestConfig {
        String CONTENT_TYPE = "Content-type";
        String APPLICATION_JSON = "application/json";
    }


}
