// Stands in for the server's common actions the framework calls: launch ad, version check,
// file upload and delete, document pages (with the JSMethod.htmlNative page bridge).
package apistub;

import java.util.Base64;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonActions {

    private final ApiServer s;
    /** The launch ad picture; the first file, so the "ad" page shows it as /files/1. */
    public final ApiServer.Upload adPic;
    /** Set by tests to make index/ad fail. */
    public boolean adFails = false;
    /** Set by tests to hold index/ad's answer until they count it down. */
    public CountDownLatch adHeld;

    CommonActions(ApiServer server) throws Exception {
        s = server;
        JSONObject ad = s.db.getJSONObject("ad");
        ApiServer.Upload pic = new ApiServer.Upload();
        pic.name = "ad.png";
        pic.type = ad.getString("type");
        pic.bytes = Base64.getDecoder().decode(ad.getString("pic"));
        adPic = s.addFile(0, "ad", pic);
        s.on("index/ad", this::ad);
        s.on("common/version", this::version);
        s.on("common/upload", this::upload);
        s.on("common/delfile", this::delfile);
        s.on("common/docs", this::docs);
    }

    private Object ad(ApiServer.Req req) throws Exception {
        if (adHeld != null) adHeld.await();
        if (adFails) throw ApiServer.fail("暂无广告");
        return new JSONObject().put("pic", s.fileUrl(adPic.id)).put("url", s.absolute(s.db.getJSONObject("ad").getString("url")));
    }

    private Object version(ApiServer.Req req) throws Exception {
        JSONObject v = s.db.getJSONObject("version");
        return new JSONObject().put("ver", v.getString("ver")).put("url", s.absolute(v.getString("url"))).put("des", v.optString("des"));
    }

    /** Multipart: file parts "file", text part "event". Answers the first file's id and url, and all in list. */
    private Object upload(ApiServer.Req req) throws Exception {
        JSONObject user = s.user(req);
        JSONArray list = new JSONArray();
        for (ApiServer.Upload part : req.files) {
            if (!"file".equals(part.field) || part.bytes.length == 0) continue;
            s.addFile(user.getInt("uid"), req.param("event"), part);
            list.put(new JSONObject().put("id", part.id).put("url", s.fileUrl(part.id)));
        }
        if (list.length() == 0) throw ApiServer.fail("请选择文件");
        return new JSONObject(list.getJSONObject(0).toString()).put("list", list);
    }

    private Object delfile(ApiServer.Req req) throws Exception {
        JSONObject user = s.user(req);
        ApiServer.Upload file = s.files.get(req.intParam("id"));
        if (file == null || file.uid != user.getInt("uid") || !file.event.equals(req.param("event"))) throw ApiServer.fail("文件不存在");
        s.files.remove(file.id);
        return null;
    }

    private Object docs(ApiServer.Req req) throws Exception {
        JSONObject doc = s.db.getJSONObject("docs").optJSONObject(req.param("type"));
        if (doc == null) return new ApiServer.Html(404, "404 找不到网页", "");
        return new ApiServer.Html(200, doc.getString("title"), doc.getString("body"));
    }
}
