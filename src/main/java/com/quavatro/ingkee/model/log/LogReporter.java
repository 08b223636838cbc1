package com.quavatro.ingkee.model.log;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.entity.live.HallItemModel;
import com.quavatro.ingkee.entity.log.LivePublishErrorStatusModel;
import com.quavatro.ingkee.entity.log.LivePublishStatusModel;
import com.quavatro.ingkee.entity.log.LogKeysModel;
import com.quavatro.ingkee.entity.log.LogTypeModel;
import com.quavatro.ingkee.entity.log.PlayerLogModel;
import com.quavatro.ingkee.v1.chat.model.ModelLocator;
import com.quavatro.ingkee.v1.core.manager.UserManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LogReporter {
    private static final String TAG = LogReporter.class.getSimpleName();
    private static LogReporter sInstance = null;
    private HashMap<String, LogKeysModel> logKeys;
    private HashMap<String, LogTypeModel> logTypes;
    private final String configPath = "config/logkeysconfig.json";

    private LogReporter() {
        this.logKeys = new HashMap();
        this.logTypes = new HashMap();
        ArrayList tmpLogKeys = this.loadLogKeysConfig(this.configPath);
        if(tmpLogKeys != null && tmpLogKeys.size() >= 1) {
            Iterator iterator = tmpLogKeys.iterator();

            while(true) {
                while(true) {
                    LogKeysModel key;
                    do {
                        do {
                            if(!iterator.hasNext()) {
                                return;
                            }

                            key = (LogKeysModel)iterator.next();
                        } while(key == null);
                    } while(StringUtils.isEmpty(key.key));

                    this.logKeys.put(key.key, key);
                    if(!this.logTypes.containsKey(key.type)) {
                        String url = this.getUrlForType(key.type);
                        InKeLog.logInfo(TAG, "type:" + key.type + " url:" + url);
                        if(StringUtils.isEmpty(url)) {
                            InKeLog.logDebug(TAG, "type:" + key.type + " url is empty.");
                        } else {
                            LogTypeModel type = new LogTypeModel(key.type, key.realtime, url);
                            this.logTypes.put(key.type, type);
                        }
                    }
                }
            }
        }
    }

    public static LogReporter getInstance() {
        if (sInstance == null) {
            return InstanceHolder.INSTANCE;
        }
        return sInstance;
    }

    public void sendLiveLog(String msg) {
        InKeLog.logInfo(TAG, "sendLiveLog:" + msg);
        JsonParser parser = new JsonParser();
        JsonObject all = parser.parse(msg).getAsJsonObject();
        if(all != null && all.has("keyname")) {
            String keyName = all.get("keyname").getAsString();
            if(!StringUtils.isEmpty(keyName)) {
                keyName = keyName.toLowerCase();
                Gson gson = new Gson();
                if("multimediasendbitrate".equals(keyName) && all.has("value")) {
                    String value = all.get("value").getAsString();
                    if(StringUtils.isNotEmpty(value)) {
                        all = parser.parse(value).getAsJsonObject();
                        LivePublishStatusModel model = gson.fromJson(all, LivePublishStatusModel.class);
                        this.sendLivePublishStatusLog(model);
                    }

                    return;
                }

                if("multimediasendbitrateerror".equals(keyName)) {
                    LivePublishErrorStatusModel errorModel = gson.fromJson(all, LivePublishErrorStatusModel.class);
                    this.sendLivePublishErrorLog(errorModel);
                    return;
                }

                if(!"playerlog".equals(keyName) || !all.has("PlayerLog")) {
                    return;
                }

                JsonArray array = all.get("PlayerLog").getAsJsonArray();
                if(array != null && array.size() >= 1) {
                    ArrayList list = (ArrayList)gson.fromJson(array, (new TypeToken<ArrayList<PlayerLogModel>>() {
                    }).getType());
                    this.sendPlayerLogs(list);
                    return;
                }
            }
        }

    }

    private String buildRoomKey(HallItemModel item) {
        StringBuilder sb = new StringBuilder();
        if(item.live != null) {
            sb.append(item.live.id);
        }

        sb.append("\u0003");
        if(item.live != null && item.live.creator != null) {
            sb.append(item.live.creator.id);
        }

        sb.append("\u0003");
        sb.append(item.position).append("\u0003");
        if(item.live != null) {
            sb.append(item.live.online_users);
        }

        return sb.toString();
    }

    private String getUrlForType(String type) {
        byte index = -1;
        switch (type) {
            case "action":
                index = 4;
                break;
            case "common":
                index = 0;
                break;
            case "batch":
                index = 1;
                break;
            case "quality":
                index = 2;
                break;
            case "click_pv":
                index = 3;
                break;
        }

        switch (index) {
            case 0:
                return AppUtils.appendUserToken(ConfigUrl.LOG_BASIC_RT.getUrl());
            case 1:
                return AppUtils.appendUserToken(ConfigUrl.LOG_BASIC_NRT.getUrl());
            case 2:
                return AppUtils.appendUserToken(ConfigUrl.LOG_LIVE_QUALITY_RT.getUrl());
            case 3:
                return AppUtils.appendUserToken(ConfigUrl.LOG_CLICK_PV_NRT.getUrl());
            case 4:
                return AppUtils.appendUserToken(ConfigUrl.LOG_USER_ACTION_NRT.getUrl());
            default:
                return "";
        }
    }

    // Switches to the backup URL when the current one is the primary, otherwise back to the primary.
    private String getBackupUrl(String type, String mainUrl) {
        byte index = -1;
        switch (type) {
            case "action":
                index = 4;
                break;
            case "common":
                index = 0;
                break;
            case "batch":
                index = 1;
                break;
            case "quality":
                index = 2;
                break;
            case "click_pv":
                index = 3;
                break;
        }

        switch (index) {
            case 0:
                return !mainUrl.startsWith(ConfigUrl.LOG_BASIC_RT.getUrl())?AppUtils.appendUserToken(ConfigUrl.LOG_BASIC_RT.getUrl()):AppUtils.appendUserToken(ConfigUrl.LOG_BASIC_RT_BK.getUrl());
            case 1:
                return !mainUrl.startsWith(ConfigUrl.LOG_BASIC_NRT.getUrl())?AppUtils.appendUserToken(ConfigUrl.LOG_BASIC_NRT.getUrl()):AppUtils.appendUserToken(ConfigUrl.LOG_BASIC_NRT_BK.getUrl());
            case 2:
                return !mainUrl.startsWith(ConfigUrl.LOG_LIVE_QUALITY_RT.getUrl())?AppUtils.appendUserToken(ConfigUrl.LOG_LIVE_QUALITY_RT.getUrl()):AppUtils.appendUserToken(ConfigUrl.LOG_LIVE_QUALITY_RT_BK.getUrl());
            case 3:
                return !mainUrl.startsWith(ConfigUrl.LOG_CLICK_PV_NRT.getUrl())?AppUtils.appendUserToken(ConfigUrl.LOG_CLICK_PV_NRT.getUrl()):AppUtils.appendUserToken(ConfigUrl.LOG_CLICK_PV_NRT_BK.getUrl());
            case 4:
                return !mainUrl.startsWith(ConfigUrl.LOG_USER_ACTION_NRT.getUrl())?AppUtils.appendUserToken(ConfigUrl.LOG_USER_ACTION_NRT.getUrl()):AppUtils.appendUserToken(ConfigUrl.LOG_USER_ACTION_NRT_BK.getUrl());
            default:
                return "";
        }
    }

    public void refreshLogUrls() {
        InKeLog.logInfo(TAG, "modifyLogUrl()");
        if (this.logTypes != null && this.logTypes.entrySet() != null) {
            for (Map.Entry entry : this.logTypes.entrySet()) {
                LogTypeModel model = (LogTypeModel) entry.getValue();
                if (model != null) {
                    String url = this.getUrlForType((String) entry.getKey());
                    InKeLog.logInfo(TAG, "type:" + (String) entry.getKey() + " url:" + url);
                    if (StringUtils.isEmpty(url)) {
                        InKeLog.logDebug(TAG, "type:" + (String) entry.getKey() + " url is empty.");
                    } else if (url.equals(model.url)) {
                        InKeLog.logDebug(TAG, "type:" + (String) entry.getKey() + " url is equals.");
                    } else {
                        model.url = url;
                        this.logTypes.put((String) entry.getKey(), model);
                    }
                }
            }
        }

    }

    public ArrayList<LogKeysModel> loadLogKeysConfig(String path) {
        ArrayList models = null;
        InputStream in = null;
        ByteArrayOutputStream baos = null;

        ArrayList list;
        try {
            AssetManager assetManager = InKeApplication.getInstance().getResources().getAssets();
            in = assetManager.open(path);
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];

            while(true) {
                int red = in.read(buffer, 0, buffer.length);
                if(red == -1) {
                    String content = new String(baos.toByteArray(), "UTF-8");
                    if(!StringUtils.isEmpty(content)) {
                        Gson gson = new Gson();
                        models = (ArrayList)gson.fromJson(content, (new TypeToken<ArrayList<LogKeysModel>>() {
                        }).getType());
                    }

                    list = models;
                    return list;
                }

                baos.write(buffer, 0, red);
            }
        } catch (IOException ioException) {
            ioException.printStackTrace();
            list = null;
        } catch (Exception exception) {
            exception.printStackTrace();
            list = null;
            return list;
        } finally {
            if(baos != null) {
                try {
                    baos.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }

            if(in != null) {
                try {
                    in.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }

        }

        return list;
    }

    private void dispatchLog(String key, String body) throws IKLogException {
        if (!this.logKeys.containsKey(key)) {
            throw new IKLogException(key + " 埋点不存在;body:" + body);
        } else {
            LogKeysModel model = this.logKeys.get(key);
            if (model != null && !StringUtils.isEmpty(model.type)) {
                if (!this.logTypes.containsKey(model.type)) {
                    throw new IKLogException(key + " 埋点不存在;body:" + body);
                } else {
                    LogTypeModel typ = this.logTypes.get(model.type);
                    if (typ == null) {
                        throw new IKLogException(key + " 埋点不存在;body:" + body);
                    } else if (StringUtils.isEmpty(typ.url)) {
                        throw new IKLogException(key + " 埋点URL is empty;body:" + body);
                    } else {
                        if (typ.isRealtime()) {
                            ModelLocator.getLogModel().writeImmediately(typ, key, body);
                        } else {
                            ModelLocator.getLogModel().write(typ, key, body);
                        }

                    }
                }
            } else {
                throw new IKLogException(key + " 埋点不存在;body:" + body);
            }
        }
    }

    public void sendLog(String key, String body) {
        try {
            this.dispatchLog(key, body);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    public void sendLogWithoutBody(String key) {
        this.sendLog(key, "");
    }

    public void updateLogType(LogTypeModel type) {
        if (StringUtils.isEmpty(type.url)) {
            type.url = this.getUrlForType(type.type);
            this.logTypes.put(type.type, type);
        } else {
            type.url = this.getBackupUrl(type.type, type.url);
            this.logTypes.put(type.type, type);
        }

    }

    public LogTypeModel getLogType(String type) {
        return this.logTypes.containsKey(type) ? this.logTypes.get(type) : null;
    }

    public void sendAccountLog(String userId, String usertype) {
        StringBuilder sb = (new StringBuilder()).append(userId).append("\u0002").append(usertype);
        this.sendLog("00314100", sb.toString());
    }

    public void sendInstallLog() {
        InKeLog.logInfo(TAG, "sendInstallLog");
        this.sendLogWithoutBody("00311100");
    }

    public void sendBeginLiveLog(String srcid, int begintype, int ret) {
        InKeLog.logInfo(TAG, "sendBeginLiveLog");
        StringBuilder sb = new StringBuilder();
        sb.append(ret).append("\u0002");
        if (!TextUtils.isEmpty(srcid)) {
            sb.append(srcid);
        }

        sb.append("\u0002").append(begintype);
        this.sendLog("10333000", sb.toString());
    }

    public void sendLivePointLog(String liveid, int gold) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(liveid)) {
            sb.append(liveid);
        }

        sb.append("\u0002").append(gold);
        this.sendLog("01323130", sb.toString());
        InKeLog.logInfo(TAG, "sendLivePointLog" + sb.toString());
    }

    public void sendFinishLiveLog(String liveid, long livetime, int livetype) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(liveid)) {
            sb.append(liveid);
        }

        sb.append("\u0002").append(livetime);
        sb.append("\u0002").append(livetype);
        this.sendLog("01323120", sb.toString());
        InKeLog.logInfo(TAG, "sendFinishLiveLog" + sb.toString());
    }

    public void sendStartLiveLog(String liveid, String password, int laton, int lngon, int nver, int livetype, int position) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(liveid)) {
            sb.append(liveid);
        }

        sb.append("\u0002");
        if (!TextUtils.isEmpty(password)) {
            sb.append(password);
        }

        sb.append("\u0002").append(laton);
        sb.append("\u0002").append(lngon);
        sb.append("\u0002").append(nver);
        sb.append("\u0002").append(livetype);
        sb.append("\u0002").append(position);
        this.sendLog("01323110", sb.toString());
        InKeLog.logInfo(TAG, "sendStartLiveLog" + sb.toString());
    }

    public void sendPlayerLogs(ArrayList<PlayerLogModel> models) {
        if (models != null && models.size() >= 1) {
            for (int i = 0; i < models.size(); ++i) {
                PlayerLogModel model = models.get(i);
                if (model != null) {
                    InKeLog.logInfo(TAG, "sendPlayerLog:" + model.getBitrate());
                    StringBuilder sb = new StringBuilder();
                    sb.append(model.getBitrate()).append("\u0002");
                    sb.append(model.getBuf_d()).append("\u0002");
                    sb.append(model.getBuf_t()).append("\u0002");
                    sb.append(model.getConn()).append("\u0002");
                    if (!TextUtils.isEmpty(model.getDomain())) {
                        sb.append(model.getDomain());
                    }

                    sb.append("\u0002");
                    sb.append(model.getFinish()).append("\u0002");
                    sb.append(model.getHeight()).append("\u0002");
                    if (!TextUtils.isEmpty(model.getId())) {
                        sb.append(model.getId());
                    }

                    sb.append("\u0002");
                    if (!TextUtils.isEmpty(model.getIp())) {
                        sb.append(model.getIp());
                    }

                    sb.append("\u0002");
                    sb.append(model.isOptimize()).append("\u0002");
                    if (!TextUtils.isEmpty(model.getServer())) {
                        sb.append(model.getServer());
                    }

                    sb.append("\u0002");
                    sb.append(model.getStart()).append("\u0002");
                    sb.append(model.getStatus()).append("\u0002");
                    sb.append(model.getWidth()).append("\u0002");
                    sb.append("\u0002");
                    this.sendLog("10334000", sb.toString());
                }
            }

        }
    }

    public void sendPageViewLog(String viewedpageid, String viewsrc) {
        InKeLog.logInfo(TAG, "sendPageViewLog:pageId:" + viewedpageid + "|eventId:" + viewsrc);
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(viewedpageid)) {
            sb.append(viewedpageid);
        }

        sb.append("\u0002");
        if (!TextUtils.isEmpty(viewsrc)) {
            sb.append(viewsrc);
        }

        this.sendLog("01321200", sb.toString());
        InKeLog.logInfo(TAG, "sendPageViewLog" + sb.toString());
    }

    public void sendStartShareLog(String user, int shareType, String livetype, String liveid, String liveOwnerId, String imageType) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(user)) {
            sb.append(user);
        }

        sb.append("\u0002");
        sb.append(shareType).append("\u0002");
        if (!TextUtils.isEmpty(livetype)) {
            sb.append(livetype);
        }

        sb.append("\u0002");
        if (!TextUtils.isEmpty(liveid)) {
            sb.append(liveid);
        }

        sb.append("\u0002");
        if (!TextUtils.isEmpty(liveOwnerId)) {
            sb.append(liveOwnerId);
        }

        sb.append("\u0002");
        if (!TextUtils.isEmpty(imageType)) {
            sb.append(imageType);
        }

        this.sendLog("01323310", sb.toString());
        InKeLog.logInfo(TAG, "sendStartShareLog" + sb.toString());
    }

    public void sendEndShareLog(String user, int shareType, String livetype, String liveOwnerId, String liveid) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(user)) {
            sb.append(user);
        }

        sb.append("\u0002");
        sb.append(shareType).append("\u0002");
        if (!TextUtils.isEmpty(livetype)) {
            sb.append(livetype);
        }

        sb.append("\u0002");
        if (!TextUtils.isEmpty(liveOwnerId)) {
            sb.append(liveOwnerId);
        }

        sb.append("\u0002");
        if (!TextUtils.isEmpty(liveid)) {
            sb.append(liveid);
        }

        this.sendLog("01323320", sb.toString());
        InKeLog.logInfo(TAG, "sendEndShareLog" + sb.toString());
    }

    public void sendUserIntoRoomLog(String oprtype, int fromType, String oprid, int isAnchor, int watchlist) {
        InKeLog.logInfo(TAG, "sendUserIntoRoomLog");
        StringBuilder sb = new StringBuilder();
        if (StringUtils.isNotEmpty(oprtype)) {
            sb.append(oprtype);
        }

        sb.append("\u0002");
        sb.append(fromType).append("\u0002");
        if (StringUtils.isNotEmpty(oprid)) {
            sb.append(oprid);
        }

        sb.append("\u0002");
        sb.append(isAnchor).append("\u0002");
        sb.append(watchlist);
        this.sendLog("01323210", sb.toString());
    }

    public void sendLoginThirdAuthLog(String id, int type, String token) {
        StringBuilder sb = new StringBuilder();
        if (StringUtils.isNotEmpty(id)) {
            sb.append(id);
        }

        sb.append("\u0002");
        sb.append(type).append("\u0002");
        if (StringUtils.isNotEmpty(token)) {
            sb.append(token);
        }

        InKeLog.logInfo(TAG, "sendLoginThirdAuthLog");
        this.sendLog("00313300", sb.toString());
    }

    public void sendLoginResultLog(String userid, int type, int result, String ip) {
        StringBuilder sb = new StringBuilder();
        if (StringUtils.isNotEmpty(userid)) {
            sb.append(userid);
        }

        sb.append("\u0002");
        sb.append(type).append("\u0002");
        sb.append(result).append("\u0002");
        if (StringUtils.isNotEmpty(ip)) {
            sb.append(ip);
        }

        InKeLog.logInfo(TAG, "sendLoginResultLog");
        this.sendLog("00313400", sb.toString());
    }

    public void sendHallRoomPVLog(ArrayList<HallItemModel> roomlist, long begin, long end) {
        if (roomlist != null && roomlist.size() >= 1) {
            StringBuilder sb = new StringBuilder();
            int size = roomlist.size();

            for (int i = 0; i < size; ++i) {
                HallItemModel item = roomlist.get(i);
                if (item != null) {
                    sb.append(this.buildRoomKey(item));
                    if (i < roomlist.size() - 1) {
                        sb.append("\u0004");
                    }
                }
            }

            sb.append("\u0002");
            sb.append(begin).append("\u0002");
            sb.append(end);
            InKeLog.logInfo(TAG, "sendHallRoomPVLog:" + sb.toString());
            this.sendLog("01322100", sb.toString());
        }
    }

    public void sendLivePublishErrorLog(LivePublishErrorStatusModel model) {
        StringBuilder sb = new StringBuilder();
        if (StringUtils.isNotEmpty(model.getStreamid())) {
            sb.append(model.getStreamid());
        }

        sb.append("\u0002").append(System.currentTimeMillis());
        sb.append("\u0002");
        if (StringUtils.isNotEmpty(model.getServer_ip())) {
            sb.append(model.getServer_ip());
        }

        this.sendLog("10332000", sb.toString());
    }

    public void sendLivePublishStatusLog(LivePublishStatusModel model) {
        InKeLog.logInfo(TAG, "sendLivePublishStatusLog");
        StringBuilder sb = new StringBuilder();
        sb.append(model.getStreamid()).append("\u0002");
        sb.append(System.currentTimeMillis()).append("\u0002");
        sb.append(model.getBitrate()).append("\u0002");
        sb.append(model.getEncoder()).append("\u0002");
        sb.append(model.getConnect()).append("\u0002");
        sb.append(model.getStream_type()).append("\u0002");
        if (!TextUtils.isEmpty(model.getServer_ip())) {
            sb.append(model.getServer_ip());
        }

        this.sendLog("10331000", sb.toString());
    }

    public String joinFields(String key, String value) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(key)) {
            sb.append(key);
        }

        sb.append("\u0002");
        if (!TextUtils.isEmpty(value)) {
            sb.append(value);
        }

        return sb.toString();
    }

    public void sendKeyValueLog(String key, String value) {
        String body = this.joinFields(key, value);
        this.sendLog("01321100", body);
    }

    public void sendPullPrivateMessageLog(int changed, String systemmesageid, String systemmsgcode) {
        InKeLog.logInfo(TAG, "sendPullPrivateMessageLog");
        StringBuilder sb = new StringBuilder();
        sb.append(changed).append("\u0002");
        sb.append(systemmesageid).append("\u0002");
        sb.append(systemmsgcode);
        this.sendLog("01325300", sb.toString());
    }

    public void sendPushPrivateMessageLog(Long systemmesageid, String systemmsgcode) {
        InKeLog.logInfo(TAG, "sendPushPrivateMessageLog");
        StringBuilder sb = new StringBuilder();
        sb.append(systemmesageid).append("\u0002");
        sb.append(systemmsgcode);
        this.sendLog("01325200", sb.toString());
    }

    public void sendPushSpecialMessageLog(Long systemmesageid, String systemmsgcode) {
        InKeLog.logInfo(TAG, "sendPushSpecialMessageLog");
        StringBuilder sb = new StringBuilder();
        sb.append(systemmesageid).append("\u0002");
        sb.append(systemmsgcode);
        this.sendLog("01325400", sb.toString());
    }

    public void sendClickPrivateMessageLog(String systemtype, int systemmsgcode, int systemmesageid, int fromType) {
        InKeLog.logInfo(TAG, "sendClickPrivateMessageLog");
        StringBuilder sb = new StringBuilder();
        sb.append(systemmesageid).append("\u0002");
        sb.append(UserManager.getInstance().getUid()).append("\u0002");
        sb.append(systemmsgcode).append("\u0002");
        sb.append(fromType).append("\u0002");
        sb.append(systemtype);
        this.sendLog("01325100", sb.toString());
    }

    public void sendUserLog(int changed) {
        this.sendLog("00311200", String.valueOf(changed));
    }

    public void sendBeginLiveStatusLog(String liveid, int result, int type) {
        InKeLog.logInfo(TAG, "sendBeginLiveLog");
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(liveid)) {
            sb.append(liveid);
        }

        sb.append("\u0002");
        sb.append(result).append("\u0002");
        sb.append(type);
        this.sendLog("10335000", sb.toString());
    }

    public void sendSocketIOStatusLog(String livetype, int state, int type, int timea) {
        InKeLog.logInfo(TAG, "sendSocketIOStatus");
        StringBuilder sb = new StringBuilder();
        sb.append(timea).append("\u0002");
        sb.append(type).append("\u0002");
        sb.append(livetype).append("\u0002");
        sb.append(state);
        this.sendLog("10336000", sb.toString());
    }

    public void sendSimpleEventLog(int eventId) {
        this.sendLog("01322200", String.valueOf(eventId));
    }

    private static class InstanceHolder {
        private static final LogReporter INSTANCE = new LogReporter();
    }
}
