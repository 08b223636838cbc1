/*
 * Describes one HTTP request: base url, GET or POST method, a JSON-backed HttpParams of
 * parameters, the class to parse the reply into, cache settings, and whether UserManager's
 * automatic parameters are added. buildUrl produces the address to send: the base url, then the
 * automatic parameters, then for GET the request's own parameters, each URL-encoded as UTF-8 and
 * joined with '&'. getUrl builds a GET url without the automatic parameters, and getCacheFileName
 * turns it into a cache key; POST keys use the base url plus the parameter JSON. The lookup
 * helpers walk the parameter keys through the JSON object's iterator.
 */
package com.quavatro.ingkee.common.http;

import com.quavatro.ingkee.cache.FileCache;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.v1.core.manager.UserManager;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 封装请求参数
 */
public class RequestParams implements Serializable {
    private static final long serialVersionUID = 6363324205016433945L;
    /**
     * Values for mMethod; any other value gets no query parameters from buildUrl or getUrl and
     * falls to getCacheFileName's default case.
     */
    public static final int GET = 0x000;
    public static final int POST = 0x001;

    private static final String UTF_8 = "UTF-8";

    /**
     * 请求方式.如:GET,POST...
     */
    private int mMethod = RequestParams.GET;

    /**
     * Defaults to 0; HttpGetter makes a dedicated client only when this is above 1000, so 0 keeps
     * the shared client's timeout.
     */
    private int mConnectTimeout;

    /**
     * 请求参数
     */
    private HttpParams mHttpParams;
    /**
     * 请求的返回类型
     */
    private final Class<?> mEntityClass;
    /**
     * 请求的url地址
     */
    private final String mUrl;

    /**
     * 本机缓存相关
     */
    private final boolean mIsNeedCache;
    /**
     * Only the four-argument constructor sets the cache fields; every other constructor leaves
     * caching off with a time of 0.
     */
    private final long mCacheTime;

    /**
     * 是否需要业务层自动生成的参数, 默认自动生成.
     */
    private final boolean mIsNeedAtomParams;

    /**
     * 封装请求参数
     *
     * @param url         请求的url
     * @param entityClass 请求的返回类型
     */
    public RequestParams(String url, Class<?> entityClass) {
        this.mHttpParams = new HttpParams();
        this.mUrl = url;
        this.mEntityClass = entityClass;
        this.mIsNeedCache = false;
        this.mCacheTime = 0;
        this.mIsNeedAtomParams = true;
    }

    /**
     * @param url         请求的url
     * @param entityClass entityClass 请求的返回类型
     * @param IsNeedCache 是否需要本地缓存
     * @param cacheTime   缓存的有效期
     */
    public RequestParams(String url, Class<?> entityClass, boolean IsNeedCache, long cacheTime) {
        this.mHttpParams = new HttpParams();
        this.mUrl = url;
        this.mEntityClass = entityClass;
        this.mIsNeedCache = IsNeedCache;
        this.mCacheTime = cacheTime;
        this.mIsNeedAtomParams = true;
    }

    /**
     * @param url 请求的url
     */
    public RequestParams(String url) {
        this.mHttpParams = new HttpParams();
        this.mUrl = url;
        this.mEntityClass = null;
        this.mIsNeedCache = false;
        this.mCacheTime = 0;
        this.mIsNeedAtomParams = true;
    }

    /**
     * 封装请求参数
     *
     * @param url              请求的url
     * @param isNeedAtomParams 是否需要拼接业务层自动生成的参数
     */
    public RequestParams(String url, boolean isNeedAtomParams) {
        this.mHttpParams = new HttpParams();
        this.mUrl = url;
        this.mEntityClass = null;
        this.mIsNeedCache = false;
        this.mCacheTime = 0;
        this.mIsNeedAtomParams = isNeedAtomParams;
    }

    /**
     * 封装请求参数
     *
     * @param url              请求的url
     * @param entityClass      请求的返回类型
     * @param isNeedAtomParams 是否需要拼接业务层自动生成的参数
     */
    public RequestParams(String url, Class<?> entityClass, boolean isNeedAtomParams) {
        this.mHttpParams = new HttpParams();
        this.mUrl = url;
        this.mEntityClass = entityClass;
        this.mIsNeedCache = false;
        this.mCacheTime = 0;
        this.mIsNeedAtomParams = isNeedAtomParams;
    }

    /**
     * 添加一对参数
     *
     * @param key   参数名
     * @param value 参数值
     */
    public void addParam(final String key, final String value) {
        this.mHttpParams.put(key, value);
    }

    /**
     * 添加一对参数
     *
     * @param key   参数名
     * @param value 参数值
     */
    public void addParam(final String key, final int value) {
        this.mHttpParams.put(key, value);
    }

    /**
     * 添加一对参数
     *
     * @param key   参数名
     * @param value 参数值
     */
    public void addParam(final String key, final long value) {
        this.mHttpParams.put(key, value);
    }

    /**
     * 添加一对参数
     *
     * @param key   参数名
     * @param value 参数值
     */
    public void addParam(final String key, final JSONArray value) {
        this.mHttpParams.put(key, value);
    }

    /**
     * 添加一对参数
     *
     * @param key   参数名
     * @param value 参数值
     */
    public void addParam(final String key, final JSONObject value) {
        this.mHttpParams.put(key, value);
    }

    /**
     * 添加一对参数
     *
     * @param params 参数参数
     */
    public RequestParams addParam(final HttpParams params) {
        // Copies every entry as a string through optString, so numbers, arrays and nested objects
        // arrive as their text form. An exception stops the copy partway and is swallowed, and
        // this is returned for chaining.
        try {
            JSONObject jso = params.getJsonObj();
            if (jso != null) {
                String key = null;
                String val = null;
                Iterator<String> keys = jso.keys();
                while (keys.hasNext()) {
                    key = keys.next();
                    val = jso.optString(key);
                    addParam(key, val);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * 获取拼接了自动生成参数的url, GET方式时再拼接请求参数.
     */
    public String buildUrl() {
        // Automatic parameters come first, so the request's own parameters follow them.
        String url = buildAtomParamsUrl();
        // Own parameters are appended only for GET, only for a non-empty url and only when the
        // parameter JSON exists.
        if (!StringUtils.isEmpty(url) && getIterator() != null && getMethod() == RequestParams.GET) {
            JSONObject jsonObject = getJSONObject();
            Iterator<String> ir = getIterator();
            String name = null;
            String value = null;
            StringBuilder sb = new StringBuilder(url);
            if (!url.contains("?")) {
                sb.append("?");
            } else {
                String query = URI.create(url).getQuery();
                String lastChar = url.substring(url.length() - 1, url.length());
                if (!StringUtils.isEmpty(query) && !lastChar.equals("&")) {
                    sb.append("&");
                }
            }
            while (ir.hasNext()) {
                name = ir.next();
                if ((value = jsonObject.optString(name)) == null)
                    continue;
                sb.append(name).append("=");
                try {
                    sb.append(URLEncoder.encode(value, UTF_8));
                } catch (UnsupportedEncodingException e) {
                    sb.append(value);
                    e.getMessage();
                }
                // '&' goes only between parameters, not after the last one.
                if (ir.hasNext()) {
                    sb.append("&");
                }
            }
            url = sb.toString();
            // 去掉末尾多余的&
            if (url.endsWith("&")) {
                url = url.substring(0, url.length() - 1);
            }
        }
        return url;
    }

    /**
     * 判断是否有该参数，主要用到GET方式时.
     */
    public boolean contain(final String key) {
        // With no parameter JSON the iterator is null, the loop throws inside the try, and the
        // result is false.
        try {
            Iterator<String> ir = getIterator();
            String name = null;
            while (ir.hasNext()) {
                name = ir.next();
                if (name.equals(key))
                    return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * 替换某个参数的值，相当于put
     */
    public void replace(final String key, final String value) {
        // Writes only when the key is already present, so an absent key stays absent; the scan
        // goes on through all keys after a match.
        try {
            Iterator<String> ir = getIterator();
            String name = null;
            while (ir.hasNext()) {
                name = ir.next();
                if (name.equals(key)) {
                    this.mHttpParams.put(key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取某个参数的值.
     */
    public String get(final String key) {
        try {
            // Any exception from the lookup or from toString, such as a null result, makes this
            // return null.
            return this.mHttpParams.get(key).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取缓存key.
     */
    public String getCacheFileName() {
        // GET keys come from getUrl, which holds the query parameters but not the automatic ones;
        // POST keys join the base url and the parameter JSON text, so POSTs that differ only in
        // parameters get different files.
        switch (getMethod()) {
            case RequestParams.GET:
                return FileCache.toFileName(getUrl());
            case RequestParams.POST:
                return FileCache.toFileName(this.mUrl + transParamsToJson());
        }
        return FileCache.toFileName(getUrl());
    }

    /**
     * 获取缓存时限.
     */
    public long getCacheTime() {
        return this.mCacheTime;
    }

    public int getConnectTimeout() {
        return this.mConnectTimeout;
    }

    /**
     * 获取自动解析时实体类.
     */
    public Class<?> getEntityClass() {
        return mEntityClass;
    }

    /**
     * 获取httpParems请求参数.
     */
    public HttpParams getHttpParams() {
        return this.mHttpParams;
    }

    /**
     * 获取key迭代器.
     */
    public Iterator<String> getIterator() {
        // Null when HttpParams holds no JSON object; buildUrl and getUrl check for this, while
        // contain and replace catch the exception it causes.
        if (getJSONObject() != null) {
            return getJSONObject().keys();
        }
        return null;
    }

    /**
     * 获取json对象.
     */
    public JSONObject getJSONObject() {
        return this.mHttpParams.getJsonObj();
    }

    /**
     * 获取请求方式.GET,POST
     */
    public int getMethod() {
        return mMethod;
    }

    /**
     * 获取请求原地址, 没有拼接自动生成的参数.
     */
    public String getOriginUrl() {
        return this.mUrl;
    }

    /**
     * 获取请求的url.
     */
    public String getUrl() {
        // With no parameter JSON the base url comes back unchanged, whatever the method.
        if (getIterator() == null) {
            return this.mUrl;
        }
        if (getMethod() == RequestParams.GET) {
            JSONObject jsonObject = getJSONObject();
            Iterator<String> ir = getIterator();
            String name = null;
            String value = null;
            StringBuilder sb = new StringBuilder(this.mUrl); // 先添加原来地址
            if (!this.mUrl.contains("?")) {
                sb.append("?");
            }
            while (ir.hasNext()) {
                name = ir.next();
                if ((value = jsonObject.optString(name)) == null)
                    continue;
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(name).append("=");
                try {
                    sb.append(URLEncoder.encode(value, UTF_8));
                } catch (UnsupportedEncodingException e) {
                    sb.append(value);
                    e.getMessage();
                }
            }
            return sb.toString();
        }
        return this.mUrl;
    }

    public boolean isNeedAtomParams() {
        return this.mIsNeedAtomParams;
    }

    public boolean isNeedCache() {
        return mIsNeedCache;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.mConnectTimeout = connectTimeout;
    }

    /**
     * 设置请求方式
     */
    public void setMethod(int method) {
        this.mMethod = method;
    }

    /**
     * 请求参数转json string.
     */
    public String transParamsToJson() {
        return this.mHttpParams.toJsonString();
    }

    /**
     * 请求参数转json object.
     */
    public JSONObject transToJson() {
        return this.mHttpParams.toJson();
    }

    /**
     * 获取url中的域名.
     *
     * @param url 请求的url
     * @return 返回域名, 如果错误, 则返回空字符串.
     */
    public static String getDomain(String url) {
        try {
            URL curUrl = new URL(url);
            return curUrl.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取自动拼接参数的url, 可能没有自动拼接参数.
     */
    private String buildAtomParamsUrl() {
        // An empty url comes back as is, and buildUrl then adds none of the request's own
        // parameters either.
        if (StringUtils.isEmpty(this.mUrl)) {
            return this.mUrl;
        }

        if (!isNeedAtomParams()) {
            return this.mUrl;
        }

        if (!isNeedAtomParams()) {
            return this.mUrl;
        }

        StringBuilder sb = new StringBuilder(this.mUrl); // 先添加原来地址

        // Same separator rule as in buildUrl, applied to the base url before the automatic
        // parameters.
        if (!this.mUrl.contains("?")) {
            sb.append("?");
        } else {
            URI uri = URI.create(this.mUrl);
            String query = uri.getQuery();
            String lastChar = this.mUrl.substring(this.mUrl.length() - 1,
                    this.mUrl.length());
            if (!StringUtils.isEmpty(query) && !lastChar.equals("&")) {
                sb.append("&");
            }
        }

        /*
         获取业务层生成的自动请求参数
		 */
        JSONObject autoParam = UserManager.getInstance().getHttpParams()
                .getJsonObj();
        // Keys come from the object UserManager returns at call time, so each build uses its
        // current values; with no keys the url comes back with only the separator added.
        Iterator<String> keys = autoParam.keys();
        String name = null;
        String value = null;
        while (keys.hasNext()) {
            name = keys.next();
            if ((value = autoParam.optString(name)) == null)
                continue;
            sb.append(name).append("=");
            try {
                sb.append(URLEncoder.encode(value, UTF_8));
            } catch (UnsupportedEncodingException e) {
                sb.append(value);
                e.getMessage();
            }

            if (keys.hasNext()) {
                sb.append("&");
            }
        }

        return sb.toString();
    }

    @Override
    public String toString() {
        // Includes the parameters as JSON text, so printing this shows every parameter value.
        return "RequestParams{" +
                "mMethod=" + mMethod +
                ", mConnectTimeout=" + mConnectTimeout +
                ", mUrl='" + mUrl + '\'' +
                ", mEntityClass=" + mEntityClass +
                ", mIsNeedCache=" + mIsNeedCache +
                ", mCacheTime=" + mCacheTime +
                ", mIsNeedAtomParams=" + mIsNeedAtomParams +
                ", mHttpParams=" + this.transParamsToJson() +
                '}';
    }
}
