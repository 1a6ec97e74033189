/*
 * Lets the signed-in user edit their profile intro and send it to the member update endpoint.
 * initListeners binds the views and initData fills the editor with the stored user's intro.
 * initPresenter wires the submit button to IntroSubmitTask, whose doInBackground runs submitIntro
 * off the main thread and whose onPostExecute shows a success or failure toast. On success
 * submitIntro replaces the locally stored UniformUserInfo with the server's copy and posts a
 * Notice carrying it. loadData shows or hides a dark mask over the screen based on a stored
 * preference flag.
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

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.aldarex.news.base.BaseActivity;
import com.aldarex.news.model.Notice;
import com.aldarex.news.model.UniformUserInfo;
import com.aldarex.news.utils.CommonUtil;
import com.aldarex.news.utils.StatusBarUtil;
import com.aldarex.news.utils.UserInfoUtil;

import prefs.PreferenceStore;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Objects;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ChangeIntroActivity extends BaseActivity {

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_intro);
    }


    /**
     * The toolbar's up arrow (android.R.id.home) closes the screen with the slide animation, and
     * any other item falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finishWithAnimation();
                return true;
            default:
        }
        return super.onOptionsItemSelected(menuItem);
    }


    /**
     * Uses toolbar and introEditText, so initListeners must already have assigned them. If no user
     * is stored, the editor stays empty. Swipe-back is turned off for this screen.
     */
    @Override
    protected void initData(Bundle bundle) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        UniformUserInfo userInfo = UserInfoUtil.getUniformUserInfo();
        if (userInfo != null) {
            introEditText.setText(userInfo.getIntro());
        }
        setSwipeBackEnabled(false);
    }

    /**
     * Depends on submitButton and introEditText, which initListeners fills.
     */
    @Override
    protected void initPresenter() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String intro= introEditText.getText().toString();
                // Only text of two or more characters is sent: "a" is dropped with no message,
                // while "ab" starts a task. Each click starts its own task, so repeated clicks
                // send repeated requests.
                if(intro.length()>1){
                    new IntroSubmitTask().execute(intro);
                }

            }
        });

        introEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Losing focus dims the button even when text is present, and the next edit
                // restyles it through afterTextChanged.
                if(!hasFocus){
                    submitButton.setBackgroundResource(R.drawable.btn_advice_sub_unfocus);
                    submitButton.setTextColor(Color.parseColor("#EFEFF0"));
                }
            }
        });

        introEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                System.out.println("beforeTextChanged:start:"+i+"count:"+i1+"after:"+i2);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                System.out.println("onTextChanged:start:"+i+"before:"+i1+"count:"+i2);

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any non-empty text gets the focused style, even a single character, but onClick
                // still needs two characters before it sends.
                if(editable.length()==0){
                    submitButton.setBackgroundResource(R.drawable.btn_advice_sub_unfocus);
                    submitButton.setTextColor(Color.parseColor("#EFEFF0"));
                }else{
                    submitButton.setBackgroundResource(R.drawable.btn_advice_sub_focus);
                    submitButton.setTextColor(Color.WHITE);
                }
            }
        });
    }

    /**
     * Looks up the views and gives the button its initial dim style. It registers no listeners
     * itself, and the other init methods rely on the fields it sets.
     */
    @Override
    protected void initListeners() {
        toolbar=findViewById(R.id.toolbar_intro);

        introEditText=findViewById(R.id.edittext_intro);
        submitButton=findViewById(R.id.intro_submit);
        submitButton.setBackgroundResource(R.drawable.btn_advice_sub_unfocus);
        submitButton.setTextColor(Color.parseColor("#EFEFF0"));
        maskView=findViewById(R.id.intro_zhezhao) ;
    }


    /**
     * Runs submitIntro on a background thread because it makes a blocking network call and a
     * database write, then reports the result on the main thread as a toast.
     */
    class IntroSubmitTask extends AsyncTask<String,Void,Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String...strings) {
            return submitIntro(strings[0]);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // aBoolean cannot be null here, since every path in submitIntro ends in true or false.
            if(aBoolean){
                showToast("签名修改成功");
            }else{
                showToast("签名修改失败");
            }
        }
    }


    /**
     * Blocks on the network, so IntroSubmitTask calls it off the main thread. It returns true only
     * when the body is a JSON object whose status text starts with "1" and the returned profile
     * has been saved. Any exception, including a failed request, yields false.
     */
    public Boolean submitIntro(String intro){
        Boolean result = false;
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        UniformUserInfo curUserInfo=UserInfoUtil.getUniformUserInfo();
        // With no stored user, both credentials are sent as empty strings and the server decides
        // the outcome.
        String uuid="";
        String token="";
        if(curUserInfo!=null){
            uuid=curUserInfo.getUuid();
            token=curUserInfo.getToken();
        }
        FormBody formBody = new FormBody.Builder()
                .add("access_token", token)
                .add("app_id", "YOUR_APP_ID")
                .add("intro", ""+intro)
                .add("user_id",""+uuid)
                .build();
        Request request = new Request.Builder()
                .url(CommonUtil.apiUrl("https://api.newsportal.example/index.php?r=member/user/update"))
                .post(formBody)
                .build();
        try{
            Response response = client.newCall(request).execute();
            String strJson=response.body().string();
            // A body that is not a JSON object, such as an HTML error page, counts as failure
            // without being parsed.
            if(!strJson.startsWith("{")) {
                result = false;
            }else{
                Gson gson = new GsonBuilder().create();
                Type type = new TypeToken<HashMap<String, Object>>() {
                }.getType();
                // Gson puts a JSON number into an Object slot as a Double, so status 1 becomes 1.0
                // with text "1.0", which still passes the startsWith("1") test below.
                HashMap<String, Object> obj = gson.fromJson(strJson, type);
                if(obj.get("status")!=null&&obj.get("status").toString().startsWith("1")){
                    // Gson returns the nested results object as a LinkedTreeMap. If the key is
                    // absent this is null, the next get throws, and the outer catch turns that
                    // into false.
                    LinkedTreeMap<String, Object> dataObj=(LinkedTreeMap<String, Object> )obj.get("results");
                    UniformUserInfo userInfo= new UniformUserInfo();
                    // Concatenation turns a missing key into the text "null" (an empty nickname)
                    // rather than leaving the field null.
                    userInfo.setHeadimgurl(""+dataObj.get("headimgurl"));
                    userInfo.setIntro(""+dataObj.get("intro"));
                    userInfo.setUuid(""+dataObj.get("uuid"));
                    userInfo.setSex(""+dataObj.get("sex"));
                    userInfo.setNickname(Objects.toString(dataObj.get("nickname"), ""));
                    userInfo.setPhone(""+dataObj.get("phone"));
                    userInfo.setToken(""+dataObj.get("access_token"));
                    // Deleting every row before saving leaves exactly one stored user. Doing both
                    // inside one transaction means a save that throws leaves the earlier row in
                    // place.
                    ActiveAndroid.beginTransaction();
                    try{
                        new Delete().from( UniformUserInfo.class).where("1 = 1").execute();
                        // The new row's login time is set to now.
                        userInfo.setLogintime(System.currentTimeMillis());
                        userInfo.save();
                        ActiveAndroid.setTransactionSuccessful();
                    }finally {
                        ActiveAndroid.endTransaction();
                    }
                    // Reached only if the save did not throw. It posts code 203 with the saved
                    // user as payload.
                    postNotice(new Notice(203, userInfo));
                    result = true;
                }else{
                    result = false;
                }

            }

        }catch (Exception e){
            result = false;
            e.printStackTrace();
        }
        return result;

    }

    /**
     * If the stored memoryday_flag starts with "1", the status bar is made translucent and the
     * mask is shown. Any other value, including the default "0", hides the fake status bar view
     * and the mask. maskView must already be set by initListeners.
     */
    @Override
    protected void loadData() {
        String display=PreferenceStore.getString("memoryday_flag","0");
        if(display.startsWith("1")) {
            StatusBarUtil.setTranslucent(ChangeIntroActivity.this, 160);

            maskView.setVisibility(View.VISIBLE);
        }else{
            StatusBarUtil.hideFakeStatusBarView(ChangeIntroActivity.this);

            maskView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Calling overridePendingTransition right after finish makes the slide animation apply to this
     * screen's exit.
     */
    private void finishWithAnimation() {
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }


    Toolbar toolbar;
    EditText introEditText;
    Button submitButton;
    private View maskView;   //黑色蒙板
}
