// Stands in for the app's API server (BASE + "dkapi/" + action, answers {code,msg,data}): an
// in-process HTTP server on 127.0.0.1, data in memory, seeded from seed.json beside it.
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiServer {

    public static final int PAGE_SIZE = 10;

    /** seed.json, changed in place by the actions: users, weixin, notices, workmates, ... */
    public final JSONObject db;
    /** Last SMS code and its event per mobile. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    final Map<String, String> smsEvents = new ConcurrentHashMap<>();
    /** Uploaded files by id, served back at /files/id. */
    public final Map<Integer, Upload> files = new ConcurrentSkipListMap<>();
    public final Map<String, Handler> actions = new ConcurrentHashMap<>();

    /** One object per area; each registers its actions and keeps its own state. */
    public final CommonActions common;
    public final FrontActions front;
    public final OrderActions order;
    public final MineActions mine;

    private HttpServer http;
    private ExecutorService executor;
    private int lastFileId = 0;

    public interface Handler {
        /** Returns the answer's data (JSONObject, JSONArray, null) or an Html page. */
        Object handle(Req req) throws Exception;
    }

    public static class Req {
        public String action;
        public String token = "";
        public final Map<String, String> params = new HashMap<>();
        public final List<Upload> files = new ArrayList<>();

        public String param(String key) {
            String value = params.get(key);
            return value == null ? "" : value.trim();
        }

        public int intParam(String key) {
            try {
                return Integer.parseInt(param(key));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    public static class Upload {
        public int id;
        public int uid;
        public String field, name, type, event;
        public byte[] bytes;
    }

    public record Html(int status, String title, String body) {
    }

    /** Answered as {code, msg} instead of data. */
    public static class ApiError extends Exception {
        public final int code;

        public ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static ApiError fail(String msg) {
        return new ApiError(1, msg);
    }

    public ApiServer() throws Exception {
        try (InputStream in = ApiServer.class.getResourceAsStream("/apistub/seed.json")) {
            db = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // each area's own collections: seed-<area>.json, merged in by top-level key
        for (String area : new String[]{"home", "order", "mine", "assets"}) {
            try (InputStream in = ApiServer.class.getResourceAsStream("/apistub/seed-" + area + ".json")) {
                if (in != null) {
                    JSONObject extra = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    for (String key : extra.keySet()) {
                        db.put(key, extra.get(key));
                    }
                }
            }
        }
        common = new CommonActions(this);
        front = new FrontActions(this);
        new HomeActions(this);
        order = new OrderActions(this);
        mine = new MineActions(this);
        new AssetsActions(this);
    }

    public ApiServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // one request at a time, so the actions never change the data side by side
        executor = Executors.newSingleThreadExecutor();
        http.setExecutor(executor);
        http.createContext("/dkapi/", this::serveAction);
        http.createContext("/files/", this::serveFile);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void on(String action, Handler handler) {
        actions.put(action, handler);
    }

    // ---- store ----

    public List<JSONObject> list(String name) {
        List<JSONObject> items = new ArrayList<>();
        JSONArray array = db.optJSONArray(name);
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(array.optJSONObject(i));
        }
        return items;
    }

    public JSONObject find(String name, String field, Object value) {
        for (JSONObject item : list(name)) {
            if (item.has(field) && String.valueOf(item.opt(field)).equals(String.valueOf(value))) return item;
        }
        return null;
    }

    /** Gives the item the next id under idField and appends it. */
    public JSONObject add(String name, String idField, JSONObject item) throws Exception {
        int max = 0;
        for (JSONObject other : list(name)) {
            max = Math.max(max, other.optInt(idField));
        }
        item.put(idField, max + 1);
        if (!db.has(name)) db.put(name, new JSONArray());
        db.getJSONArray(name).put(item);
        return item;
    }

    public String fileUrl(int id) {
        return baseUrl() + "files/" + id;
    }

    public Upload addFile(int uid, String event, Upload file) {
        file.id = ++lastFileId;
        file.uid = uid;
        file.event = event;
        files.put(file.id, file);
        return file;
    }

    // ---- helpers for the actions ----

    /** The user of the request's token; an unknown token answers -2. */
    public JSONObject user(Req req) throws ApiError {
        JSONObject user = req.token.isEmpty() ? null : find("users", "token", req.token);
        if (user == null) throw new ApiError(-2, "登录已过期，请重新登录");
        return user;
    }

    /** Starts a new session: the user's earlier token no longer works. */
    public String newToken(JSONObject user) throws Exception {
        String token = UUID.randomUUID().toString().replace("-", "");
        user.put("token", token);
        return token;
    }

    /** The user info the app keeps as user_info: the user without the password, plus hasPwd and the WeChat binding. */
    public JSONObject userInfo(JSONObject user) throws Exception {
        JSONObject info = new JSONObject(user.toString());
        info.remove("password");
        info.put("hasPwd", user.optString("password").isEmpty() ? 0 : 1);
        JSONObject wx = find("weixin", "uid", user.optInt("uid"));
        info.put("wxu_bind", wx == null ? 0 : 1);
        info.put("wxu_nickname", wx == null ? "" : wx.optString("nickname"));
        return info;
    }

    /** Checks the last code sent to the mobile for the event, and uses it up. */
    public void checkSmsCode(String mobile, String event, String code) throws ApiError {
        if (code.isEmpty()) throw fail("请输入验证码");
        if (!code.equals(smsCodes.get(mobile)) || !event.equals(smsEvents.get(mobile))) throw fail("验证码错误");
        smsCodes.remove(mobile);
        smsEvents.remove(mobile);
    }

    public static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** A seed path (files/1, dkapi/...) as a url of this server; urls and the app's own links stay. */
    public String absolute(String path) {
        return path.startsWith("http") || path.startsWith("native:") || path.startsWith("WeChat") ? path : baseUrl() + path;
    }

    public static BigDecimal money(Object value) {
        return new BigDecimal(String.valueOf(value)).setScale(2, RoundingMode.HALF_UP);
    }

    public static double number(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Great-circle distance in km. */
    public static double distance(double lng1, double lat1, double lng2, double lat2) {
        double a = Math.toRadians(lat1 - lat2), b = Math.toRadians(lng1 - lng2);
        double h = Math.pow(Math.sin(a / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(b / 2), 2);
        return 2 * Math.asin(Math.sqrt(h)) * 6378.137;
    }

    /** Province and city of the nearest known city within 100 km of the point lng, lat; "" without a point. */
    public String position(Req req) {
        double lng = number(req.param("lng")), lat = number(req.param("lat")), nearest = 100;
        String position = "";
        for (JSONObject city : list("cities")) {
            double d = distance(lng, lat, city.optDouble("lng"), city.optDouble("lat"));
            if ((lng != 0 || lat != 0) && d < nearest) {
                nearest = d;
                position = city.optString("province") + city.optString("city");
            }
        }
        return position;
    }

    /** Pictures as the screens show them: [{sm, lg}, ...]. */
    public JSONArray pics(JSONArray... lists) throws Exception {
        JSONArray pics = new JSONArray();
        for (JSONArray list : lists) {
            for (int i = 0; list != null && i < list.length(); i++) {
                String url = absolute(list.getString(i));
                pics.put(new JSONObject().put("sm", url).put("lg", url));
            }
        }
        return pics;
    }

    /** The user's items of the collection, newest first. */
    public List<JSONObject> newestFirst(String name, int uid) {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject item : list(name)) {
            if (item.optInt("uid") == uid) items.add(item);
        }
        Collections.reverse(items);
        return items;
    }

    public void remove(String name, JSONObject item) throws Exception {
        JSONArray array = db.getJSONArray(name);
        for (int i = array.length() - 1; i >= 0; i--) {
            if (array.optJSONObject(i) == item) array.remove(i);
        }
    }

    /** One page (param page, from 1) of items as {list:[...]}. */
    public JSONObject page(Req req, List<JSONObject> items) throws Exception {
        int from = (Math.max(1, req.intParam("page")) - 1) * PAGE_SIZE;
        JSONArray list = new JSONArray();
        for (int i = from; i < items.size() && i < from + PAGE_SIZE; i++) {
            list.put(items.get(i));
        }
        return new JSONObject().put("list", list);
    }

    // ---- HTTP ----

    private void serveAction(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.action = ex.getRequestURI().getPath().substring("/dkapi/".length());
        parseForm(ex.getRequestURI().getRawQuery(), req.params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            parseMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), req);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), req.params);
        }
        String token = ex.getRequestHeaders().getFirst("token");
        req.token = token != null ? token : req.param("token");

        Handler handler = actions.get(req.action);
        if (handler == null) {
            send(ex, 404, "text/plain", "no action " + req.action);
            return;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", 0);
        answer.put("msg", "");
        try {
            Object data;
            synchronized (this) {
                data = handler.handle(req);
            }
            if (data instanceof Html page) {
                send(ex, page.status(), "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page.title()
                        + "</title><script>function native(act, data) { if (window.JSMethod) JSMethod.htmlNative(JSON.stringify({act: act, data: data})); }</script>"
                        + "</head><body><h3>" + page.title() + "</h3>" + page.body() + "</body></html>");
                return;
            }
            answer.put("data", data == null ? JSONObject.NULL : data);
        } catch (ApiError e) {
            answer.put("code", e.code);
            answer.put("msg", e.getMessage());
        } catch (Exception e) {
            answer.put("code", 500);
            answer.put("msg", String.valueOf(e));
        }
        send(ex, 200, "application/json", new JSONObject(answer).toString());
    }

    private void serveFile(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().substring("/files/".length());
        Upload file;
        synchronized (this) {
            file = id.matches("\\d{1,9}") ? files.get(Integer.valueOf(id)) : null;
        }
        if (file == null) {
            send(ex, 404, "text/plain", "no file");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", file.type);
        ex.sendResponseHeaders(200, file.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(file.bytes);
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Text parts go to params, file parts to req.files (kept in memory). */
    private static void parseMultipart(byte[] body, String boundary, Req req) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int split = indexOf(body, headEnd, start);
            if (next < 0 || split < 0 || split > next) break;
            String head = new String(body, start, split - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, split + 4, next - 2);
            String name = headerAttr(head, "name");
            String filename = headerAttr(head, "filename");
            if (filename == null) {
                req.params.put(name, new String(content, StandardCharsets.UTF_8));
            } else {
                Upload file = new Upload();
                file.field = name;
                file.name = filename;
                Matcher type = Pattern.compile("(?i)Content-Type:\\s*([^\\r\\n]+)").matcher(head);
                file.type = type.find() ? type.group(1).trim() : "application/octet-stream";
                file.bytes = content;
                req.files.add(file);
            }
            pos = next;
        }
    }

    private static String headerAttr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
