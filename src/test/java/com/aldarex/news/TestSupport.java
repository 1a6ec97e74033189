/*
 * Holds shared helpers for the Robolectric tests. startServer points the app's api_host preference
 * at a new stub server. logIn performs the SMS-code login over HTTP and saves the user locally.
 * waitUntil, clickText and shownTexts let tests act on and read the screen while background
 * requests finish. All of them rely on the Robolectric main looper, which they idle themselves.
 */
package com.aldarex.news;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.aldarex.news.model.UniformUserInfo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import newsserver.NewsServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import prefs.PreferenceStore;

/** Starts the stub news server for a test and points the app at it; waits on background work. */
final class TestSupport {
    private TestSupport() {
    }

    static NewsServer startServer() throws Exception {
        NewsServer server = new NewsServer(NewsServer.DEFAULT_DATA);
        // Port 0 lets the server pick a free port. The returned base address is stored where the
        // app reads its host, so this must run before any activity is built.
        PreferenceStore.putString("api_host", server.start(0));
        return server;
    }

    /** Runs the main looper until the condition holds, while background tasks and the server work. */
    static void waitUntil(BooleanSupplier condition) {
        // The deadline is fifteen seconds of wall-clock time. Each round idles the main looper so
        // posted callbacks run, checks the condition, then sleeps 20 ms so server and background
        // threads can make progress.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws, so the loop never runs past the deadline.
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption is turned into a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Logs a phone in on the server, as LoginActivity does, and stores the user as the app does. */
    static UniformUserInfo logIn(NewsServer server, String phone) throws Exception {
        // The host comes from the preference that startServer wrote, so startServer must run
        // first.
        String base = PreferenceStore.getString("api_host", "");
        OkHttpClient client = new OkHttpClient();
        // The first request makes the server issue a code for the phone, which lastSmsCode then
        // reads back for the login request. The first response is closed because its body is not
        // used.
        client.newCall(new Request.Builder().url(base + "/?r=v2/code")
                .post(new FormBody.Builder().add("mobile", phone).build()).build()).execute().close();
        String reply = client.newCall(new Request.Builder().url(base + "/?r=member/login")
                .post(new FormBody.Builder().add("mobile", phone).add("code", server.lastSmsCode(phone)).build()).build())
                .execute().body().string();
        // The login reply carries the user under results. A missing field makes the getAsString
        // calls below fail with an exception.
        JsonObject user = JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("results");
        UniformUserInfo info = new UniformUserInfo();
        info.setUuid(user.get("uuid").getAsString());
        info.setToken(user.get("access_token").getAsString());
        info.setPhone(phone);
        info.setNickname(user.get("nickname").getAsString());
        info.setIntro(user.get("intro").getAsString());
        info.setSex(user.get("sex").getAsString());
        // Saving locally means screens built afterwards find a logged-in user.
        info.save();
        return info;
    }

    /** Clicks the first shown view under root whose text is the given one. */
    static void clickText(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            fail("no view shows " + text);
        }
        view.performClick();
        // Idling runs whatever the click posted before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth-first in child order and returns the first TextView whose whole text equals
     * the given text, or null if none does.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        // An invisible or gone view hides its whole subtree, so its children are not visited.
        // TextViews with empty text are also left out.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
