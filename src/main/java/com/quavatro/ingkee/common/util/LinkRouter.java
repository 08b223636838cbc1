/*
 * Turns in-app links into navigation: http and https links open the in-app web page, and links
 * with the inke scheme are read for the query parameters pname, live, user, type and topic.
 * buildIntentFromLink only builds an Intent for the caller to start, while navigateToPage opens
 * the page itself through Navigator and other helpers. handleLink chooses navigateToPage or
 * openWebPage by scheme. Both routing methods keep their own copy of the same pname-to-code table
 * and the same hall index values, so a new page name must be added to both to act the same either
 * way.
 */
package com.quavatro.ingkee.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.presenter.hall.HallPresenter;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.entity.webkit.WebKitParam;
import com.quavatro.ingkee.ui.main.MainPageActivity;
import com.quavatro.ingkee.ui.main.SearchActivity;
import com.quavatro.ingkee.ui.room.live.PreLiveView;
import com.quavatro.ingkee.ui.webkit.InKeWebActivity;
import com.quavatro.ingkee.v1.chat.model.ModelLocator;
import com.quavatro.ingkee.v1.chat.model.topic.TopicInfo;
import com.quavatro.ingkee.v1.chat.ui.chat.ContactsListActivity;
import com.quavatro.ingkee.v1.chat.ui.topic.TopicActivity;
import com.quavatro.ingkee.v1.chat.ui.topic.TopicHotActivity;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.Navigator;
import com.quavatro.ingkee.v1.ui.activity.ChargeActivity;
import com.quavatro.ingkee.v1.ui.activity.GiftContributorListActivity;
import com.quavatro.ingkee.v1.ui.activity.user.MyGainActivity;
import com.quavatro.ingkee.v1.ui.activity.user.OtherUserHomeActivity;
import com.quavatro.ingkee.v1.ui.activity.user.UserInfoEditActivity;
import com.quavatro.ingkee.v1.ui.activity.user.UserListActivity;
import com.quavatro.ingkee.v1.ui.activity.user.UserSettingActivity;

/**
 * h5页面/其他页面跳转协议类
 * inke://in/?live=#上传直播间id
 * inke://in/?user=#上传用户id&type=#跳转页面类型
 *
 */
public class LinkRouter {

    private static final String TAG = LinkRouter.class.getSimpleName();

    /**
     * 获取参数type数值
     */
    public static int getTypeNum(String type) {
        // Returns -1 for empty or non-numeric text such as "abc" or "2.5". A literal "-1" gives
        // the same result, so callers treat -1 as no type.
        InKeLog.logInfo(TAG, "getTypeNum:type:" + type);
        if (StringUtils.isEmpty(type))
            return -1;
        try {
            int num = Integer.parseInt(type);
            return num;
        } catch (Exception e) {
            return -1;
        }
    }


    /**
     * 根据link构建跳转页面的intent
     *
     * @return 返回intent
     */
    public static Intent buildIntentFromLink(Context context, String link) {
        // A null result means no page: it is returned for a null context, an empty link, or any
        // inke link whose parameters match no case below.
        Intent returnIntent = null;
        if (null == context || StringUtils.isEmpty(link)) {
            return returnIntent;
        }

        // http and https links go straight to the web activity, with the whole link as its
        // parameter.
        if (isWebUrl(link)) {
            //H5页面跳转
            WebKitParam webKitParam = new WebKitParam(link);

            returnIntent = new Intent(context, InKeWebActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("WEBKIT_PARAMS", webKitParam);
            returnIntent.putExtras(bundle);


            // Starting an Activity from a non-Activity context, such as an application context,
            // needs FLAG_ACTIVITY_NEW_TASK. In this method only this branch and the rank page add
            // it.
            if (!(context instanceof Activity)) {
                returnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            return returnIntent;

        } else {
            //inke://协议跳转
            //具体业务跳转
            InKeLog.logInfo(TAG, "toPageName :linkUrl1:" + link);
            if (!link.contains("?")) {
                link = link.replace("//", "//?");
            }
            InKeLog.logInfo(TAG, "toPageName :linkUrl2:" + link);

            Uri uri = Uri.parse(link);
            InKeLog.logInfo(TAG, "toPageName :uri:" + uri);
            String pname = uri.getQueryParameter("pname");//跳转页面名
            // Here live is only logged; this method builds no intent for a live room.
            String live = uri.getQueryParameter("live");//直播id
            String tempUserId = uri.getQueryParameter("user");//用户id
            // userId is -1 when user is absent, not a number, or outside int range.
            int userId = getUserIdFromLink(tempUserId);
            String topicName = uri.getQueryParameter("topic");
            InKeLog.logInfo(TAG, "toPageName :pname:" + pname);
            InKeLog.logInfo(TAG, "toPageName :liveId:" + live);
            InKeLog.logInfo(TAG, "toPageName :userId:" + userId);
            InKeLog.logInfo(TAG, "toPageName :topicName:" + topicName);
            // Without pname, the link is routed by user plus type. Both must parse, or the result
            // stays null.
            if (StringUtils.isEmpty(pname)) {
                if (userId != -1) {
                    String tempType = uri.getQueryParameter("type");//页面类型
                    int type = getTypeNum(tempType);//页面类型
                    if (type != -1) {
                        // Type codes: 0 and 1 open the main page carrying the link, 3 the fans
                        // list of the logged-in user rather than the linked one, 4 the hall at
                        // index 4, 5 that user's home, and 6 that user's gift contributors. Any
                        // other number, such as 2, leaves the result null.
                        switch (type) {
                            case 0:
                            case 1:
                                Intent intent1 = new Intent(context, MainPageActivity.class);
                                // The main page gets the link after the '//?' rewrite, under
                                // user_from_push.
                                intent1.putExtra("user_from_push", link);
                                returnIntent = intent1;
                                break;
                            case 4:
                                // Type 4 and pname hallhot build the same intent.
                                Intent intent = new Intent(context, MainPageActivity.class);
                                intent.putExtra("user_from_push", link);
                                intent.putExtra("push_to_hall", 4);
                                returnIntent = intent;
                                break;
                            case 5:
                                // Type 5 and pname personalhome build the same user-home intent,
                                // with from_private_chat false.
                                Intent intent3 = new Intent(context, OtherUserHomeActivity.class);
                                intent3.putExtra("userid", userId);
                                intent3.putExtra("from_private_chat", false);
                                returnIntent = intent3;
                                break;
                            case 6:
                                Intent intent4 = new Intent(context, GiftContributorListActivity.class);
                                intent4.putExtra("userid", userId);
                                returnIntent = intent4;
                                break;
                            case 3:
                                Intent intent11 = new Intent(context, UserListActivity.class);
                                intent11.putExtra("friend_type", "type_fans");
                                intent11.putExtra("userid", UserManager.getInstance().getUid());
                                returnIntent = intent11;
                                break;
                        }
                    }
                }
            } else {
                // pname is first mapped to a page code, and the code then picks the page. An
                // unknown name leaves -1, which matches no case and returns null.
                int pageCode = -1;
                switch (pname) {
                    case "start":
                        pageCode = 1;
                        break;
                    case "room":
                        pageCode = 2;
                        break;
                    case "recommend":
                        pageCode = 3;
                        break;
                    case "hallhot":
                        pageCode = 4;
                        break;
                    case "hallfollow":
                        pageCode = 5;
                        break;
                    case "livestream":
                        pageCode = 13;
                        break;
                    case "hallnew":
                        pageCode = 6;
                        break;
                    case "personalcenter":
                        pageCode = 7;
                        break;
                    case "personalhome":
                        pageCode = 8;
                        break;
                    case "profileedit":
                        pageCode = 14;
                        break;
                    case "myincome":
                        pageCode = 15;
                        break;
                    case "contributionlist":
                        pageCode = 9;
                        break;
                    case "myrank":
                        pageCode = 16;
                        break;
                    case "charge":
                        pageCode = 17;
                        break;
                    case "setting":
                        pageCode = 18;
                        break;
                    case "topiclist":
                        pageCode = 11;
                        break;
                    case "topicdetail":
                        pageCode = 10;
                        break;
                    case "search":
                        pageCode = 12;
                        break;
                    case "message":
                        pageCode = 19;
                        break;
                    case "privatemsg":
                        pageCode = 20;
                        break;
                    case "fans":
                        pageCode = 21;
                        break;
                    case "following":
                        pageCode = 22;
                        break;
                    case "none":
                        pageCode = 0;
                        break;
                }

                switch (pageCode) {
                    case 11:
                        returnIntent = new Intent(context, TopicHotActivity.class);
                        break;
                    case 17:
                        // The charge page opens with enter_type "home", the same value
                        // navigateToPage passes to openCharge.
                        returnIntent = new Intent(context, ChargeActivity.class);
                        returnIntent.putExtra("enter_type", "home");
                        break;
                    case 18:
                        returnIntent = new Intent(context, UserSettingActivity.class);
                        break;
                    case 16:

                        // The rank page is a web page titled from a string resource and using the
                        // configured rank URL, so it also gets the new-task flag for non-Activity
                        // contexts.
                        WebKitParam webKitParam2 = new WebKitParam(StringUtils.getString(R.string.userhome_my_level), ConfigUrl.RANK_INFO_PAGE.getUrl());
                        returnIntent = new Intent(context, InKeWebActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("WEBKIT_PARAMS", webKitParam2);
                        returnIntent.putExtras(bundle);
                        if (!(context instanceof Activity)) {
                            returnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        break;
                    case 12:
                        returnIntent = new Intent(context, SearchActivity.class);
                        // Search opens with an empty keyword and from set to "push".
                        returnIntent.putExtra("keyword", "");
                        returnIntent.putExtra("from", "push");
                        break;

                    case 10:
                        // topicdetail needs a topic name; without one no intent is built. Only the
                        // name is set on the TopicInfo.
                        if (!StringUtils.isEmpty(topicName)) {

                            TopicInfo topicInfo = new TopicInfo();
                            topicInfo.name = topicName;

                            Intent intent = new Intent(context, TopicActivity.class);
                            intent.putExtra("result_data", topicInfo);
                            intent.putExtra("topicType", "0");
                            returnIntent = intent;
                        }
                        break;

                    case 14:
                        returnIntent = new Intent(context, UserInfoEditActivity.class);
                        returnIntent.putExtra("transforImageUrlFromLocal", "");
                        returnIntent.putExtra("from", "push");
                        break;
                    case 15:
                        returnIntent = new Intent(context, MyGainActivity.class);
                        break;
                    // The fans and following lists always use the logged-in user's uid and ignore
                    // any user parameter.
                    case 21:     //粉丝
                        returnIntent = new Intent(context, UserListActivity.class);
                        returnIntent.putExtra("friend_type", "type_fans");
                        returnIntent.putExtra("userid", UserManager.getInstance().getUid());
                        break;
                    case 22:
                        returnIntent = new Intent(context, UserListActivity.class);
                        returnIntent.putExtra("friend_type", "type_follows");
                        returnIntent.putExtra("userid", UserManager.getInstance().getUid());
                        break;

                    case 3:
                        Intent intent2 = new Intent(context, MainPageActivity.class);
                        intent2.putExtra("user_from_push", link);
                        returnIntent = intent2;
                        break;
                    // Hall index values: hallnew gives 8, hallhot 4, hallfollow 7, personalcenter
                    // 13. navigateToPage passes the same numbers to openHallHot.
                    case 6:
                        Intent intent5 = new Intent(context, MainPageActivity.class);
                        intent5.putExtra("user_from_push", link);
                        intent5.putExtra("push_to_hall", 8);
                        returnIntent = intent5;
                        break;
                    case 4:
                        Intent intent = new Intent(context, MainPageActivity.class);
                        intent.putExtra("user_from_push", link);
                        intent.putExtra("push_to_hall", 4);
                        returnIntent = intent;
                        break;
                    case 5:
                        Intent intent6 = new Intent(context, MainPageActivity.class);
                        intent6.putExtra("user_from_push", link);
                        intent6.putExtra("push_to_hall", 7);
                        returnIntent = intent6;
                        break;
                    case 7:
                        Intent intent7 = new Intent(context, MainPageActivity.class);
                        intent7.putExtra("user_from_push", link);
                        intent7.putExtra("push_to_hall", 13);
                        returnIntent = intent7;
                        break;
                    // start, room, none, livestream and privatemsg build nothing in this method,
                    // so they return null.
                    case 1:
                        break;
                    case 2:
                        break;
                    case 0:
                        break;
                    case 13:
                        break;
                    case 8:
                        // When userId is -1 there is no break, so control falls into case 9. Its
                        // own userId check also fails, which leaves the result null.
                        if (userId != -1) {
                            Intent intent3 = new Intent(context, OtherUserHomeActivity.class);
                            intent3.putExtra("userid", userId);
                            intent3.putExtra("from_private_chat", false);
                            returnIntent = intent3;
                            break;
                        }
                    case 9:
                        if (userId != -1) {
                            Intent intent4 = new Intent(context, GiftContributorListActivity.class);
                            intent4.putExtra("userid", userId);
                            returnIntent = intent4;
                        }
                        break;
                    case 19:
                        // message opens the contacts list with no extras.
                        returnIntent = new Intent(context, ContactsListActivity.class);

                        break;
                    case 20:
                        break;
                }
            }

        }
        return returnIntent;
    }

    /**
     * 获取link参数值
     *
     * @param paramName 参数key
     */
    public static String getLinkQueryParameter(String link, String paramName) {
        try {
            if (StringUtils.isEmpty(link)) {
                return "";
            }
            if (StringUtils.isEmpty(paramName)) {
                return "";
            }


            if (!link.contains("?")) {
                link = link.replace("//", "//?");
            }
            InKeLog.logInfo(TAG, "getLinkQueryParameter :linkUrl:" + link);

            Uri uri = Uri.parse(link);
            InKeLog.logInfo(TAG, "getLinkQueryParameter :uri:" + uri);
            //获取参数
            String result = uri.getQueryParameter(paramName);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 处理link
     */
    public static void handleLink(Context context, String link, int mode) {
        if (context == null) {
            return;
        }
        if (StringUtils.isEmpty(link)) {
            return;
        }

        // mode is passed on to whichever opener runs. Links with any other scheme, or with none,
        // are ignored.
        if (isInKeUrl(link)) {
            //跳转到对应页面
            navigateToPage(context, link, mode);
        } else if (isWebUrl(link)) {
            //跳转h5
            openWebPage(context, link, mode);
        }

    }


    /**
     * user链接获取userId，无效则返回-1
     */
    public static int getUserIdFromLink(String tempUserId) {
        // Same parsing rule as getTypeNum: "123" gives 123, while empty text, "abc" or a value
        // past int range gives -1.
        InKeLog.logInfo(TAG, "getUserIdFromLink:user:" + tempUserId);
        if (StringUtils.isEmpty(tempUserId))
            return -1;
        try {
            int userId = Integer.parseInt(tempUserId);
            return userId;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Shows the pre-live view first, built with the topic id when one is given. It then creates a
     * HallPresenter bound to that view with source "web" and starts it.
     */
    private static void showPreLive(Context context, String topic_id) {
        PreLiveView preLiveView = null;
        if (StringUtils.isEmpty(topic_id)) {
            preLiveView = new PreLiveView(context);
        } else {
            preLiveView = new PreLiveView(context, topic_id);
        }
        preLiveView.onShow();
        HallPresenter presenter = new HallPresenter(context, preLiveView, "web");
        presenter.start();
    }

    /**
     * 跳转对应Activity
     *
     * @return 是否已处理
     */
    public static boolean navigateToPage(Context context, String linkUrl, int mode) {
        // Returns false for a null context or empty link. It also returns false for an inke link
        // with no pname, no bare startlive and no live id whose user or type fails to parse. Every
        // other path returns true, even when pname is unknown or the code opens nothing.
        if (null == context || StringUtils.isEmpty(linkUrl)) {
            return false;
        }

        InKeLog.logInfo(TAG, "toPageName :linkUrl1:" + linkUrl);
        // Normalizes the link as buildIntentFromLink does, so both methods read the same
        // parameters from a link.
        if (!linkUrl.contains("?")) {
            linkUrl = linkUrl.replace("//", "//?");
        }
        InKeLog.logInfo(TAG, "toPageName :linkUrl2:" + linkUrl);

        Uri uri = Uri.parse(linkUrl);
        InKeLog.logInfo(TAG, "toPageName :uri:" + uri);
        String pname = uri.getQueryParameter("pname");//跳转页面名
        String liveId = uri.getQueryParameter("live");//直播id
        String tempUserId = uri.getQueryParameter("user");//用户id
        int userId = getUserIdFromLink(tempUserId);
        String topicName = uri.getQueryParameter("topic");
        InKeLog.logInfo(TAG, "toPageName :pname:" + pname);
        InKeLog.logInfo(TAG, "toPageName :liveId:" + liveId);
        InKeLog.logInfo(TAG, "toPageName :userId:" + userId);
        InKeLog.logInfo(TAG, "toPageName :topicName:" + topicName);
        if (StringUtils.isEmpty(pname)) {
            String startLiveStr = uri.getQueryParameter("startlive");
            if (linkUrl.contains("startlive") && StringUtils.isEmpty(startLiveStr)) {
                showPreLive(context, topicName);
            } else if (!StringUtils.isEmpty(liveId)) {
                // A live id with no pname enters that room with source "web" and a final argument
                // of 0.
                Navigator.requestAndEnterLive(context, liveId, "web", 0);
            } else {
                if (userId != -1) {
                    String tempType = uri.getQueryParameter("type");//页面类型
                    int type = getTypeNum(tempType);//页面类型
                    if (type != -1) {
                        // Same type codes as buildIntentFromLink, carried out through Navigator: 0
                        // and 1 open the main page with the link, 3 the push user list, 4 the hall
                        // at index 4, 5 the user home, and 6 the gift contributors.
                        switch (type) {
                            case 0:
                            case 1:
                                Navigator.openMainByLink(context, linkUrl);
                                break;
                            case 3:
                                Navigator.openPushUserList(context);
                                break;
                            case 4:
                                Navigator.openHallHot(context, 4);
                                break;
                            case 5:
                                Navigator.openOtherUserHomeById(context, userId);
                                break;
                            case 6:
                                Navigator.openGiftContributorList(context, userId);
                                break;
                        }
                        // Any type that parses returns true, including numbers with no case such
                        // as 2, which open nothing.
                        return true;
                    }

                }
                return false;
            }
        } else {
            // Same name-to-code table as buildIntentFromLink; an unknown name leaves -1, opens
            // nothing and still returns true.
            int pageCode = -1;
            switch (pname) {
                case "start":
                    pageCode = 1;
                    break;
                case "room":
                    pageCode = 2;
                    break;
                case "recommend":
                    pageCode = 3;
                    break;
                case "hallhot":
                    pageCode = 4;
                    break;
                case "hallfollow":
                    pageCode = 5;
                    break;
                case "livestream":
                    pageCode = 13;
                    break;
                case "hallnew":
                    pageCode = 6;
                    break;
                case "personalcenter":
                    pageCode = 7;
                    break;
                case "personalhome":
                    pageCode = 8;
                    break;
                case "profileedit":
                    pageCode = 14;
                    break;
                case "myincome":
                    pageCode = 15;
                    break;
                case "contributionlist":
                    pageCode = 9;
                    break;
                case "myrank":
                    pageCode = 16;
                    break;
                case "charge":
                    pageCode = 17;
                    break;
                case "setting":
                    pageCode = 18;
                    break;
                case "topiclist":
                    pageCode = 11;
                    break;
                case "topicdetail":
                    pageCode = 10;
                    break;
                case "search":
                    pageCode = 12;
                    break;
                case "message":
                    pageCode = 19;
                    break;
                case "privatemsg":
                    pageCode = 20;
                    break;
                case "fans":
                    pageCode = 21;
                    break;
                case "following":
                    pageCode = 22;
                    break;
                case "none":
                    pageCode = 0;
                    break;
            }

            switch (pageCode) {
                case 11:
                    Navigator.openTopicHot(context);
                    break;
                case 17:
                    Navigator.openCharge(context, "home");
                    break;
                case 18:
                    Navigator.openUserSetting(context);
                    break;
                case 16:
                    // The rank page opens through InKeWebActivity.openLink rather than Navigator.
                    WebKitParam webKitParam = new WebKitParam(StringUtils.getString(R.string.userhome_my_level), ConfigUrl.RANK_INFO_PAGE.getUrl());
                    InKeWebActivity.openLink(context, webKitParam);
                    break;
                case 12:
                    // Search opens with an empty keyword.
                    Navigator.openSearchByKeyword(context, "");
                    break;

                case 10:
                    if (!StringUtils.isEmpty(topicName)) {

                        TopicInfo topicInfo = new TopicInfo();
                        topicInfo.name = topicName;

                        Navigator.openTopic(context, topicInfo, "0");
                    }
                    break;

                case 14:
                    Navigator.openUserInfoEdit(context, "", "uc");
                    break;
                case 15:
                    Navigator.openMyGain(context);
                    break;
                case 21:     //粉丝
                    // The fans and following lists use the logged-in user's uid, not the link's
                    // user parameter.
                    Navigator.openUserList(context, "type_fans", UserManager.getInstance().getUid());
                    break;
                case 22:
                    Navigator.openUserList(context, "type_follows", UserManager.getInstance().getUid());
                    break;

                case 3:
                    Navigator.openMainByLink(context, linkUrl);
                    break;
                // Hall indexes match buildIntentFromLink: 8 for new, 4 for hot, 7 for follow, 13
                // for personal center.
                case 6:
                    Navigator.openHallHot(context, 8);
                    break;
                case 4:
                    Navigator.openHallHot(context, 4);
                    break;
                case 5:
                    Navigator.openHallHot(context, 7);
                    break;
                case 7:
                    Navigator.openHallHot(context, 13);
                    break;
                // start opens the pre-live view, using the topic parameter as topic id.
                case 1:
                    showPreLive(context, topicName);
                    break;
                // room needs a live id. Without one nothing opens, but true is still returned.
                case 2:
                    if (!StringUtils.isEmpty(liveId)) {
                        Navigator.requestAndEnterLive(context, liveId, "web", 0);
                    }
                    break;
                case 0:
                    break;
                case 13:
                    break;
                // Cases 8 and 9 each have their own break here, so a user id of -1 simply opens
                // nothing.
                case 8:
                    if (userId != -1) {
                        Navigator.openOtherUserHomeById(context, userId);
                    }
                    break;
                case 9:
                    if (userId != -1) {
                        Navigator.openGiftContributorList(context, userId);
                    }
                    break;
                // message refreshes and shows chat through the chat controller, then opens the
                // contacts list.
                case 19:
                    ModelLocator.getChatController().refreshChat();
                    ModelLocator.getChatController().showChat();
                    Navigator.openContactsList(context, "");
                    break;
                // privatemsg opens nothing and still returns true.
                case 20:
                    break;
            }

        }
        return true;
    }

    /**
     * 向web地址跳转对应Activity
     *
     * @param mode 打开方式
     */
    private static void openWebPage(Context context, String linkUrl, int mode) {
        // Mode 1 adds new=1 to the URL through RequestParams and passes an empty title. Any other
        // mode opens the link as given.
        switch (mode) {
            case 1:
                RequestParams auth = new RequestParams(linkUrl);
                auth.addParam("new", 1);
                WebKitParam webKitParam1 = new WebKitParam("", auth);
                InKeWebActivity.openLink(context, webKitParam1);
                InKeLog.logInfo(TAG, "webKitParam:" + webKitParam1.toString());
                break;
            default:
                WebKitParam webKitParam0 = new WebKitParam(linkUrl);
                InKeWebActivity.openLink(context, webKitParam0);
                break;
        }
    }


    /**
     * inke协议url检测
     *
     * @return boolean
     */
    public static boolean isInKeUrl(String linkUrl) {
        // True only when the scheme equals "inke", compared with equals, so case must match. A
        // link with no scheme, or an exception, gives false.
        try {
            if (StringUtils.isEmpty(linkUrl))
                return false;
            String scheme = Uri.parse(linkUrl).getScheme();
            InKeLog.logInfo(TAG, "isInKeUrl:scheme:" + scheme);
            if (StringUtils.isEmpty(scheme))
                return false;
            if (scheme.equals("inke")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 网页url检测
     *
     * @return boolean
     */
    public static boolean isWebUrl(String linkUrl) {
        try {
            if (StringUtils.isEmpty(linkUrl))
                return false;
            String scheme = Uri.parse(linkUrl).getScheme();
            InKeLog.logInfo(TAG, "inWebUrl:scheme:" + scheme);
            if (StringUtils.isEmpty(scheme))
                return false;
            if (scheme.equals("http")) {
                return true;
            } else if (!scheme.equals("https")) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
