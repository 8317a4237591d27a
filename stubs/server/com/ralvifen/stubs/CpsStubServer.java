/*
 * Stand-in for the CPS goods server and the feedback server, which are an ad service's and the
 * maker's and can't be had here. It pages the goods of goods.json beside it, keeps and prints each
 * report and feedback it is sent, and serves the goods image. Nothing else of those servers.
 */
package com.ralvifen.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CpsStubServer {

    public static final int PORT = 18765;
    static final String LIST = "/baseapi/app/v1/analysis/advertising_goods/list";
    static final String REPORTING = "/baseapi/app/v1/analysis/advertising_goods/reporting";
    static final String FEEDBACK = "/baseapi/open/app/v1/feedback/reportFeedbackRecord";

    /** "METHOD path Content-type body" of each request, in order. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();
    public static final List<JsonObject> reports = new CopyOnWriteArrayList<>();
    public static final List<JsonObject> feedbacks = new CopyOnWriteArrayList<>();

    private static HttpServer server;
    private static File dir;
    private static JsonObject data;

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("CPS stand-in server on http://127.0.0.1:" + PORT + "/baseapi");
    }

    /** Starts the server once; later calls find it running. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        dir = new File(System.getProperty("cps.stub.dir", "stubs/server"));
        data = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "goods.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", CpsStubServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String text;
        try (InputStream in = exchange.getRequestBody()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String line = exchange.getRequestMethod() + " " + path + " " + exchange.getRequestHeaders().getFirst("Content-type") + " " + text;
        requests.add(line);
        System.out.println("stub: " + line);
        if (path.startsWith("/images/")) {
            File image = new File(dir, path.substring("/images/".length()));
            if (image.isFile()) {
                send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        JsonObject answer = new JsonObject();
        JsonObject body;
        try {
            body = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            refuse(answer, 400, "请求格式错误");
            sendJson(exchange, answer);
            return;
        }
        switch (path) {
            case LIST:
                list(body, "http://" + exchange.getRequestHeaders().getFirst("Host"), answer);
                break;
            case REPORTING:
                reports.add(body);
                System.out.println("stub report: " + pick(body, "advertisingGoodsConfigureId", "recordType", "remark", "deviceAnid"));
                answer.addProperty("code", 200);
                answer.addProperty("msg", "ok");
                break;
            case FEEDBACK:
                if (!body.has("content") || body.get("content").getAsString().isEmpty()) {
                    refuse(answer, 400, "反馈内容不能为空");
                    break;
                }
                feedbacks.add(body);
                System.out.println("stub feedback: " + pick(body, "content", "tagType", "phoneNumber", "email", "appPkg", "deviceModel"));
                answer.addProperty("code", 200);
                break;
            default:
                refuse(answer, 404, "no such path: " + path);
        }
        sendJson(exchange, answer);
    }

    /** The page pageNum of pageSize goods of advertisingLocateType, with the true total. */
    private static void list(JsonObject body, String host, JsonObject answer) {
        if (!body.has("pageNum") || !body.has("pageSize") || !body.has("advertisingLocateType")) {
            refuse(answer, 400, "缺少分页参数");
            return;
        }
        int pageNum = body.get("pageNum").getAsInt();
        int pageSize = body.get("pageSize").getAsInt();
        int locateType = body.get("advertisingLocateType").getAsInt();
        if (pageNum < 1 || pageSize < 1 || locateType < 0) {
            refuse(answer, 400, "分页参数或广告位错误");
            return;
        }
        JsonArray rows = new JsonArray();
        int total = 0;
        for (JsonElement element : data.getAsJsonArray("goods")) {
            JsonObject goods = element.getAsJsonObject();
            if (goods.get("advertisingLocateType").getAsInt() != locateType) {
                continue;
            }
            if (total >= (pageNum - 1) * pageSize && total < pageNum * pageSize) {
                JsonObject row = goods.deepCopy();
                row.addProperty("imageFullUrl", host + goods.get("imageUrl").getAsString());
                rows.add(row);
            }
            total++;
        }
        JsonElement jumpType = data.getAsJsonObject("jumpType").get(String.valueOf(locateType));
        answer.addProperty("code", 200);
        answer.addProperty("msg", "ok");
        answer.addProperty("jumpType", jumpType == null ? 0 : jumpType.getAsInt());
        answer.addProperty("total", total);
        answer.add("rows", rows);
    }

    /** A bad request: a code other than 200 and what was wrong. */
    private static void refuse(JsonObject answer, int code, String msg) {
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
    }

    private static String pick(JsonObject body, String... names) {
        StringBuilder line = new StringBuilder();
        for (String name : names) {
            line.append(name).append('=').append(body.has(name) ? body.get(name).getAsString() : "").append(' ');
        }
        return line.toString().trim();
    }

    private static void sendJson(HttpExchange exchange, JsonObject answer) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
