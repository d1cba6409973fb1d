// Stands in for the server's actions of the work orders: lists, detail, clock in/out, work log, service sheet, partners.
// Each order keeps its state in the db: clock-in/out rows in "worklogs", the sheet in order.sheet, partners in order.joiners.
package apistub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderActions {

    private final ApiServer s;

    OrderActions(ApiServer server) {
        s = server;
        s.on("order/my", this::my);
        s.on("order/detail", this::detail);
        s.on("index/clockin", this::clockin);
        s.on("index/clockout", this::clockout);
        s.on("order/workin", this::workin);
        s.on("order/workout", this::workout);
        s.on("order/worklog", this::worklog);
        s.on("order/sheet", this::sheet);
        s.on("order/savesheet", this::savesheet);
        s.on("order/delsheet", this::delsheet);
        s.on("order/addjoin", req -> groups("workmates", candidates(owned(req))));
        s.on("order/saveaddjoin", req -> saveJoin(req, true));
        s.on("order/deljoin", req -> groups("joiners", joiners(owned(req))));
        s.on("order/savedeljoin", req -> saveJoin(req, false));
    }

    private static boolean working(JSONObject order) {
        return "进行中".equals(order.optString("status"));
    }

    /** Whether the user owns or has joined the order (HomeActions uses it too). */
    static boolean joined(JSONObject order, int uid) {
        return order.optInt("uid") == uid || ids(order.optJSONArray("joiners")).contains(uid);
    }

    /** The order of param id that the user owns or has joined. */
    private JSONObject order(ApiServer.Req req, int uid) throws Exception {
        JSONObject order = s.find("orders", "id", req.intParam("id"));
        if (order == null || !joined(order, uid)) throw ApiServer.fail("工单不存在");
        return order;
    }

    /** The order of param id, for its owner while it is in progress (partners, sheet). */
    private JSONObject owned(ApiServer.Req req) throws Exception {
        int uid = s.user(req).getInt("uid");
        JSONObject order = order(req, uid);
        if (order.optInt("uid") != uid || !working(order)) throw ApiServer.fail("工单当前不可操作");
        return order;
    }

    private static List<Integer> ids(JSONArray array) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            ids.add(array.optInt(i));
        }
        return ids;
    }

    /** The user's clock rows of the order, newest first. */
    private List<JSONObject> rows(JSONObject order, int uid) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : s.list("worklogs")) {
            if (row.optInt("oid") == order.optInt("id") && (uid == 0 || row.optInt("uid") == uid)) rows.add(row);
        }
        Collections.reverse(rows);
        return rows;
    }

    /** Today's clock row of the user on the order, or null. */
    JSONObject today(JSONObject order, int uid) {
        for (JSONObject row : rows(order, uid)) {
            if (row.optString("date").equals(ApiServer.now("yyyy-MM-dd"))) return row;
        }
        return null;
    }

    /** 1 clock in, 2 clock out, 0 nothing to clock today (HomeActions' clockType too). */
    int workbtn(JSONObject order, int uid) {
        JSONObject row = today(order, uid);
        return !working(order) || order.optInt("feetype") != 1 ? 0 : row == null ? 1 : row.optString("outtime").isEmpty() ? 2 : 0;
    }

    String clockText(JSONObject order, int uid) {
        if (order.optInt("feetype") != 1) return "不打卡";
        if (!working(order)) return "";
        JSONObject row = today(order, uid);
        return row == null ? "今日未打卡" : row.optString("outtime").isEmpty() ? "今日已上工" : "今日已下工";
    }

    // ---- lists and detail ----

    /** type 0 all, 1 in progress, 2 in settlement */
    private Object my(ApiServer.Req req) throws Exception {
        int uid = s.user(req).getInt("uid"), type = req.intParam("type");
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject order : s.list("orders")) {
            String status = order.optString("status");
            if (!joined(order, uid)) continue;
            if (type == 1 && !working(order) || type == 2 && !status.contains("结算")) continue;
            items.add(new JSONObject().put("id", order.getInt("id")).put("title", order.optString("title")).put("ordno", order.optString("ordno"))
                    .put("status", status).put("typetxt", order.optString("typetxt")).put("address", order.optString("address"))
                    .put("whichday", order.optString("whichday")).put("ordfee", order.optString("ordfee")).put("clockText", clockText(order, uid)));
        }
        Collections.reverse(items);
        return s.page(req, items);
    }

    private Object detail(ApiServer.Req req) throws Exception {
        int uid = s.user(req).getInt("uid");
        JSONObject order = order(req, uid);
        String status = order.optString("status");
        boolean owner = order.optInt("uid") == uid && working(order);
        long minutes = 0;
        for (JSONObject log : rows(order, 0)) {
            if (!log.optString("outtime").isEmpty()) minutes += minutes(log.optString("outtime")) - minutes(log.optString("intime"));
        }
        JSONArray joiners = joiners(order);
        return new JSONObject().put("ordstat", working(order) ? 2 : status.contains("结算") ? 3 : 4).put("status", status)
                .put("clockText", clockText(order, uid)).put("sheetbtn", owner ? 1 : 0).put("title", order.optString("title"))
                .put("ordno", order.optString("ordno")).put("devtype", order.optString("devtype")).put("servtags", order.optString("servtags"))
                .put("content", order.optString("content")).put("pics", s.pics(urls(order.optJSONArray("pics"))))
                .put("actfor", order.optString("actfor")).put("address", order.optString("address")).put("whichday", order.optString("whichday"))
                .put("feetype", order.optInt("feetype")).put("joincnt", joiners.length() + "人").put("joiners", joiners)
                .put("add_del", owner ? 1 : 0).put("tips", order.optJSONArray("tips") == null ? new JSONArray() : order.getJSONArray("tips"))
                .put("manhours", minutes / 60 + "小时" + (minutes % 60 > 0 ? minutes % 60 + "分" : "")).put("ordfee", order.optString("ordfee"))
                .put("staffmobile", order.optString("staffmobile")).put("dutymobile", order.optString("dutymobile")).put("workbtn", workbtn(order, uid));
    }

    private static long minutes(String time) {
        String[] hm = time.split(":");
        return Long.parseLong(hm[0]) * 60 + Long.parseLong(hm[1]);
    }

    private static JSONArray urls(JSONArray pics) {
        JSONArray urls = new JSONArray();
        for (int i = 0; pics != null && i < pics.length(); i++) {
            urls.put(pics.optJSONObject(i).optString("lg"));
        }
        return urls;
    }

    // ---- clock in / out ----

    /** lng, lat: the user's orders in progress that still have to clock in today. */
    private Object clockin(ApiServer.Req req) throws Exception {
        int uid = s.user(req).getInt("uid");
        JSONArray list = new JSONArray();
        for (JSONObject order : s.list("orders")) {
            if (joined(order, uid) && working(order)
                    && order.optInt("feetype") == 1 && today(order, uid) == null) {
                list.put(new JSONObject().put("id", order.getInt("id")).put("orderNo", order.optString("ordno")).put("title", order.optString("title")));
            }
        }
        return new JSONObject().put("time", ApiServer.now("yyyy-MM-dd HH:mm")).put("position", s.position(req)).put("orderList", list);
    }

    /** lng, lat: the order the user clocked in today and has not clocked out. */
    private Object clockout(ApiServer.Req req) throws Exception {
        int uid = s.user(req).getInt("uid");
        for (JSONObject order : s.list("orders")) {
            JSONObject row = today(order, uid);
            if (row != null && row.optString("outtime").isEmpty()) {
                return new JSONObject().put("time", ApiServer.now("yyyy-MM-dd HH:mm")).put("position", s.position(req)).put("orderId", order.getInt("id"))
                        .put("orderNo", order.optString("ordno")).put("title", order.optString("title"))
                        .put("inTime", row.optString("date") + " " + row.optString("intime")).put("inAddress", row.optString("inaddress"))
                        .put("inPics", s.pics(row.optJSONArray("inpics")));
            }
        }
        throw ApiServer.fail("今日还未上工打卡");
    }

    /** The user's uploads of the event named in picids (comma list), min..max of them, as urls. */
    private JSONArray photos(ApiServer.Req req, int uid, String event, int min, int max) throws Exception {
        JSONArray urls = new JSONArray();
        for (String id : req.param("picids").split(",")) {
            ApiServer.Upload file = id.matches("\\d{1,9}") ? s.files.get(Integer.valueOf(id)) : null;
            if (file == null || file.uid != uid || !event.equals(file.event)) continue;
            urls.put(s.fileUrl(file.id));
        }
        if (urls.length() < min || urls.length() > max) throw ApiServer.fail("照片数量不足");
        return urls;
    }

    /** "lng,lat" with a real point. */
    private static String point(ApiServer.Req req, String key) throws ApiServer.ApiError {
        String[] parts = req.param(key).split(",");
        if (parts.length != 2 || ApiServer.number(parts[0]) == 0 && ApiServer.number(parts[1]) == 0) throw ApiServer.fail("定位失败，请打开定位");
        return req.param(key);
    }

    /** id, picids (2), inpoint */
    private Object workin(ApiServer.Req req) throws Exception {
        int uid = s.user(req).getInt("uid");
        JSONObject order = order(req, uid);
        if (!working(order) || order.optInt("feetype") != 1) throw ApiServer.fail("该工单无需打卡");
        if (today(order, uid) != null) throw ApiServer.fail("今日已上工打卡");
        JSONArray pics = photos(req, uid, "workin", 2, 2);
        String inpoint = point(req, "inpoint");
        String[] lngLat = inpoint.split(",");
        req.params.put("lng", lngLat[0]);
        req.params.put("lat", lngLat[1]);
        s.add("worklogs", "id", new JSONObject().put("oid", order.getInt("id")).put("uid", uid).put("date", ApiServer.now("yyyy-MM-dd"))
                .put("intime", ApiServer.now("HH:mm")).put("outtime", "").put("inpoint", inpoint).put("inaddress", s.position(req))
                .put("inpics", pics).put("outpics", new JSONArray()).put("content", ""));
        return null;
    }

    /** id, picids (2-4), outpoint, content (15 characters or more) */
    private Object workout(ApiServer.Req req) throws Exception {
        int uid = s.user(req).getInt("uid");
        JSONObject row = today(order(req, uid), uid);
        if (row == null || !row.optString("outtime").isEmpty()) throw ApiServer.fail("今日还未上工打卡");
        JSONArray pics = photos(req, uid, "workout", 2, 4);
        String outpoint = point(req, "outpoint");
        if (req.param("content").length() < 15) throw ApiServer.fail("日志字数不足");
        row.put("outtime", ApiServer.now("HH:mm")).put("outpoint", outpoint).put("outpics", pics).put("content", req.param("content"));
        return null;
    }

    /** id, page: everyone's days on the order, newest first. */
    private Object worklog(ApiServer.Req req) throws Exception {
        JSONObject order = order(req, s.user(req).getInt("uid"));
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject row : rows(order, 0)) {
            JSONObject user = s.find("users", "uid", row.optInt("uid"));
            items.add(new JSONObject().put("idname", user == null ? "" : user.optString("idname")).put("date", row.optString("date"))
                    .put("intime", row.optString("intime")).put("outtime", row.optString("outtime"))
                    .put("pics", s.pics(row.optJSONArray("inpics"), row.optJSONArray("outpics"))).put("content", row.optString("content")));
        }
        return s.page(req, items);
    }

    // ---- service sheet ----

    private Object sheet(ApiServer.Req req) throws Exception {
        JSONObject order = order(req, s.user(req).getInt("uid"));
        JSONObject sheet = order.optJSONObject("sheet");
        return new JSONObject().put("title", order.optString("title")).put("orderNo", order.optString("ordno"))
                .put("pic", sheet == null ? "" : sheet.optString("pic"));
    }

    /** id and pic (an uploaded "sheet" photo's url), or the signed sheet: arrivetime, finishtime, content, grade and the file esign. */
    private Object savesheet(ApiServer.Req req) throws Exception {
        int uid = s.user(req).getInt("uid");
        JSONObject order = owned(req);
        JSONObject sheet = new JSONObject();
        ApiServer.Upload esign = null;
        for (ApiServer.Upload part : req.files) {
            if ("esign".equals(part.field) && part.bytes.length > 0) esign = part;
        }
        if (esign != null) {
            if (req.param("arrivetime").isEmpty() || req.param("finishtime").isEmpty()) throw ApiServer.fail("请选择服务时间");
            if (req.param("finishtime").compareTo(req.param("arrivetime")) < 0) throw ApiServer.fail("服务结束时间早于到场时间");
            if (req.param("content").length() < 20) throw ApiServer.fail("服务总结字数不足");
            if (!Arrays.asList("很差", "一般", "满意").contains(req.param("grade"))) throw ApiServer.fail("请客户对服务评价");
            s.addFile(uid, "esign", esign);
            for (String key : new String[]{"arrivetime", "finishtime", "content", "grade"}) {
                sheet.put(key, req.param(key));
            }
            sheet.put("pic", s.fileUrl(esign.id));
        } else {
            String id = req.param("pic").replaceAll(".*/files/", "");
            ApiServer.Upload file = id.matches("\\d{1,9}") ? s.files.get(Integer.valueOf(id)) : null;
            if (file == null || file.uid != uid || !"sheet".equals(file.event)) throw ApiServer.fail("请上传图片");
            sheet.put("pic", s.fileUrl(file.id));
        }
        order.put("sheet", sheet);
        return new JSONObject().put("pic", sheet.getString("pic"));
    }

    private Object delsheet(ApiServer.Req req) throws Exception {
        JSONObject order = owned(req);
        if (order.optJSONObject("sheet") == null) throw ApiServer.fail("暂无完工单");
        order.remove("sheet");
        return null;
    }

    // ---- partners ----

    private JSONObject person(int uid) throws Exception {
        JSONObject user = s.find("users", "uid", uid);
        return new JSONObject().put("uid", uid).put("idname", user.optString("idname")).put("avatar", user.optString("avatar"));
    }

    private JSONArray joiners(JSONObject order) throws Exception {
        JSONArray list = new JSONArray();
        for (int uid : ids(order.optJSONArray("joiners"))) {
            list.put(person(uid));
        }
        return list;
    }

    /** The owner's workmates that have not joined the order. */
    private JSONArray candidates(JSONObject order) throws Exception {
        int uid = order.getInt("uid");
        List<Integer> joined = ids(order.optJSONArray("joiners"));
        JSONArray list = new JSONArray();
        for (JSONObject row : s.list("workmates")) {
            int mate = row.optInt("uid") == uid ? row.optInt("mate") : row.optInt("mate") == uid ? row.optInt("uid") : 0;
            if (row.optInt("status") == 1 && mate != 0 && !joined.contains(mate)) list.put(person(mate));
        }
        return list;
    }

    private static JSONObject groups(String name, JSONArray people) throws Exception {
        return new JSONObject().put("list", new JSONArray().put(new JSONObject().put(name, people)));
    }

    /** id, uids (comma list): adds workmates to, or removes partners from, the order. */
    private Object saveJoin(ApiServer.Req req, boolean add) throws Exception {
        JSONObject order = owned(req);
        List<Integer> allowed = new ArrayList<>();
        JSONArray pool = add ? candidates(order) : joiners(order);
        for (int i = 0; i < pool.length(); i++) {
            allowed.add(pool.getJSONObject(i).getInt("uid"));
        }
        List<Integer> joined = ids(order.optJSONArray("joiners"));
        List<Integer> chosen = new ArrayList<>();
        for (String uid : req.param("uids").split(",")) {
            if (uid.isEmpty()) continue;
            if (!uid.matches("\\d{1,9}") || !allowed.contains(Integer.valueOf(uid))) throw ApiServer.fail(add ? "只能添加同事" : "参与者不存在");
            chosen.add(Integer.valueOf(uid));
        }
        if (chosen.isEmpty()) throw ApiServer.fail("请勾选好友");
        if (add) joined.addAll(chosen);
        else joined.removeAll(chosen);
        order.put("joiners", new JSONArray(joined));
        return new JSONObject().put("list", joiners(order));
    }
}
