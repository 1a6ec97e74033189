/*
 * Exercises the user info screen and its nickname and intro editors against the stub server, with
 * a user logged in before every test. Each change is checked on the server's stored user, on the
 * local user read through UserInfoUtil, and on the screen. Notice events collected from RxBus are
 * checked in the order they were posted. The avatar tests install GalleryProvider as the gallery
 * and media providers, so a picked image resolves to one real PNG that then goes through the uCrop
 * activity and the upload.
 */
package com.aldarex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.widget.EditText;
import android.widget.TextView;

import com.aldarex.news.model.Notice;
import com.aldarex.news.model.UniformUserInfo;
import com.aldarex.news.utils.RxBus;
import com.aldarex.news.utils.UserInfoUtil;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;


/** J10: the user info screen and the nickname and intro screens, against the server. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest extends ServerTest {
    private static final String PHONE = "13800138000";
    /**
     * Collects every Notice posted on RxBus in posting order, starting from the subscription made
     * after logIn.
     */
    private final List<Notice> notices = new ArrayList<>();

    @Before
    public void logIn() throws Exception {
        TestSupport.logIn(server, PHONE);
        RxBus.getDefault().toObservable(Notice.class).subscribe(notices::add);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Tapping the row opens a dialog that only exists after the looper runs. The item is then
     * found by its text among that dialog's views.
     */
    private static void chooseInMenu(Activity activity, int rowId, String item) {
        activity.findViewById(rowId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
    }

    private String serverField(String field) {
        // Reads the field as the stub server now holds it for the test phone, not as the app has
        // cached it.
        return server.userByPhone(PHONE).get(field).getAsString();
    }

    @Test
    public void sexNicknameAndIntroChangesReachServerStoreAndScreens() {
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // These are the stub server's starting values for the test phone, which logIn copied into
        // the local user.
        assertEquals("读者小王", text(info, R.id.txt_userinfo_nickname));
        assertEquals("男", text(info, R.id.txt_userinfo_sex));
        assertEquals("爱看新闻", text(info, R.id.txt_userinfo_intro));

        chooseInMenu(info, R.id.sex_layout, "女");
        TestSupport.waitUntil(() -> "性别修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("女", text(info, R.id.txt_userinfo_sex));
        // The server and the local user both hold "1" for the chosen item, while the screen shows
        // its text.
        assertEquals("1", serverField("sex"));
        assertEquals("1", UserInfoUtil.getUniformUserInfo().getSex());

        info.findViewById(R.id.nickname_layout).performClick();
        // The editor is built from the intent the info screen started, and its field starts with
        // the current nickname.
        Intent next = shadowOf(info).getNextStartedActivity();
        ChangeNickNameActivity nickname = Robolectric.buildActivity(ChangeNickNameActivity.class, next).setup().get();
        EditText nicknameText = nickname.findViewById(R.id.edittext_nickname);
        assertEquals("读者小王", nicknameText.getText().toString());
        nicknameText.setText("老王");
        nickname.findViewById(R.id.nickname_submit).performClick();
        TestSupport.waitUntil(() -> "昵称修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("老王", serverField("nickname"));
        assertEquals("老王", UserInfoUtil.getUniformUserInfo().getNickname());
        // The info screen shows the new nickname without being recreated.
        assertEquals("老王", text(info, R.id.txt_userinfo_nickname));

        info.findViewById(R.id.intro_layout).performClick();
        ChangeIntroActivity intro = Robolectric.buildActivity(ChangeIntroActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        ((EditText) intro.findViewById(R.id.edittext_intro)).setText("只看要闻");
        intro.findViewById(R.id.intro_submit).performClick();
        TestSupport.waitUntil(() -> "签名修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("只看要闻", serverField("intro"));
        assertEquals("只看要闻", text(info, R.id.txt_userinfo_intro));
        // The first notice comes from the nickname change, so the sex change posted none before
        // it.
        assertEquals(202, notices.get(0).type);
        assertEquals(203, notices.get(1).type);
    }

    @Test
    public void shortNicknamesAreNotSent() {
        ChangeNickNameActivity nickname = Robolectric.buildActivity(ChangeNickNameActivity.class).setup().get();
        ((EditText) nickname.findViewById(R.id.edittext_nickname)).setText("王");
        nickname.findViewById(R.id.nickname_submit).performClick();
        // A condition that is already true makes waitUntil idle the main looper once, so whatever
        // the click posted is processed before the checks.
        TestSupport.waitUntil(() -> true);
        assertEquals("读者小王", serverField("nickname"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutClearsTheStoredUser() {
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // Logout clears the local user, posts one notice and finishes the screen without any wait.
        chooseInMenu(info, R.id.quit_layout, "确定");
        assertNull(UserInfoUtil.getUniformUserInfo());
        assertEquals(201, notices.get(0).type);
        assertTrue(info.isFinishing());
    }

    @Test
    public void deletingTheAccountRemovesItOnTheServer() {
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        chooseInMenu(info, R.id.writeoff_layout, "确定");
        // Account deletion goes through the server, so the test waits for the screen to finish
        // before checking the toast, the server and the local user.
        TestSupport.waitUntil(info::isFinishing);
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertNull(server.userByPhone(PHONE));
        assertNull(UserInfoUtil.getUniformUserInfo());
        assertEquals(204, notices.get(0).type);
    }

    /** Puts the test picture in the gallery and the media store. */
    private static File galleryPicture() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File picture = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Any small valid PNG works here, since every query and every open on the provider
            // returns this one file.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GalleryProvider.file = picture;
        // One provider class is registered under both authorities, and both resolve through the
        // static file field, which must be set first.
        Robolectric.setupContentProvider(GalleryProvider.class, "gallery");
        Robolectric.setupContentProvider(GalleryProvider.class, "media");
        return picture;
    }

    /** Opens the gallery from the avatar row and answers with the picked image. */
    private static void pick(UserInfoActivity info, Uri image) {
        chooseInMenu(info, R.id.touxiang_layout, "相册");
        // The gallery item must start a GET_CONTENT picker for a result. The test then answers it
        // as a picker would, with the image URI as the result's data.
        ShadowActivity.IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(image));
    }

    @Test
    public void avatarFromTheGalleryIsCroppedAndUploaded() throws Exception {
        galleryPicture();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        pick(info, Uri.parse("content://gallery/images/7"));

        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        // After the gallery result, the screen starts the cropper with request code 69. The test
        // checks the code and then drives the cropper itself.
        assertEquals(69, crop.requestCode);
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).create().get();
        // After create alone, the cropper has already set RESULT_OK and a result intent, and that
        // intent is fed back to the info screen as the crop's answer.
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

        TestSupport.waitUntil(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
        String headimgurl = serverField("headimgurl");
        // The uploaded avatar URL must start with the server's base address from the "bqb" shared
        // preferences followed by /avatar/, and the local user must hold the same URL.
        assertTrue(headimgurl.startsWith(org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("bqb", 0).getString("api_host", "") + "/avatar/"));
        assertEquals(headimgurl, UserInfoUtil.getUniformUserInfo().getHeadimgurl());
        assertEquals(200, notices.get(0).type);
    }

    @Test
    public void documentPicksWithoutAPathToastAndRawDownloadIdsAreCropped() throws Exception {
        File picture = galleryPicture();
        // Both authorities are registered as documents providers, so the picked URIs are handled
        // as document URIs.
        for (String authority : new String[]{"com.android.providers.downloads.documents", "photos.documents"}) {
            ResolveInfo provider = new ResolveInfo();
            provider.providerInfo = new ProviderInfo();
            provider.providerInfo.authority = authority;
            shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);
        }
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        pick(info, DocumentsContract.buildDocumentUri("photos.documents", "image:7"));
        // For the photos document id, the screen toasts and starts no crop.
        assertEquals("打开图库失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(info).getNextStartedActivityForResult());

        // A downloads document id with the raw: prefix and an absolute path leads to a crop with
        // request code 69.
        pick(info, DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "raw:" + picture.getAbsolutePath()));
        assertEquals(69, shadowOf(info).getNextStartedActivityForResult().requestCode);
    }

    /** The gallery and media store: every image they list is the one test picture. */
    public static class GalleryProvider extends ContentProvider {
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query, whatever its URI or projection, returns a single row with id 7 and the
            // picture's path in _data.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data"});
            cursor.addRow(new Object[]{7, file.getAbsolutePath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Any URI opens the same picture, read-only.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts, deletes and updates change nothing, so the provider always serves the same
            // single file.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
