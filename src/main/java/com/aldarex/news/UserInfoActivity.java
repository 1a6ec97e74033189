/*
 * Shows the signed-in user's profile (avatar, nickname, sex, intro) from the single locally stored
 * UniformUserInfo row, and lets the user edit it, sign out or delete the account. An avatar change
 * runs from the camera or gallery, through a UCrop crop and a size check, to a multipart upload.
 * Sex changes and account deletion post forms to the API from AsyncTasks. Each successful server
 * call replaces or clears the stored user row inside an ActiveAndroid transaction and may
 * broadcast a Notice so other screens refresh. The photoFile and cropFile fields carry state from
 * the call that launches an activity to the onActivityResult that receives its result.
 */
package com.aldarex.news;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.yalantis.ucrop.UCrop;
import com.aldarex.news.base.BaseActivity;
import com.aldarex.news.model.Notice;
import com.aldarex.news.model.UniformUserInfo;
import com.aldarex.news.utils.CommonUtil;
import com.aldarex.news.utils.FileUtils;
import com.aldarex.news.utils.SSLSocketClient;
import com.aldarex.news.utils.StatusBarUtil;
import com.aldarex.news.utils.UserInfoUtil;
import com.aldarex.news.widget.SmartSimpleDraweeView;

import prefs.PreferenceStore;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.guoruihe.hbottompopmenudemo.bottompopfragmentmenu.BottomMenuFragment;
import org.guoruihe.hbottompopmenudemo.bottompopfragmentmenu.MenuItemOnClickListener;
import org.guoruihe.hbottompopmenudemo.bottompopfragmentmenu.PopMenuItem;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Activity that ties the profile rows to the edit, sign-out, deletion and avatar flows; its init
 * and load hooks are declared by BaseActivity.
 */
public class UserInfoActivity extends BaseActivity {
    private static final int REQUEST_PICK_ALBUM = 0;
    /**
     * REQUEST_CAPTURE and REQUEST_GALLERY let onActivityResult tell camera results from picker
     * results.
     */
    private static final int REQUEST_CAPTURE = 100;
    private static final int REQUEST_PERMISSION_CODE_C = 3;
    private static final int REQUEST_GALLERY = 101;
    /**
     * Cropping results come back under 69 because cropImage starts UCrop with start(this), which
     * uses UCrop's default request code rather than one passed from here.
     */
    private static final int REQUEST_CROP =69;
    private static final String AVATAR_FILE_NAME = "icon.jpg";
    /**
     * Camera output target created in launchCamera; onActivityResult reads it back under
     * REQUEST_CAPTURE, so it must keep its value between those two calls.
     */
    private File photoFile;
    /**
     * Destination of the UCrop output, set in cropImage and read under REQUEST_CROP for the size
     * check and upload; it is null when external storage was not mounted.
     */
    private File cropFile;
    private static final int SEX_MALE_VALUE = 1;
    private static final int SEX_FEMALE_VALUE = 2;
    SmartSimpleDraweeView avatarImage;
    TextView nicknameText;
    TextView sexText;
    TextView introText;
    RelativeLayout introLayout;
    RelativeLayout nicknameLayout;
    RelativeLayout quitLayout;
    RelativeLayout sexLayout;
    RelativeLayout writeOffLayout;
    RelativeLayout avatarLayout;
    Toolbar toolbar;
    /**
     * The most recently shown bottom menu, kept as a field so onRequestPermissionsResult can
     * dismiss it after the system permission dialog returns.
     */
    BottomMenuFragment menuFragment;
    private View maskView;

    /**
     * Fills the labels from the stored user and subscribes to profile Notices; it reads toolbar
     * and the view fields, so initListeners must already have assigned them.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        // 设置Actionbar
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        UniformUserInfo uniformUserInfo = UserInfoUtil.getUniformUserInfo();
        if (uniformUserInfo != null) {
            // Only an address starting with http, which also covers https, is loaded remotely; any
            // other value, including an empty one, shows the bundled placeholder image.
            if (uniformUserInfo.getHeadimgurl().length() > 0 &&
                    (uniformUserInfo.getHeadimgurl().startsWith("http") || uniformUserInfo.getHeadimgurl().startsWith("https"))) {
                avatarImage.setImageURI(Uri.parse(uniformUserInfo.getHeadimgurl()));
            } else {
                avatarImage.setImageResource(R.drawable.log_in_register);
            }

            // A null or empty nickname clears the label instead of leaving stale text.
            if (uniformUserInfo.getNickname() != null && (!uniformUserInfo.getNickname().equals(""))) {
                nicknameText.setText(uniformUserInfo.getNickname());
            } else {
                nicknameText.setText("");
            }

            // Stored sex text "0" shows 男 and "1" shows 女, matching the 0 and 1 that the sex menu
            // sends; null or empty defaults to 男, and any other text leaves the label unchanged.
            if (uniformUserInfo.getSex() != null && (!uniformUserInfo.getSex().equals(""))) {
                if ("0".equals(uniformUserInfo.getSex())) {
                    sexText.setText("男");
                } else if ("1".equals(uniformUserInfo.getSex())) {
                    sexText.setText("女");
                }
            } else {
                sexText.setText("男");
            }

            // Intro is compared with the literal text "null" because updateSex and uploadAvatar
            // store server fields by string concatenation, which turns a missing value into
            // "null".
            if (uniformUserInfo.getIntro() != null && (!uniformUserInfo.getIntro().equals("null"))) {
                introText.setText(uniformUserInfo.getIntro());
            } else {
                introText.setText("");
            }
        }

        // observeOn(mainThread) is needed because Notices can be posted from background threads,
        // as uploadAvatar does, while TextViews may only be changed on the UI thread; the returned
        // subscription is kept in the subscription field.
        subscription = observeNotices()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Notice>() {
                    @Override
                    public void call(Notice notice) {

                        // Only types 202 (nickname) and 203 (intro) change anything here; other
                        // types, such as 200 from uploadAvatar, fall through this switch
                        // untouched.
                        switch (notice.type) {
                            // 刷新昵称
                            case 202:
                                // Senders of a 202 or 203 Notice must put a UniformUserInfo in
                                // content, or this cast throws on the main thread.
                                UniformUserInfo uniformUserInfo = (UniformUserInfo) notice.content;
                                if (uniformUserInfo.getNickname() != null && (!uniformUserInfo.getNickname().equals(""))) {
                                    nicknameText.setText(uniformUserInfo.getNickname());
                                } else {
                                    nicknameText.setText("");
                                }
                                break;
                            // 刷新简介
                            case 203:

                                UniformUserInfo newUserInfo = (UniformUserInfo) notice.content;
                                if (newUserInfo.getIntro() != null && (!newUserInfo.getIntro().equals("null"))) {
                                    introText.setText(newUserInfo.getIntro());
                                } else {
                                    introText.setText("");
                                }
                                break;
                        }
                    }
                });
        setSwipeBackEnabled(false);
    }

    @Override
    protected void initListeners() {
        toolbar = findViewById(R.id.toolbar_userinfo);
        avatarImage = findViewById(R.id.img_userinfo_avatar);
        nicknameText = findViewById(R.id.txt_userinfo_nickname);
        sexText = findViewById(R.id.txt_userinfo_sex);
        introText = findViewById(R.id.txt_userinfo_intro);
        maskView = findViewById(R.id.userinfo_zhezhao);
        quitLayout = findView(R.id.quit_layout);
        avatarLayout = findView(R.id.touxiang_layout);
        nicknameLayout = findView(R.id.nickname_layout);
        introLayout = findView(R.id.intro_layout);
        writeOffLayout = findView(R.id.writeoff_layout);
        sexLayout = findView(R.id.sex_layout);
    }

    @Override
    protected void initViews() {
        // Inflates the layout; the lookups in initListeners find nothing unless this has run
        // first.
        setContentView(R.layout.activity_userinfo);
    }

    @Override
    protected void initPresenter() {
        // Each row gets its own listener; this throws a NullPointerException if initListeners has
        // not yet assigned the layouts.
        sexLayout.setOnClickListener(sexClickListener);
        introLayout.setOnClickListener(introClickListener);
        nicknameLayout.setOnClickListener(nicknameClickListener);
        quitLayout.setOnClickListener(quitClickListener);
        avatarLayout.setOnClickListener(avatarClickListener);
        writeOffLayout.setOnClickListener(writeOffClickListener);
    }

    /**
     * Builds a new two-item bottom menu on every tap. Choosing an item changes the label at once
     * and then sends 0 for 男 or 1 for 女 through GenderUpdateTask, whose onPostExecute only reports
     * success or failure with a toast and does not reset the label.
     */
    private View.OnClickListener sexClickListener=new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            menuFragment=new BottomMenuFragment();
            List<PopMenuItem> menuItems=new ArrayList<>();
            PopMenuItem maleItem =new PopMenuItem();
            maleItem.setText("男");
            maleItem.setStyle(PopMenuItem.MenuItemStyle.COMMON);
            maleItem.setMenuItemOnClickListener(new MenuItemOnClickListener(menuFragment,maleItem) {
                @Override
                public void onClickMenuItem(View vc, PopMenuItem popMenuItem) {
                    sexText.setText("男");
                    new GenderUpdateTask().execute(0);
                }
            });

            PopMenuItem femaleItem =new PopMenuItem();
            femaleItem.setText("女");
            femaleItem.setStyle(PopMenuItem.MenuItemStyle.COMMON);
            femaleItem.setMenuItemOnClickListener(new MenuItemOnClickListener(menuFragment,femaleItem) {
                @Override
                public void onClickMenuItem(View vc, PopMenuItem popMenuItem) {
                    sexText.setText("女");
                    new GenderUpdateTask().execute(1);
                }
            });
            menuItems.add(maleItem);
            menuItems.add(femaleItem);
            menuFragment.setMenuItems(menuItems);
            menuFragment.show(getFragmentManager(),"BottomMenuFragment");
        }
    };

    private View.OnClickListener introClickListener =new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            // Opens the intro editor; the saved intro comes back as a type 203 Notice handled in
            // initData, not as an activity result.
            Intent intent =new Intent(context,ChangeIntroActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
        }
    };

    private View.OnClickListener nicknameClickListener =new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            // Opens the nickname editor; the new nickname returns as a type 202 Notice handled in
            // initData.
            Intent intent =new Intent(context,ChangeNickNameActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
        }
    };

    /**
     * Shows a confirmation title plus one confirm item. Confirming signs out locally only: every
     * UniformUserInfo row is deleted, a type 201 Notice is posted, and the screen closes with the
     * reverse slide; no request goes to the server.
     */
    private View.OnClickListener quitClickListener=new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            menuFragment=new BottomMenuFragment();
            List<PopMenuItem> menuItems=new ArrayList<>();
            PopMenuItem titleItem =new PopMenuItem();
            titleItem.setText("确认退出登录?");
            titleItem.setStyle(PopMenuItem.MenuItemStyle.COMMON);

            PopMenuItem okItem =new PopMenuItem();
            okItem.setText("确定");
            okItem.setMenuItemOnClickListener(new MenuItemOnClickListener(menuFragment,okItem) {
                @Override
                public void onClickMenuItem(View vc, PopMenuItem popMenuItem) {

                    // 删除数据库-退出账号
                    new Delete().from(UniformUserInfo.class).where("1 = 1").execute();
                    // 通知UI
                    postNotice(new Notice(201, ""));

                    finish();
                    overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
                }
            });
            menuItems.add(titleItem);
            menuItems.add(okItem);
            menuFragment.setMenuItems(menuItems);
            menuFragment.show(getFragmentManager(),"BottomMenuFragmentQuit");
        }
    };

    /**
     * Same confirmation layout as the sign-out menu, but confirming starts LogoutTask, which asks
     * the server to delete the account and closes this screen only if that succeeds.
     */
    private View.OnClickListener writeOffClickListener =new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            menuFragment=new BottomMenuFragment();
            List<PopMenuItem> menuItems=new ArrayList<>();
            PopMenuItem titleItem =new PopMenuItem();
            titleItem.setText("确认注销账号?");
            titleItem.setStyle(PopMenuItem.MenuItemStyle.COMMON);

            PopMenuItem okItem =new PopMenuItem();
            okItem.setText("确定");
            okItem.setMenuItemOnClickListener(new MenuItemOnClickListener(menuFragment,okItem) {
                @Override
                public void onClickMenuItem(View vc, PopMenuItem popMenuItem) {

                    // 注销账号
                    new LogoutTask().execute(0);
                }
            });
            menuItems.add(titleItem);
            menuItems.add(okItem);
            menuFragment.setMenuItems(menuItems);
            menuFragment.show(getFragmentManager(),"BottomMenuFragmentQuit");
        }
    };

    private View.OnClickListener avatarClickListener =new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            menuFragment=new BottomMenuFragment();
            List<PopMenuItem> menuItems=new ArrayList<>();
            PopMenuItem takePicItem =new PopMenuItem();
            takePicItem.setText("拍照");
            takePicItem.setStyle(PopMenuItem.MenuItemStyle.COMMON);
            takePicItem.setMenuItemOnClickListener(new MenuItemOnClickListener(menuFragment,takePicItem) {
                @Override
                public void onClickMenuItem(View vc, PopMenuItem popMenuItem) {
                    // The camera path needs both CAMERA and WRITE_EXTERNAL_STORAGE; if either is
                    // missing, both are requested under code 300, and onRequestPermissionsResult
                    // launches the camera when the grant comes back.
                    if (ContextCompat.checkSelfPermission(UserInfoActivity.this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(UserInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(UserInfoActivity.this,
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                300);
                    } else {
                        // With both permissions already held, the menu is dismissed here before
                        // the camera opens, since no permission callback will do it.
                        menuFragment.dismiss();
                        launchCamera();
                    }
                }
            });

            PopMenuItem getPicItem =new PopMenuItem();
            getPicItem.setText("相册");
            getPicItem.setStyle(PopMenuItem.MenuItemStyle.COMMON);
            getPicItem.setMenuItemOnClickListener(new MenuItemOnClickListener(menuFragment,getPicItem) {
                @Override
                public void onClickMenuItem(View vc, PopMenuItem popMenuItem) {
                    // The gallery path checks no permissions; it opens a picker whose result
                    // arrives under REQUEST_GALLERY.
                    openGallery();
                }
            });
            menuItems.add(takePicItem);
            menuItems.add(getPicItem);
            menuFragment.setMenuItems(menuItems);
            menuFragment.show(getFragmentManager(),"BottomMenuFragment");
        }
    };

    /**
     * Does nothing when no app can handle ACTION_IMAGE_CAPTURE. Otherwise it creates an empty file
     * named after System.currentTimeMillis() in the app's root path and asks the camera app to
     * write the photo into it.
     */
    private void launchCamera() {
        Intent intent =new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if(intent.resolveActivity(getPackageManager())!=null){
            photoFile = new File(FileUtils.createRootPath(getBaseContext()) + "/" + System.currentTimeMillis() + ".jpg");
            FileUtils.createFile(photoFile);
            if (Build.VERSION.SDK_INT >= 24) {  // authorities 与清单中 provider 的配置一致
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uri = FileProvider.getUriForFile(getBaseContext(), "com.aldarex.news.fileProvider", photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            }
            startActivityForResult(intent,REQUEST_CAPTURE);
        }
    }

    /**
     * Turns the source path into a MediaStore content Uri via getImageUri and starts UCrop writing
     * into a freshly named cropFile; the result returns to onActivityResult as REQUEST_CROP.
     */
    private void cropImage(String path) {
        cropFile = createCropFile();
        UCrop.of(getImageUri(new File(path)), Uri.fromFile(cropFile)).start(this);
    }

    private void openGallery() {
        Intent intent =new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent,REQUEST_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_GALLERY:
                // A cancelled pick, missing data, or a Uri that cannot be mapped to a file path
                // all give a null or empty path, so one failure toast covers every case.
                String path = resultCode == RESULT_OK && data != null ? getPathFromIntent(data) : null;
                if (!TextUtils.isEmpty(path)) {
                    cropImage(path);
                } else {
                    showToast("打开图库失败");
                }
                break;
            case REQUEST_CAPTURE:
                if(resultCode==RESULT_OK){
                    // Uses the photoFile that launchCamera set before starting the camera.
                    cropImage(photoFile.getAbsolutePath());
                }else {
                    showToast("拍照失败");
                }
                    break;
            case REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    // The limit is in bytes: a 2,500,000-byte crop is shown and uploaded, while a
                    // 3,100,000-byte crop is rejected with a toast and the user has to crop again.
                    if (cropFile.length() < 3000000) {
                        // The new avatar is shown from the local file before the upload finishes;
                        // AvatarUploadTask only reports the outcome.
                        avatarImage.setImageURI(Uri.fromFile(cropFile));
                        new AvatarUploadTask().execute(cropFile);
                    } else {
                        showToast("亲，图片太大了，再裁剪小点吧");
                    }
                } else {
                    // A cancelled or failed crop only shows a toast; nothing is uploaded.
                    showToast("截图失败");
                }
                break;
        }
    }

    /**
     * Returns the DATA column of the first row the query matches, or null when the provider gives
     * no cursor or no rows; any cursor obtained is closed. The Range suppression covers
     * getColumnIndex possibly returning -1.
     */
    @SuppressLint("Range")
    private String queryFilePath(Uri uri, String selection, String[] selectionArgs) {
        String path = null;
        Cursor cursor = getContentResolver().query(uri, null, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Builds only a File object in the external cache directory, named by the current time in
     * milliseconds, without creating it on disk; returns null when external storage is not
     * mounted.
     */
    private File createCropFile() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ?
                new File(getExternalCacheDir(),System.currentTimeMillis() + ".jpg") : null;
    }

    private String getPathFromIntent(Intent data) {
        String path = null;
        Uri uri = data.getData();
        if (DocumentsContract.isDocumentUri(this, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Media document ids have the form type:id, for example image:42, so the part
                // after the colon, 42, is matched against the MediaStore _ID column.
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=?";
                path = queryFilePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, new String[]{id});
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // A raw: prefix carries a path directly; substring(4) drops those four characters,
                // so raw:/sdcard/Download/a.jpg yields /sdcard/Download/a.jpg.
                if (docId.startsWith("raw:")) {
                    path = docId.substring(4);
                } else if (TextUtils.isDigitsOnly(docId)) {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.valueOf(docId));
                    path = queryFilePath(contentUri, null, null);
                }
            }
        } else if ("content".equals(uri.getScheme())) {
            path = queryFilePath(uri, null, null);
        }
        return path;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen with the same reverse slide used by sign-out.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Code 200 opens an ACTION_PICK image chooser when granted, reporting under
            // REQUEST_PICK_ALBUM, or shows a toast when no app can handle it.
            case 200:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    menuFragment.dismiss();
                    Intent pickIntent = new Intent(Intent.ACTION_PICK);
                    pickIntent.setType("image/*");
                    if (pickIntent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(pickIntent, REQUEST_PICK_ALBUM);
                    } else {
                        showToast("未找到图片查看器");
                    }
                } else {
                    menuFragment.dismiss();
                }
                break;
            case 300:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    menuFragment.dismiss();
                    launchCamera();
                } else {
                    menuFragment.dismiss();
                }
                break;

        }
    }


    /**
     * When the stored memoryday_flag preference starts with "1", StatusBarUtil.setTranslucent is
     * called with 160 and the mask view is shown. Otherwise, including for the default "0", the
     * fake status bar view is hidden and the mask made invisible.
     */
    @Override
    protected void loadData() {
        if (PreferenceStore.getString("memoryday_flag", "0").startsWith("1") ) {
            StatusBarUtil.setTranslucent(this,160);
            maskView.setVisibility(View.VISIBLE);
        } else {
            StatusBarUtil.hideFakeStatusBarView(this);
            maskView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Blocking network call, run on GenderUpdateTask's background thread. It posts the user's
     * token and id with the new sex value; on a JSON reply whose status starts with 1, the
     * returned user replaces the stored one. A non-JSON body, a missing or other status, or any
     * exception gives FALSE.
     */
    public Boolean updateSex(int sex) {
        OkHttpClient client = new OkHttpClient().newBuilder()
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory(), SSLSocketClient.getX509TrustManager())
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                .build();

        // Empty strings are sent when no user is stored, so the request still goes out.
        String uid = "";
        String access_token = "";
        UniformUserInfo uniformUserInfo = UserInfoUtil.getUniformUserInfo();
        if (uniformUserInfo != null) {
            uid = uniformUserInfo.getUuid();
            access_token = uniformUserInfo.getToken();
        }
        String subUrl = "https://api.news.example/index.php?r=member/user/update";

        FormBody requestBody = new FormBody.Builder()
                .add("access_token", access_token)
                .add("app_id", "YOUR_APP_ID")
                .add("sex", "" + sex)
                .add("user_id", "" + uid).build();

        final Request request = new Request.Builder()
                .url(CommonUtil.apiUrl(subUrl))
                .post(requestBody)
                .build();

        Boolean result = Boolean.FALSE;
        try {
            Response response = client.newCall(request).execute();

            String bodyStr = response.body().string();
            // A body not starting with {, such as an HTML error page, is treated as failure before
            // Gson ever parses it.
            if (!bodyStr.startsWith("{")) {
                return Boolean.FALSE;
            }

            Type type = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            Gson gson = new GsonBuilder().create();
            HashMap<String, Object> data = gson.fromJson(bodyStr, type);

            // Gson parses untyped JSON numbers as Double, so a status of 1 arrives as 1.0, whose
            // text still starts with "1"; a string "1" passes as well.
            if (data.get("status") == null || (!data.get("status").toString().startsWith("1"))) {
                return Boolean.FALSE;
            }

            // Gson represents nested objects in an untyped map as LinkedTreeMap, so results must
            // be a JSON object; if it is absent, the get calls below throw and the catch returns
            // FALSE.
            LinkedTreeMap<String, Object> userinfo = (LinkedTreeMap<String, Object>) data.get("results");

            UniformUserInfo uniformUserInfoNew = new UniformUserInfo();
            // Concatenating with "" turns a missing field into the text "null", which is why
            // initData checks intro against "null"; only nickname uses Objects.toString with an
            // empty default.
            uniformUserInfoNew.setHeadimgurl(userinfo.get("headimgurl") + "");
            uniformUserInfoNew.setIntro(userinfo.get("intro") + "");
            uniformUserInfoNew.setUuid(userinfo.get("uuid") + "");
            uniformUserInfoNew.setSex(userinfo.get("sex") + "");
            uniformUserInfoNew.setNickname(Objects.toString(userinfo.get("nickname"), ""));
            uniformUserInfoNew.setPhone(userinfo.get("phone") + "");
            uniformUserInfoNew.setToken(userinfo.get("access_token") + "");

            // The delete and the save share one transaction, so the table ends up holding exactly
            // the new row; if save throws, endTransaction runs without setTransactionSuccessful
            // and the delete is rolled back.
            ActiveAndroid.beginTransaction();
            try {

                new Delete().from(UniformUserInfo.class).where("1 = 1").execute();
                // Login time is stamped locally at save time, not taken from the server reply.
                uniformUserInfoNew.setLogintime(System.currentTimeMillis());
                uniformUserInfoNew.save();

                ActiveAndroid.setTransactionSuccessful();

            } finally {
                ActiveAndroid.endTransaction();
            }

            result = Boolean.TRUE;

        } catch (IOException e) {
            result = Boolean.FALSE;
            e.printStackTrace();
        } catch (Exception e) {
            result = Boolean.FALSE;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Blocking call run on LogoutTask's background thread. Unlike updateSex it sends no token but
     * signs the request with an MD5 digest. On a successful status every stored user row is
     * deleted; failures of any kind give FALSE.
     */
    public Boolean deleteAccount(int sex) {
        OkHttpClient client = new OkHttpClient().newBuilder()
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory(), SSLSocketClient.getX509TrustManager())
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                .build();

        String uid = "";
        UniformUserInfo uniformUserInfo = UserInfoUtil.getUniformUserInfo();
        if (uniformUserInfo != null) {
            uid = uniformUserInfo.getUuid();
        }

        // versionCode is both sent and signed; if the package lookup fails, the value stays 0 and
        // the request is still sent.
        int version = 0;
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pinfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        String timestamp = System.currentTimeMillis() + "";
        // The signed text lists the same fields as the form body in the same alphabetical order,
        // joined with &, then the fixed suffix: with uid u1 and version 5 it reads
        // app_id=...&os=android&time=<millis>&user_id=u1&version=5& plus that suffix. Changing any
        // field means changing both places.
        String needEncoded = "app_id=YOUR_APP_ID&os=android&time=" + timestamp + "&user_id=" + uid + "&version=" + version + "&YOUR_SIGN_SECRET";
        // The digest is lower-cased before being sent as auth_sign.
        String auth_sign = CommonUtil.md5(needEncoded).toLowerCase();
        String subUrl = "https://api.news.example/index.php?r=v2/user/delete";

        FormBody requestBody = new FormBody.Builder()
                .add("app_id", "YOUR_APP_ID")
                .add("auth_sign", auth_sign)
                .add("os", "android")
                .add("time", timestamp)
                .add("user_id", "" + uid)
                .add("version", "" + version).build();

        final Request request = new Request.Builder()
                .url(CommonUtil.apiUrl(subUrl))
                .post(requestBody)
                .build();

        Boolean result = Boolean.FALSE;
        try {
            Response response = client.newCall(request).execute();

            String bodyStr = response.body().string();
            if (!bodyStr.startsWith("{")) {
                return Boolean.FALSE;
            }

            Type type = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            Gson gson = new GsonBuilder().create();
            HashMap<String, Object> data = gson.fromJson(bodyStr, type);

            if (data.get("status") == null || (!data.get("status").toString().startsWith("1"))) {
                return Boolean.FALSE;
            }

            // Only the local deletion is transactional; the Notice and the screen close follow
            // later in LogoutTask.onPostExecute on the UI thread.
            ActiveAndroid.beginTransaction();
            try {

                new Delete().from(UniformUserInfo.class).where("1 = 1").execute();

                ActiveAndroid.setTransactionSuccessful();

            } finally {
                ActiveAndroid.endTransaction();
            }

            result = Boolean.TRUE;


        } catch (IOException e) {
            result = Boolean.FALSE;
            e.printStackTrace();
        } catch (Exception e) {
            result = Boolean.FALSE;
            e.printStackTrace();
        }

        return result;
    }

    public Uri getImageUri(File file) {
        String filePath = file.getAbsolutePath();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath},
                null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Runs updateSex off the UI thread with its first argument, 0 or 1, and reports the outcome
     * with a toast in onPostExecute, which AsyncTask calls on the UI thread.
     */
    class GenderUpdateTask extends AsyncTask<Integer, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Integer... params) {
            return updateSex(params[0]);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            if (aBoolean) {
                showToast("性别修改成功");
            } else {
                showToast("性别修改失败");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
    }

    /**
     * Runs deleteAccount in the background; only on success does it post a type 204 Notice and
     * close the screen, so after a failure the user stays here and sees a toast.
     */
    class LogoutTask extends AsyncTask<Integer, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Integer... params) {
            return deleteAccount(params[0]);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            if (aBoolean) {
                showToast("注销成功");
                postNotice(new Notice(204,""));

                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            } else {
                showToast("注销失败");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
    }

    /**
     * Uploads the cropped file in the background; the avatar view was already updated in
     * onActivityResult, so onPostExecute only shows a toast.
     */
    class AvatarUploadTask extends AsyncTask<File, Void, Boolean> {

        @Override
        protected Boolean doInBackground(File... params) {
            return uploadAvatar(params[0]);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            if (aBoolean) {
                showToast("头像上传成功");
            } else {
                showToast("头像上传失败");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
    }

    /**
     * Blocking multipart upload of the cropped image along with the user's token and id and the
     * stored push device token. This client sets its own 30-second connect and 60-second write
     * timeouts but not the SSLSocketClient settings of the other two calls. Response handling
     * matches updateSex; after the stored user is replaced, a type 200 Notice carrying the new
     * user is posted from this background thread.
     */
    public Boolean uploadAvatar(File file) {
        OkHttpClient client = new OkHttpClient().newBuilder().connectTimeout(30, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS)
                .build();
        // The whole file goes out as the file part, typed image/jpg and named after the local
        // file.
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpg"), file);

        String uid = "";
        String access_token = "";
        UniformUserInfo uniformUserInfo = UserInfoUtil.getUniformUserInfo();
        if (uniformUserInfo != null) {
            uid = uniformUserInfo.getUuid();
            access_token = uniformUserInfo.getToken();
        }
        // An empty device token is sent when that preference has never been written.
        String app_device_token = PreferenceStore.getString("device_token_push", "");

        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("access_token", access_token)
                .addFormDataPart("app_device_token", app_device_token)
                .addFormDataPart("app_id", "YOUR_APP_ID")
                .addFormDataPart("file", file.getName(), fileBody)
                .addFormDataPart("user_id", "" + uid)
                .build();

        final Request request = new Request.Builder()
                .url(CommonUtil.apiUrl("https://api.news.example/index.php?r=member/user/upload"))
                .post(requestBody)
                .build();

        Boolean result = Boolean.FALSE;
        try {
            Response response = client.newCall(request).execute();

            String bodyStr = response.body().string();
            if (!bodyStr.startsWith("{")) {
                return Boolean.FALSE;
            }

            Type type = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            Gson gson = new GsonBuilder().create();
            HashMap<String, Object> data = gson.fromJson(bodyStr, type);

            if (data.get("status") == null || (!data.get("status").toString().startsWith("1"))) {
                return Boolean.FALSE;
            }

            LinkedTreeMap<String, Object> userinfo = (LinkedTreeMap<String, Object>) data.get("results");

            UniformUserInfo uniformUserInfoNew = new UniformUserInfo();
            uniformUserInfoNew.setHeadimgurl(userinfo.get("headimgurl") + "");
            uniformUserInfoNew.setIntro(userinfo.get("intro") + "");
            uniformUserInfoNew.setUuid(userinfo.get("uuid") + "");
            uniformUserInfoNew.setSex(userinfo.get("sex") + "");
            uniformUserInfoNew.setNickname(Objects.toString(userinfo.get("nickname"), ""));
            uniformUserInfoNew.setPhone(userinfo.get("phone") + "");
            uniformUserInfoNew.setToken(userinfo.get("access_token") + "");

            ActiveAndroid.beginTransaction();
            try {

                new Delete().from(UniformUserInfo.class).where("1 = 1").execute();
                uniformUserInfoNew.setLogintime(System.currentTimeMillis());
                uniformUserInfoNew.save();

                ActiveAndroid.setTransactionSuccessful();

            } finally {
                ActiveAndroid.endTransaction();
            }

            // 通知UI
            postNotice(new Notice(200, uniformUserInfoNew));
            result = Boolean.TRUE;

        } catch (IOException e) {
            result = Boolean.FALSE;
            e.printStackTrace();
        } catch (Exception e) {
            result = Boolean.FALSE;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Progress callback receiving the total size, the bytes written so far, whether those two are
     * equal, and the tag given by the caller.
     */
    public interface UploadProgressListener {
        void onProgress(long totalBytes, long writtenBytes, boolean done, int tag);
    }

    /**
     * Request body that streams a file and reports progress after each chunk; its length is the
     * file size at the moment contentLength is called.
     */
    private class ProgressRequestBody extends RequestBody {

        int tag;

        MediaType mediaType;

        File file;

        UploadProgressListener listener;


        public ProgressRequestBody(int tag, MediaType mediaType, File file, UploadProgressListener listener) {
            this.tag = tag;
            this.mediaType = mediaType;
            this.file = file;
            this.listener = listener;
        }

        @Override
        public long contentLength() throws IOException {
            return file.length();
        }

        @Override
        public MediaType contentType() {
            return mediaType;
        }

        @Override
        public void writeTo(BufferedSink bufferedSink) throws IOException {
            // Reads are at most 2 * 1024 = 2048 bytes. For a 5000-byte file the reads could be
            // 2048, 2048 and 904 bytes, giving callbacks with totals 2048, 4096 and 5000, the last
            // with done set to true.
            int bufferSize = 2 * 1024;
            long fileLength = contentLength();
            Source source = null;
            try {
                source = Okio.source(file);
                Buffer buffer = new Buffer();
                long total = 0;
                long read = 0;
                while ((read = source.read(buffer, bufferSize)) != -1) {
                    bufferedSink.write(buffer, read);
                    // Flushing after every chunk pushes it to the connection before progress is
                    // reported, so the count reflects bytes handed to the network rather than
                    // bytes left in the buffer.
                    bufferedSink.flush();
                    total += read;
                    listener.onProgress(fileLength, total, fileLength == total, tag);
                }
            } catch (IOException exception) {
                // An IOException while reading or writing is printed here and not rethrown, so
                // writeTo returns normally.
                exception.printStackTrace();
            }
        }
    }
}
