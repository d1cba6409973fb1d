/*
 * Shared base for screens that talk to WeChat. It creates one IWXAPI per activity on first use and
 * shows a share overlay whose two buttons send a webpage message either to a chat or to moments.
 * It also handles WeChat's requests and answers. An instance that receives an answer finishes
 * itself. An OK share answer sets a static flag, which the next resumed instance consumes by
 * calling onShareSuccess once. Subclasses override onAuthCode and onShareSuccess, which are empty
 * here.
 */
package net.rentavel.dkxy.base;

import android.view.View;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.rentavel.comm.base.BaseActivity;
import net.rentavel.dkxy.R;

/**
 * WeChat share panel (friends, moments). WeChat answers only WXEntryActivity; a share success is
 * handed to the screen below it through shareSucceeded and reported in its onResume.
 */
public class SharePanelActivity extends BaseActivity implements IWXAPIEventHandler {

    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Static so that it crosses from the answering activity to the screen below it. onResume
     * clears it before calling onShareSuccess, so one success is reported only once.
     */
    private static boolean shareSucceeded = false;

    protected IWXAPI wxApi;

    private TextView shareTitleView;
    private View friendButton, momentsButton;

    public void initWxApi() {
        // The guard stops repeated calls from creating and registering a second API object.
        if (wxApi != null) return;
        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        wxApi.registerApp(WX_APP_ID);
    }

    /** false (with a toast) when WeChat is not installed. */
    protected boolean checkWxInstalled() {
        initWxApi();
        if (wxApi.isWXAppInstalled()) return true;
        showToast("请先安装微信");
        return false;
    }

    public void onAuthCode(String code) {
    }

    public void onShareSuccess() {
    }

    public void showShareDialog(String title, String content, String url, String panelTitle) {
        // The next lines use shareTitleView and the two buttons, and only bindSharePanel assigns
        // them. They therefore depend on showOverlay having run bindSharePanel on the panel view.
        showOverlay(R.layout.popup_share, R.id.popup_share, view -> bindSharePanel(view));
        shareTitleView.setText(panelTitle);
        // Rebound on every call, so each tap shares the latest title, content and url.
        bindClick(friendButton, v -> shareWebpage(title, content, url, SendMessageToWX.Req.WXSceneSession));
        bindClick(momentsButton, v -> shareWebpage(title, content, url, SendMessageToWX.Req.WXSceneTimeline));
    }

    private void bindSharePanel(View view) {
        shareTitleView = view.findViewById(R.id.tv_share_title);
        friendButton = view.findViewById(R.id.ll_wx_friend);
        momentsButton = view.findViewById(R.id.ll_wx_moments);
        bindClick(view.findViewById(R.id.ll_close), v -> dismissOverlay());
    }

    private void shareWebpage(String title, String content, String url, int scene) {
        if (!checkWxInstalled()) return;
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
        message.title = title;
        message.description = content;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current millis are added so that each request gets its own transaction id.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        wxApi.sendReq(req);
    }

    @Override
    public void onReq(BaseReq req) {
        // Any request that comes from WeChat simply closes this activity.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Failed or cancelled answers skip both branches and only finish.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            if (resp instanceof SendAuth.Resp) {
                onAuthCode(((SendAuth.Resp) resp).code);
            } else if (resp instanceof SendMessageToWX.Resp) {
                shareSucceeded = true;
            }
        }
        // Only WXEntryActivity receives answers: it closes and the calling screen resumes.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shareSucceeded) {
            shareSucceeded = false;
            onShareSuccess();
        }
    }
}
