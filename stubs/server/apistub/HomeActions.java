// Stands in for the server's actions of the home tab, project detail, engineers, top 10 and the project hall.
package apistub;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActions {

    private final ApiServer s;

    HomeActions(ApiServer server) {
        s = server;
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

    private String absolute(String path) {
        return path.startsWith("http") || path.startsWith("native:") || path.startsWith("WeChat") ? path : s.baseUrl() + path;
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** Great-circle distance in km (OrderActions uses it too). */
    static double distance(double lng1, double lat1, double lng2, double lat2) {
        double a = Math.toRadians(lat1 - lat2), b = Math.toRadians(lng1 - lng2);
        double h = Math.pow(Math.sin(a / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(b / 2), 2);
        return 2 * Math.asin(Math.sqrt(h)) * 6378.137;
    }

    private static double number(ApiServer.Req req, String key) {
        try {
            return Double.parseDouble(req.param(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Province and city of the nearest known city within 100 km of the point lng, lat; "" without a point. */
    private String position(ApiServer.Req req) {
        double lng = number(req, "lng"), lat = number(req, "lat"), nearest = 100;
        String position = "";
        for (JSONObject city : s.list("cities")) {
            double d = distance(lng, lat, city.optDouble("lng"), city.optDouble("lat"));
            if ((lng != 0 || lat != 0) && d < nearest) {
                nearest = d;
                position = city.optString("province") + city.optString("city");
            }
        }
        return position;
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
            slides.put(new JSONObject(slide.toString()).put("pic", absolute(slide.getString("pic"))).put("url", absolute(slide.getString("url"))));
        }
        JSONArray orders = new JSONArray();
        int uid = user.getInt("uid"), clockType = 0;
        for (JSONObject order : s.list("orders")) {
            boolean mine = order.optInt("uid") == uid;
            JSONArray joiners = order.optJSONArray("joiners");
            for (int i = 0; joiners != null && i < joiners.length(); i++) mine |= joiners.optInt(i) == uid;
            if (!mine || !"进行中".equals(order.optString("status"))) continue;
            JSONObject project = s.find("projects", "id", order.optInt("pid"));
            // today's clock row of the user (OrderActions keeps them in worklogs)
            JSONObject row = null;
            for (JSONObject log : s.list("worklogs")) {
                if (log.optInt("oid") == order.getInt("id") && log.optInt("uid") == uid && log.optString("date").equals(now("yyyy-MM-dd"))) row = log;
            }
            boolean clocks = order.optInt("feetype") == 1;
            if (clocks) clockType = Math.max(clockType, row == null ? 1 : row.optString("outtime").isEmpty() ? 2 : 0);
            orders.put(new JSONObject().put("id", order.getInt("id")).put("orderNo", order.optString("ordno"))
                    .put("feeType", project == null ? "" : project.optString("feeType")).put("title", order.optString("title"))
                    .put("address", order.optString("address")).put("serviceDate", order.optString("whichday"))
                    .put("clockText", !clocks ? "不打卡" : row == null ? "今日未打卡" : row.optString("outtime").isEmpty() ? "今日已上工" : "今日已下工"));
        }
        List<JSONObject> engineers = engineers(req);
        return new JSONObject().put("slideList", slides).put("trendList", s.db.getJSONArray("trends"))
                .put("clockType", clockType).put("ruleUrl", absolute(home.getString("ruleUrl")))
                .put("orderCount", orders.length()).put("orderList", orders).put("noOrderText", home.getString("noOrderText"))
                .put("engineerList", new JSONArray(engineers.subList(0, Math.min(3, engineers.size()))))
                .put("announcement", home.getString("announcement")).put("position", position(req));
    }

    // ---- project hall and detail ----

    /** lng, lat, province?, city?, page: projects of the region, nearest first. */
    private Object hall(ApiServer.Req req) throws Exception {
        s.user(req);
        double lng = number(req, "lng"), lat = number(req, "lat");
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject project : s.list("projects")) {
            if (!req.param("province").isEmpty() && !req.param("province").equals(project.optString("province"))) continue;
            if (!req.param("city").isEmpty() && !req.param("city").equals(project.optString("city"))) continue;
            int count = applications(project.getInt("id")).size();
            items.add(new JSONObject().put("id", project.getInt("id")).put("title", project.optString("title"))
                    .put("device", project.optString("device")).put("serviceDate", project.optString("serviceDate"))
                    .put("feeType", project.optString("feeType")).put("status", project.optString("status"))
                    .put("need", project.optString("need")).put("tender", count == 0 ? "" : "已报名" + count + "人")
                    .put("distance", lng == 0 && lat == 0 ? 0 : distance(lng, lat, project.optDouble("longitude"), project.optDouble("latitude"))));
        }
        items.sort(Comparator.comparingDouble(item -> item.optDouble("distance")));
        return new JSONObject().put("projectList", s.page(req, items).getJSONArray("list"))
                .put("position", position(req)).put("footText", "共" + items.size() + "个项目");
    }

    /** id */
    private Object detail(ApiServer.Req req) throws Exception {
        JSONObject user = s.user(req);
        JSONObject project = project(req);
        JSONObject detail = new JSONObject(project.toString());
        JSONArray pics = new JSONArray(), stored = project.optJSONArray("pics");
        for (int i = 0; stored != null && i < stored.length(); i++) {
            String pic = absolute(stored.getString(i));
            pics.put(new JSONObject().put("sm", pic).put("lg", pic));
        }
        int count = applications(project.getInt("id")).size();
        return detail.put("pics", pics).put("applied", application(project.getInt("id"), user.getInt("uid")) == null ? 0 : 1)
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
                .put("bidfee", project.optInt("type") == 1 ? bidfee : 0).put("time", now("yyyy-MM-dd HH:mm")));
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
        JSONArray array = s.db.getJSONArray("applications");
        for (int i = array.length() - 1; i >= 0; i--) {
            if (array.optJSONObject(i) == application) array.remove(i);
        }
        return null;
    }

    // ---- engineers and top 10 ----

    /** Newest first. */
    private List<JSONObject> engineers(ApiServer.Req req) throws Exception {
        s.user(req);
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject item : s.list("engineers")) {
            items.add(0, new JSONObject(item.toString()).put("video", absolute(item.getString("video"))));
        }
        return items;
    }

    /** id: one engineer article; reading it counts a view. */
    private Object engineer(ApiServer.Req req) throws Exception {
        s.user(req);
        JSONObject item = s.find("engineers", "id", req.intParam("id"));
        if (item == null) throw ApiServer.fail("内容不存在");
        item.put("view", item.optInt("view") + 1);
        return new JSONObject(item.toString()).put("video", absolute(item.getString("video")));
    }

    /** Earnings per engineer of the year of the latest settlement and the year before, top 10 each. */
    private Object top10(ApiServer.Req req) throws Exception {
        s.user(req);
        String time = "";
        for (JSONObject item : s.list("earnings")) {
            if (item.getString("date").compareTo(time) > 0) time = item.getString("date");
        }
        int year = time.isEmpty() ? Integer.parseInt(now("yyyy")) : Integer.parseInt(time.substring(0, 4));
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
