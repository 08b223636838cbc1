/*
 * Keeps three in-memory lookup tables (rank levels keyed by level, gift resources keyed by id,
 * verified badges keyed by id), filled from server lists that are cached on disk. On the first run
 * for a client version, loadResources deletes the cached files and requests every list from
 * version 0. Later runs rebuild the tables from disk and request only what is newer than the
 * cached version. Each response handler parses the JSON, ignores errors and empty lists, rewrites
 * the cache and rebuilds its table. Gift entries also start GIF downloads and special loaders, and
 * a shared loading flag lets ensureLoaded skip overlapping loads.
 */
package com.quavatro.ingkee.v1.core.manager;

import android.text.TextUtils;
import android.util.SparseArray;

import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.AppUtils2;
import com.quavatro.ingkee.common.util.FileUtil;
import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.common.util.gifresourceloader.GifFileLoader;
import com.quavatro.ingkee.config.AppConfig;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.entity.resource.GiftResourceListModel;
import com.quavatro.ingkee.entity.resource.GiftResourceModel;
import com.quavatro.ingkee.entity.resource.RankLevelListModel;
import com.quavatro.ingkee.entity.resource.RankLevelModel;
import com.quavatro.ingkee.entity.resource.VerifiedListModel;
import com.quavatro.ingkee.entity.resource.VerifiedModel;
import com.quavatro.ingkee.v1.core.image.ImageUrlBuilder;
import com.quavatro.ingkee.v1.core.logic.resource.ResourceCtrl;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.apache.http.Header;
import com.loopj.android.http.TextHttpResponseHandler;

public class ResourceManager {

    private static ResourceManager instance = null;
    /**
     * Stays null until the first non-empty list arrives; initRankLevels never replaces it once
     * set.
     */
    public SparseArray<RankLevelModel> rankLevels = null;
    public SparseArray<GiftResourceModel> giftResources = null;
    public SparseArray<VerifiedModel> verifiedResources = null;

    /**
     * One flag shared by all three requests: each onStart sets it and each onSuccess or onFailure
     * clears it.
     */
    private boolean loading = false;

    private ResourceManager() {
    }

    public static ResourceManager getInstance() {
        synchronized (ResourceManager.class) {
            if (instance == null) {
                instance = new ResourceManager();
            }
            return instance;
        }
    }

    public void loadResources() {
        // The key includes the client version, so each new version takes the first-fetch branch
        // once. For example, client version 310 gives resource_loaded310.
        String loadKey = "resource_loaded" + AppConfig.clientVersion;
        boolean isLoaded = PrefsCache.getInstance().getBoolean(loadKey, false);

        InKeLog.logInfo("ResourceManager", "loadKey:" + loadKey + "isLoaded:" + isLoaded);
        if (!isLoaded) {

            //首次拉取时，移除本地资源
            FileUtil.deleteFileByPath(AppUtils2.getGiftResourcePath());
            // The cache files are deleted before the requests go out, so the later disk path
            // cannot read lists from an older client version.
            FileUtil.deleteFileByPath(AppUtils2.getRankLevelPath());
            FileUtil.deleteFileByPath(AppUtils2.getVerifiedPath());

            // Version 0 requests the full lists because nothing is cached yet.
            ResourceCtrl.getGiftResource(giftResourceListener, 0);
            ResourceCtrl.getRankResource(rankLevelListener, 0, 3);
            ResourceCtrl.getVerifiedResource(verifiedListListener, 0, 3);
        } else {
            loadRankLevelFromDisk();
            loadGiftResourceFromDisk();
            loadVerifiedFromDisk();
        }
        // The key is marked as soon as the requests are issued, not when they succeed.
        PrefsCache.getInstance().putBoolean(loadKey, true);
        PrefsCache.getInstance().commitEdits();
    }

    private TextHttpResponseHandler giftResourceListener = new TextHttpResponseHandler() {
        @Override
        public void onStart() {
            InKeLog.logInfo("ResourceManager", "giftResourceListener:onStart");

            loading = true;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {

            InKeLog.logInfo("ResourceManager", "giftResourceListener:onSuccess:responseString:" + responseString);
            loading = false;
            // A null model or a non-zero dm_error aborts. An empty resources list means there is
            // nothing newer, so the existing table and cache are kept.
            GiftResourceListModel info = GsonHelper.fromJson(responseString, GiftResourceListModel.class);
            if (info == null || info.dm_error != 0) {
                InKeLog.logInfo("ResourceManager", "giftResourceListener:请求等级图片资源失败");
                return;
            } else if (AppUtils.isListEmpty((List) info.resources)) {
                InKeLog.logInfo("ResourceManager", "giftResourceListener:已经是最新等级图片资源");
                return;
            }

            InKeLog.logInfo("ResourceManager", "giftResourceListener:序列化到本地");
            try {
                // The raw response text is cached so that loadGiftResourceFromDisk can parse it
                // again the same way. Write errors are only printed, and the table is still built
                // below.
                FileUtil.writeTextFile(responseString, AppUtils2.getGiftResourcePath());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            initGiftResources(info);

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logInfo("ResourceManager", "giftResourceListener:responseString:" + responseString + "throwable:" + throwable);
            loading = false;
        }
    };

    /**
     * Builds a new table on every call, replacing the previous one, so a later server list fully
     * supersedes an earlier disk list.
     */
    private void initGiftResources(GiftResourceListModel info) {
        if (info == null || AppUtils.isListEmpty((List) info.resources)) {
            InKeLog.logInfo("ResourceManager", "initRankLevelResource:资源为空");
            return;
        }
        giftResources = new SparseArray<GiftResourceModel>();
        for (GiftResourceModel temp : info.resources) {
            if (temp != null) {
                // SparseArray.put overwrites, so if two entries share an id, the later one in the
                // list wins. Null entries are skipped.
                giftResources.put(temp.id, temp);
                InKeLog.logInfo("ResourceManager", "initGiftResource:giftResourceModel:" + temp);
                InKeLog.logInfo("ResourceManager", "ConfigUrl.IMAGE.getUrl():" + ConfigUrl.IMAGE.getUrl());
                InKeLog.logInfo("ResourceManager", "giftResourceModel.gif:" + temp.gif);
                if (!TextUtils.isEmpty(temp.gif)) {
                    loadGif(temp.gif);
                }

                // Only aid values 11 and 12 start the fireworks and yacht loaders; other values
                // get just the GIF download.
                switch (temp.aid) {
                    case 11:
                        FireworksResLoadManager.loadFireworksRes(temp);
                        break;
                    case 12:
                        YachtResLoader.loadYachtRes(temp);
                        break;
                    default:
                        break;
                }

            }

        }

        InKeLog.logInfo("ResourceManager", "initGiftResource:giftResources:" + giftResources);

        InKeLog.logInfo("ResourceManager", "initRankLevelResource:总数:" + AppUtils.getSparseArraySize(rankLevels));
    }

    public void loadGiftResourceFromDisk() {
        String clientJson = FileUtil.readTextFile(AppUtils2.getGiftResourcePath());
        GiftResourceListModel info = GsonHelper.fromJson(clientJson, GiftResourceListModel.class);
        InKeLog.logInfo("ResourceManager", "loadGiftResource:model:" + info);

        // Version stays 0 when the cache cannot be parsed, which makes the request below ask for
        // the full list.
        int version = 0;
        if (info == null) {
        } else {
            initGiftResources(info);
            version = info.version;
        }

        InKeLog.logInfo("ResourceManager", "loadGiftResource:version:" + version);
        // The request runs even after a successful disk load, so newer server data can replace the
        // cached table and file.
        ResourceCtrl.getGiftResource(giftResourceListener, version);
    }

    //等级图片返回
    private TextHttpResponseHandler rankLevelListener = new TextHttpResponseHandler() {

        @Override
        public void onStart() {
            InKeLog.logInfo("ResourceManager", "rankLevelListener:onStart");

            loading = true;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {

            InKeLog.logInfo("ResourceManager", "rankLevelListener:onSuccess:responseString:" + responseString);
            loading = false;
            // Same rules as the gift handler: null or a dm_error aborts, and an empty list keeps
            // the current data.
            RankLevelListModel info = GsonHelper.fromJson(responseString, RankLevelListModel.class);
            if (info == null || info.dm_error != 0) {
                InKeLog.logInfo("ResourceManager", "rankLevelListener:请求等级图片资源失败");
                return;
            } else if (AppUtils.isListEmpty((List) info.resources)) {
                InKeLog.logInfo("ResourceManager", "rankLevelListener:已经是最新等级图片资源");
                return;
            }
            // Rank levels are cached with saveModel rather than as response text, and
            // loadRankLevelFromDisk reads them back with loadModel.
            AppUtils2.saveModel(AppUtils2.getRankLevelPath(), info);
            initRankLevels(info);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logInfo("ResourceManager", "rankLevelListener:responseString:" + responseString + "throwable:" + throwable);
            loading = false;
        }
    };

    private TextHttpResponseHandler verifiedListListener = new TextHttpResponseHandler() {

        @Override
        public void onStart() {
            InKeLog.logInfo("ResourceManager", "verifiedListListener:onStart");

            loading = true;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {

            InKeLog.logInfo("ResourceManager", "verifiedListListener:onSuccess:responseString:" + responseString);
            loading = false;
            VerifiedListModel info = GsonHelper.fromJson(responseString, VerifiedListModel.class);
            if (info == null || info.dm_error != 0) {
                InKeLog.logInfo("ResourceManager", "verifiedListListener:请求认证图片资源失败");
                return;
            } else if (AppUtils.isListEmpty((List) info.resources)) {
                InKeLog.logInfo("ResourceManager", "verifiedListListener:已经是最新认证图片资源");
                return;
            }
            AppUtils2.saveModel(AppUtils2.getVerifiedPath(), info);
            initVerifiedResources(info);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            InKeLog.logInfo("ResourceManager", "verifiedListListener:responseString:" + responseString + "throwable:" + throwable);
            loading = false;
        }
    };

    private void initRankLevels(RankLevelListModel info) {
        // Once the table is filled, later lists are ignored here; a newer server list still
        // reaches the disk cache through the handler above, and it is read back on the next
        // process start.
        if (rankLevels != null) {

            //如果加载过，不再重复加载
            InKeLog.logInfo("ResourceManager", "initRankLevelResource:已经初始化过了");
            return;
        }
        if (info == null || AppUtils.isListEmpty((List) info.resources)) {
            InKeLog.logInfo("ResourceManager", "initRankLevelResource:资源为空");
            return;
        }

        rankLevels = new SparseArray<RankLevelModel>();

        for (RankLevelModel temp : info.resources) {
            // Keyed by level; a later entry with the same level replaces the earlier one.
            rankLevels.put(temp.level, temp);

        }
        InKeLog.logInfo("ResourceManager", "initRankLevelResource:总数:" + rankLevels.size());
    }

    private void initVerifiedResources(VerifiedListModel info) {
        if (info == null || AppUtils.isListEmpty((List) info.resources)) {
            InKeLog.logInfo("ResourceManager", "initVerifiedResource:资源为空");
            return;
        }
        // Unlike initRankLevels, this rebuilds the table on every non-empty list.
        verifiedResources = new SparseArray<VerifiedModel>();

        for (VerifiedModel temp : info.resources) {
            verifiedResources.put(temp.id, temp);

        }
        InKeLog.logInfo("ResourceManager", "initVerifiedResource:总数:" + verifiedResources.size());
    }

    /**
     * 加载Gif
     */
    private void loadGif(String gif) {
        InKeLog.logInfo("ResourceManager", "loadGif:gif:" + gif);
        if (TextUtils.isEmpty(gif)) {
            return;
        }
        // The name is turned into a full URL before download; the listener below only logs the
        // local path and stores nothing.
        String gifImageUrl = ImageUrlBuilder.buildGifUrl(gif);
        InKeLog.logInfo("ResourceManager", "loadGif:gifImageUrl:" + gifImageUrl);

        // The application context is passed so the loader does not depend on any screen's
        // lifetime.
        GifFileLoader.getInstance(InKeApplication.getInstance()).loadFile(gifImageUrl, new GifFileLoader.FileLoadListener() {
            @Override
            public void onFileLoaded(String gifLocalPath) {
                InKeLog.logInfo("ResourceManager", "loadGif:onFileLoadComplete:gifLocalPath:" + gifLocalPath);
            }
        });

    }

    private void loadRankLevelFromDisk() {
        RankLevelListModel info = null;
        try {
            // Any exception while reading the cache is caught and treated the same as no cache.
            info = (RankLevelListModel) AppUtils2.loadModel(AppUtils2.getRankLevelPath());
        } catch (Exception e) {
            e.printStackTrace();
        }

        int version = 0;
        if (info == null) {
        } else {
            initRankLevels(info);
            version = info.version;
        }
        // The request goes out whether or not the cache was usable; version 0 means a full list.
        ResourceCtrl.getRankResource(rankLevelListener, version, 3);
    }

    private void loadVerifiedFromDisk() {
        // A null model leaves version at 0, so the request below asks for the full list.
        VerifiedListModel info = (VerifiedListModel) AppUtils2.loadModel(AppUtils2.getVerifiedPath());
        int version = 0;
        if (info == null) {
        } else {
            initVerifiedResources(info);
            version = info.version;
        }
        ResourceCtrl.getVerifiedResource(verifiedListListener, version, 3);
    }

    /**
     * Locks on this instance and starts loadResources only when no request has reported onStart
     * without a matching finish.
     */
    public void ensureLoaded() {
        synchronized (this) {
            if (!loading) {
                loadResources();
            }
        }
    }
}
