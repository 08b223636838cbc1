/*
 * Shows another user's profile page. initViews looks up the child views, wires the click listeners
 * and creates an empty VerifyInfo and SinaWeiboInfo. After that, showUser fills the profile fields
 * at once and starts asynchronous requests through UserManager. The Weibo callback stores its
 * result in sinaWeiboInfo and reveals the Weibo row, and the verification callback stores
 * verifyInfo and reveals the works grid and encyclopedia section. The show methods only make a
 * section visible and never hide it again, and the click handlers read whatever sinaWeiboInfo,
 * verifyInfo and movieAdapter hold when the tap happens, so initViews must run before showUser.
 */
package com.quavatro.ingkee.v1.chat.ui.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.entity.webkit.WebKitParam;
import com.quavatro.ingkee.model.ResultCallback;
import com.quavatro.ingkee.ui.webkit.InKeWebActivity;
import com.quavatro.ingkee.v1.chat.model.home.SinaWeiboInfo;
import com.quavatro.ingkee.v1.chat.model.home.UserManager;
import com.quavatro.ingkee.v1.chat.model.home.VerifyInfo;
import com.quavatro.ingkee.v1.chat.ui.widget.date.DateUtils;
import com.quavatro.ingkee.v1.chat.ui.widget.topic.SuperLinkTextView;
import com.quavatro.ingkee.v1.chat.ui.widget.topic.SuperLinkWithSharpTextView;
import com.quavatro.ingkee.v1.core.image.ImageLoader;
import com.quavatro.ingkee.v1.core.image.ImageUrlBuilder;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.ui.gift.CellAdapter;
import com.quavatro.ingkee.v1.ui.view.main.my.view.UserHomeGiftContributorListView;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewLinear;
import com.quavatro.ingkee.v1.ui.widget.GridViewShowAll;

import java.util.ArrayList;
import java.util.Calendar;

public class OthersHomePageView extends CustomBaseViewLinear implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    public static final String TAG = OthersHomePageView.class.getSimpleName();

    /**
     * Receives the profile user's id in showUser.
     */
    private UserHomeGiftContributorListView contributorList;

    // 作品
    private View workLayout;
    private GridViewShowAll worksGrid;
    /**
     * Built in initViews with HomePageMovieAdapterView as its cell class; onItemClick also reads
     * it to find the tapped movie by position.
     */
    private CellAdapter<VerifyInfo.MovieInfo> movieAdapter;

    // 百科,分享
    private View baikeLayout;
    private SuperLinkWithSharpTextView baikeText;
    /**
     * Starts as an empty VerifyInfo and is replaced by the server result; the 查看更多 link passes
     * whatever it holds at click time to Navigator.openTopicBaike.
     */
    private VerifyInfo verifyInfo;

    // 绑定第三方账号信息
    private View sinaWeiboLayout; // 新浪微博
    private SimpleDraweeView sinaHead; // 头像
    private TextView sinaName; // 名称
    private ImageView sinaLink; // 上四角的link 图片

    /**
     * Starts as an empty instance from initViews and is replaced by the bind-check result; onClick
     * reads its url directly.
     */
    private SinaWeiboInfo sinaWeiboInfo;

    // 个人信息
    private TextView ageText; // 性别,年龄
    private TextView professionText; // 职业
    private TextView inkeIdText; // inkeid
    private View emotionLayout;
    private TextView emotionText; // 情感
    private View hometownLayout;
    private TextView hometownText; // 家乡
    private View signLayout;
    private TextView signText; // 签名

    public OthersHomePageView(Context context) {
        super(context);
    }

    /**
     * 展示百科和分享
     *
     * @param info
     */
    private void showBaike(VerifyInfo info) {
        // Both the intro and the url must be non-empty, otherwise the section is left as the
        // layout defines it.
        if (TextUtils.isEmpty(info.baikeIntro) || TextUtils.isEmpty(info.baikeUrl)) {
            // 未填写百科
            return;
        }
        baikeLayout.setVisibility(View.VISIBLE);
        showBaikeIntro(info.baikeIntro);
    }

    /**
     * 展示百科简介
     *
     * @param baikeIntro
     */
    private void showBaikeIntro(String baikeIntro) {
        // Intros longer than maxNum characters are cut: a 55-character intro keeps its first 40
        // characters, while a 12-character intro is kept whole, and "[查看更多]" is appended in both
        // cases.
        int maxNum = 40;
        if (StringUtils.isEmpty(baikeIntro)) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(baikeIntro.substring(0, baikeIntro.length() <= maxNum ? baikeIntro.length() : maxNum))
                .append("[查看更多]");

        // The square brackets are passed as regex-escaped delimiters, and the listener acts only
        // when the link content equals 查看更多, so other delimited text does nothing.
        baikeText.linkifyWithDelimiters(sb.toString(), "\\[", "\\]", new SuperLinkTextView.OnSuperLinkClickListener() {

            @Override
            public void onLinkClick(int position, String content) {
                if ("查看更多".equals(content))
                    Navigator.openTopicBaike(OthersHomePageView.this.getContext(), verifyInfo);
            }
        });
    }

    /**
     * 展示电影海报作品
     *
     * @param movies
     */
    private void showMovies(ArrayList<VerifyInfo.MovieInfo> movies) {
        // A null or empty list returns before touching the adapter, so the works section and any
        // earlier items stay as they were.
        if (null == movies || 0 == movies.size()) {
            // 如果没有可用的作品，则直接返回
            return;
        }
        workLayout.setVisibility(View.VISIBLE);
        movieAdapter.setItems(movies);
        worksGrid.setAdapter(movieAdapter);
    }

    /**
     * 展示新浪微博
     */
    private void showSinaWeibo() {
        // A null result returns here, so the Weibo row keeps its previous state.
        if (null == sinaWeiboInfo)
            return;
        InKeLog.logInfo(TAG, "setWeiBo:url=" + sinaWeiboInfo.url);
        // With no url the link icon is hidden but the row still shows the name and portrait;
        // onClick then ignores taps on the row because it checks the same url.
        if (TextUtils.isEmpty(sinaWeiboInfo.url)) {
            sinaLink.setVisibility(View.GONE);
        }
        sinaName.setText(sinaWeiboInfo.nickName);
        sinaWeiboLayout.setVisibility(View.VISIBLE);
        ImageLoader.displayImage(sinaHead, ImageUrlBuilder.buildUrl(this.sinaWeiboInfo.portrait), ImageRequest.ImageType.SMALL);
    }

    /**
     * 展示年龄
     *
     * @param birthday
     */
    private void showAge(String birthday) {
        // An empty birthday shows the default age text and skips date parsing.
        if (TextUtils.isEmpty(birthday)) {
            ageText.setText(getResources().getString(R.string.live_homepage_age_default));
            return;
        }
        Calendar birth = DateUtils.parseBirthday(birthday);
        int age = DateUtils.getAge(birth);
        String star = DateUtils.getConstellation(birth);
        // Shows age and constellation joined by " , ", for example 24 and the constellation text
        // give "24 , " followed by that text.
        ageText.setText(age + " , " + star);
    }

    /**
     * 展示情感
     *
     * @param emotion
     */
    private void showEmotion(String emotion) {
        if (TextUtils.isEmpty(emotion))
            return;
        emotionLayout.setVisibility(View.VISIBLE);
        emotionText.setText(emotion);
    }

    /**
     * 展示家乡
     *
     * @param hometown
     */
    private void showHometown(String hometown) {
        if (TextUtils.isEmpty(hometown))
            return;
        hometownLayout.setVisibility(View.VISIBLE);
        // Replaces "&" with empty text before display.
        hometownText.setText(StringUtils.replace(hometown, "&", ""));
    }

    /**
     * 展示职业
     *
     * @param profession
     */
    private void showProfession(String profession) {
        if (TextUtils.isEmpty(profession)) {
            // An empty profession falls back to the default text instead of leaving the field
            // blank.
            professionText.setText(getResources().getString(R.string.edit_profession_default));
            return;
        }
        professionText.setText(profession);
    }

    /**
     * 展示inkeid
     *
     * @param inkeId
     */
    private void showInkeId(String inkeId) {
        if (TextUtils.isEmpty(inkeId))
            return;
        inkeIdText.setText(inkeId);
    }

    /**
     * 展示个人简介
     *
     * @param description
     */
    private void showSign(String description) {
        if (TextUtils.isEmpty(description))
            return;
        signLayout.setVisibility(View.VISIBLE);
        signText.setText(description);
    }

    @Override
    protected void initViews() {
        contributorList = (UserHomeGiftContributorListView) findViewById(R.id.others_userhome_gift_contributors);

        // 作品
        workLayout = findViewById(R.id.work_layout);
        worksGrid = (GridViewShowAll) findViewById(R.id.works_grid);
        worksGrid.setOnItemClickListener(this);
        movieAdapter = new CellAdapter<VerifyInfo.MovieInfo>(HomePageMovieAdapterView.class);

        // 百科和分享
        baikeLayout = findViewById(R.id.baike_layout);
        baikeText = (SuperLinkWithSharpTextView) findViewById(R.id.others_txt_baike);
        baikeLayout.setOnClickListener(this);
        // Empty instances give the link handler and click handlers an object to read before any
        // callback arrives.
        verifyInfo = new VerifyInfo();

        // 第三方绑定信息
        // 新浪微博
        sinaWeiboLayout = findViewById(R.id.sinaweibo_layout);
        sinaWeiboLayout.setOnClickListener(this);
        sinaHead = (SimpleDraweeView) findViewById(R.id.sina_head);
        sinaName = (TextView) findViewById(R.id.sina_name);
        sinaLink = (ImageView) findViewById(R.id.home_sina_link);
        sinaLink.setOnClickListener(this);
        // onClick reads sinaWeiboInfo.url, so this instance must exist before the first tap.
        sinaWeiboInfo = new SinaWeiboInfo();

        // 个人信息
        ageText = (TextView) findViewById(R.id.others_txt_age);
        emotionLayout = findViewById(R.id.layout_emotion);
        emotionText = (TextView) findViewById(R.id.others_txt_emotion);
        hometownLayout = findViewById(R.id.layout_hometown);
        hometownText = (TextView) findViewById(R.id.others_txt_hometown);
        professionText = (TextView) findViewById(R.id.others_txt_profession);
        inkeIdText = (TextView) findViewById(R.id.others_txt_inkeid);
        signLayout = findViewById(R.id.layout_sign);
        signText = (TextView) findViewById(R.id.others_txt_sign);
    }

    /**
     * 展示用户信息
     *
     * @param userModel
     */
    public void showUser(UserModel userModel) {
        // A null model returns before any request is started or any field is set.
        if (null == userModel)
            return;
        InKeLog.logInfo(TAG, "userModel=" + userModel.toString());

        contributorList.setUID(userModel.id);
        // The Weibo bind check runs for every user; the verification request runs only when
        // inke_verify is 1.
        UserManager.getInstance().checkWeiboBind(userModel.id, new SinaWeiboCallback());

        // 只有达人用户，则从服务器获取相关个人主页信息
        if (userModel.inke_verify == 1) {
            UserManager.getInstance().fetchVerifyInfo(userModel.id, new VerifyInfoCallback());
        }

        // 资料信息
        showAge(userModel.birth);
        showEmotion(userModel.emotion);
        showHometown(userModel.hometown);
        showProfession(userModel.profession);
        // The displayed inke id is the numeric user id turned into text.
        showInkeId(String.valueOf(userModel.id));
        showSign(userModel.description);
    }

    /**
     * 新浪微博回调
     *
     */
    private class SinaWeiboCallback implements ResultCallback<SinaWeiboInfo> {

        @Override
        public void onResult(SinaWeiboInfo result, int errorCode) {
            // A non-zero error code keeps the previous sinaWeiboInfo and leaves the row untouched.
            if (errorCode != 0) {
                return;
            }

            sinaWeiboInfo = result;
            showSinaWeibo();
        }

        @Override
        public void onFinish() {
        }

    }

    /**
     * 达人信息回调
     *
     */
    private class VerifyInfoCallback implements ResultCallback<VerifyInfo> {
        @Override
        public void onResult(VerifyInfo result, int errorCode) {
            InKeLog.logInfo(TAG, "errorCode=" + errorCode);
            if (errorCode != 0) {
                return;
            }
            // Replacing verifyInfo here makes the 查看更多 link open the page with the server data
            // rather than the empty instance.
            verifyInfo = result;

            // 展示影片信息
            showMovies(result.movies);

            // 展示百科信息
            showBaike(result);
        }

        @Override
        public void onFinish() {

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.others_homepage_view;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the tap to the GrowingIO agent before handling it.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // The Weibo row and its link icon share one action.
            case R.id.sinaweibo_layout:
            case R.id.home_sina_link:
                if (!TextUtils.isEmpty(sinaWeiboInfo.url)) {
                    WebKitParam param = new WebKitParam("http://weibo.com/" + sinaWeiboInfo.url, false,
                            sinaWeiboInfo.nickName);
                    InKeWebActivity.openLink(this.getContext(), param);
                }
                break;

            default:
                break;
        }
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        // getItem may return null for the position; the null check stops before a WebKitParam is
        // built.
        VerifyInfo.MovieInfo item = movieAdapter.getItem(position);
        if (item == null) {
            return;
        }
        // Opens the movie's own url in the in-app web view, using its title as the page title.
        WebKitParam param = new WebKitParam(item.title, item.url);
        InKeWebActivity.openLink(this.getContext(), param);
    }

}
