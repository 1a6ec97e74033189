// Stand-in for the Weibo SDK (a sign-in service, not rebuilt): Weibo login is not available here,
// so every authorisation ends in onError.
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;

public final class WBAPIFactory {
    private WBAPIFactory() {
    }

    public static IWBAPI createWBAPI(Context context) {
        return new IWBAPI() {
            @Override
            public void registerApp(Context context, AuthInfo authInfo) {
            }

            @Override
            public void authorizeClient(Activity activity, WbAuthListener listener) {
                // This fails inside this call, whereas the SDK opens Weibo and reports later
                // through authorizeCallback.
                listener.onError(new UiError(-1, "Weibo login is not available", null));
            }

            @Override
            public void authorizeCallback(Activity activity, int requestCode, int resultCode, Intent data) {
            }
        };
    }
}
