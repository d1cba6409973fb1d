package net.rentavel.dkxy;

import fc.AppHelper;
import fc.AppRouter;

import net.rentavel.comm.base.BaseApplication;

import rb.PushHelper;

import app.http.ApiClient;

public class App extends BaseApplication {

    @Override
    protected ApiClient.SessionHandler getAutoFailHandler() {
        // Session failures reported by the HTTP client are passed to AppHelper.handleAutoFail.
        return AppHelper::handleAutoFail;
    }

    @Override
    protected boolean isDebug() {
        return AppHelper.isDebug();
    }

    @Override
    protected int getSuccessCode() {
        // Response codes are compared against this value, so 0 marks a successful request.
        return 0;
    }

    @Override
    protected ApiClient.TokenProvider getTokenGetter() {
        return AppRouter::getToken;
    }

    @Override
    protected ApiClient.ConfigProvider getUrlHandler() {
        return AppHelper.getUrlHandler();
    }

    protected String getFlavor() {
        return "BaseChannel";
    }

    protected boolean isOnline() {
        return AppHelper.isOnline();
    }

    protected String getBuglyKey() {
        return "YOUR_BUGLY_APP_ID";
    }

    protected String getUmengAppKey() {
        return "YOUR_UMENG_APP_KEY";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Push setup waits for privacy consent; on first launch WelcomeActivity runs it after the
        // user agrees, so this only covers later launches.
        if (AppRouter.isPrivacyAgreed(this)) {
            PushHelper.init(this, isDebug());
        }
    }
}
