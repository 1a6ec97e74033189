/*
 * Drives the account screens under Robolectric against the server inherited from ServerTest. It
 * covers the person tab in both login states, SMS and WeChat login, the phone and time-ago
 * helpers, and feedback. Tests click views, then either idle the main looper for work posted to it
 * or poll with TestSupport.waitUntil for work that goes over the network. Login state is the
 * stored UniformUserInfo row, read back through UserInfoUtil. RxBus Notices carry login events
 * between screens, so a screen built earlier updates without being relaunched.
 */
package com.aldarex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aldarex.news.model.Notice;
import com.aldarex.news.model.UniformUserInfo;
import com.aldarex.news.utils.CommonUtil;
import com.aldarex.news.utils.GetTimeAgo;
import com.aldarex.news.utils.RxBus;
import com.aldarex.news.utils.UserInfoUtil;
import com.aldarex.news.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zhpan.viewpager.view.CircleViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import prefs.PreferenceStore;

/** J7 person tab, J8 SMS login, J9 WeChat login, J13 About us and Advice. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTest {
    /**
     * Every test uses this one number. The server's user record, issued codes and request count
     * for it are what the assertions read back.
     */
    private static final String PHONE = "13800138000";
    /**
     * Idles the main looper after the click so posted work, such as the fragment transaction, has
     * run before the fragment is looked up by tag.
     */
    private static View personTab(MainActivity activity) {
        activity.findViewById(R.id.tv_person).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment person = activity.getSupportFragmentManager().findFragmentByTag("personFragment");
        return person.getView();
    }

    /**
     * Returns 0 while the pager is hidden, so waitUntil can poll it before the topics arrive. The
     * count comes from the inner ViewPager's adapter, so it includes any looping copies rather
     * than only the topics.
     */
    private static int bannerPages(View tab) {
        CircleViewPager pager = tab.findViewById(R.id.vp_topiclist);
        return pager.getVisibility() == View.VISIBLE ? pager.getViewPager().getAdapter().getCount() : 0;
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees only the launch
     * caused by its own click. If the click starts nothing, the call throws and the test fails.
     */
    private static String openedBy(MainActivity activity, View tab, int rowId) {
        tab.findViewById(rowId).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void loggedOutPersonTabShowsLoginAndPublicTopicsAndRowsOpenTheirScreens() {
        // setup() takes the activity through create, start, resume and visible, so the bottom
        // buttons can be clicked at once.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = personTab(activity);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layout_login).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.layout_user_info).getVisibility());
        // The public topics arrive over the network, so the test polls until the banner reports
        // exactly one page.
        TestSupport.waitUntil(() -> bannerPages(tab) == 1);

        assertEquals(AboutUsActivity.class.getName(), openedBy(activity, tab, R.id.layout_my_page_activity));
        // While logged out, the advice and collection rows and the login row all lead to
        // LoginActivity; the about and history rows open their own screens regardless of login.
        assertEquals(LoginActivity.class.getName(), openedBy(activity, tab, R.id.layout_my_page_advice));
        assertEquals(HistoryViewedActivity.class.getName(), openedBy(activity, tab, R.id.layout_my_page_havensee));
        assertEquals(LoginActivity.class.getName(), openedBy(activity, tab, R.id.layout_mycollect));
        assertEquals(LoginActivity.class.getName(), openedBy(activity, tab, R.id.layout_login));
        // The privacy row is checked by the link extra it passes rather than by the class it
        // starts.
        tab.findViewById(R.id.layout_privacycheck).performClick();
        assertEquals("https://www.news.example/about/app_privacy.html", shadowOf(activity).getNextStartedActivity().getStringExtra("link"));
    }

    @Test
    public void loggedInPersonTabShowsTheUserAllTopicsAndFollowsUserNotices() throws Exception {
        // Logs in through the server before MainActivity exists, so the tab is built in its
        // logged-in state from the start.
        TestSupport.logIn(server, PHONE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = personTab(activity);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layout_user_info).getVisibility());
        assertEquals("读者小王", ((TextView) tab.findViewById(R.id.userinfo_nickname)).getText().toString());
        // two 活动 topics, looped: a copy of each end page sits beside the other end
        TestSupport.waitUntil(() -> bannerPages(tab) == 4);
        // Logged in, the same advice and collection rows now open their own screens instead of
        // LoginActivity.
        assertEquals(AdviceActivity.class.getName(), openedBy(activity, tab, R.id.layout_my_page_advice));
        assertEquals(CollectionActivity.class.getName(), openedBy(activity, tab, R.id.layout_mycollect));
        assertEquals(UserInfoActivity.class.getName(), openedBy(activity, tab, R.id.layout_user_info));

        // The renamed user is posted without being saved. The tab's new nickname must therefore
        // come from the Notice's content, not from a fresh database read.
        UniformUserInfo renamed = UserInfoUtil.getUniformUserInfo();
        renamed.setNickname("新名字");
        RxBus.getDefault().post(new Notice(202, renamed));
        // Idles so that any delivery posted to the main looper has reached the view before the
        // text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("新名字", ((TextView) tab.findViewById(R.id.userinfo_nickname)).getText().toString());
        // Notice 204 with empty content switches the tab back to its logged-out layout.
        RxBus.getDefault().post(new Notice(204, ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layout_login).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.layout_user_info).getVisibility());
    }

    @Test
    public void smsLoginStoresTheUserAndThePersonTabShowsIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = personTab(main);
        // MainActivity is built first and kept alive, so the final asserts show that its tab
        // updates in place when login completes in another activity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView smsButton = login.findViewById(R.id.tv_get_smspassword);

        // Submitting with an empty phone still yields the agreement toast, so the agreement check
        // runs before any phone or code check.
        login.findViewById(R.id.login_submit).performClick();
        assertEquals("请阅读并勾选同意用户协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) login.findViewById(R.id.login_declare_checkbox)).setChecked(true);
        ((EditText) login.findViewById(R.id.edittext_phone)).setText(PHONE);
        // Requesting the code starts a resend countdown, which the button text shows with its
        // retry prefix.
        smsButton.performClick();
        TestSupport.waitUntil(() -> "短信密码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(smsButton.getText().toString().startsWith("重新发送（"));

        // The wrong code is whichever of two fixed six-digit values differs from the issued one,
        // so the failing attempt can never match by chance.
        String code = server.lastSmsCode(PHONE);
        ((EditText) login.findViewById(R.id.edittext_password)).setText(code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.login_submit).performClick();
        TestSupport.waitUntil(() -> "密码验证失败".equals(ShadowToast.getTextOfLatestToast()));
        // A failed verification stores no user row.
        assertNull(UserInfoUtil.getUniformUserInfo());

        ((EditText) login.findViewById(R.id.edittext_password)).setText(code);
        // With the real code, LoginActivity finishes itself; waiting on isFinishing marks the end
        // of the asynchronous login.
        login.findViewById(R.id.login_submit).performClick();
        TestSupport.waitUntil(login::isFinishing);
        UniformUserInfo user = UserInfoUtil.getUniformUserInfo();
        assertEquals(PHONE, user.getPhone());
        // The stored token must equal the server's access_token for this phone, so the token from
        // the login reply is what gets persisted.
        assertEquals(server.userByPhone(PHONE).get("access_token").getAsString(), user.getToken());
        assertEquals("读者小王", ((TextView) tab.findViewById(R.id.userinfo_nickname)).getText().toString());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layout_user_info).getVisibility());
    }

    @Test
    public void smsCodeRequestsPastTheServerLimitAreExplained() throws Exception {
        // Three direct code requests, built from the api_host preference, use up this number's
        // allowance before the app asks. The app's own request is then the fourth and must be
        // refused. close() releases each response.
        OkHttpClient client = new OkHttpClient();
        for (int i = 0; i < 3; i++) {
            client.newCall(new Request.Builder().url(PreferenceStore.getString("api_host", "") + "/?r=v2/code")
                    .post(new FormBody.Builder().add("mobile", PHONE).build()).build()).execute().close();
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.login_declare_checkbox)).setChecked(true);
        ((EditText) login.findViewById(R.id.edittext_phone)).setText(PHONE);
        login.findViewById(R.id.tv_get_smspassword).performClick();
        TestSupport.waitUntil(() -> "短信密码发送失败，发送频率上限已超，请选择其他方式登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void phoneCheckAcceptsElevenDigitMobileNumbersOnly() {
        // The last two calls pass true and each leaves its own toast: one for empty input and a
        // different one for malformed input.
        assertTrue(CommonUtil.checkPhone("13912345678", false));
        // Eleven digits are not enough on their own: a second digit of 2 is rejected, and ten- or
        // twelve-digit numbers fail as well.
        assertFalse(CommonUtil.checkPhone("12912345678", false));
        assertFalse(CommonUtil.checkPhone("1391234567", false));
        assertFalse(CommonUtil.checkPhone("139123456789", false));
        assertFalse(CommonUtil.checkPhone("", true));
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(CommonUtil.checkPhone("1391234567a", true));
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timeAgoCountsMinutesHoursAndDays() {
        long now = System.currentTimeMillis();
        // Every older case subtracts one extra second, so the age lands just past its boundary;
        // for example, 5 minutes plus 1 second must still read as five minutes.
        assertEquals("刚刚", GetTimeAgo.getTimeAgo(now - 30_000));
        assertEquals("5分钟前", GetTimeAgo.getTimeAgo(now - 5 * 60_000 - 1000));
        // This case passes seconds rather than milliseconds and still expects hours, so getTimeAgo
        // must accept both units.
        assertEquals("3小时前", GetTimeAgo.getTimeAgo((now - 3 * 3600_000 - 1000) / 1000));
        // Thirty hours falls into the yesterday bucket rather than being counted as hours or days.
        assertEquals("昨天", GetTimeAgo.getTimeAgo(now - 30 * 3600_000L));
        assertEquals("3天前", GetTimeAgo.getTimeAgo(now - 3 * 86400_000L - 1000));
        // Nine days back is past every relative bucket, so the plain date is expected, formatted
        // here in the JVM's default time zone to match.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(now - 9 * 86400_000L)),
                GetTimeAgo.getTimeAgo(now - 9 * 86400_000L));
    }

    @Test
    public void weChatLoginNeedsTheAppAndCompletesFromTheCallbackCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.login_declare_checkbox)).setChecked(true);
        // WeChat is not installed under Robolectric, so the button only toasts. The login is then
        // driven by calling the callback activity directly.
        login.findViewById(R.id.login_weixin_textview).performClick();
        assertEquals("您还未安装微信客户端！", ShadowToast.getTextOfLatestToast());

        // The subscription is made before the callback so both notices are captured in order: 1000
        // from the code exchange, then 200 carrying the user.
        final List<Notice> notices = new ArrayList<>();
        RxBus.getDefault().toObservable(Notice.class).subscribe(notices::add);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wx-code-0042";
        // onResp finishes the entry at once, while the exchange runs on an AsyncTask. Only waiting
        // for the login screen to finish shows that the whole chain completed.
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        TestSupport.waitUntil(login::isFinishing);
        assertEquals(1000, notices.get(0).type);
        assertEquals(200, notices.get(1).type);
        assertEquals("微信用户0042", ((UniformUserInfo) notices.get(1).content).getNickname());
        assertEquals("微信用户0042", UserInfoUtil.getUniformUserInfo().getNickname());
    }

    @Test
    public void weChatRefusalsAndUsedCodesFailTheLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp refused = new SendAuth.Resp();
        refused.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        // A denial never reaches the server: onResp posts 9999 directly, and idling the looper
        // lets the login screen show its failure toast.
        entry.onResp(refused);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("登录失败，请选择其他方式登录", ShadowToast.getTextOfLatestToast());

        // Two rounds send the same code, and only the last round's toast is checked: reusing a
        // code must end in the failure toast.
        for (int i = 0; i < 2; i++) {
            // Clearing the toasts makes waitUntil wait for this round's toast instead of seeing
            // the previous one.
            ShadowToast.reset();
            SendAuth.Resp granted = new SendAuth.Resp();
            granted.errCode = BaseResp.ErrCode.ERR_OK;
            granted.code = "wx-code-used";
            // Each round needs a fresh WXEntryActivity, because onResp finishes the one it runs
            // on.
            Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(granted);
            TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        }
        assertEquals("登录失败，请选择其他方式登录", ShadowToast.getTextOfLatestToast());
        assertNotNull(login);
    }

    @Test
    public void aboutUsShowsItsPageAndAdviceSendsFeedbackForTheUser() throws Exception {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // The about_us_text string must appear somewhere in the screen's view tree.
        assertTrue(TestSupport.shownTexts(about.getWindow().getDecorView()).contains(about.getString(R.string.about_us_text)));

        UniformUserInfo user = TestSupport.logIn(server, PHONE);
        AdviceActivity advice = Robolectric.buildActivity(AdviceActivity.class).setup().get();
        EditText text = advice.findViewById(R.id.edittext_advice);
        // A one-character entry is submitted first. The server must end with exactly one feedback
        // item holding the longer text, so the short entry never reached it.
        text.setText("好");
        advice.findViewById(R.id.advice_submit).performClick();
        text.setText("希望增加夜间模式");
        advice.findViewById(R.id.advice_submit).performClick();
        TestSupport.waitUntil(() -> "反馈提交成功，感谢您的意见".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.feedback().size());
        assertEquals("希望增加夜间模式", server.feedback().get(0).get("content").getAsString());
        // The feedback's user_id is the uuid of the user logIn returned, which ties the feedback
        // to that account.
        assertEquals(user.getUuid(), server.feedback().get(0).get("user_id").getAsString());
    }
}
