/*
 * Lets the signed-in user change their nickname and send it to the member update endpoint.
 * initListeners binds the views and initData pre-fills the stored nickname. The submit button
 * hands the text to NickNameSubmitTask, which runs submitNickName in the background and then shows
 * a toast for the Boolean result. On success the server's copy of the profile replaces the single
 * locally stored UniformUserInfo, and a Notice carrying it is posted. loadData toggles a dark mask
 * and the status bar style from a stored preference flag.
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

public class ChangeNickNameActivity extends BaseActivity {

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_nickname);
    }


    /**
     * The up arrow (android.R.id.home) closes the screen with the slide animation, and any other
     * item goes to the superclass.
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
     * Needs toolbar and nickNameEditText from initListeners. With no stored user the field stays
     * empty. Swipe-back is disabled here.
     */
    @Override
    protected void initData(Bundle bundle) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        UniformUserInfo userInfo = UserInfoUtil.getUniformUserInfo();
        if (userInfo != null) {
            nickNameEditText.setText(userInfo.getNickname());
        }
        setSwipeBackEnabled(false);
    }

    /**
     * Attaches listeners to views that initListeners must already have found.
     */
    @Override
    protected void initPresenter() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nickname=nickNameEditText.getText().toString();
                // Nicknames shorter than two characters are silently not sent: "x" does nothing,
                // "xy" starts a task. Every click launches a separate task and request.
                if(nickname.length()>1){
                    new NickNameSubmitTask().execute(nickname);
                }

            }
        });

        nickNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Blurring the field always dims the button, even with text in it, and typing
                // again restores the focused style.
                if(!hasFocus){
                    submitButton.setBackgroundResource(R.drawable.btn_advice_sub_unfocus);
                    submitButton.setTextColor(Color.parseColor("#EFEFF0"));
                }
            }
        });

        nickNameEditText.addTextChangedListener(new TextWatcher() {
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
                // The style depends only on emptiness, so a one-character nickname shows the
                // focused button although onClick will not send it.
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
     * Finds the views and sets the button's starting dim style. No listeners are attached here,
     * and initData, initPresenter and loadData read the fields it sets.
     */
    @Override
    protected void initListeners() {
        toolbar=findViewById(R.id.toolbar_nickname);
        nickNameEditText=findViewById(R.id.edittext_nickname);
        submitButton=findViewById(R.id.nickname_submit);
        submitButton.setBackgroundResource(R.drawable.btn_advice_sub_unfocus);
        submitButton.setTextColor(Color.parseColor("#EFEFF0"));
        maskView=findViewById(R.id.nickname_zhezhao) ;
    }


    /**
     * Moves submitNickName, which blocks on the network and the database, off the main thread and
     * reports the outcome as a toast on the main thread.
     */
    class NickNameSubmitTask extends AsyncTask<String,Void,Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String...strings) {
            return submitNickName(strings[0]);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Never null, because submitNickName assigns true or false on every path.
            if(aBoolean){
                showToast("昵称修改成功");
            }else{
                showToast("昵称修改失败");
            }
        }
    }


    /**
     * Must run off the main thread, as it executes the request synchronously. It returns true only
     * if the body is a JSON object, its status text starts with "1", and the new profile was
     * saved. Any thrown exception is printed and turned into false.
     */
    public Boolean submitNickName(String nickName){
        Boolean result = false;
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        UniformUserInfo curUserInfo= UserInfoUtil.getUniformUserInfo();
        // Without a stored user, the token and user id are sent as empty strings.
        String uuid="";
        String token="";
        if(curUserInfo!=null){
            uuid=curUserInfo.getUuid();
            token=curUserInfo.getToken();
        }
        FormBody formBody = new FormBody.Builder()
                .add("access_token", token)
                .add("app_id", "YOUR_APP_ID")
                .add("nickname", ""+nickName)
                .add("user_id",""+uuid)
                .build();
        Request request = new Request.Builder()
                .url(CommonUtil.apiUrl("https://api.newsportal.example/index.php?r=member/user/update"))
                .post(formBody)
                .build();
        try{
            Response response = client.newCall(request).execute();
            String strJson=response.body().string();
            // A body that does not start with "{", such as an error page, is a failure without
            // parsing.
            if(!strJson.startsWith("{")) {
                result = false;
            }else{
                Gson gson = new GsonBuilder().create();
                Type type = new TypeToken<HashMap<String, Object>>() {
                }.getType();
                // In this untyped map Gson turns JSON numbers into Doubles, so a status of 1 reads
                // "1.0" and still matches the prefix check below.
                HashMap<String, Object> obj = gson.fromJson(strJson, type);
                if(obj.get("status")!=null&&obj.get("status").toString().startsWith("1")){
                    // A missing results key makes this null, so the following get throws a
                    // NullPointerException that the catch below reports as false.
                    LinkedTreeMap<String, Object> dataObj=(LinkedTreeMap<String, Object> )obj.get("results");
                    UniformUserInfo userInfo= new UniformUserInfo();
                    // Every field is rebuilt from the response, so a key the server omits is
                    // stored as the string "null" (an empty one for the nickname).
                    userInfo.setHeadimgurl(""+dataObj.get("headimgurl"));
                    userInfo.setIntro(""+dataObj.get("intro"));
                    userInfo.setUuid(""+dataObj.get("uuid"));
                    userInfo.setSex(""+dataObj.get("sex"));
                    userInfo.setNickname(Objects.toString(dataObj.get("nickname"), ""));
                    userInfo.setPhone(""+dataObj.get("phone"));
                    userInfo.setToken(""+dataObj.get("access_token"));
                    // Clearing the table and saving inside one transaction keeps a single stored
                    // user, and an exception in save rolls back to the previous row.
                    ActiveAndroid.beginTransaction();
                    try{
                        new Delete().from( UniformUserInfo.class).where("1 = 1").execute();
                        // The saved row's login time is stamped with the current time.
                        userInfo.setLogintime(System.currentTimeMillis());
                        userInfo.save();
                        ActiveAndroid.setTransactionSuccessful();
                    }finally {
                        ActiveAndroid.endTransaction();
                    }
                    // Sent only after a successful save, with code 202 and the new user object.
                    postNotice(new Notice(202, userInfo));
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
     * A memoryday_flag starting with "1" makes the status bar translucent and shows the mask,
     * while anything else, including the default "0", hides both.
     */
    @Override
    protected void loadData() {
        String display=PreferenceStore.getString("memoryday_flag","0");
        if(display.startsWith("1")) {
            StatusBarUtil.setTranslucent(ChangeNickNameActivity.this, 160);

            maskView.setVisibility(View.VISIBLE);
        }else{
            StatusBarUtil.hideFakeStatusBarView(ChangeNickNameActivity.this);

            maskView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The exit animation is set right after finish so it applies to this screen closing.
     */
    private void finishWithAnimation() {
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }


    Toolbar toolbar;
    EditText nickNameEditText;
    Button submitButton;
    private View maskView;   //黑色蒙板
}
