// Stands in for the server's actions of the account tab: profile, settings, notices, sign-in, invites.
// Also the WeChat bind of a logged-in user (weixin/login with a token, from the settings screen).
package apistub;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class MineActions {

    private final ApiServer s;
    /** The day's sign-in picture. */
    private final ApiServer.Upload signinPic;
    /** Day (yyyy-MM-dd) of the last sign-in and of the last invite share, per uid. */
    private final Map<Integer, String> signins = new HashMap<>();
    public final Map<Integer, String> shares = new HashMap<>();
    /** Users whose old mobile passed user/checkoldmobile, until they bind the new one. */
    private final Set<Integer> oldMobileChecked = new HashSet<>();

    MineActions(ApiServer server) throws Exception {
        s = server;
        JSONObject signin = s.db.getJSONObject("signin");
        ApiServer.Upload pic = new ApiServer.Upload();
        pic.name = "signin.png";
        pic.type = "image/png";
        pic.bytes = Base64.getDecoder().decode(signin.getString("pic"));
        signinPic = s.addFile(0, "signin", pic);
        s.on("user/index", this::index);
        s.on("user/score", this::score);
        s.on("user/saveinfo", this::saveinfo);
        s.on("user/signin", this::signin);
        s.on("user/notice", this::notice);
        s.on("user/readnotice", this::readnotice);
        s.on("user/feedback", this::feedback);
        s.on("user/resetpwd", this::resetpwd);
        s.on("user/checkoldmobile", this::checkoldmobile);
        s.on("user/bindnewmobile", this::bindnewmobile);
        s.on("user/permission", this::permission);
        s.on("user/killaccount", this::killaccount);
        s.on("weixin/unbind", this::unbind);
        ApiServer.Handler wxLogin = s.actions.get("weixin/login");
        s.on("weixin/login", req -> s.find("users", "token", req.token) == null ? wxLogin.handle(req) : wxBind(req));
        s.on("user/invite", this::invite);
        s.on("user/shareinvite", this::shareinvite);
        s.on("user/shareok", this::shareok);
        s.on("user/invitelist", this::invitelist);
    }

    private static String today() {
        return ApiServer.now("yyyy-MM-dd");
    }

    private int unread(int uid, int type) {
        int count = 0;
        for (JSONObject notice : s.list("notices")) {
            if (notice.optInt("uid") == uid && notice.optInt("type") == type && notice.optInt("isread") == 0) count++;
        }
        return count;
    }

    private Object index(ApiServer.Req req) throws Exception {
        JSONObject user = s.user(req);
        int uid = user.getInt("uid");
        int vip = user.optInt("vip");
        // the same amounts as user/assets: available money plus the frozen part being settled
        BigDecimal money = ApiServer.money(user.optString("money", "0")), frozen = ApiServer.money(user.optString("frozen", "0"));
        return new JSONObject().put("vip", vip).put("grade", user.optString("grade")).put("account", user.optString("mobile"))
                .put("signin", today().equals(signins.get(uid)) ? 1 : 0)
                .put("amount", "￥" + money.add(frozen)).put("frozen", "￥" + frozen).put("money", "￥" + money)
                .put("certText", "1".equals(user.optString("namecert")) ? "" : "未实名认证")
                .put("upgrade", vip == 1 ? "" : "升级VIP").put("upgradeUrl", user.optString("upgradeUrl"))
                .put("score", user.optInt("score")).put("projectNotice", unread(uid, 1)).put("otherNotice", unread(uid, 0));
    }

    /** Page, token in the query. */
    private Object score(ApiServer.Req req) throws Exception {
        JSONObject user = s.user(req);
        return new ApiServer.Html(200, "积分中心", "<p>当前积分：" + user.optInt("score") + "</p><p>每日签到可获得5积分。</p>");
    }

    private boolean inPcd(String province, String city, String district) throws Exception {
        JSONArray pcd = s.db.getJSONArray("pcd");
        for (int i = 0; i < pcd.length(); i++) {
            JSONArray cities = pcd.getJSONObject(i).optJSONArray(province);
            for (int j = 0; cities != null && j < cities.length(); j++) {
                JSONArray districts = cities.getJSONObject(j).optJSONArray(city);
                for (int k = 0; districts != null && k < districts.length(); k++) {
                    if (districts.getString(k).equals(district)) return true;
                }
            }
        }
        return false;
    }

    /** gender | birthday | province, city, district | file part avatar */
    private Object saveinfo(ApiServer.Req req) throws Exception {
        JSONObject user = s.user(req);
        JSONObject changes = new JSONObject();
        if (req.params.containsKey("gender")) {
            if (!req.param("gender").matches("男|女")) throw ApiServer.fail("性别有误");
            changes.put("gender", req.param("gender"));
        }
        if (req.params.containsKey("birthday")) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setLenient(false);
            Date birthday;
            try {
                birthday = format.parse(req.param("birthday"));
            } catch (java.text.ParseException e) {
                throw ApiServer.fail("生日格式有误");
            }
            if (birthday.after(new Date())) throw ApiServer.fail("生日不能晚于今天");
            changes.put("birthday", format.format(birthday));
        }
        if (req.params.containsKey("province")) {
            if (!inPcd(req.param("province"), req.param("city"), req.param("district"))) throw ApiServer.fail("地区有误");
            changes.put("province", req.param("province")).put("city", req.param("city")).put("district", req.param("district"));
        }
        for (ApiServer.Upload part : req.files) {
            if (!"avatar".equals(part.field) || part.bytes.length == 0) continue;
            changes.put("avatar", s.fileUrl(s.addFile(user.getInt("uid"), "avatar", part).id));
        }
        if (changes.length() == 0) throw ApiServer.fail("没有要保存的资料");
        for (String key : changes.keySet()) {
            user.put(key, changes.get(key));
        }
        return s.userInfo(user);
    }

    /** Signs in once a day (+5 score); answers the day's message, picture, date, words and share state. */
    private Object signin(ApiServer.Req req) throws Exception {
        JSONObject user = s.user(req);
        int uid = user.getInt("uid");
        String msg = "今日已签到";
        if (!today().equals(signins.get(uid))) {
            signins.put(uid, today());
            user.put("score", user.optInt("score") + 5);
            msg = "签到成功，积分+5";
        }
        JSONArray words = s.db.getJSONObject("signin").getJSONArray("words");
        return new JSONObject().put("signmsg", msg).put("pic", s.fileUrl(signinPic.id)).put("date", today())
                .put("words", words.getString((int) (System.currentTimeMillis() / 86400000L % words.length())))
                .put("shareok", today().equals(shares.get(uid)) ? "1" : "0");
    }

    /** type (1 project, 0 other), page; newest first */
    private Object notice(ApiServer.Req req) throws Exception {
        int uid = s.user(req).getInt("uid");
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject notice : s.list("notices")) {
            if (notice.optInt("uid") == uid && notice.optInt("type") == req.intParam("type")) items.add(0, notice);
        }
        return s.page(req, items);
    }

    /** type: marks all the user's notices of the type read */
    private Object readnotice(ApiServer.Req req) throws Exception {
        int uid = s.user(req).getInt("uid");
        for (JSONObject notice : s.list("notices")) {
            if (notice.optInt("uid") == uid && notice.optInt("type") == req.intParam("type")) notice.put("isread", 1);
        }
        return null;
    }

    /** type (1-4), content */
    private Object feedback(ApiServer.Req req) throws Exception {
        JSONObject user = s.user(req);
        if (!req.param("type").matches("[1-4]")) throw ApiServer.fail("请选择问题类型");
        if (req.param("content").isEmpty()) throw ApiServer.fail("请具体说一说你的问题");
        s.add("feedback", "id", new JSONObject().put("uid", user.getInt("uid")).put("type", req.intParam("type"))
                .put("content", req.param("content")).put("time", System.currentTimeMillis()));
        return null;
    }

    /** captcha (dk_reset_pwd, to the user's mobile), password */
    private Object resetpwd(ApiServer.Req req) throws Exception {
        JSONObject user = s.user(req);
        String password = FrontActions.password(req);
        s.checkSmsCode(user.getString("mobile"), "dk_reset_pwd", req.param("captcha"));
        user.put("password", password);
        return null;
    }

    /** captcha (dk_mobile_old, to the user's mobile) */
    private Object checkoldmobile(ApiServer.Req req) throws Exception {
        JSONObject user = s.user(req);
        s.checkSmsCode(user.getString("mobile"), "dk_mobile_old", req.param("captcha"));
        oldMobileChecked.add(user.getInt("uid"));
        return null;
    }

    /** mobile, captcha (dk_mobile_new); only after user/checkoldmobile */
    private Object bindnewmobile(ApiServer.Req req) throws Exception {
        JSONObject user = s.user(req);
        if (!oldMobileChecked.contains(user.getInt("uid"))) throw ApiServer.fail("请先验证原手机号");
        String mobile = FrontActions.mobile(req);
        if (s.find("users", "mobile", mobile) != null) throw ApiServer.fail("该手机号已注册");
        s.checkSmsCode(mobile, "dk_mobile_new", req.param("captcha"));
        user.put("mobile", mobile);
        oldMobileChecked.remove(user.getInt("uid"));
        return s.userInfo(user);
    }

    /** No params reads; bidNotice (0/1) or orderRange (50/100/150/200 km) writes that field. */
    private Object permission(ApiServer.Req req) throws Exception {
        JSONObject user = s.user(req);
        if (req.params.containsKey("bidNotice")) {
            if (!req.param("bidNotice").matches("[01]")) throw ApiServer.fail("参数有误");
            user.put("bidNotice", req.intParam("bidNotice"));
        }
        if (req.params.containsKey("orderRange")) {
            if (!req.param("orderRange").matches("50|100|150|200")) throw ApiServer.fail("范围有误");
            user.put("orderRange", req.intParam("orderRange"));
        }
        return new JSONObject().put("bidNotice", user.optInt("bidNotice", 1)).put("orderRange", user.optInt("orderRange", 100));
    }

    /** Deletes the account and frees its WeChat binding. */
    private Object killaccount(ApiServer.Req req) throws Exception {
        JSONObject user = s.user(req);
        s.remove("users", user);
        JSONObject wx = s.find("weixin", "uid", user.getInt("uid"));
        if (wx != null) wx.put("uid", 0);
        return new JSONObject().put("uid", user.getInt("uid"));
    }

    private Object unbind(ApiServer.Req req) throws Exception {
        JSONObject user = s.user(req);
        JSONObject wx = s.find("weixin", "uid", user.getInt("uid"));
        if (wx == null) throw ApiServer.fail("尚未绑定微信");
        wx.put("uid", 0);
        return s.userInfo(user);
    }

    /** code from WeChat, with a user's token: binds that WeChat to the user. */
    private Object wxBind(ApiServer.Req req) throws Exception {
        JSONObject user = s.user(req);
        JSONObject wx = s.front.weixin(req.param("code"));
        if (s.find("weixin", "uid", user.getInt("uid")) != null) throw ApiServer.fail("已绑定微信");
        if (wx.getInt("uid") > 0) throw ApiServer.fail("该微信已绑定其他账号");
        wx.put("uid", user.getInt("uid"));
        return s.userInfo(user);
    }

    /** The user's invite page (token), or the page an invited friend opens (inviter). */
    private Object invite(ApiServer.Req req) throws Exception {
        if (req.params.containsKey("inviter")) {
            JSONObject inviter = s.find("users", "uid", req.intParam("inviter"));
            if (inviter == null) return new ApiServer.Html(404, "404 找不到网页", "");
            return new ApiServer.Html(200, "邀请注册", "<p>" + inviter.optString("nickname") + "邀请你加入，注册即可接单。</p>");
        }
        JSONObject user = s.user(req);
        int count = 0;
        for (JSONObject invite : s.list("invites")) {
            if (invite.optInt("uid") == user.getInt("uid")) count++;
        }
        return new ApiServer.Html(200, "邀请好友", "<p>已邀请" + count + "人</p><p>好友完成工单，你可获得奖励。</p>");
    }

    private Object shareinvite(ApiServer.Req req) throws Exception {
        JSONObject user = s.user(req);
        return new JSONObject().put("shareTitle", user.optString("nickname") + "邀请你加入")
                .put("shareContent", "注册即可接单，完成工单赚取收入")
                .put("shareUrl", s.baseUrl() + "dkapi/user/invite?inviter=" + user.getInt("uid"));
    }

    private Object shareok(ApiServer.Req req) throws Exception {
        shares.put(s.user(req).getInt("uid"), today());
        return null;
    }

    /** page; newest first */
    private Object invitelist(ApiServer.Req req) throws Exception {
        return s.page(req, s.newestFirst("invites", s.user(req).getInt("uid")));
    }
}
