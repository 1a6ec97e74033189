/*
 * Builds the personal page: it shows either the stored user's avatar and nickname or a login
 * prompt, links each row to another activity, and fills a looping image banner from a signed
 * network request. initViews caches the views that initListeners and initData later use.
 * initListeners reflects the stored user once, then follows notices to switch between the user
 * layout and the login layout. It also starts FlowItemTask, which fetches items off the main
 * thread and passes a non-empty list to showTopicBanner. Whether a UniformUserInfo is stored
 * decides which actions go straight through and which open LoginActivity first; logging out
 * deletes those rows.
 */
package com.aldarex.news.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.activeandroid.query.Delete;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.aldarex.news.AboutUsActivity;
import com.aldarex.news.AdviceActivity;
import com.aldarex.news.CollectionActivity;
import com.aldarex.news.DetailActivity;
import com.aldarex.news.HistoryViewedActivity;
import com.aldarex.news.LoginActivity;
import com.aldarex.news.R;
import com.aldarex.news.UserInfoActivity;
import com.aldarex.news.base.BaseFragment;
import com.aldarex.news.model.FlowItem;
import com.aldarex.news.model.Notice;
import com.aldarex.news.model.UniformUserInfo;
import com.aldarex.news.utils.CommonUtil;

import com.aldarex.news.utils.UserInfoUtil;
import com.aldarex.news.widget.SmartSimpleDraweeView;
import com.zhpan.viewpager.holder.HolderCreator;
import com.zhpan.viewpager.holder.ViewHolder;
import com.zhpan.viewpager.view.CircleViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class Person3Fragment extends BaseFragment {

    private View contentView;

    private RelativeLayout aboutUsLayout;               // 关于我们
    private RelativeLayout adviceLayout;                // 意见反馈
    private RelativeLayout historyLayout;               // 最近看过
    private RelativeLayout privacyLayout;               // 隐私政策
    private RelativeLayout collectLayout;               // 我的收藏

    private LinearLayout userInfoLayout;                // 登录后用户信息布局
    CircleViewPager topicPager;                         // 话题轮播图布局
    TextView nicknameText;                              // 当前用户的昵称
    SmartSimpleDraweeView avatarImage;                             // 当前用户头像

    LinearLayout loginLayout;				            // 登录操作组件
    TextView registerText;                              // 注册文字
    ImageView registerImage;                            // 注册图片

    /**
     * initData gives this one listener to the register text, the login layout and the register
     * image, so each of them opens LoginActivity with the same slide transition.
     */
    private View.OnClickListener loginClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
                Intent intent = new Intent(activity, LoginActivity.class);
                getActivity().startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
       }
    };

    public void onRegisterClick(View view) {
        // Acts only when the clicked view's id is img_register; a click from any other view is
        // ignored.
        if (view.getId() == R.id.img_register) {
            Intent intent = new Intent(activity, LoginActivity.class);
            getActivity().startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    /** 显示话题 */
    private void showTopicBanner(CircleViewPager pager, List<FlowItem> items) {
        // Configures the pager and then hands it the items; items must not be empty, because the
        // click handler divides by items.size().
        pager.setVisibility(View.VISIBLE);
        pager.isShowIndicator(false);
        pager.setIndicatorGravity(2);
        // Auto-play moves to the next page every 3000 ms.
        pager.setInterval(3000);
        pager.setCanLoop(true);
        pager.setAutoPlay(true);
        // With one item, looping and auto-play are turned off, so the single page stays still
        // instead of cycling to itself.
        if (items.size() == 1) {
            pager.setCanLoop(false);
            pager.setAutoPlay(false);
        }
        pager.setOnPageClickListener(new CircleViewPager.OnPageClickListener() {
            @Override
            public void onPageClick(int position) {
                // A detail page opens only when a user is stored; otherwise the tap opens the
                // login screen instead.
                if (UserInfoUtil.getUniformUserInfo() != null) {
                    // Reduces the pager position to an index within items, e.g. with 3 items
                    // position 4 gives index 1.
                    int index = position % items.size();
                    Intent intent = new Intent(activity, DetailActivity.class);
                    intent.putExtra("topic_url", items.get(index).getUrl());
                    // Prefixing with "" makes each extra a String, so a null field arrives as the
                    // text "null".
                    intent.putExtra("topic_title", "" + items.get(index).getTitle());
                    intent.putExtra("topic_image", "" + items.get(index).getImgs());
                    intent.putExtra("topic_id", "" + items.get(index).getId());
                    intent.putExtra("share_url", "" + items.get(index).getShare_url());
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                } else {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    getActivity().startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
            }
        });
        // Each page gets a new BannerViewHolder, which binds one FlowItem from items.
        pager.setPages(items, new HolderCreator<ViewHolder>() {
            @Override
            public ViewHolder createViewHolder() {
                return new BannerViewHolder();
            }
        });
    }

    private void showLogoutDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("确认退出登录?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The condition 1 = 1 matches every row, so all stored UniformUserInfo records are
                // deleted, and the page then switches to the login layout.
                new Delete().from(UniformUserInfo.class).where("1 = 1").execute();
                userInfoLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);
            }
        });
        // Closing does nothing beyond the dialog dismissing itself; the user stays logged in.
        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        builder.show();
    }

    /**
     * Runs the blocking loadFlowItems on a background thread and delivers the list to the main
     * thread. The Integer argument is ignored.
     */
    class FlowItemTask extends AsyncTask<Integer, Void, List<FlowItem>> {

        @Override
        protected List<FlowItem> doInBackground(Integer... params) {
            return loadFlowItems();
        }

        @Override
        protected void onPostExecute(List<FlowItem> flowItems) {
            super.onPostExecute(flowItems);
            // An empty list leaves the pager untouched, so showTopicBanner never receives zero
            // items.
            if (flowItems.size() > 0) {
                showTopicBanner(topicPager, flowItems);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Makes a blocking HTTP call, so it must run off the main thread. It returns an empty list
     * when the reply is not a JSON object, when it has no results array, or on any exception.
     */
    public List<FlowItem> loadFlowItems() {
        String request_flow_url = "https://api.news.example/index.php?r=v2/flow";
        OkHttpClient client = new OkHttpClient().newBuilder().build();
        // If the package lookup fails, versionCode stays 0 and the request is still sent with
        // version 0.
        int versionCode = 0;
        try {
            versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The same millisecond timestamp goes into both the signature and the form, so both carry
        // the same value.
        String time = "" + (System.currentTimeMillis());
        // The signature is the lowercased MD5 of app_id, os, time and version written as key=value
        // pairs joined by &, with the secret appended after a final &. The values must match the
        // form fields below exactly.
        String auth_sign = CommonUtil.md5("app_id=YOUR_APP_ID&os=android" + "&time=" + time + "&version=" + versionCode + "&" + "YOUR_APP_SECRET").toLowerCase();

        FormBody body = new FormBody.Builder()
                .add("app_id", "YOUR_APP_ID")
                .add("auth_sign", auth_sign)
                .add("os", "android")
                .add("time", time)
                .add("version", "" + versionCode)
                .build();

        Request request = new Request.Builder().url(CommonUtil.apiUrl(request_flow_url)).post(body).build();
        try {
            Response response = client.newCall(request).execute();
            String json = response.body().string();
            // Any body that does not begin with "{" returns an empty list without being parsed.
            if (!json.startsWith("{")) {
                return new ArrayList<>();
            }
            Gson gson = new GsonBuilder().create();
            // Parsing into a map of Object makes Gson turn JSON arrays into ArrayList and JSON
            // objects into LinkedTreeMap, and the instanceof check and casts below depend on that.
            HashMap<String, Object> result = gson.fromJson(json, new TypeToken<HashMap<String, Object>>() {
            }.getType());

            List<FlowItem> flowItems = new ArrayList<FlowItem>();
            if (result.get("results") != null && result.get("results") instanceof ArrayList) {
                ArrayList<Object> results = (ArrayList<Object>)result.get("results");
                for (int i = 0; i < results.size(); ++i) {
                    // Only entries whose type field equals "活动" become banner items; every other
                    // entry is skipped.
                    if (("" + ((LinkedTreeMap<String,Object>)results.get(i)).get("type")).equals("活动")) {
                        FlowItem item = new FlowItem();
                        // The id is fixed at "1" and the title and share URL are left empty, so
                        // the detail extras built in showTopicBanner carry these fixed values.
                        item.setId("1");
                        // A missing imgs, islogin or url key becomes the text "null" through the
                        // "" + concatenation.
                        item.setImgs("" + ((LinkedTreeMap<String,Object>)results.get(i)).get("imgs"));
                        item.setTitle("");
                        item.setIslogin("" + ((LinkedTreeMap<String,Object>)results.get(i)).get("islogin"));
                        item.setShare_url("");
                        item.setUrl("" + ((LinkedTreeMap<String,Object>)results.get(i)).get("url"));
                        // Gson reads JSON numbers as Double, so an islogin of 1 becomes "1.0",
                        // which still starts with "1". Such items are kept only while a user is
                        // stored. Any other value, including "null", is shown to everyone.
                        if (item.getIslogin().startsWith("1")) {
                            if (UserInfoUtil.getUniformUserInfo() != null) {
                                flowItems.add(item);
                            }
                        } else {
                            flowItems.add(item);
                        }
                    }
                }
                // Returned whenever results is an array, even if the filter left it empty; any
                // other reply falls through to the empty list at the end.
                return flowItems;
            }
        } catch (Exception e ) {
            e.printStackTrace();
        }
        return new ArrayList<FlowItem>();
    }

    @Override
    protected void initViews(View v) {
        aboutUsLayout = findView(R.id.layout_my_page_activity);
        adviceLayout = findView(R.id.layout_my_page_advice);
        historyLayout = findView(R.id.layout_my_page_havensee);
        privacyLayout = findView(R.id.layout_privacycheck);
        collectLayout = findView(R.id.layout_mycollect);

        userInfoLayout = findView(R.id.layout_user_info);
        topicPager = findView(R.id.vp_topiclist);
        nicknameText = findView(R.id.userinfo_nickname);
        avatarImage = findView(R.id.img_avatar);

        loginLayout = findView(R.id.layout_login);
        registerText = findView(R.id.tv_register);
        registerImage = findView(R.id.img_register);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflating with a null parent means the root's XML layout parameters are not applied
        // against the container.
        return inflater.inflate(R.layout.fragment_person3, null);
    }

    @Override
    protected void initListeners() {
        // Notices are observed on the main thread because every branch changes views. The
        // subscription is kept in the inherited field.
        subscription = observeNotices().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Notice>() {
            @Override
            public void call(Notice notice) {
                switch (notice.type) {
                    // Type 200 carries a UniformUserInfo. The avatar loads from headimgurl when it
                    // begins with "http", which also covers "https"; otherwise the log_in_register
                    // drawable is shown. An empty nickname falls back to the phone number.
                    case 200: {
                        UniformUserInfo info = (UniformUserInfo) notice.content;
                        if (info.getHeadimgurl().length() > 0 && (info.getHeadimgurl().startsWith("http") || info.getHeadimgurl().startsWith("https"))) {
                            avatarImage.setImageURI(Uri.parse(info.getHeadimgurl()));
                        } else {
                            avatarImage.setImageResource(R.drawable.log_in_register);
                        }
                        if (info.getNickname() != null && !info.getNickname().equals("")) {
                            nicknameText.setText(info.getNickname());
                        } else {
                            nicknameText.setText(info.getPhone());
                        }
                        userInfoLayout.setVisibility(View.VISIBLE);
                        loginLayout.setVisibility(View.GONE);
                        break;
                    }
                    // Types 201 and 204 both hide the user layout and show the login layout.
                    case 201: {
                        userInfoLayout.setVisibility(View.GONE);
                        loginLayout.setVisibility(View.VISIBLE);
                        break;
                    }
                    // Type 202 only refreshes the nickname text; the avatar and the layouts stay
                    // as they are. Other types are ignored.
                    case 202: {
                        UniformUserInfo info = (UniformUserInfo) notice.content;
                        nicknameText.setText(info.getNickname());
                        break;
                    }
                    case 204: {
                        userInfoLayout.setVisibility(View.GONE);
                        loginLayout.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
        });

        // Sets the starting state from the stored user. Unlike notice 200, this sets no
        // placeholder when there is no http URL, so the avatar keeps its layout image. With no
        // stored user, both layouts stay as inflated.
        UniformUserInfo info = UserInfoUtil.getUniformUserInfo();
        if (info != null) {
            if (info.getHeadimgurl().length() > 0 && (info.getHeadimgurl().startsWith("http") || info.getHeadimgurl().startsWith("https"))) {
                avatarImage.setImageURI(Uri.parse(info.getHeadimgurl()));
            }
            if (info.getNickname() != null && !info.getNickname().equals("")) {
                nicknameText.setText(info.getNickname());
            } else {
                nicknameText.setText(info.getPhone());
            }
            userInfoLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
        }


        // 异步加载轮播图
        new FlowItemTask().execute(0);

    }

    @Override
    protected void initData() {
        // The register text, the login layout and the register image share loginClickListener.
        registerText.setOnClickListener(loginClickListener);
        loginLayout.setOnClickListener(loginClickListener);
        registerImage.setOnClickListener(loginClickListener);

        aboutUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AboutUsActivity.class);
                getActivity().startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });

        userInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, UserInfoActivity.class);
                getActivity().startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });

        adviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Feedback, like the collection row below, needs a stored user and otherwise opens
                // login; the about, history, user-info and privacy rows open without checking.
                if (UserInfoUtil.getUniformUserInfo() != null) {
                    Intent intent = new Intent(activity, AdviceActivity.class);
                    getActivity().startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                } else {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    getActivity().startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
            }
        });

        historyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, HistoryViewedActivity.class);
                getActivity().startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });

        collectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfoUtil.getUniformUserInfo() != null) {
                    Intent intent = new Intent(activity, CollectionActivity.class);
                    getActivity().startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                } else {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    getActivity().startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }

            }
        });

        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, DetailActivity.class);
                // Opens the privacy page through DetailActivity with the link and declare extras,
                // not the topic extras that banner taps send.
                intent.putExtra("link", "https://www.news.example/about/app_privacy.html");
                intent.putExtra("declare", "true");
                getActivity().startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });

    }

    /**
     * Each holder inflates its own banner_item view in createView and keeps its image view, which
     * onBind then fills.
     */
    class BannerViewHolder implements ViewHolder<Object> {
        private SimpleDraweeView imageView;

        @Override
        public View createView(Context context, int position) {
            View view = LayoutInflater.from(context).inflate(R.layout.banner_item, null);
            imageView = view.findViewById(R.id.banner_image);
            return view;
        }

        @Override
        public void onBind(Context context, Object data, int position, int size) {
            // The cast holds because showTopicBanner only gives the pager lists of FlowItem.
            FlowItem item = (FlowItem) data;
            // imgs is parsed as a URI as it is, so an image key that was missing arrives here as
            // the text "null".
            imageView.setImageURI(Uri.parse(item.getImgs()));
        }
    }

}
