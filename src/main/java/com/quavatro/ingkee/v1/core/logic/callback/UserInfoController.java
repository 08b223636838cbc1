/*
 * Builds user-related HTTP requests and sends them through HttpRequester: relations, profile data,
 * statistics, fans, followings, search, and follow and unfollow. Most GET helpers follow the same
 * steps: set up a RequestParams with setMethod(0), add the query values, then pass getUrl() and
 * the caller's handler to HttpRequester.get. The POST helpers use setMethod(1) and send
 * transParamsToJson() as the body. A static map holds relation models by user id. getUserRelation
 * fills it, followUser and unfollowUser edit its entries after a successful response, and
 * clearUserRelationCache blanks an entry. updateUserPortrait wraps updateUserProfile and updates
 * the locally stored user when the change succeeds.
 */
package com.quavatro.ingkee.v1.core.logic.callback;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.message.MessageDispatcher;
import com.quavatro.ingkee.cache.CacheRequestBuilder;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.http.JsonParser;
import com.quavatro.ingkee.common.http.HttpRequester;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.CommonUtil;
import com.quavatro.ingkee.common.util.PreferenceStore;
import com.quavatro.ingkee.common.util.ResourceUtil;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.entity.BaseModel;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.entity.user.UserRelationModel;
import com.quavatro.ingkee.v1.chat.model.ModelLocator;
import com.quavatro.ingkee.v1.core.manager.UserManager;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.ui.dialog.LoadingDialog;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoController {
    /**
     * Prefix for relation cache keys. It is joined directly to the numeric id, with no separator.
     */
    private static final String USER_RELATION_PREFIX = "USER_RELATION_PREFIX";
    /**
     * Shared relation cache that lives for the whole process and is read and written only by the
     * static methods below. A key that maps to null acts like a missing key, because every reader
     * checks the result of get() for null.
     */
    private static HashMap<String, UserRelationModel> userRelationCache = new HashMap<String, UserRelationModel>();

    /**
     * Makes the next getUserRelation call for this id go to the network. Later follow or unfollow
     * responses for this id will find no cached entry to edit.
     */
    public static void clearUserRelationCache(int id) {
        String cacheKey = buildRelationCacheKey(id);

        InKeLog.logInfo("UserInfoCtrl", "clearUserRelationCache:cacheKey:" + cacheKey);

        // Stores null instead of removing the key. The key stays in the map, but get() returns
        // null, which callers treat as "not cached".
        userRelationCache.put(cacheKey, null);
    }

    /**
     * Builds the cache key by joining the prefix and the id, for example id 7 gives
     * "USER_RELATION_PREFIX7" and id -7 gives "USER_RELATION_PREFIX-7".
     */
    private static String buildRelationCacheKey(int id) {
        return USER_RELATION_PREFIX + id;
    }

    /**
     * Requests one page of mutual relations for a user. start and count go to the server
     * unchanged, and the caller's handler gets the raw response.
     */
    public static void getMutual(int id, int start, int count, final TextHttpResponseHandler callback) {
        String url = CommonUtil.buildUrl(ConfigUrl.USER_RELATION_MUTUAL.getUrl());

        InKeLog.logInfo("UserInfoCtrl", "getMutual:url:" + url);

        RequestParams getMutualRequest = new RequestParams(url);

        // Only getUrl() is passed to HttpRequester.get below, so id, start and count reach the
        // server only through the URL that RequestParams builds.
        getMutualRequest.setMethod(0);
        getMutualRequest.addParam("id", id);
        getMutualRequest.addParam("start", start);
        getMutualRequest.addParam("count", count);

        InKeLog.logInfo("UserInfoCtrl", "getMutual:url:" + getMutualRequest.getUrl());

        HttpRequester.get(getMutualRequest.getUrl(), callback);
    }

    /**
     * Serves the relation from the cache when present, otherwise requests it and caches a successful result.
     */
    public static void getUserRelation(final TextHttpResponseHandler callback, int id) {
        // The cache key is built before any lookup because the response handler below also uses it
        // to store the result.
        final String cacheKey = buildRelationCacheKey(id);

        InKeLog.logInfo("UserInfoCtrl", "getUserRealtion:cacheKey:" + cacheKey);

        // Returns null both when this id was never fetched and when clearUserRelationCache blanked
        // it.
        UserRelationModel userRelationModel = userRelationCache.get(cacheKey);

        InKeLog.logInfo("UserInfoCtrl", "getUserRealtion:userRelationModel:" + userRelationModel);

        if (userRelationModel != null) {
            // On a cache hit, the model is turned back into JSON so the caller parses the same
            // format a network response would have.
            String userRelationJson = JsonParser.toJson(userRelationModel);

            InKeLog.logInfo("UserInfoCtrl", "getUserRealtion:userRelationJson:" + userRelationJson);

            // If serialization gives an empty string, the code falls through and makes a network
            // request instead.
            if (!TextUtils.isEmpty(userRelationJson)) {
                // Runs on the caller's thread with status 200 and null headers, and onStart is
                // never called. Callers must accept null headers on this path.
                callback.onSuccess(200, null, userRelationJson);
                return;
            }
        }

        String url = CommonUtil.buildUrl(ConfigUrl.USER_RELATION_RELATION.getUrl());

        InKeLog.logInfo("UserInfoCtrl", "getUserRealtion:url:" + url);

        RequestParams getRelationRequest = new RequestParams(url);

        getRelationRequest.setMethod(0);
        // The id is added as a String here, while most other helpers add the int directly.
        getRelationRequest.addParam("id", String.valueOf(id));

        InKeLog.logInfo("UserInfoCtrl", "getUserRealtion:realurl:" + getRelationRequest.getUrl());

        // Wraps the caller's handler so a successful response can be cached after the caller has
        // seen it.
        TextHttpResponseHandler handler = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                InKeLog.logInfo("UserInfoCtrl", "getUserRealtion:onSuccess:responseString:" + responseString);

                if (callback != null) {
                    // The caller is notified before the response is parsed, so a response that
                    // fails to parse still reaches the caller.
                    callback.onSuccess(statusCode, headers, responseString);
                }

                // Only a parsed model with dm_error 0 is cached. Error responses and unparseable
                // text leave any existing entry unchanged.
                UserRelationModel userRelationModel = JsonParser.fromJson(responseString, UserRelationModel.class);

                if (userRelationModel != null && userRelationModel.dm_error == 0) {
                    userRelationCache.put(cacheKey, userRelationModel);
                } else {
                    InKeLog.logInfo("UserInfoCtrl", "getUserRealtion:请求和当前用户的关系失败");
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                InKeLog.logInfo("UserInfoCtrl", "getUserRealtion:onFailure:responseString:" + responseString + "throwable:" + throwable);

                // Transport failures are passed on to the caller, and the cache is not touched.
                if (callback != null) {
                    callback.onFailure(statusCode, headers, responseString, throwable);
                }
            }

            @Override
            public void onStart() {
                // onStart is logged but not passed on to the caller, unlike the handler in
                // updateUserPortrait.
                super.onStart();

                InKeLog.logInfo("UserInfoCtrl", "getUserRealtion:onStart");
            }

        };

        HttpRequester.get(getRelationRequest.getUrl(), handler);
    }

    /**
     * Sends the same request as getUserRelation but never reads or writes the cache, so its result
     * does not refresh a cached entry.
     */
    public static void getUserRelationWithoutCache(final TextHttpResponseHandler callback, int id) {
        String url = CommonUtil.buildUrl(ConfigUrl.USER_RELATION_RELATION.getUrl());

        InKeLog.logInfo("UserInfoCtrl", "getUserRealtionWithoutCache:url:" + url);

        RequestParams getRelationRequest = new RequestParams(url);

        getRelationRequest.setMethod(0);
        getRelationRequest.addParam("id", String.valueOf(id));

        InKeLog.logInfo("UserInfoCtrl", "getUserRealtionWithoutCache:realurl:" + getRelationRequest.getUrl());

        HttpRequester.get(getRelationRequest.getUrl(), callback);

    }

    /**
     * Fetches the profile of the given user id and passes the raw response to the callback.
     */
    public static void getUserInfo(final TextHttpResponseHandler callback, int id) {
        String url = CommonUtil.buildUrl(ConfigUrl.USER_INFO.getUrl());

        InKeLog.logInfo("UserInfoCtrl", "getUserInfo:url:" + url);

        RequestParams getUserInfoRequest = new RequestParams(url);

        getUserInfoRequest.setMethod(0);
        getUserInfoRequest.addParam("id", id);

        InKeLog.logInfo("UserInfoCtrl", "getUserInfo:realUrl:" + getUserInfoRequest.getUrl());

        HttpRequester.get(getUserInfoRequest.getUrl(), callback);
    }

    /**
     * Requests one page of the accounts this user follows. start and count are sent unchanged.
     */
    public static void getFollowings(int id, int start, int count, final TextHttpResponseHandler callback) {
        String url = CommonUtil.buildUrl(ConfigUrl.USER_RELATION_FOLLOWINGS.getUrl());

        InKeLog.logInfo("UserInfoCtrl", "getFollowings:url:" + url);

        RequestParams followingRequest = new RequestParams(url);

        followingRequest.setMethod(0);
        followingRequest.addParam("id", id);
        followingRequest.addParam("start", start);
        followingRequest.addParam("count", count);

        InKeLog.logInfo("UserInfoCtrl", "getFollowings:realurl:" + followingRequest.getUrl());

        HttpRequester.get(followingRequest.getUrl(), callback);

    }

    /**
     * Optional fields use sentinels. nick and portrait are skipped when null or empty, gender and
     * verified are skipped when -1, and the last three strings are skipped only when null. So ("",
     * 1, null, -1, "", null, null) sends just gender=1 and verified_reason="", and an empty string
     * there clears the field.
     */
    public static void updateUserInfo(final TextHttpResponseHandler callback,
                                      String nick, int gender, String portrait, int verified,
                                      String verifiedReason, String location, String description) {

        String url = CommonUtil.buildUrl(ConfigUrl.USER_UPDATE_INFO.getUrl());

        InKeLog.logInfo("UserInfoCtrl", "updateUserInfo:url:" + url);

        RequestParams params = new RequestParams(url);

        // POST mode: the parameters go as a JSON body built by transParamsToJson, not in the URL.
        params.setMethod(1);

        if (!TextUtils.isEmpty(nick)) {
            params.addParam("nick", nick);
        }

        if (-1 != gender) {
            params.addParam("gender", gender);
        }

        if (!TextUtils.isEmpty(portrait)) {
            params.addParam("portrait", portrait);
        }

        if (-1 != verified) {
            params.addParam("verified", verified);
        }

        if (verifiedReason != null) {
            params.addParam("verified_reason", verifiedReason);
        }

        if (location != null) {
            params.addParam("location", location);
        }

        if (description != null) {
            params.addParam("description", description);
        }

        // Only the fields that passed the checks above appear in this JSON. If every field is
        // skipped, the body carries no fields.
        String json = params.transParamsToJson();

        InKeLog.logInfo("UserInfoCtrl", "updateUserInfo:json:" + json);

        HttpRequester.post(params.getUrl(), json, callback);
    }

    /**
     * Same sentinel rules as updateUserInfo, sent to a different endpoint. It adds birth, emotion,
     * hometown and profession, each of which is skipped only when null.
     */
    public static void updateUserProfile(final TextHttpResponseHandler callback,
                                         String nick, int gender, String portrait, int verified,
                                         String verifiedReason, String location, String description,
                                         String birth, String emotion, String hometown, String profession) {

        String url = CommonUtil.buildUrl(ConfigUrl.USER_UPDATE_PROFILE.getUrl());

        InKeLog.logInfo("UserInfoCtrl", "updateUserProfile:url:" + url);

        RequestParams params = new RequestParams(url);

        params.setMethod(1);

        if (!TextUtils.isEmpty(nick)) {
            params.addParam("nick", nick);
        }

        if (-1 != gender) {
            params.addParam("gender", gender);
        }

        if (!TextUtils.isEmpty(portrait)) {
            params.addParam("portrait", portrait);
        }

        if (-1 != verified) {
            params.addParam("verified", verified);
        }

        if (verifiedReason != null) {
            params.addParam("verified_reason", verifiedReason);
        }

        if (location != null) {
            params.addParam("location", location);
        }

        if (description != null) {
            params.addParam("description", description);
        }

        if (birth != null) {
            params.addParam("birth", birth);
        }

        if (emotion != null) {
            params.addParam("emotion", emotion);
        }

        if (hometown != null) {
            params.addParam("hometown", hometown);
        }

        if (profession != null) {
            params.addParam("profession", profession);
        }

        // The body holds only the fields that were set, so a caller changing one field passes -1
        // or null for the rest, as updateUserPortrait does.
        String json = params.transParamsToJson();

        InKeLog.logInfo("UserInfoCtrl", "updateUserProfile:json:" + json);

        HttpRequester.post(params.getUrl(), json, callback);
    }

    /**
     * CacheRequestBuilder builds the request from the page number and page size. Only its URL is
     * used here.
     */
    public static void getRecFriends(final TextHttpResponseHandler callback, int pageNo, int pageSize) {
        RequestParams recFriendRequest = CacheRequestBuilder.buildRecFriendsRequest(pageNo, pageSize);

        InKeLog.logInfo("UserInfoCtrl", "getRecFriends:url:" + recFriendRequest.getUrl());

        HttpRequester.get(recFriendRequest.getUrl(), callback);
    }

    /**
     * Sends the built URL as it is, with no parameters.
     */
    public static void getUserStatisticInfo(final TextHttpResponseHandler callback) {
        String url = CommonUtil.buildUrl(ConfigUrl.USER_STATISTIC_INFO.getUrl());

        InKeLog.logInfo("UserInfoCtrl", "getUserStatisticInfo:url:" + url);

        HttpRequester.get(url, callback);
    }

    /**
     * Requests in/out statistics for one user. The id goes in as a String.
     */
    public static void getUserStatisticInOut(final TextHttpResponseHandler callback, int id) {
        String url = CommonUtil.buildUrl(ConfigUrl.USER_STATISTIC_INOUT.getUrl());

        InKeLog.logInfo("UserInfoCtrl", "getUserStatisticInOut:url:" + url);

        RequestParams getStatisticInOutRequest = new RequestParams(url);

        getStatisticInOutRequest.setMethod(0);
        getStatisticInOutRequest.addParam("id", String.valueOf(id));

        InKeLog.logInfo("UserInfoCtrl", "getUserStatisticInOut:realurl:" + getStatisticInOutRequest.getUrl());

        HttpRequester.get(getStatisticInOutRequest.getUrl(), callback);
    }

    /**
     * Requests one page of contribution statistics for a user, using start and count.
     */
    public static void getUserStatisticContribution(final TextHttpResponseHandler callback, int id, int start, int count) {
        String url = CommonUtil.buildUrl(ConfigUrl.USER_STATIATIC_CONTRIBUTION.getUrl());

        InKeLog.logInfo("UserInfoCtrl", "getUserStatisticContribution:url:" + url);

        RequestParams getStatisticContributionRequest = new RequestParams(url);

        getStatisticContributionRequest.setMethod(0);
        getStatisticContributionRequest.addParam("id", id);
        getStatisticContributionRequest.addParam("start", start);
        getStatisticContributionRequest.addParam("count", count);

        InKeLog.logInfo("UserInfoCtrl", "getUserStatisticContribution:realurl:" + getStatisticContributionRequest.getUrl());

        HttpRequester.get(getStatisticContributionRequest.getUrl(), callback);
    }

    /**
     * Builds the query by hand instead of with RequestParams.
     */
    public static void getUserRank(final TextHttpResponseHandler callback, int id) {
        String url = CommonUtil.buildUrl(ConfigUrl.USER_RANK.getUrl());

        // The "&" separator assumes the URL from buildUrl already has a query string. Id 5 adds
        // "&id=5".
        String realUrl = url + "&id=" + id;

        InKeLog.logInfo("UserInfoCtrl", "getUserRank:url:" + realUrl);

        HttpRequester.get(realUrl, callback);
    }

    /**
     * Requests one page of a user's fans with start and count.
     */
    public static void getFans(int id, int start, int count, final TextHttpResponseHandler responseHandler) {
        String url = CommonUtil.buildUrl(ConfigUrl.USER_FANS.getUrl());

        InKeLog.logInfo("UserInfoCtrl", "getFans:url:" + url);

        RequestParams fansRequest = new RequestParams(url);

        fansRequest.setMethod(0);
        fansRequest.addParam("id", id);
        fansRequest.addParam("start", start);
        fansRequest.addParam("count", count);

        InKeLog.logInfo("UserInfoCtrl", "getFans:url:" + fansRequest.getUrl());

        HttpRequester.get(fansRequest.getUrl(), responseHandler);

    }

    /**
     * Posts a follow for userModel.id and handles the result here instead of through a caller's
     * handler: toasts, a cache update, a dispatched message and a chat-controller call.
     */
    public static void followUser(final UserModel userModel) {
        String url = CommonUtil.buildUrl(ConfigUrl.USER_RELATION_FOLLOW.getUrl());

        InKeLog.logInfo("UserInfoCtrl", "followUser:url:" + url);

        // Counts every follow attempt in preferences before the request is sent, whatever the
        // outcome.
        int followUserTimes = PreferenceStore.getInstance().getInt("follow_user_times", 0);

        followUserTimes++;

        PreferenceStore.getInstance().putInt("follow_user_times", followUserTimes);
        // The new count is committed right away, so it is kept even if the request later fails.
        PreferenceStore.getInstance().commitEdits();

        // The tip shows for the first three attempts only. A stored 2 becomes 3 and shows it, and
        // a stored 3 becomes 4 and does not.
        if (followUserTimes <= 3) {
            ToastHelper.show(ResourceUtil.getString(R.string.userhome_follow_threetimes_tip));
        }

        TextHttpResponseHandler handler = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                InKeLog.logInfo("UserInfoCtrl", "followUser:onSuccess:responseString:" + responseString);

                JSONObject jsonObj = null;

                try {
                    jsonObj = new JSONObject(responseString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // An unparseable response stops here, with no toast, no cache update and no
                // dispatched message.
                if (jsonObj == null) return;

                // optInt gives 0 when dm_error is missing, so a response without it is handled as
                // success.
                int dm_error = jsonObj.optInt("dm_error");

                String errorMsg = "";

                // getString throws when error_msg is missing. errorMsg then stays empty, and codes
                // 1501 to 1503 show an empty toast.
                try {
                    errorMsg = jsonObj.getString("error_msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Codes 1501 to 1503 show the server's text, 1104 shows a fixed string resource,
                // and any other non-zero code shows the local message from getErrorMessage only if
                // that message is not empty.
                switch (dm_error) {
                    case 0:
                        break;
                    case 1501:
                        ToastHelper.show(errorMsg);
                        break;
                    case 1502:
                        ToastHelper.show(errorMsg);
                        break;
                    case 1503:
                        ToastHelper.show(errorMsg);
                        break;
                    case 1104:
                        ToastHelper.show(ResourceUtil.getString(R.string.userhome_follow_failure_inblack));
                        break;
                    default:
                        String dm_error_msg = CommonUtil.getErrorMessage(dm_error);

                        if (!TextUtils.isEmpty(dm_error_msg))
                            ToastHelper.show(dm_error_msg);

                        break;
                }

                final String cacheKey = buildRelationCacheKey(userModel.id);

                InKeLog.logInfo("UserInfoCtrl", "followUser:cacheKey:" + cacheKey);

                UserRelationModel userRelationModel = userRelationCache.get(cacheKey);

                InKeLog.logInfo("UserInfoCtrl", "followUser:userRelationModel:" + userRelationModel);

                // The cached relation is edited in place, so later getUserRelation calls return it
                // without a request. With no cached entry nothing is stored, and the next lookup
                // fetches. This step runs only when dm_error is 0.
                if (userRelationModel != null && dm_error == 0) {

                    userRelationModel.relation = CommonUtil.updateRelation(userRelationModel.relation, true);

                    InKeLog.logInfo("UserInfoCtrl", "followUser:userRelationModel.relation:" + userRelationModel.relation);
                }

                // Sent for every parsed response, errors included, with dm_error as an argument so
                // listeners can tell the outcome apart. Message 50102 is shared with unfollowUser
                // and told apart by the last argument.
                MessageDispatcher.getInstance().dispatch(50102, dm_error, userModel.id, "follow");
                // Runs whatever dm_error is, after the cache step.
                ModelLocator.getChatController().addUser(userModel);
                InKeLog.logInfo("IngKee", "follow userModel = " + userModel);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Transport failures are only logged. The follow counter has already gone up, and
                // listeners get no message.
                InKeLog.logInfo("UserInfoCtrl", "followUser:responseString:" + responseString + "throwable:" + throwable);
            }

        };

        // The body carries only the target id. The request is built after the handler but uses
        // none of its state.
        RequestParams params = new RequestParams(url);

        params.setMethod(1);
        params.addParam("id", userModel.id);

        String json = params.transParamsToJson();

        InKeLog.logInfo("UserInfoCtrl", "followUser:json:" + json);

        HttpRequester.post(params.getUrl(), json, handler);
    }

    /**
     * Mirrors followUser, without the attempt counter or tip, and with simpler error-code
     * handling.
     */
    public static void unfollowUser(final UserModel userModel) {
        String url = CommonUtil.buildUrl(ConfigUrl.USER_RELATION_UNFOLLOW.getUrl());

        InKeLog.logInfo("UserInfoCtrl", "unfollowUser:url:" + url);

        TextHttpResponseHandler handler = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                InKeLog.logInfo("UserInfoCtrl", "unfollowUser:onSuccess:responseString:" + responseString);

                JSONObject jsonObj = null;

                try {
                    jsonObj = new JSONObject(responseString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // An unparseable response returns early, so nothing is dispatched and the cache
                // stays as it was.
                if (jsonObj == null) return;

                // A missing dm_error reads as 0 and is handled as success.
                int dm_error = jsonObj.optInt("dm_error");

                switch (dm_error) {
                    case 0:
                        break;
                    case 1104:
                        ToastHelper.show(ResourceUtil.getString(R.string.userhome_follow_failure_inblack));
                        break;
                    // Unknown codes fall back to the server's error_msg. optString gives an empty
                    // string when it is missing, and the toast is shown even if the text is empty.
                    default:
                        String dm_error_msg = CommonUtil.getErrorMessage(dm_error);

                        if (TextUtils.isEmpty(dm_error_msg))
                            dm_error_msg = jsonObj.optString("error_msg");

                        ToastHelper.show(dm_error_msg);

                        break;
                }

                final String cacheKey = buildRelationCacheKey(userModel.id);

                InKeLog.logInfo("UserInfoCtrl", "unfollowUser:cacheKey:" + cacheKey);

                UserRelationModel userRelationModel = userRelationCache.get(cacheKey);

                InKeLog.logInfo("UserInfoCtrl", "unfollowUser:userRelationModel:" + userRelationModel);

                if (userRelationModel != null && dm_error == 0) {

                    // The entry is edited in place when dm_error is 0, with false where
                    // followUser passes true.
                    userRelationModel.relation = CommonUtil.updateRelation(userRelationModel.relation, false);

                    InKeLog.logInfo("UserInfoCtrl", "unfollowUser:userRelationModel.relation:" + userRelationModel.relation);
                }
                // Same message id as followUser, with "unfollow" to tell the two apart, and it is
                // dispatched for error codes too.
                MessageDispatcher.getInstance().dispatch(50102, dm_error, userModel.id, "unfollow");
                ModelLocator.getChatController().addUser(userModel);
                InKeLog.logInfo("IngKee", "unfollow userModel = " + userModel);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failures are only logged here, as in followUser.
                InKeLog.logInfo("UserInfoCtrl", "unFollowUser:responseString:" + responseString + "throwable:" + throwable);
            }
        };

        RequestParams params = new RequestParams(url);

        params.setMethod(1);
        params.addParam("id", userModel.id);

        String json = params.transParamsToJson();

        InKeLog.logInfo("UserInfoCtrl", "unfollowUser:json:" + json);

        HttpRequester.post(params.getUrl(), json, handler);

    }

    /**
     * Requests the relation counts for userId.
     */
    public static void getNumRelations(final TextHttpResponseHandler responseHandler, int userId) {
        String url = CommonUtil.buildUrl(ConfigUrl.USER_RELATION_NUMRELATIONS.getUrl());

        InKeLog.logInfo("UserInfoCtrl", "getNumrelations:url:" + url);

        RequestParams numRequest = new RequestParams(url);

        numRequest.setMethod(0);
        numRequest.addParam("id", userId);

        InKeLog.logInfo("UserInfoCtrl", "getNumrelations:realUrl:" + numRequest.getUrl());

        HttpRequester.get(numRequest.getUrl(), responseHandler);
    }

    /**
     * The keyword is added as given. Any encoding for the URL is left to RequestParams.
     */
    public static void getSearchUserResult(final TextHttpResponseHandler responseHandler,
                                           String keyword, int start, int count) {
        String url = CommonUtil.buildUrl(ConfigUrl.USER_SEARCH.getUrl());

        InKeLog.logInfo("UserInfoCtrl", "getSearchUserResult:url:" + url);

        RequestParams searchUserRequest = new RequestParams(url);

        searchUserRequest.setMethod(0);
        searchUserRequest.addParam("keyword", keyword);
        searchUserRequest.addParam("start", start);
        searchUserRequest.addParam("count", count);

        InKeLog.logInfo("UserInfoCtrl", "getSearchUserResult:searchUserRequest.getUrl:" + searchUserRequest.getUrl());

        HttpRequester.get(searchUserRequest.getUrl(), responseHandler);
    }

    /**
     * Sets a new portrait URL through updateUserProfile and can show a loading dialog while the
     * request runs.
     */
    public static void updateUserPortrait(final Context context, final String portrait, final String loadingContent, final TextHttpResponseHandler callback, final boolean needLoadingDialog) {

        // An empty portrait stops here with a toast. No request is made and the callback is never
        // called.
        if (TextUtils.isEmpty(portrait)) {
            ToastHelper.show(ResourceUtil.getString(R.string.userhome_empty_portrait_url));
            return;
        }

        InKeLog.logInfo("UserInfoCtrl", "updateUserPortrait:portrait:" + portrait +
                "loadingContent:" + loadingContent +
                "needLoadingDialog:" + needLoadingDialog);

        TextHttpResponseHandler handler = new TextHttpResponseHandler() {

            // Created in onStart and dismissed in onSuccess or onFailure, so it lasts for one
            // request.
            private LoadingDialog loadingDialog;

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                InKeLog.logInfo("UserInfoCtrl", "updateUserPortrait:onSuccess:responseString:" + responseString);

                if (needLoadingDialog) {
                    // The dialog is closed before the caller's callback runs.
                    CommonUtil.dismissDialog(loadingDialog);
                }

                if (callback != null) {
                    callback.onSuccess(statusCode, headers, responseString);
                }

                InKeLog.logInfo("UserInfoCtrl", "updateUserPortrait:onSuccess:1");

                // The caller has already been notified at this point, so its onSuccess runs before
                // the stored user gets the new portrait.
                BaseModel baseModel = JsonParser.fromJson(responseString, BaseModel.class);

                // Only a parsed response with dm_error 0 changes local state. Anything else shows
                // a failure toast, even though the caller already received onSuccess.
                if (baseModel != null && baseModel.dm_error == 0) {
                    InKeLog.logInfo("UserInfoCtrl", "updateUserPortrait:onSuccess:2");

                    UserModel userModel = UserManager.getInstance().getUser();

                    InKeLog.logInfo("UserInfoCtrl", "updateUserPortrait:user:" + userModel);

                    if (userModel != null) {
                        if (!TextUtils.isEmpty(portrait)) {
                            userModel.portrait = portrait;
                        }

                        InKeLog.logInfo("UserInfoCtrl", "updateUserPortrait:portrait:" + UserManager.getInstance().getUser().portrait);
                    }

                    // Saves the user even when getUser() returned null.
                    UserManager.getInstance().saveUser();

                    // Two notifications are sent with zero arguments once the stored user has been
                    // updated and saved.
                    MessageDispatcher.getInstance().dispatch(1011, 0, 0, null);
                    MessageDispatcher.getInstance().dispatch(50103, 0, 0, null);

                } else {
                    ToastHelper.show(ResourceUtil.getString(R.string.operation_failure));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                InKeLog.logInfo("UserInfoCtrl", "updateUserPortrait:responseString:" + responseString + "throwable:" + throwable);

                if (needLoadingDialog) {
                    CommonUtil.dismissDialog(loadingDialog);
                }

                if (callback != null) {
                    callback.onFailure(statusCode, headers, responseString, throwable);
                }

                // The failure toast is shown as well as being passed to the callback.
                ToastHelper.show(ResourceUtil.getString(R.string.operation_failure));
            }

            @Override
            public void onStart() {

                // The caller's onStart runs before the dialog is created and shown.
                if (callback != null) {
                    callback.onStart();
                }

                if (needLoadingDialog) {
                    loadingDialog = new LoadingDialog(context);

                    // An empty loadingContent falls back to the default "updating user info"
                    // string resource.
                    String loadingMessage = TextUtils.isEmpty(loadingContent) ? ResourceUtil.getString(R.string.userhome_updating_userinfo) : loadingContent;

                    loadingDialog.setMessage(loadingMessage);
                    loadingDialog.show();
                }
            }

        };

        // The -1 values and nulls make updateUserProfile skip every field except portrait, so the
        // body carries only portrait.
        UserInfoController.updateUserProfile(handler, null, -1, portrait, -1, null,
                null, null, null, null, null, null);
    }
}
