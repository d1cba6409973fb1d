// Stands in for the server's login, registration, WeChat, device, heartbeat and region actions
// that the launch, login and home screens call.
package apistub;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FrontActions {

    /** SMS events whose mobile must belong to a user, and those whose mobile must be new. */
    private static final Set<String> NEED_USER = Set.of("dk_reset_pwd", "dk_mobile_old");
    private static final Set<String> NEED_NEW = Set.of("dk_register", "dk_mobile_new");

    private final ApiServer s;
    private final Random random = new Random();
    /** Last user/device post per uid. */
    public final Map<Integer, JSONObject> devices = new ConcurrentHashMap<>();
    /** Last heartbeat per uid: point, province, city, district and time (ms). */
    public final Map<Integer, JSONObject> heartbeats = new ConcurrentHashMap<>();

    FrontActions(ApiServer server) {
        s = server;
        s.on("user/smscode", this::smscode);
        s.on("user/login", this::login);
        s.on("user/smslogin", this::smslogin);
        s.on("user/setpwd", this::setpwd);
        s.on("user/register", this::register);
        s.on("user/forgetpwd", this::forgetpwd);
        s.on("weixin/login", this::weixinLogin);
        s.on("weixin/bindmobile", this::bindmobile);
        s.on("user/device", this::device);
        s.on("common/heartbeat", this::heartbeat);
        s.on("common/pcd", this::pcd);
    }

    static String mobile(ApiServer.Req req) throws ApiServer.ApiError {
        String mobile = req.param("mobile");
        if (mobile.isEmpty()) throw ApiServer.fail("请输入手机号");
        if (!mobile.matches("1\\d{10}")) throw ApiServer.fail("手机号格式有误");
        return mobile;
    }

    static String password(ApiServer.Req req) throws ApiServer.ApiError {
        String password = req.param("password");
        if (password.length() < 6 || password.length() > 20) throw ApiServer.fail("密码为6-20位");
        return password;
    }

    private JSONObject newUser(String mobile, String password) throws Exception {
        return s.add("users", "uid", new JSONObject().put("mobile", mobile).put("password", password)
                .put("nickname", "用户" + mobile.substring(7)).put("avatar", "").put("namecert", "0").put("vip", 0));
    }

    private JSONObject loggedIn(JSONObject user) throws Exception {
        s.newToken(user);
        return s.userInfo(user);
    }

    /** mobile, event */
    private Object smscode(ApiServer.Req req) throws Exception {
        String mobile = mobile(req);
        String event = req.param("event");
        boolean known = s.find("users", "mobile", mobile) != null;
        if (NEED_USER.contains(event) && !known) throw ApiServer.fail("该手机号未注册");
        if (NEED_NEW.contains(event) && known) throw ApiServer.fail("该手机号已注册");
        s.smsCodes.put(mobile, String.valueOf(100000 + random.nextInt(900000)));
        s.smsEvents.put(mobile, event);
        return null;
    }

    /** mobile, password */
    private Object login(ApiServer.Req req) throws Exception {
        JSONObject user = s.find("users", "mobile", mobile(req));
        if (user == null) throw ApiServer.fail("该手机号未注册");
        String password = req.param("password");
        if (password.isEmpty() || !password.equals(user.optString("password"))) throw ApiServer.fail("手机号或密码错误");
        return loggedIn(user);
    }

    /** mobile, captcha; a new mobile gets an account without password. */
    private Object smslogin(ApiServer.Req req) throws Exception {
        String mobile = mobile(req);
        s.checkSmsCode(mobile, "dk_login", req.param("captcha"));
        JSONObject user = s.find("users", "mobile", mobile);
        return loggedIn(user != null ? user : newUser(mobile, ""));
    }

    /** password: the first password of the logged-in user */
    private Object setpwd(ApiServer.Req req) throws Exception {
        JSONObject user = s.user(req);
        if (!user.optString("password").isEmpty()) throw ApiServer.fail("已设置过登录密码");
        user.put("password", password(req));
        return s.userInfo(user);
    }

    /** mobile, captcha, password */
    private Object register(ApiServer.Req req) throws Exception {
        String mobile = mobile(req);
        String password = password(req);
        if (s.find("users", "mobile", mobile) != null) throw ApiServer.fail("该手机号已注册");
        s.checkSmsCode(mobile, "dk_register", req.param("captcha"));
        return loggedIn(newUser(mobile, password));
    }

    /** mobile, captcha, password */
    private Object forgetpwd(ApiServer.Req req) throws Exception {
        String mobile = mobile(req);
        String password = password(req);
        JSONObject user = s.find("users", "mobile", mobile);
        if (user == null) throw ApiServer.fail("该手机号未注册");
        s.checkSmsCode(mobile, "dk_reset_pwd", req.param("captcha"));
        user.put("password", password);
        return new JSONObject().put("mobile", mobile);
    }

    /** The WeChat user of a code from WeChat; a new code adds one, bound to no account (MineActions uses it too). */
    JSONObject weixin(String code) throws Exception {
        if (code.isEmpty()) throw ApiServer.fail("微信授权失败");
        JSONObject wx = s.find("weixin", "code", code);
        if (wx == null) {
            wx = s.add("weixin", "wxu_id", new JSONObject().put("code", code).put("nickname", "微信用户").put("uid", 0));
        }
        return wx;
    }

    /** code from WeChat: a bound WeChat user logs in; otherwise answers wxu_id for weixin/bindmobile. */
    private Object weixinLogin(ApiServer.Req req) throws Exception {
        JSONObject wx = weixin(req.param("code"));
        JSONObject user = s.find("users", "uid", wx.getInt("uid"));
        if (user != null) return loggedIn(user);
        return new JSONObject().put("wxu_id", wx.getInt("wxu_id"));
    }

    /** wxu_id, mobile, captcha: binds the WeChat user to the mobile's account (created if new). */
    private Object bindmobile(ApiServer.Req req) throws Exception {
        String mobile = mobile(req);
        JSONObject wx = s.find("weixin", "wxu_id", req.intParam("wxu_id"));
        if (wx == null) throw ApiServer.fail("微信授权已失效");
        if (wx.getInt("uid") > 0) throw ApiServer.fail("该微信已绑定手机号");
        JSONObject user = s.find("users", "mobile", mobile);
        if (user != null && s.find("weixin", "uid", user.getInt("uid")) != null) throw ApiServer.fail("该手机号已绑定其他微信");
        s.checkSmsCode(mobile, "dk_wxu_bind", req.param("captcha"));
        if (user == null) user = newUser(mobile, "");
        wx.put("uid", user.getInt("uid"));
        return loggedIn(user);
    }

    /** pushtoken, devicetoken, devicename, apptype, appver, osver, channel */
    private Object device(ApiServer.Req req) throws Exception {
        JSONObject user = s.user(req);
        devices.put(user.getInt("uid"), new JSONObject(req.params));
        return null;
    }

    /** point, province, city, district; answers the unread notice and workmate request counts. */
    private Object heartbeat(ApiServer.Req req) throws Exception {
        JSONObject user = s.user(req);
        int uid = user.getInt("uid");
        heartbeats.put(uid, new JSONObject(req.params).put("time", System.currentTimeMillis()));
        int notices = 0;
        for (JSONObject notice : s.list("notices")) {
            if (notice.optInt("uid") == uid && notice.optInt("isread") == 0) notices++;
        }
        int workmates = 0;
        for (JSONObject request : s.list("workmates")) {
            if (request.optInt("mate") == uid && request.optInt("status") == 0) workmates++;
        }
        return new JSONObject().put("newNoticeCount", notices).put("newWorkmateCount", workmates);
    }

    /** [{province: [{city: [district, ...]}, ...]}, ...] */
    private Object pcd(ApiServer.Req req) throws Exception {
        return new JSONArray(s.db.getJSONArray("pcd").toString());
    }
}
