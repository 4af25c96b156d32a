// Stand-in for the Xiaomi account OAuth SDK (not served by any registry): there is no Xiaomi
// account here, so sign-in succeeds at once with a code for a stand-in Xiaomi user of the app id,
// "mi-code-<appId>-<random>".
package com.xiaomi.account.openauth;

import android.app.Activity;

import java.util.UUID;

public class XiaomiOAuthorize {
    private long appId;
    private String redirectUrl;
    private int[] scope;
    private boolean keepCookies;
    private boolean noMiui;
    private boolean skipConfirm;

    public XiaomiOAuthorize setAppId(long appId) {
        this.appId = appId;
        return this;
    }

    public XiaomiOAuthorize setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
        return this;
    }

    public XiaomiOAuthorize setScope(int[] scope) {
        this.scope = scope;
        return this;
    }

    public XiaomiOAuthorize setKeepCookies(boolean keepCookies) {
        this.keepCookies = keepCookies;
        return this;
    }

    public XiaomiOAuthorize setNoMiui(boolean noMiui) {
        this.noMiui = noMiui;
        return this;
    }

    public XiaomiOAuthorize setSkipConfirm(boolean skipConfirm) {
        this.skipConfirm = skipConfirm;
        return this;
    }

    /**
     * The activity and every setting but the app id are ignored, and no sign-in screen opens.
     * getResult hands back the code at once and never blocks, cancels or throws.
     */
    public XiaomiOAuthFuture<XiaomiOAuthResults> startGetOAuthCode(Activity activity) {
        final XiaomiOAuthResults results = new XiaomiOAuthResults(
                "mi-code-" + appId + "-" + UUID.randomUUID().toString().replace("-", ""));
        return new XiaomiOAuthFuture<XiaomiOAuthResults>() {
            @Override
            public XiaomiOAuthResults getResult() {
                return results;
            }
        };
    }
}
