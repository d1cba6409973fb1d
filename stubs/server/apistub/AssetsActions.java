// Stands in for the server's actions of the account tab: assets, bank card, withdrawals, certification, workmates.
package apistub;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers the account handlers, each of which starts by resolving the user from the request
 * token. Binding a card takes two calls in order: checkbank keeps the verified card per uid in
 * memory, and bindbank succeeds only while its bankcard and rsvmobile match that record, then
 * drops it. A withdrawal needs a bound card, a monthly count left (withdrawals whose time starts
 * with this month's yyyy-MM, against monthCount) and an amount from minMoney up to the balance;
 * positive free quotas, summed per type from quotalog, are used up in order of first appearance
 * and logged as negative entries, and only the rest pays feeRate, so 100 with a 30 quota at 0.006
 * pays 70 × 0.006 = 0.42. The balance drops by the whole amount, and a withdrawal row and a bill
 * row are added. Workmate rows start at status 0 from addWorkmate and turn 1 only when the asked
 * user agrees; either side may delete them or, once agreed, set its own mark.
 */
public class AssetsActions {

    private final ApiServer s;
    /** Last card checked by user/checkbank per uid; user/bindbank binds only that card. */
    private final Map<Integer, JSONObject> checkedCards = new HashMap<>();

    AssetsActions(ApiServer server) {
        s = server;
        s.on("user/assets", this::assets);
        s.on("user/bill", req -> s.page(req, s.newestFirst("bills", s.user(req).getInt("uid"))));
        s.on("user/namecert", this::namecert);
        s.on("user/checkbank", this::checkbank);
        s.on("user/bindbank", this::bindbank);
        s.on("user/unbindbank", this::unbindbank);
        s.on("withdraw/index", this::withdrawIndex);
        s.on("withdraw/post", this::withdrawPost);
        s.on("withdraw/quotalog", req -> s.page(req, s.newestFirst("quotalog", s.user(req).getInt("uid"))));
        s.on("v30/user/skillTags", req -> tags(req, "skillTags"));
        s.on("v30/user/professionTags", req -> tags(req, "professionTags"));
        s.on("workmate/index", this::workmates);
        s.on("workmate/add", this::addWorkmate);
        s.on("workmate/mark", this::mark);
        s.on("workmate/del", this::delWorkmate);
        s.on("workmate/newreq", this::newRequests);
        s.on("workmate/agree", this::agree);
    }

    private JSONObject config() throws Exception {
        return s.db.getJSONObject("assetsConfig");
    }

    // ---- assets, bill, certification ----

    private Object assets(ApiServer.Req req) throws Exception {
        JSONObject user = s.user(req);
        BigDecimal money = ApiServer.money(user.optString("money", "0")), frozen = ApiServer.money(user.optString("frozen", "0"));
        return new JSONObject().put("amount", "￥" + money.add(frozen)).put("money", "￥" + money).put("frozen", "￥" + frozen);
    }

    /** idname, idcard */
    private Object namecert(ApiServer.Req req) throws Exception {
        JSONObject user = s.user(req);
        if ("1".equals(user.optString("namecert"))) throw ApiServer.fail("已完成实名认证");
        String idname = req.param("idname"), idcard = req.param("idcard").toUpperCase();
        if (!idname.matches("[\\u4e00-\\u9fa5·]{2,15}")) throw ApiServer.fail("请输入真实姓名");
        if (!idcard.matches("\\d{17}[\\dX]")) throw ApiServer.fail("身份证号格式有误");
        for (JSONObject other : s.list("users")) {
            if ("1".equals(other.optString("namecert")) && idcard.equals(other.optString("idcard"))) throw ApiServer.fail("该身份证已被认证");
        }
        user.put("namecert", "1").put("idname", idname).put("idcard", idcard);
        return s.userInfo(user);
    }

    // ---- bank card ----

    /** idname, idcard, bankcard, rsvmobile: checks the card against the certified identity and names its bank. */
    private Object checkbank(ApiServer.Req req) throws Exception {
        JSONObject user = s.user(req);
        if (!"1".equals(user.optString("namecert"))) throw ApiServer.fail("请先完成实名认证");
        if (!req.param("idname").equals(user.optString("idname")) || !req.param("idcard").equals(user.optString("idcard"))) {
            throw ApiServer.fail("持卡人信息与实名认证不符");
        }
        String card = req.param("bankcard").replace(" ", ""), mobile = req.param("rsvmobile");
        if (!card.matches("\\d{16,19}")) throw ApiServer.fail("银行卡号有误");
        if (!mobile.matches("1\\d{10}")) throw ApiServer.fail("预留手机号格式有误");
        JSONObject bank = null;
        for (JSONObject b : s.list("banks")) {
            if (card.startsWith(b.getString("bin"))) bank = b;
        }
        if (bank == null) throw ApiServer.fail("暂不支持该银行卡");
        String idcard = user.getString("idcard");
        JSONObject checked = new JSONObject().put("bankname", bank.getString("name")).put("bankcard", card).put("rsvmobile", mobile)
                .put("idname", user.getString("idname")).put("idcard", idcard.substring(0, 3) + "*".repeat(idcard.length() - 7) + idcard.substring(idcard.length() - 4));
        checkedCards.put(user.getInt("uid"), checked);
        return checked;
    }

    /** bankname, bankcard, rsvmobile of the card just checked */
    private Object bindbank(ApiServer.Req req) throws Exception {
        JSONObject user = s.user(req);
        JSONObject checked = checkedCards.get(user.getInt("uid"));
        if (checked == null || !checked.getString("bankcard").equals(req.param("bankcard")) || !checked.getString("rsvmobile").equals(req.param("rsvmobile"))) {
            throw ApiServer.fail("请先验证银行卡");
        }
        checkedCards.remove(user.getInt("uid"));
        user.put("bankcard", checked.getString("bankcard")).put("bankname", checked.getString("bankname")).put("rsvmobile", checked.getString("rsvmobile"));
        return s.userInfo(user);
    }

    private Object unbindbank(ApiServer.Req req) throws Exception {
        JSONObject user = s.user(req);
        if (user.optString("bankcard").isEmpty()) throw ApiServer.fail("未绑定银行卡");
        user.put("bankcard", "").put("bankname", "").put("rsvmobile", "");
        return s.userInfo(user);
    }

    // ---- withdraw ----

    /** Free quota per type: the sum of the user's quota log, earned less used. */
    private Map<String, BigDecimal> quotas(int uid) throws Exception {
        Map<String, BigDecimal> quotas = new LinkedHashMap<>();
        for (JSONObject log : s.list("quotalog")) {
            if (log.optInt("uid") == uid) quotas.merge(log.getString("type"), ApiServer.money(log.get("quota")), BigDecimal::add);
        }
        quotas.values().removeIf(q -> q.signum() <= 0);
        return quotas;
    }

    private int countLeft(int uid) throws Exception {
        int used = 0;
        for (JSONObject w : s.list("withdrawals")) {
            if (w.optInt("uid") == uid && w.getString("time").startsWith(ApiServer.now("yyyy-MM"))) used++;
        }
        return Math.max(0, config().getInt("monthCount") - used);
    }

    private Object withdrawIndex(ApiServer.Req req) throws Exception {
        JSONObject user = s.user(req);
        int uid = user.getInt("uid");
        BigDecimal money = ApiServer.money(user.optString("money", "0")), quota = BigDecimal.ZERO.setScale(2);
        JSONArray list = new JSONArray();
        for (Map.Entry<String, BigDecimal> q : quotas(uid).entrySet()) {
            quota = quota.add(q.getValue());
            list.put(new JSONObject().put("type", q.getKey()).put("invtit", "提现时优先使用，免手续费").put("title", "免费汇款（" + q.getKey() + "）")
                    .put("quota", q.getValue()).put("quotaText", "￥" + q.getValue()));
        }
        int count = countLeft(uid);
        return new JSONObject().put("count", count).put("quota", quota.toString()).put("feeRate", config().getDouble("feeRate"))
                .put("money", money.toString()).put("idname", user.optString("idname")).put("moneyText", "可提现余额￥" + money)
                .put("countText", "本月还可提现" + count + "次").put("remitText", config().getString("remitText")).put("list", list);
    }

    /** money: at least the minimum, at most the balance; the part above the free quota pays the fee. */
    private Object withdrawPost(ApiServer.Req req) throws Exception {
        JSONObject user = s.user(req);
        int uid = user.getInt("uid");
        if (user.optString("bankcard").isEmpty()) throw ApiServer.fail("请先绑定银行卡");
        if (countLeft(uid) <= 0) throw ApiServer.fail("本月提现次数已用完");
        if (!req.param("money").matches("\\d+(\\.\\d{1,2})?")) throw ApiServer.fail("请输入正确的提现金额");
        BigDecimal amount = ApiServer.money(req.param("money")), balance = ApiServer.money(user.optString("money", "0"));
        if (amount.compareTo(ApiServer.money(config().get("minMoney"))) < 0) throw ApiServer.fail("提现金额至少" + config().get("minMoney") + "元");
        if (amount.compareTo(balance) > 0) throw ApiServer.fail("金额已超过可提现余额");
        BigDecimal rest = amount;
        for (Map.Entry<String, BigDecimal> q : quotas(uid).entrySet()) {
            BigDecimal used = rest.min(q.getValue());
            if (used.signum() <= 0) break;
            rest = rest.subtract(used);
            s.add("quotalog", "id", new JSONObject().put("uid", uid).put("type", q.getKey()).put("title", "提现使用额度")
                    .put("quota", used.negate()).put("time", ApiServer.now("yyyy-MM-dd HH:mm")).put("invtit", q.getKey()));
        }
        BigDecimal fee = rest.multiply(BigDecimal.valueOf(config().getDouble("feeRate"))).setScale(2, RoundingMode.HALF_UP);
        user.put("money", balance.subtract(amount).toString());
        s.add("withdrawals", "id", new JSONObject().put("uid", uid).put("money", amount).put("fee", fee)
                .put("bankcard", user.getString("bankcard")).put("time", ApiServer.now("yyyy-MM-dd HH:mm")).put("status", "处理中"));
        s.add("bills", "id", new JSONObject().put("uid", uid).put("title", "提现（手续费￥" + fee + "）").put("money", "-" + amount)
                .put("time", ApiServer.now("yyyy-MM-dd HH:mm")).put("status", "处理中"));
        return null;
    }

    private Object tags(ApiServer.Req req, String name) throws Exception {
        s.user(req);
        return new JSONObject().put("tags", s.db.getJSONArray(name));
    }

    // ---- workmates: {id, uid (who asked), mate (who was asked), status 0 asked / 1 agreed, mark (uid's), matemark (mate's)} ----

    /** The workmate row of id that the user is part of. */
    private JSONObject workmate(ApiServer.Req req, int uid) throws Exception {
        JSONObject row = s.find("workmates", "id", req.intParam("id"));
        if (row == null || (row.optInt("uid") != uid && row.optInt("mate") != uid)) throw ApiServer.fail("同事不存在");
        return row;
    }

    /** The other user of the row, as the list shows them to uid. */
    private JSONObject other(JSONObject row, int uid) throws Exception {
        boolean asked = row.optInt("uid") == uid;
        JSONObject other = s.find("users", "uid", asked ? row.optInt("mate") : row.optInt("uid"));
        return new JSONObject().put("id", row.getInt("id")).put("idname", other.optString("idname")).put("mobile", other.optString("mobile"))
                .put("avatar", other.optString("avatar")).put("mark", row.optString(asked ? "mark" : "matemark"));
    }

    private Object workmates(ApiServer.Req req) throws Exception {
        int uid = s.user(req).getInt("uid");
        JSONArray mates = new JSONArray();
        for (JSONObject row : s.list("workmates")) {
            if (row.optInt("status") == 1 && (row.optInt("uid") == uid || row.optInt("mate") == uid)) mates.put(other(row, uid));
        }
        return new JSONObject().put("list", new JSONArray().put(new JSONObject().put("workmates", mates))).put("people", "共" + mates.length() + "位同事");
    }

    /** mobile: asks the user of that mobile to become a workmate. */
    private Object addWorkmate(ApiServer.Req req) throws Exception {
        int uid = s.user(req).getInt("uid");
        JSONObject mate = s.find("users", "mobile", req.param("mobile"));
        if (mate == null) throw ApiServer.fail("该手机号未注册");
        if (mate.getInt("uid") == uid) throw ApiServer.fail("不能添加自己为同事");
        for (JSONObject row : s.list("workmates")) {
            int a = row.optInt("uid"), b = row.optInt("mate"), m = mate.getInt("uid");
            if (a == uid && b == m || a == m && b == uid) {
                throw ApiServer.fail(row.optInt("status") == 1 ? "对方已是你的同事" : "已有同事请求，请等待同意");
            }
        }
        s.add("workmates", "id", new JSONObject().put("uid", uid).put("mate", mate.getInt("uid")).put("status", 0).put("mark", ""));
        return null;
    }

    /** id, mark */
    private Object mark(ApiServer.Req req) throws Exception {
        int uid = s.user(req).getInt("uid");
        JSONObject row = workmate(req, uid);
        if (row.optInt("status") != 1) throw ApiServer.fail("同事不存在");
        if (req.param("mark").length() > 20) throw ApiServer.fail("备注最多20个字");
        row.put(row.optInt("uid") == uid ? "mark" : "matemark", req.param("mark"));
        return null;
    }

    /** id: deletes a workmate, or refuses a request */
    private Object delWorkmate(ApiServer.Req req) throws Exception {
        s.remove("workmates", workmate(req, s.user(req).getInt("uid")));
        return null;
    }

    /** Requests waiting for the user's answer. */
    private Object newRequests(ApiServer.Req req) throws Exception {
        int uid = s.user(req).getInt("uid");
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject row : s.list("workmates")) {
            if (row.optInt("mate") == uid && row.optInt("status") == 0) items.add(0, other(row, uid));
        }
        return s.page(req, items);
    }

    /** id of a request to the user */
    private Object agree(ApiServer.Req req) throws Exception {
        int uid = s.user(req).getInt("uid");
        JSONObject row = workmate(req, uid);
        if (row.optInt("mate") != uid || row.optInt("status") != 0) throw ApiServer.fail("请求已处理");
        row.put("status", 1);
        return null;
    }
}
