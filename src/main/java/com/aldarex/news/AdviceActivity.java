/*
 * Feedback screen that ties an EditText, a submit button and an optional mask overlay together. A
 * TextWatcher restyles the button as the text becomes empty or non-empty. A click starts
 * AdviceSubmitTask, whose doInBackground calls submitAdvice off the main thread and whose
 * onPostExecute reports the outcome on the main thread. loadData picks the status bar style and
 * mask visibility from the memoryday_flag preference.
 */
package com.aldarex.news;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldarex.news.base.BaseActivity;
import com.aldarex.news.model.UniformUserInfo;
import com.aldarex.news.utils.CommonUtil;
import com.aldarex.news.utils.StatusBarUtil;
import com.aldarex.news.utils.UserInfoUtil;

import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import prefs.PreferenceStore;

/**
 * Feedback form, laid out and styled as ChangeIntroActivity: two or more characters are sent with
 * the logged-in user, and the result is toasted.
 */
public class AdviceActivity extends BaseActivity {

    Toolbar toolbar;
    EditText adviceEditText;
    Button submitButton;
    /**
     * Overlay shown only while memoryday_flag starts with "1"; see loadData.
     */
    private View maskView;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_advice);
    }

    @Override
    protected void initListeners() {
        toolbar = findViewById(R.id.toolbar_advice);
        adviceEditText = findViewById(R.id.edittext_advice);
        submitButton = findViewById(R.id.advice_submit);
        // The field is empty when the screen opens, so the button starts in the same dimmed style
        // afterTextChanged uses for an empty field.
        submitButton.setBackgroundResource(R.drawable.btn_advice_sub_unfocus);
        submitButton.setTextColor(Color.parseColor("#EFEFF0"));
        maskView = findViewById(R.id.advice_zhezhao);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setSwipeBackEnabled(false);
    }

    @Override
    protected void initPresenter() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String advice = adviceEditText.getText().toString();
                // Text is sent untrimmed and needs at least two characters, so "a" shows the
                // active button style yet a click sends nothing, while "  " (two spaces) is sent.
                if (advice.length() > 1) {
                    new AdviceSubmitTask().execute(advice);
                }
            }
        });
        adviceEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only empty versus non-empty decides the style, independent of the two-character
                // rule used on click.
                if (editable.length() == 0) {
                    submitButton.setBackgroundResource(R.drawable.btn_advice_sub_unfocus);
                    submitButton.setTextColor(Color.parseColor("#EFEFF0"));
                } else {
                    submitButton.setBackgroundResource(R.drawable.btn_advice_sub_focus);
                    submitButton.setTextColor(Color.WHITE);
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // The flag is stored as text and tested by prefix; with no stored value the default "0"
        // selects the plain branch.
        if (PreferenceStore.getString("memoryday_flag", "0").startsWith("1")) {
            // Alpha 160 of 255 gives the black tint over the status bar.
            StatusBarUtil.setTranslucent(this, 160);
            maskView.setVisibility(View.VISIBLE);
        } else {
            StatusBarUtil.hideFakeStatusBarView(this);
            maskView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inner class, so it reaches the activity's showToast and adviceEditText from onPostExecute,
     * which runs on the main thread.
     */
    class AdviceSubmitTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            return submitAdvice(strings[0]);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Unboxing cannot fail here because submitAdvice returns true or false on every path,
            // never null.
            if (success) {
                showToast("反馈提交成功，感谢您的意见");
                // Clearing the text fires afterTextChanged with length 0, which returns the button
                // to its dimmed style.
                adviceEditText.setText("");
            } else {
                showToast("反馈提交失败");
            }
        }
    }

    /**
     * Blocking, so it runs on the task's worker thread. True only for a JSON reply whose status
     * starts with "1".
     */
    public Boolean submitAdvice(String advice) {
        // With no stored user the token and user id are sent as empty strings instead of the
        // request being skipped.
        UniformUserInfo userInfo = UserInfoUtil.getUniformUserInfo();
        FormBody formBody = new FormBody.Builder()
                .add("access_token", userInfo == null ? "" : userInfo.getToken())
                .add("app_id", "YOUR_APP_ID")
                .add("content", advice)
                .add("user_id", userInfo == null ? "" : userInfo.getUuid())
                .build();
        // apiUrl may swap the scheme and host for the api_host setting.
        Request request = new Request.Builder()
                .url(CommonUtil.apiUrl("https://api.newsportal.example/index.php?r=member/feedback"))
                .post(formBody)
                .build();
        try {
            // execute() blocks until the reply arrives; any failure along the way, network or a
            // missing body, lands in the catch below and yields false.
            String json = new OkHttpClient().newCall(request).execute().body().string();
            // A reply that is not a JSON object, such as an HTML error page, is rejected before
            // Gson sees it.
            if (!json.startsWith("{")) {
                return false;
            }
            HashMap<String, Object> map = new Gson().fromJson(json, new TypeToken<HashMap<String, Object>>() {
            }.getType());
            // Gson reads untyped numbers as Double, so a numeric status 1 arrives as 1.0 and
            // prints as "1.0", which still starts with "1"; a string status "1" passes the same
            // test.
            return map.get("status") != null && map.get("status").toString().startsWith("1");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
