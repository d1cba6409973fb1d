/*
 * Application subclass that supplies BaseApplication's hooks: session failures trigger logout, the
 * debug flag follows test mode, the success code is zero, tokens come from CacheStore and URL
 * configuration from AppUtils. On creation it runs base setup first, then starts push only when
 * CacheStore reports agreement.
 */
package net.rentavel.dkxy;

import net.rentavel.dkxy.data.AppUtils;
import net.rentavel.dkxy.data.CacheStore;

import net.rentavel.comm.base.BaseApplication;

import net.rentavel.comm.jpush.PushInitializer;

import app.http.ApiClient;

public class App extends BaseApplication {

    @Override
    protected ApiClient.SessionHandler getAutoFailHandler() {
        // Session failures reported by the HTTP client are passed to AppUtils.logout.
        return AppUtils::logout;
    }

    @Override
    protected boolean isDebug() {
        return AppUtils.isTestMode();
    }

    @Override
    protected int getSuccessCode() {
        return 0;
    }

    @Override
    protected ApiClient.TokenProvider getTokenGetter() {
        return CacheStore::getToken;
    }

    @Override
    protected ApiClient.ConfigProvider getUrlHandler() {
        return AppUtils.createUrlProvider();
    }

    protected String getFlavor() {
        return "BaseChannel";
    }

    protected boolean isOnline() {
        return AppUtils.isEnabled();
    }

    protected String getBuglyKey() {
        return "YOUR_BUGLY_APP_ID";
    }

    protected String getUmengAppKey() {
        return "YOUR_UMENG_APP_KEY";
    }

    @Override
    public void onCreate() {
        // Base initialization runs before push setup.
        super.onCreate();
        // Without recorded agreement, this launch skips push entirely.
        if (CacheStore.isAgreed(this)) {
            PushInitializer.init(this, isDebug());
        }
    }
}
