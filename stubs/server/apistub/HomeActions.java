// Stands in for the server's actions of the home tab, project detail, engineers, top 10 and the project hall.
package apistub;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActions {

    private final ApiServer s;

    HomeActions(ApiServer server) {
        s = server;
        // the engineers' video: the second file (after the ad picture), so their seed shows it as /files/2
        ApiServer.Upload video = new ApiServer.Upload();
        video.name = "engineer.wav";
        video.type = "audio/wav";
        video.bytes = silence();
        s.addFile(0, "video", video);
        s.on("v30/index/index", this::index);
        // user/permission (orderRange for the project detail) is MineActions'
        s.on("project/hall", this::hall);
        s.on("project/detail", this::detail);
        s.on("project/apply", this::apply);
        s.on("project/cancelapply", this::cancelApply);
        s.on("v30/engineer/index", req -> s.page(req, engineers(req)));
        s.on("v30/engineer/detail", this::engineer);
        s.on("v30/index/top10", this::top10);
    }

    private List<JSONObject> applications(int pid) {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject item : s.list("applications")) {
            if (item.optInt("pid") == pid) items.add(item);
        }
        return items;
    }

    private JSONObject application(int pid, int uid) {
        for (JSONObject item : applications(pid)) {
            if (item.optInt("uid") == uid) return item;
        }
        return null;
    }

    private JSONObject project(ApiServer.Req req) throws ApiServer.ApiError {
        JSONObject project = s.find("projects", "id", req.intParam("id"));
        if (project == null) throw ApiServer.fail("项目不存在");
        return project;
    }

    // ---- home page ----

    /** lng, lat: banners, trends, the user's open orders and clock state, engineers, announcement, position. */
    private Object index(ApiServer.Req req) throws Exception {
        JSONObject user = s.user(req);
        JSONObject home = s.db.getJSONObject("homePage");
        JSONArray slides = new JSONArray();
        for (JSONObject slide : s.list("slides")) {
            slides.put(new JSONObject(slide.toString()).put("pic", s.absolute(slide.getString("pic"))).put("url", s.absolute(slide.getString("url"))));
        }
        JSONArray orders = new JSONArray();
        int uid = user.getInt("uid"), clockType = 0;
        for (JSONObject order : s.list("orders")) {
            if (!OrderActions.joined(order, uid) || !"进行中".equals(order.optString("status"))) continue;
            JSONObject project = s.find("projects", "id", order.optInt("pid"));
            clockType = Math.max(clockType, s.order.workbtn(order, uid));
            orders.put(new JSONObject().put("id", order.getInt("id")).put("orderNo", order.optString("ordno"))
                    .put("feeType", project == null ? "" : project.optString("feeType")).put("title", order.optString("title"))
                    .put("address", order.optString("address")).put("serviceDate", order.optString("whichday"))
                    .put("clockText", s.order.clockText(order, uid)));
        }
        List<JSONObject> engineers = engineers(req);
        return new JSONObject().put("slideList", slides).put("trendList", s.db.getJSONArray("trends"))
                .put("clockType", clockType).put("ruleUrl", s.absolute(home.getString("ruleUrl")))
                .put("orderCount", orders.length()).put("orderList", orders).put("noOrderText", home.getString("noOrderText"))
                .put("engineerList", new JSONArray(engineers.subList(0, Math.min(3, engineers.size()))))
                .put("announcement", home.getString("announcement")).put("position", s.position(req));
    }

    // ---- project hall and detail ----

    /** lng, lat, province?, city?, page: projects of the region, nearest first. */
    private Object hall(ApiServer.Req req) throws Exception {
        s.user(req);
        double lng = ApiServer.number(req.param("lng")), lat = ApiServer.number(req.param("lat"));
        List<JSONObject> items = new ArrayList<>(), projects = s.list("projects");
        projects.sort(Comparator.comparingDouble(p -> lng == 0 && lat == 0 ? 0 : ApiServer.distance(lng, lat, p.optDouble("longitude"), p.optDouble("latitude"))));
        for (JSONObject project : projects) {
            if (!req.param("province").isEmpty() && !req.param("province").equals(project.optString("province"))) continue;
            if (!req.param("city").isEmpty() && !req.param("city").equals(project.optString("city"))) continue;
            int count = applications(project.getInt("id")).size();
            items.add(new JSONObject().put("id", project.getInt("id")).put("title", project.optString("title"))
                    .put("device", project.optString("device")).put("serviceDate", project.optString("serviceDate"))
                    .put("feeType", project.optString("feeType")).put("status", project.optString("status"))
                    .put("need", project.optString("need")).put("tender", count == 0 ? "" : "已报名" + count + "人"));
        }
        return new JSONObject().put("projectList", s.page(req, items).getJSONArray("list"))
                .put("position", s.position(req)).put("footText", "共" + items.size() + "个项目");
    }

    /** id */
    private Object detail(ApiServer.Req req) throws Exception {
        JSONObject user = s.user(req);
        JSONObject project = project(req);
        JSONObject detail = new JSONObject(project.toString());
        int count = applications(project.getInt("id")).size();
        return detail.put("pics", s.pics(project.optJSONArray("pics"))).put("applied", application(project.getInt("id"), user.getInt("uid")) == null ? 0 : 1)
                .put("appliedText", "已有" + count + "人申请").put("shareTitle", project.optString("title"))
                .put("shareContent", project.optString("device") + " " + project.optString("serviceDate"))
                .put("shareUrl", s.baseUrl() + "project/" + project.getInt("id"));
    }

    /** id, bidfee (priced projects, type 1) */
    private Object apply(ApiServer.Req req) throws Exception {
        JSONObject user = s.user(req);
        JSONObject project = project(req);
        if (project.optInt("ordstat") != 2) throw ApiServer.fail("该项目已停止接单");
        if (!"1".equals(user.optString("namecert"))) throw ApiServer.fail("请先完成工程师认证");
        if (application(project.getInt("id"), user.getInt("uid")) != null) throw ApiServer.fail("你已申请过该项目");
        int bidfee = req.intParam("bidfee");
        if (project.optInt("type") == 1 && (bidfee < 100 || bidfee > 1000)) throw ApiServer.fail("请选择意向接单价");
        s.add("applications", "id", new JSONObject().put("pid", project.getInt("id")).put("uid", user.getInt("uid"))
                .put("bidfee", project.optInt("type") == 1 ? bidfee : 0).put("time", ApiServer.now("yyyy-MM-dd HH:mm")));
        String name = (user.optString("idname") + user.optString("nickname") + "某").substring(0, 1);
        s.db.getJSONArray("trends").put(new JSONObject().put("content", name + "** 申请了" + project.optString("title")));
        return null;
    }

    /** id */
    private Object cancelApply(ApiServer.Req req) throws Exception {
        JSONObject user = s.user(req);
        JSONObject project = project(req);
        JSONObject application = application(project.getInt("id"), user.getInt("uid"));
        if (application == null) throw ApiServer.fail("你未申请该项目");
        if (project.optInt("ordstat") != 2) throw ApiServer.fail("该项目已停止接单");
        s.remove("applications", application);
        return null;
    }

    // ---- engineers and top 10 ----

    /** Half a second of silence as a PCM WAV (8 kHz, mono, 16 bit): a clip the real player plays to its end. */
    static byte[] silence() {
        int bytes = 8000;
        ByteBuffer wav = ByteBuffer.allocate(44 + bytes).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + bytes).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(bytes);
        return wav.array();
    }

    /** Newest first. */
    private List<JSONObject> engineers(ApiServer.Req req) throws Exception {
        s.user(req);
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject item : s.list("engineers")) {
            items.add(0, new JSONObject(item.toString()).put("video", s.absolute(item.getString("video"))));
        }
        return items;
    }

    /** id: one engineer article; reading it counts a view. */
    private Object engineer(ApiServer.Req req) throws Exception {
        s.user(req);
        JSONObject item = s.find("engineers", "id", req.intParam("id"));
        if (item == null) throw ApiServer.fail("内容不存在");
        item.put("view", item.optInt("view") + 1);
        return new JSONObject(item.toString()).put("video", s.absolute(item.getString("video")));
    }

    /** Earnings per engineer of the year of the latest settlement and the year before, top 10 each. */
    private Object top10(ApiServer.Req req) throws Exception {
        s.user(req);
        String time = "";
        for (JSONObject item : s.list("earnings")) {
            if (item.getString("date").compareTo(time) > 0) time = item.getString("date");
        }
        int year = time.isEmpty() ? Integer.parseInt(ApiServer.now("yyyy")) : Integer.parseInt(time.substring(0, 4));
        return new JSONObject().put("time", time).put("lastYear", String.valueOf(year - 1)).put("currentYear", String.valueOf(year))
                .put("last", ranking(year - 1)).put("current", ranking(year));
    }

    private JSONArray ranking(int year) throws Exception {
        Map<String, BigDecimal> totals = new LinkedHashMap<>();
        for (JSONObject item : s.list("earnings")) {
            if (item.getString("date").startsWith(year + "-")) {
                totals.merge(item.getString("idname"), new BigDecimal(item.getString("fee")), BigDecimal::add);
            }
        }
        List<Map.Entry<String, BigDecimal>> entries = new ArrayList<>(totals.entrySet());
        entries.sort(Map.Entry.<String, BigDecimal>comparingByValue().reversed());
        JSONArray list = new JSONArray();
        for (Map.Entry<String, BigDecimal> entry : entries.subList(0, Math.min(10, entries.size()))) {
            list.put(new JSONObject().put("idname", entry.getKey()).put("total_fee", entry.getValue().setScale(2).toPlainString()));
        }
        return list;
    }
}
