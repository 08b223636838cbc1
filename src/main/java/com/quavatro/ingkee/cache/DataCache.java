/*
 * Builds GET-style request parameters for several endpoints and reads their locally cached
 * results, all through static methods with no shared state. Each request builder appends the
 * session key to a ConfigUrl address before creating RequestParams. Each cache reader checks the
 * file against FileCache's NO_EXPIRED_ALL rule, reads a serialized object with AppUtils2, and
 * deletes the file when the content is null or of the wrong type. The asset loaders read a bundled
 * JSON file fully into memory, decode it as UTF-8 and parse it with GsonHelper, returning null on
 * any failure. getHomeRecFriendCache ties the two sides together by deriving its cache file name
 * from the request that getLikeResRequest builds.
 */
package com.quavatro.ingkee.cache;

import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.common.http.GsonHelper;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.AppUtils2;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.config.AppConfig3;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.entity.httpdns.HttpDnsConfigModel;
import com.quavatro.ingkee.entity.live.HomePageResultModel;
import com.quavatro.ingkee.entity.serviceinfo.ServiceInfoModel;
import com.quavatro.ingkee.v1.chat.ui.room.model.RootResource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 用于缓存有特定结构的数据
 */
public class DataCache {

    /**
     * Appends the session key to the user-recommend URL and adds count and type as request
     * parameters unchanged, with method 0 as in every builder here.
     */
    public static RequestParams getUserRecommendParams(int _count, int _type) {
        String url = AppUtils.appendSessionKey(ConfigUrl.USER_RECOMMEND.getUrl());
        RequestParams params = new RequestParams(url);
        params.setMethod(0);
        params.addParam("count", _count);
        params.addParam("type", _type);
        return params;
    }

    /**
     * Returns null when the cache file is expired or holds something other than a
     * ServiceInfoModel; an expired file is left on disk, while a bad one is removed.
     */
    public static ServiceInfoModel getServiceInfo() {
        String u = AppUtils2.getServiceInfoCachePath();
        InKeLog.logInfo("DataCache", "getServiceInfo:filePath:" + u);
        File f = new File(u);
        ServiceInfoModel entity = null;
        // True here means the file counts as expired, and only then is the read skipped entirely.
        boolean delete = FileCache.isExpired(new File(u), FileCache.CacheTime.NO_EXPIRED_ALL);
        if (!delete) {
            Object object = AppUtils2.readObject(u);
            // Null or any other type means the file is unusable, so it is deleted rather than read
            // again on the next call.
            if (null != object && object instanceof ServiceInfoModel) {
                entity = (ServiceInfoModel) object;
            } else {
                f.delete();
            }
        }

        return entity;
    }

    /**
     * Returns null when the asset cannot be opened, its text is empty, or parsing throws;
     * otherwise returns the parsed model.
     */
    public static ServiceInfoModel loadServiceInfoFromAsset(String assetName) {
        ServiceInfoModel serviceInfo = null;
        InputStream inputStream = null;
        ByteArrayOutputStream baos = null;
        try {
            inputStream = InKeApplication.getInstance().getResources().getAssets().open(assetName);
            baos = new ByteArrayOutputStream();

            byte[] buffer = new byte[4096];
            int readSize = 0;
            // read returns -1 only at end of stream, and only readSize bytes are copied per pass,
            // so a 5000-byte asset read as 4096 then 904 bytes yields exactly 5000.
            while ((readSize = inputStream.read(buffer, 0, buffer.length)) != -1) {
                baos.write(buffer, 0, readSize);
            }

            // The bytes are decoded as UTF-8 only after the whole asset is collected, so a
            // multi-byte character split across two reads still decodes correctly.
            String configBody = new String(baos.toByteArray(), "UTF-8");
            if (!StringUtils.isEmpty(configBody)) {
                serviceInfo = GsonHelper.fromJson(configBody, ServiceInfoModel.class);
            }


        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return serviceInfo;


    }

    /**
     * Builds the home page request from LIVE_SIMPLE_ALL with the session key appended and adds no
     * parameters.
     */
    public static RequestParams getHomePageRequest() {
        String url = AppUtils.appendSessionKey(ConfigUrl.LIVE_SIMPLE_ALL.getUrl());
        InKeLog.logInfo("DataCache", "getHomgePageRequest:url");
        RequestParams params = new RequestParams(url);
        params.setMethod(0);
        return params;
    }

    /**
     * cacheKey is concatenated to CACHE_DIR as is, so any path separator must already be part of
     * one of them.
     */
    public static HomePageResultModel getHomePageResult(String cacheKey) {
        HomePageResultModel homePgaeResultEntity = null;
        String filePath = AppConfig3.CACHE_DIR + cacheKey;
        InKeLog.logInfo("DataCache", "getHomePageResult:filePath:" + filePath);
        File file = new File(filePath);
        // Same rule as the other readers: only a non-expired file is read, and a null or wrongly
        // typed object causes the file to be deleted.
        if (!FileCache.isExpired(file, FileCache.CacheTime.NO_EXPIRED_ALL)) {
            Object object = AppUtils2.readObject(filePath);
            if (object != null && object instanceof HomePageResultModel) {
                homePgaeResultEntity = (HomePageResultModel) object;
            } else {
                file.delete();
            }
        }
        return homePgaeResultEntity;
    }

    /**
     * Same read, decode and parse steps as loadServiceInfoFromAsset, but the JSON is parsed into
     * an HttpDnsConfigModel.
     */
    public static HttpDnsConfigModel loadHttpDnsConfigFromAsset(String assetName) {
        HttpDnsConfigModel homePgaeResultEntity = null;
        InputStream inputStream = null;
        ByteArrayOutputStream baos = null;
        try {
            inputStream = InKeApplication.getInstance().getResources().getAssets().open(assetName);
            baos = new ByteArrayOutputStream();

            byte[] buffer = new byte[4096];
            int readSize = 0;
            while ((readSize = inputStream.read(buffer, 0, buffer.length)) != -1) {
                baos.write(buffer, 0, readSize);
            }

            String configBody = new String(baos.toByteArray(), "UTF-8");
            if (!StringUtils.isEmpty(configBody)) {
                homePgaeResultEntity = GsonHelper.fromJson(configBody, HttpDnsConfigModel.class);
            }


        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return homePgaeResultEntity;


    }


    /**
     * The like-resource request is rebuilt only to get its cache file name, so this lookup finds
     * the file only if the request is built exactly as getLikeResRequest builds it.
     */
    public static RootResource getHomeRecFriendCache() {
        RootResource resource = null;
        RequestParams params = getLikeResRequest();
        InKeLog.logInfo("DataCache", "getHomeRecFriendCache:realurl:" + params.getUrl());
        String cacheKey = params.getCacheFileName();
        String filePath = AppConfig3.CACHE_DIR + cacheKey;
        InKeLog.logInfo("DataCache", "getHomeRecFriendCache:filePath:" + filePath);
        File file = new File(filePath);
        if (!FileCache.isExpired(file, FileCache.CacheTime.NO_EXPIRED_ALL)) {
            Object object = AppUtils2.readObject(filePath);
            if (object != null && object instanceof RootResource) {
                resource = (RootResource) object;
            } else {
                file.delete();
            }
        }
        return resource;
    }

    /**
     * Builds the LIKE_RESOURCE request with the session key; getHomeRecFriendCache also relies on
     * it to locate its cache file.
     */
    public static RequestParams getLikeResRequest() {
        String url = AppUtils.appendSessionKey(ConfigUrl.LIKE_RESOURCE.getUrl());
        RequestParams params = new RequestParams(url);
        params.setMethod(0);
        InKeLog.logInfo("DataCache", "getLikeResRequest:reaulurl:" + params.getUrl());
        return params;
    }

    /**
     * Same asset loading pattern as above, parsing the JSON into a RootResource and returning null
     * on empty text or failure.
     */
    public static RootResource loadRootResourceFromAsset(String assetName) {
        RootResource homePgaeResultEntity = null;
        InputStream inputStream = null;
        ByteArrayOutputStream baos = null;
        try {
            inputStream = InKeApplication.getInstance().getResources().getAssets().open(assetName);
            baos = new ByteArrayOutputStream();

            byte[] buffer = new byte[4096];
            int readSize = 0;
            while ((readSize = inputStream.read(buffer, 0, buffer.length)) != -1) {
                baos.write(buffer, 0, readSize);
            }

            String configBody = new String(baos.toByteArray(), "UTF-8");
            if (!StringUtils.isEmpty(configBody)) {
                homePgaeResultEntity = GsonHelper.fromJson(configBody, RootResource.class);
            }


        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return homePgaeResultEntity;


    }

    /**
     * Reads the HTTP DNS config from its fixed cache path, returning null if the file is expired
     * or holds another type.
     */
    public static HttpDnsConfigModel getHttpDnsConfig() {
        String u = AppUtils2.getHttpDnsConfigCachePath();
        InKeLog.logInfo("DataCache", "getHttpDnsConfig:filePath:" + u);
        File f = new File(u);
        HttpDnsConfigModel entity = null;
        boolean delete = FileCache.isExpired(new File(u), FileCache.CacheTime.NO_EXPIRED_ALL);
        if (!delete) {
            Object object = AppUtils2.readObject(u);
            if (null != object && object instanceof HttpDnsConfigModel) {
                entity = (HttpDnsConfigModel) object;
            } else {
                f.delete();
            }
        }

        return entity;
    }
    
    /**
     * Builds the TAG_RESOURCE request with the session key appended and no extra parameters.
     */
    public static RequestParams getTagResRequest() {
        String url = AppUtils.appendSessionKey(ConfigUrl.TAG_RESOURCE.getUrl());
        RequestParams params = new RequestParams(url);
        params.setMethod(0);
        InKeLog.logInfo("DataCache", "getTagResRequest:reaulurl:" + params.getUrl());
        return params;
    }
    /**
     * Unlike getHomeRecFriendCache, this reader takes a fixed cache path from AppUtils2 rather
     * than a name derived from the request.
     */
    public static RootResource getTagResource() {
        RootResource resource = null;
        String u = AppUtils2.getTagResourceCachePath();
        InKeLog.logInfo("DataCache", "getTagResource:filePath:" + u);
        File f = new File(u);
        boolean delete = FileCache.isExpired(new File(u), FileCache.CacheTime.NO_EXPIRED_ALL);
        if (!delete) {
            Object object = AppUtils2.readObject(u);
            if (null != object && object instanceof RootResource) {
                resource = (RootResource) object;
            } else {
                f.delete();
            }
        }

        return resource;
    }


}
