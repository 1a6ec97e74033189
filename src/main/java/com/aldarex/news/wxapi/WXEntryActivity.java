/*
 * Receives WeChat SDK callbacks in a short-lived Activity. onCreate and onNewIntent hand the
 * intent to the shared BqbApp.wxApi, which calls back onReq or onResp on this object. onResp picks
 * between a server exchange and an immediate failure notice, and it finishes the Activity in both
 * cases. The exchange therefore runs in a static AsyncTask that reports through RxBus and holds no
 * link to the finished screen.
 */
package com.aldarex.news.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.aldarex.news.app.BqbApp;
import com.aldarex.news.model.Notice;
import com.aldarex.news.utils.CommonUtil;
import com.aldarex.news.utils.RxBus;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import prefs.PreferenceStore;

/**
 * WeChat's callback screen. A granted authorisation's code is exchanged with the server, and the
 * reply is posted as Notice 1000 ("error" when the exchange fails); a refusal posts Notice 9999.
 * LoginActivity turns these into a login.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Creates the API with signature checking on and registers the app id before returning, so the
     * instance can handle intents straight away.
     */
    public static IWXAPI createWxApi(Context context, String appId) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
        return api;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API is created lazily and kept in the static BqbApp.wxApi, so later callback screens
        // reuse the same instance.
        if (BqbApp.wxApi == null) {
            BqbApp.wxApi = createWxApi(this, "YOUR_WECHAT_APP_ID");
        }
        // handleIntent returns false when the intent is not one it can dispatch; no callback will
        // follow, so the screen closes at once.
        if (!BqbApp.wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest intent before that intent is
        // dispatched.
        setIntent(intent);
        BqbApp.wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a SendAuth response with ERR_OK carries a usable code. Any other response,
        // including an ERR_OK of another type, posts 9999 with the numeric error code as text; a
        // denial, for example, posts ERR_AUTH_DENIED's value.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            new CodeExchangeTask().execute(((SendAuth.Resp) resp).code);
        } else {
            RxBus.getDefault().post(new Notice(9999, "" + resp.errCode));
        }
        // The screen finishes in both branches without waiting; the task reports later through
        // RxBus, after this Activity is gone.
        finish();
    }

    static class CodeExchangeTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... codes) {
            // device_token_push is sent as an empty string when it is unset or when
            // PreferenceStore.init has not run yet.
            FormBody body = new FormBody.Builder()
                    .add("app_device_token", PreferenceStore.getString("device_token_push", ""))
                    .add("code", codes[0])
                    .build();
            Request request = new Request.Builder()
                    .url(CommonUtil.apiUrl("https://api.newsportal.example/?r=member/wechat"))
                    .post(body)
                    .build();
            try {
                Response response = new OkHttpClient().newCall(request).execute();
                String reply = response.body().string();
                // The body is read first and kept only for a successful status whose text starts
                // with a brace. A 500 status or an HTML page both come back as error, and so does
                // any thrown exception.
                return response.isSuccessful() && reply.startsWith("{") ? reply : "error";
            } catch (Exception e) {
                e.printStackTrace();
                return "error";
            }
        }

        @Override
        protected void onPostExecute(String reply) {
            // onPostExecute runs on the main thread, so Notice 1000 reaches subscribers there,
            // carrying either the JSON reply or error.
            RxBus.getDefault().post(new Notice(1000, reply));
        }
    }
}
