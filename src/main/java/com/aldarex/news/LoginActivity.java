/*
 * Runs the login screen: SMS-code login plus WeChat, QQ and Weibo authorization, each of which
 * hands an open id and access token to the backend for a user record. Every entry point first
 * checks the agreement checkbox and does nothing but toast when it is unticked. Network calls
 * never run on the main thread: SMS requests block inside AsyncTask.doInBackground, and the
 * third-party exchanges use OkHttp enqueue and hop back through a main-looper Handler before
 * touching the dialog or toasts. The progressDialog field is shared by all paths; each attempt
 * replaces it, and each outcome closes it through dismissProgress. The WeChat button only sends
 * the auth request; the login then completes when initData's notice subscription receives type
 * 1000 or 9999.
 */
package com.aldarex.news;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.SimpleViewSwitcher;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.aldarex.news.app.BqbApp;
import com.aldarex.news.base.BaseActivity;
import com.aldarex.news.model.Notice;
import com.aldarex.news.model.UniformUserInfo;
import com.aldarex.news.utils.CommonUtil;
import com.aldarex.news.utils.RxCountDown;

import com.aldarex.news.utils.StatusBarUtil;
import com.aldarex.news.utils.ToastUtils;
import com.aldarex.news.wxapi.WXEntryActivity;

import prefs.PreferenceStore;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.Subscriber;

/**
 * Login screen offering SMS-code login and third-party login. On success the user is posted as a
 * Notice of type 200 and reported to MobclickAgent, and the activity finishes. The user is also
 * stored as the only UniformUserInfo row.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Replaced with a fresh instance on every QQ button tap.
     */
    private Tencent tencent;
    private UserInfo userInfo;
    /**
     * Set when a QQ login starts; onActivityResult hands the QQ result to this listener only while
     * it is non-null.
     */
    private QqLoginListener qqListener;
    private SimpleViewSwitcher viewSwitcher;
    /**
     * Holds only the dialog of the latest attempt, because each login path assigns a new one here.
     * dismissProgress closes whatever this field holds at that moment.
     */
    private ProgressDialog progressDialog;
    /**
     * Static, so it outlives this activity instance; it is reassigned on each Weibo tap and read
     * in onActivityResult to finish the authorization.
     */
    static IWBAPI weiboApi;

    /**
     * View fields stay null until initListeners looks them up, so any code that reads them must
     * run after that.
     */
    Toolbar toolbar;
    EditText phoneEdit, passwordEdit;
    TextView declareTextView, weixinTextView, qqTextView, weiboTextView, smsButton;
    CheckBox declareCheckBox;
    RelativeLayout phoneLayout, passwordLayout;
    Button submitButton;
    /**
     * Shown or hidden by loadData according to a stored preference flag.
     */
    private View maskView;

    /**
     * Focuses the phone field and then opens the soft keyboard after 998 ms, but only once the
     * agreement box is ticked.
     */
    private View.OnClickListener phoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!declareCheckBox.isChecked()) {
                ToastUtils.showToast("请阅读并勾选同意用户协议");
            } else {
                // Focus flags are set before requestFocus, because a view that is not focusable in
                // touch mode ignores the request.
                phoneEdit.setFocusable(true);
                phoneEdit.setFocusableInTouchMode(true);
                phoneEdit.requestFocus();
                // java.util.Timer runs the task once on its own background thread. The cancel
                // inside run ends that thread after its single use; otherwise each tap would leave
                // an idle non-daemon timer thread behind.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        InputMethodManager inputMethodManager = (InputMethodManager) phoneEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(phoneEdit, 0);
                        timer.cancel();
                    }
                }, 998);
            }
        }
    };
    /**
     * Opens the user agreement in DetailActivity with a "declare" extra. This listener does not
     * check the checkbox, so the agreement can be read before it is accepted.
     */
    private View.OnClickListener declareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The slide transition below casts context to Activity, so this listener requires
            // context to be the hosting activity; any other Context fails the cast with
            // ClassCastException.
            Intent intent = new Intent(context, DetailActivity.class);
            intent.putExtra("link", "https://www.newsportal.example/about/app_user.html");
            intent.putExtra("declare", "true");
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    };
    /**
     * Same focus-then-keyboard sequence as the phone field, but for the code field, with a 500 ms
     * delay.
     */
    private View.OnClickListener passwordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!declareCheckBox.isChecked()) {
                ToastUtils.showToast("请阅读并勾选同意用户协议");
            } else {
                passwordEdit.setFocusable(true);
                passwordEdit.setFocusableInTouchMode(true);
                passwordEdit.requestFocus();
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        InputMethodManager inputMethodManager = (InputMethodManager) passwordEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(passwordEdit, 0);
                        timer.cancel();
                    }
                }, 500);
            }
        }
    };
    /**
     * Starts SMS-code login once the agreement is ticked, checkPhone accepts the number and the
     * code field is not empty.
     */
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!declareCheckBox.isChecked()) {
                ToastUtils.showToast("请阅读并勾选同意用户协议");
            } else {
                String phone = phoneEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                // When checkPhone returns false this listener itself shows nothing and starts no
                // task.
                if (CommonUtil.checkPhone(phone, true)) {
                    // Only emptiness is checked; a code of any length or content is sent to the
                    // server as typed.
                    if (password.length() == 0) {
                        showToast("您还未输入短信验证码！");
                    } else {
                        // The dialog is created before the task starts so that
                        // SmsLoginTask.onPostExecute always has a dialog to close on either
                        // outcome.
                        progressDialog = new ProgressDialog(context);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setMessage("短信验证码登录中·············");
                        progressDialog.show();
                        // Argument order matters: doInBackground passes strings[0] to loginWithSms
                        // as the phone and strings[1] as the code.
                        new SmsLoginTask().execute(phone, password);
                    }
                }
            }
        }
    };
    /**
     * Starts WeChat authorization through the app-wide wxApi held on BqbApp, which is created here
     * on first use and then reused.
     */
    private View.OnClickListener wechatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!declareCheckBox.isChecked()) {
                ToastUtils.showToast("请阅读并勾选同意用户协议");
            } else {
                if (BqbApp.wxApi == null) {
                    BqbApp.wxApi = WXEntryActivity.createWxApi(LoginActivity.this, "YOUR_WECHAT_APP_ID");
                }
                // Returns before any dialog is created, so a missing client leaves no spinner
                // behind.
                if (!BqbApp.wxApi.isWXAppInstalled()) {
                    showToast("您还未安装微信客户端！");
                    return;
                }
                // No callback in this class closes this dialog; it stays up until initData
                // receives a type 1000 or 9999 notice.
                progressDialog = new ProgressDialog(context);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("准备微信授权登录·············");
                progressDialog.show();
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "app_wechat";
                // Only sends the request; the server exchange for WeChat does not happen in this
                // listener.
                BqbApp.wxApi.sendReq(req);
            }

        }
    };
    /**
     * Starts QQ authorization after checking that a QQ client is installed, using a new Tencent
     * instance and a new QqLoginListener for each tap.
     */
    private View.OnClickListener qqClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!declareCheckBox.isChecked()) {
                ToastUtils.showToast("请阅读并勾选同意用户协议");
            } else {
                boolean isQqInstalled = isQqInstalled(context);
                if (!isQqInstalled) {
                    showToast("您还未安装QQ客户端！");
                    return;
                }
                progressDialog = new ProgressDialog(context);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("准备QQ授权登录·············");
                progressDialog.show();
                // The QQ SDK returns its result through onActivityResult, which forwards it to the
                // qqListener stored on the next line.
                tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
                qqListener = new QqLoginListener();
                tencent.login(LoginActivity.this, "all", qqListener);
            }
        }
    };
    /**
     * Requests an SMS code and runs a countdown on the button. The button's own text acts as the
     * state: a request starts only when the text is exactly "获取验证码" or "重新发送".
     */
    private View.OnClickListener smsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!declareCheckBox.isChecked()) {
                ToastUtils.showToast("请阅读并勾选同意用户协议");
            } else {
                final String buttonText = smsButton.getText().toString();
                final String phone = phoneEdit.getText().toString();
                // Example: 42 seconds into a countdown the label reads "重新发送（42s）", which matches
                // neither string, so the tap is ignored; after onCompleted sets "重新发送" taps work
                // again.
                if (CommonUtil.checkPhone(phone, true) && (buttonText.equals("重新发送") || buttonText.equals("获取验证码"))) {
                    // doOnSubscribe starts the SMS request when the countdown is subscribed to.
                    // The countdown runs whatever the server answers, and SmsCodeTask reports the
                    // outcome separately.
                    RxCountDown.countDown(60).doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            new SmsCodeTask().execute(phone);
                        }
                    }).subscribe(new Subscriber<Integer>() {
                        @Override
                        public void onCompleted() {
                            smsButton.setText("重新发送");
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Integer integer) {
                            // Each value the countdown emits is written into the label, which also
                            // keeps further taps blocked while the countdown runs.
                            smsButton.setText("重新发送" + "（" + integer + "s）");
                        }
                    });
                }
            }
        }
    };
    /**
     * Starts Weibo authorization, then exchanges the returned uid and access token with the
     * backend for a user record.
     */
    private View.OnClickListener weiboClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!declareCheckBox.isChecked()) {
                ToastUtils.showToast("请阅读并勾选同意用户协议");
            } else {
                boolean isWeiboInstalled = isWeiboInstalled(context);
                if (!isWeiboInstalled) {
                    showToast("您还未安装微博客户端！");
                    return;
                }
                progressDialog = new ProgressDialog(context);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("准备微博授权登录·············");
                progressDialog.show();

                // Registers the app with the Weibo SDK before authorizeClient, since authorization
                // goes through this registered API object.
                AuthInfo authInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "all");
                // Stored in the static weiboApi field because onActivityResult must pass the SDK's
                // activity result to this same object.
                weiboApi = WBAPIFactory.createWBAPI(context);
                weiboApi.registerApp(context, authInfo);
                weiboApi.authorizeClient(LoginActivity.this, new WbAuthListener() {
                    @Override
                    public void onCancel() {
                        dismissProgress();
                        showToast("授权取消");
                    }

                    @Override
                    public void onComplete(final Oauth2AccessToken oauth2AccessToken) {
                        try {
                            // The push device token defaults to an empty string when none is
                            // stored, and it is sent even when empty.
                            String deviceToken = PreferenceStore.getString("device_token_push", "");
                            // A null uid or token makes FormBody.Builder.add throw; that exception
                            // ends in the outer catch with the generic failure toast.
                            FormBody body = new FormBody.Builder()
                                    .add("app_device_token", deviceToken)
                                    .add("open_id", oauth2AccessToken.getUid())
                                    .add("open_access_token", oauth2AccessToken.getAccessToken())
                                    .build();
                            OkHttpClient client = new OkHttpClient().newBuilder()
                                    .build();
                            // OkHttp calls its callbacks on a background thread, so every dialog
                            // and toast change is posted to this main-looper handler.
                            final Handler handler = new Handler(Looper.getMainLooper());
                            Request request = new Request.Builder().url(CommonUtil.apiUrl("https://api.newsportal.example/?r=member/weibo")).post(body).build();
                            client.newCall(request).enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgress();
                                            showToast("授权失败");
                                        }
                                    });
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // The body is read once, before the status check, because an
                                    // OkHttp response body can be consumed only once.
                                    final String responseString = response.body().string();
                                    if (!response.isSuccessful()) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissProgress();
                                                showToast("授权失败");
                                            }
                                        });
                                    } else {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    String json = "" + responseString;
                                                    // Any reply that does not start with "{", such as
                                                    // plain text, is treated as a failed login without
                                                    // reaching Gson.
                                                    if (json.startsWith("{")) {
                                                        Type type = new TypeToken<HashMap<String, Object>>() {
                                                        }.getType();
                                                        Gson gson = new GsonBuilder().create();
                                                        try {
                                                            HashMap<String, Object> map = gson.fromJson(json, type);
                                                            // Gson reads untyped JSON numbers as Double, so a
                                                            // numeric status of 1 becomes 1.0; its text "1.0"
                                                            // passes the prefix check, as does the string "1".
                                                            if ((map.get("status") != null) && (map.get("status").toString()).startsWith("1")) {
                                                                // Nested objects come out of Gson as LinkedTreeMap
                                                                // when the value type is Object. A missing "results"
                                                                // makes users null, and the first get on it throws
                                                                // into the catch below, giving the failure toast.
                                                                LinkedTreeMap<String, Object> users = (LinkedTreeMap<String, Object>) map.get("results");
                                                                dismissProgress();
                                                                showToast("登录成功");
                                                                UniformUserInfo user = new UniformUserInfo();
                                                                // String concatenation renders numbers as Gson
                                                                // produced them, so a numeric sex or uuid of 1 is
                                                                // stored as "1.0".
                                                                user.setHeadimgurl(users.get("headimgurl") + "");
                                                                user.setIntro(users.get("intro") + "");
                                                                user.setUuid(users.get("uuid") + "");
                                                                user.setSex(users.get("sex") + "");
                                                                user.setNickname(Objects.toString(users.get("nickname"), ""));
                                                                user.setPhone(users.get("phone") + "");
                                                                user.setToken(users.get("access_token") + "");
                                                                // The Notice carries this same object, so the login
                                                                // time set a few lines below also appears on the
                                                                // posted instance.
                                                                postNotice(new Notice(200, user));
                                                                // The delete and save share one transaction; if save
                                                                // throws, endTransaction runs without
                                                                // setTransactionSuccessful, so both are rolled back
                                                                // and the previous user row stays.
                                                                ActiveAndroid.beginTransaction();
                                                                try {
                                                                    // The always-true condition matches every row, which
                                                                    // clears the table before the new user is saved.
                                                                    new Delete().from(UniformUserInfo.class).where("1 = 1").execute();
                                                                    user.setLogintime(System.currentTimeMillis());
                                                                    user.save();
                                                                    ActiveAndroid.setTransactionSuccessful();
                                                                } finally {
                                                                    ActiveAndroid.endTransaction();
                                                                }
                                                                // The analytics account id is the uuid text exactly
                                                                // as stored, including a ".0" suffix when the server
                                                                // sent a number.
                                                                MobclickAgent.onProfileSignIn("WB", users.get("uuid") + "");
                                                                LoginActivity.this.finish();
                                                                LoginActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                                                            } else {
                                                                dismissProgress();
                                                                showToast("登录失败，请重新登录");
                                                            }
                                                        } catch (Exception e) {
                                                            // A JSON syntax error, a failed cast of "results" or
                                                            // a missing results object all end here with the
                                                            // same retry message.
                                                            dismissProgress();
                                                            showToast("登录失败，请重新登录");
                                                        }
                                                    } else {
                                                        dismissProgress();
                                                        ToastUtils.showToast("登录失败，请选择其他方式登录");
                                                    }
                                                } catch (Exception e) {
                                                    // Catches anything thrown outside the inner parse,
                                                    // and reports it through one more handler post.
                                                    e.printStackTrace();
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            dismissProgress();
                                                            showToast("授权失败");
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }

                                }
                            });
                        } catch (Exception e) {
                            // Catches exceptions raised while building or enqueuing the request,
                            // before any network reply exists.
                            dismissProgress();
                            showToast("授权失败");
                        }
                    }

                    @Override
                    public void onError(UiError uiError) {
                        dismissProgress();
                        showToast("授权失败");

                    }
                });
            }
        }
    };

    /**
     * Scans every installed package and matches either QQ package name regardless of case; an
     * empty or null list counts as not installed.
     */
    public static boolean isQqInstalled(Context context) {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                String packageName = packages.get(i).packageName;
                if (packageName.equalsIgnoreCase("com.tencent.qqlite") || packageName.equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same scan as isQqInstalled, matching only the Weibo package name.
     */
    public static boolean isWeiboInstalled(Context context) {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                String packageName = packages.get(i).packageName;
                if (packageName.equalsIgnoreCase("com.sina.weibo")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Does nothing when no dialog exists yet or it is already closed, so every outcome path can
     * call it without checking.
     */
    private void dismissProgress() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Third-party auth listener that reads "openid" and "access_token" from the result map, posts
     * them with code "12" to the backend, and on success stores the user and records a "WX"
     * sign-in.
     */
    UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            try {
                // If either key is missing from the map, add receives null and throws, which lands
                // in the catch that shows "授权失败4".
                String deviceToken = PreferenceStore.getString("device_token_push", "");
                FormBody body = new FormBody.Builder()
                        .add("app_device_token", deviceToken)
                        .add("code", "12")
                        .add("app_openid", map.get("openid"))
                        .add("app_token", map.get("access_token"))
                        .build();
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .build();
                final Handler handler = new Handler(Looper.getMainLooper());
                // The same code value is sent both in the query string and in the form body.
                Request request = new Request.Builder().url(CommonUtil.apiUrl("https://api.newsportal.example/?r=member/wechat&code=12")).post(body).build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                                showToast("授权失败");
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read before the success check because it can be consumed
                        // only once.
                        final String responseString = response.body().string();
                        if (!response.isSuccessful()) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgress();
                                    showToast("授权失败");
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String json = "" + responseString;
                                        if (json.startsWith("{")) {
                                            Type type = new TypeToken<HashMap<String, Object>>() {
                                            }.getType();
                                            Gson gson = new GsonBuilder().create();
                                            try {
                                                HashMap<String, Object> map = gson.fromJson(json, type);
                                                // Same status rule as the other paths: any status
                                                // whose text starts with "1", including Gson's 1.0,
                                                // counts as success.
                                                if ((map.get("status") != null) && (map.get("status").toString()).startsWith("1")) {
                                                    LinkedTreeMap<String, Object> users = (LinkedTreeMap<String, Object>) map.get("results");
                                                    dismissProgress();
                                                    ToastUtils.showToast("登录成功");
                                                    UniformUserInfo user = new UniformUserInfo();
                                                    // Missing fields are stored as the text "null"; only
                                                    // the nickname falls back to an empty string through
                                                    // Objects.toString.
                                                    user.setHeadimgurl(users.get("headimgurl") + "");
                                                    user.setIntro(users.get("intro") + "");
                                                    user.setUuid(users.get("uuid") + "");
                                                    user.setSex(users.get("sex") + "");
                                                    user.setNickname(Objects.toString(users.get("nickname"), ""));
                                                    user.setPhone(users.get("phone") + "");
                                                    user.setToken(users.get("access_token") + "");
                                                    // The notice is posted before the database write,
                                                    // and the login time is set on the same object
                                                    // afterwards.
                                                    postNotice(new Notice(200, user));
                                                    // Delete-then-save is atomic: a failing save rolls
                                                    // back the delete as well.
                                                    ActiveAndroid.beginTransaction();
                                                    try {
                                                        new Delete().from(UniformUserInfo.class).where("1 = 1").execute();
                                                        user.setLogintime(System.currentTimeMillis());
                                                        user.save();
                                                        ActiveAndroid.setTransactionSuccessful();
                                                    } finally {
                                                        ActiveAndroid.endTransaction();
                                                    }
                                                    // Records the sign-in under "WX" with the uuid text
                                                    // as the account id.
                                                    MobclickAgent.onProfileSignIn("WX", users.get("uuid") + "");
                                                    LoginActivity.this.finish();
                                                    LoginActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                                                } else {
                                                    dismissProgress();
                                                    showToast("登录失败，请重新登陆");
                                                }
                                            } catch (Exception e) {
                                                // Parsing errors, a missing results object and
                                                // failed casts all produce the retry toast here.
                                                dismissProgress();
                                                showToast("登录失败，请重新登陆");
                                            }
                                        } else {
                                            dismissProgress();
                                            showToast("登录失败，请重新登录");
                                        }
                                    } catch (Exception e) {
                                        // Anything thrown outside the inner parse is reported
                                        // through another handler post.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissProgress();
                                                showToast("授权失败");
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                });
            } catch (Exception e) {
                // Reached when building the request throws, for example on a null openid or token.
                dismissProgress();
                showToast("授权失败4");
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            dismissProgress();
            showToast("授权失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            dismissProgress();
            showToast("授权取消");
        }
    };

    /**
     * Blocking call that must run off the main thread; SmsCodeTask calls it from doInBackground.
     * It returns "status||reason" when the reply has a status field, and "0" in every other case.
     */
    private String requestSmsCode(String phone) {
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        String deviceToken = PreferenceStore.getString("device_token_push", "");
        FormBody requestBody = new FormBody.Builder()
                .add("app_device_token", deviceToken)
                .add("mobile", phone)
                .build();
        Request request = new Request.Builder().url(CommonUtil.apiUrl("https://api.newsportal.example/?r=v2/code")).post(requestBody).build();
        try {
            // A null body or a network error throws here and falls through to the final "0".
            String resultString = client.newCall(request).execute().body().string();
            String json = "" + resultString;
            if (!json.startsWith("{")) {//不是Json格式数据,
                return "0";
            }
            Type type = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            Gson gson = new GsonBuilder().create();
            // Example: {"status":1,"reason":"ok"} parses the status as a Double, so this method
            // returns "1.0||ok".
            HashMap<String, Object> map = gson.fromJson(json, type);
            // A JSON object without "status" skips this return and yields "0", the same as a
            // network failure.
            if (map.get("status") != null) {
                return map.get("status") + "||" + map.get("reason");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The default result; onPostExecute treats it as a generic send failure because it neither
        // starts with "1" nor contains "limit".
        return "0";
    }

    /**
     * Sends the SMS-code request in the background and reports the outcome as a toast;
     * requestSmsCode always returns a non-null string, so onPostExecute needs no null check.
     */
    class SmsCodeTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Only the first argument is used, as the phone number.
            return requestSmsCode(strings[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Example: "1.0||ok" starts with "1" and shows the success toast.
            if (result.startsWith("1")) {
                showToast("短信密码发送成功");
            } else if (result.indexOf("limit") > 0) {
                showToast("短信密码发送失败，发送频率上限已超，请选择其他方式登录");
            } else {
                showToast("短信密码发送失败，请稍后再试");
            }
        }
    }

    /**
     * Runs loginWithSms in the background; on the main thread it saves the user on success or
     * reports a failed code otherwise.
     */
    class SmsLoginTask extends AsyncTask<String, Void, UniformUserInfo> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected UniformUserInfo doInBackground(String... strings) {
            // strings[0] is the phone and strings[1] the code, in the order submitClickListener
            // passes them.
            return loginWithSms(strings[0], strings[1]);
        }

        @Override
        protected void onPostExecute(UniformUserInfo user) {
            // Success is judged only by a non-empty phone: the failure paths of loginWithSms
            // return a UniformUserInfo whose phone this code never sets.
            if ((user.getPhone() != null) && (user.getPhone().length() > 0)) {
                dismissProgress();
                showToast("登录成功");
                // Success mirrors the third-party paths: post the user, replace the stored row in
                // one transaction, record the sign-in, and close the screen.
                postNotice(new Notice(200, user));
                // If save throws, the transaction rolls back and the delete is undone.
                ActiveAndroid.beginTransaction();
                try {
                    new Delete().from(UniformUserInfo.class).where("1 = 1").execute();
                    user.setLogintime(System.currentTimeMillis());
                    user.save();
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }
                // Records the sign-in under "SMS" with the uuid text as the account id.
                MobclickAgent.onProfileSignIn("SMS", "" + user.getUuid());
                LoginActivity.this.finish();
                LoginActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            } else {
                dismissProgress();
                showToast("密码验证失败");
            }
        }
    }

    /**
     * Blocking login call, run only from SmsLoginTask.doInBackground. It never returns null; every
     * failure returns a new UniformUserInfo with no fields set here.
     */
    private UniformUserInfo loginWithSms(String phone, String code) {
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        String deviceToken = PreferenceStore.getString("device_token_push", "");
        FormBody body = new FormBody.Builder()
                .add("app_device_token", deviceToken)
                .add("mobile", phone)
                .add("code", code)
                .build();
        // The typed code is sent as the "code" field, next to the phone and the device token.
        Request request = new Request.Builder().url(CommonUtil.apiUrl("https://api.newsportal.example/?r=member/login")).post(body).build();
        try {
            // A null body or a network error throws and ends in the catch, which falls through to
            // an empty user.
            String result = client.newCall(request).execute().body().string();
            String json = "" + result;
            if (!json.startsWith("{")) {//不是Json格式数据,
                return new UniformUserInfo();
            }
            Type type = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            Gson gson = new GsonBuilder().create();
            HashMap<String, Object> map = gson.fromJson(json, type);
            // Same status rule as the other login paths: any status whose text starts with "1"
            // counts as success.
            if ((map.get("status") != null) && (map.get("status").toString()).startsWith("1")) {
                LinkedTreeMap<String, Object> users = (LinkedTreeMap<String, Object>) map.get("results");
                UniformUserInfo user = new UniformUserInfo();
                // Appending "" turns a missing field into the text "null", so every setter gets a
                // non-null string; a missing nickname becomes empty.
                user.setHeadimgurl(users.get("headimgurl") + "");
                user.setIntro(users.get("intro") + "");
                user.setUuid(users.get("uuid") + "");
                user.setSex(users.get("sex") + "");
                user.setNickname(Objects.toString(users.get("nickname"), ""));
                user.setPhone(users.get("phone") + "");
                user.setToken(users.get("access_token") + "");
                return user;
            } else {
                // A reply whose status is missing or does not start with "1" also yields an empty
                // user, which onPostExecute reports as a failed code.
                return new UniformUserInfo();
            }
        } catch (Exception e) {
            // After the stack trace the method returns an empty user instead of rethrowing, so the
            // task always gets a result.
            e.printStackTrace();
        }
        return new UniformUserInfo();
    }

    /**
     * Receives the QQ SDK result through onActivityResult, exchanges the QQ open id and token with
     * the backend, and on success stores the user under the "QQ" sign-in.
     */
    private class QqLoginListener implements IUiListener {

        @Override
        public void onCancel() {
            dismissProgress();
            showToast("授权取消");
        }

        @Override
        public void onComplete(Object response) {
            // The SDK result is cast to JSONObject; a missing "openid" or "access_token" makes
            // getString throw, which lands in the catch showing "授权失败4".
            JSONObject jsonResponse = (JSONObject) response;
            try {
                String deviceToken = PreferenceStore.getString("device_token_push", "");
                // Besides the open id and token, the request carries the QQ app id and the push
                // device token.
                FormBody body = new FormBody.Builder()
                        .add("app_device_token", deviceToken)
                        .add("app_id", "YOUR_QQ_APP_ID")
                        .add("open_id", jsonResponse.getString("openid"))
                        .add("open_access_token", jsonResponse.getString("access_token"))
                        .build();
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .build();
                // OkHttp callbacks arrive on a background thread, so all UI changes go through
                // this main-looper handler.
                final Handler handler = new Handler(Looper.getMainLooper());
                Request request = new Request.Builder().url(CommonUtil.apiUrl("https://api.newsportal.example/?r=member/qq")).post(body).build();
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                                showToast("授权失败");
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read before the status check because it can be consumed only
                        // once.
                        final String responseString = response.body().string();
                        if (!response.isSuccessful()) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgress();
                                    showToast("授权失败");
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String json = "" + responseString;
                                        if (json.startsWith("{")) {
                                            Type type = new TypeToken<HashMap<String, Object>>() {
                                            }.getType();
                                            Gson gson = new GsonBuilder().create();
                                            try {
                                                HashMap<String, Object> map = gson.fromJson(json, type);
                                                // Numeric statuses arrive from Gson as Double, so 1
                                                // becomes 1.0, which still starts with "1".
                                                if ((map.get("status") != null) && (map.get("status").toString()).startsWith("1")) {
                                                    LinkedTreeMap<String, Object> users = (LinkedTreeMap<String, Object>) map.get("results");
                                                    dismissProgress();
                                                    ToastUtils.showToast("登录成功");
                                                    UniformUserInfo user = new UniformUserInfo();
                                                    user.setHeadimgurl(users.get("headimgurl") + "");
                                                    user.setIntro(users.get("intro") + "");
                                                    user.setUuid(users.get("uuid") + "");
                                                    user.setSex(users.get("sex") + "");
                                                    user.setNickname(Objects.toString(users.get("nickname"), ""));
                                                    user.setPhone(users.get("phone") + "");
                                                    user.setToken(users.get("access_token") + "");
                                                    postNotice(new Notice(200, user));
                                                    ActiveAndroid.beginTransaction();
                                                    try {
                                                        new Delete().from(UniformUserInfo.class).where("1 = 1").execute();
                                                        user.setLogintime(System.currentTimeMillis());
                                                        user.save();
                                                        ActiveAndroid.setTransactionSuccessful();
                                                    } finally {
                                                        ActiveAndroid.endTransaction();
                                                    }
                                                    // Records the sign-in under "QQ" with the uuid text
                                                    // as the account id.
                                                    MobclickAgent.onProfileSignIn("QQ", "" + users.get("uuid"));
                                                    LoginActivity.this.finish();
                                                    LoginActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                                                } else {
                                                    dismissProgress();
                                                    showToast("登录失败，请重新登陆");
                                                }
                                            } catch (Exception e) {
                                                dismissProgress();
                                                showToast("登录失败，请重新登陆");
                                            }
                                        } else {
                                            dismissProgress();
                                            showToast("登录失败，请重新登录");
                                        }
                                    } catch (Exception e) {
                                        // Anything thrown outside the inner parse is reported
                                        // through another handler post.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissProgress();
                                                showToast("授权失败");
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                });
            } catch (Exception e) {
                // Reached when reading the SDK result or building the request throws.
                dismissProgress();
                showToast("授权失败4");
            }
        }

        @Override
        public void onError(com.tencent.tauth.UiError error) {
            // An SDK error closes the spinner and shows the same failure toast as a network error.
            dismissProgress();
            showToast("授权失败");
        }

        /**
         * Warnings from the SDK are ignored; the dialog stays up until another callback closes it.
         */
        @Override
        public void onWarning(int code) {
        }
    }

    @Override
    protected void initListeners() {
        // Needs the layout set by initViews, since findViewById returns null without it; every
        // later lifecycle hook reads these fields.
        toolbar = findViewById(R.id.toolbar_login);
        maskView = findViewById(R.id.login_zhezhao);
        passwordLayout = findViewById(R.id.edittext_passwd_outlayout);
        phoneLayout = findViewById(R.id.edittext_phone_outlayout);
        submitButton = findViewById(R.id.login_submit);
        passwordEdit = findViewById(R.id.edittext_password);
        phoneEdit = findViewById(R.id.edittext_phone);
        smsButton = findViewById(R.id.tv_get_smspassword);
        declareTextView = findViewById(R.id.login_declare_textview_two);
        weixinTextView = findViewById(R.id.login_weixin_textview);
        qqTextView = findViewById(R.id.login_qq_textview);
        // The QQ and Weibo entries are hidden as soon as they are found, so only WeChat and SMS
        // login show on screen.
        qqTextView.setVisibility(View.GONE);
        weiboTextView = findViewById(R.id.login_wb_textview);
        weiboTextView.setVisibility(View.GONE);
        declareCheckBox = findViewById(R.id.login_declare_checkbox);
        // One listener serves both outer layouts and picks the field to focus from the tapped
        // view's id; like the other entry points it checks the agreement box first.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!declareCheckBox.isChecked()) {
                    ToastUtils.showToast("请阅读并勾选同意用户协议");
                } else {
                    // Ids other than the two layouts match no case and do nothing.
                    switch (v.getId()) {
                        case R.id.edittext_passwd_outlayout:
                            passwordEdit.setFocusable(true);
                            passwordEdit.setFocusableInTouchMode(true);
                            passwordEdit.requestFocus();
                            Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    InputMethodManager inputMethodManager = (InputMethodManager) passwordEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
                                    inputMethodManager.showSoftInput(passwordEdit, 0);
                                    timer.cancel();
                                }
                            }, 500);
                            break;
                        case R.id.edittext_phone_outlayout:
                            phoneEdit.setFocusable(true);
                            phoneEdit.setFocusableInTouchMode(true);
                            phoneEdit.requestFocus();
                            Timer timer2 = new Timer();
                            timer2.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    InputMethodManager inputMethodManager = (InputMethodManager) phoneEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
                                    inputMethodManager.showSoftInput(phoneEdit, 0);
                                    timer2.cancel();
                                }
                            }, 500);
                            break;
                    }
                }


            }
        };
        // Tapping the padding around a field then focuses the inner EditText and opens the
        // keyboard after 500 ms.
        phoneLayout.setOnClickListener(onClickListener);
        passwordLayout.setOnClickListener(onClickListener);
    }

    @Override
    protected void initViews() {
        // Must run before initListeners, because that method looks up views in this layout.
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each SDK gets the result only once its login has started, which is when qqListener or
        // weiboApi has been set.
        if (qqListener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
        // weiboApi is static, so it still holds the last Weibo API object created by this class,
        // possibly from an earlier instance.
        if (weiboApi != null) {
            weiboApi.authorizeCallback(LoginActivity.this, requestCode, resultCode, data);
        }
        // The SDKs see the result first, then the superclass handles it as well.
        super.onActivityResult(requestCode, resultCode, data);
    }

    void onClickDefault(View v) {
        // Same focus-and-keyboard switch as the shared layout listener in initListeners, but
        // without the agreement check.
        switch (v.getId()) {
            case R.id.edittext_passwd_outlayout:
                passwordEdit.setFocusable(true);
                passwordEdit.setFocusableInTouchMode(true);
                passwordEdit.requestFocus();
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        InputMethodManager inputMethodManager = (InputMethodManager) passwordEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(passwordEdit, 0);
                        timer.cancel();
                    }
                }, 500);
                break;
            case R.id.edittext_phone_outlayout:
                phoneEdit.setFocusable(true);
                phoneEdit.setFocusableInTouchMode(true);
                phoneEdit.requestFocus();
                Timer timer2 = new Timer();
                timer2.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        InputMethodManager inputMethodManager = (InputMethodManager) phoneEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(phoneEdit, 0);
                        timer2.cancel();
                    }
                }, 500);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen with the same slide transition that a
        // successful login uses.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The toolbar field is set in initListeners, so that must run first; the title is hidden
        // and only the up arrow is shown.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Notices are observed on the main thread, so the dialog and toasts below can be changed
        // directly; the subscription is kept in the inherited subscription field.
        subscription = observeNotices().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Notice>() {
            @Override
            public void call(Notice notice) {
                // Only types 1000 and 9999 are handled; any other type, including the 200 this
                // screen posts, matches no branch and does nothing.
                if (notice.type == 1000) {
                    // Content equal to "error" is a failure; any other content is treated as the
                    // server's JSON reply text.
                    if ("error".equals(notice.content)
                            ) {
                        dismissProgress();
                        showToast("登录失败，请选择其他方式登录");
                    } else {

                        // This uses the same status and results parsing as the other paths, and
                        // stores the user as the only UniformUserInfo row as they do.
                        Type type = new TypeToken<HashMap<String, Object>>() {
                        }.getType();
                        Gson gson = new GsonBuilder().create();
                        try {
                            // A content that is not valid JSON, or lacks a results object, throws
                            // into the catch below and shows the failure toast.
                            HashMap<String, Object> map = gson.fromJson(notice.content.toString(), type);
                            if ((map.get("status") != null) && (map.get("status").toString()).startsWith("1")) {
                                LinkedTreeMap<String, Object> users = (LinkedTreeMap<String, Object>) map.get("results");
                                dismissProgress();
                                ToastUtils.showToast("登录成功");
                                UniformUserInfo user = new UniformUserInfo();
                                user.setHeadimgurl(users.get("headimgurl") + "");
                                user.setIntro(users.get("intro") + "");
                                user.setUuid(users.get("uuid") + "");
                                user.setSex(users.get("sex") + "");
                                user.setNickname(Objects.toString(users.get("nickname"), ""));
                                user.setPhone(users.get("phone") + "");
                                user.setToken(users.get("access_token") + "");
                                postNotice(new Notice(200, user));
                                ActiveAndroid.beginTransaction();
                                try {
                                    new Delete().from(UniformUserInfo.class).where("1 = 1").execute();
                                    user.setLogintime(System.currentTimeMillis());
                                    user.save();
                                    ActiveAndroid.setTransactionSuccessful();
                                } finally {
                                    ActiveAndroid.endTransaction();
                                }
                                // Completing through this notice records the sign-in under "WX".
                                MobclickAgent.onProfileSignIn("WX", "" + users.get("uuid"));
                                LoginActivity.this.finish();
                                LoginActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                            } else {
                                dismissProgress();
                                ToastUtils.showToast("登录失败，请选择其他方式登录");
                            }
                        } catch (Exception e) {
                            dismissProgress();
                            showToast("登录失败，请选择其他方式登录");
                        }
                    }
                } else if (notice.type == 9999) {
                    // Type 9999 needs no content; it only closes the spinner and shows the failure
                    // toast.
                    dismissProgress();
                    showToast("登录失败，请选择其他方式登录");
                }
            }
        });
        // Swipe-back is disabled for this screen.
        setSwipeBackEnabled(false);
    }

    @Override
    protected void initPresenter() {
        // Requires the view fields from initListeners; a null field would make these calls throw.
        phoneEdit.setOnClickListener(phoneClickListener);
        declareTextView.setOnClickListener(declareClickListener);
        passwordEdit.setOnClickListener(passwordClickListener);
        submitButton.setOnClickListener(submitClickListener);
        weixinTextView.setOnClickListener(wechatClickListener);
        smsButton.setOnClickListener(smsClickListener);
        // Once exactly 11 characters are typed, focus leaves the phone field, the SMS button is
        // recolored and the keyboard is hidden.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the exact length triggers: typing the 11th digit does, but pasting 12
                // characters or deleting back to 10 does not, and the color is never reset here.
                if (s.length() == 11) {
                    // Focus is cleared before the keyboard is hidden; hiding uses the decor view's
                    // window token, so it works whichever view held focus.
                    phoneEdit.clearFocus();
                    smsButton.setTextColor(0xFF9DD0EC);
                    // 隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(LoginActivity.this.getWindow().getDecorView().getWindowToken(), 0);
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // The flag defaults to "0" when unset, which takes the hide branch.
        String flag = PreferenceStore.getString("memoryday_flag", "0");
        // Only text starting with "1" turns the mask on; any other value, including the default,
        // leaves it off.
        if (!flag.startsWith("1")) {
            StatusBarUtil.hideFakeStatusBarView(this);
            // INVISIBLE hides the mask but keeps its place in the layout.
            maskView.setVisibility(View.INVISIBLE);
        } else {
            StatusBarUtil.setTranslucent(this, 0x000000A0);
            // The mask is shown together with the translucent status bar set on the line before.
            maskView.setVisibility(View.VISIBLE);
        }
    }
}
