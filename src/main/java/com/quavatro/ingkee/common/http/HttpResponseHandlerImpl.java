/*
 * Turns asynchronous HTTP responses into typed callbacks: onResult receives a SuccessResp and
 * onError an ErrorResp. When a response class is set, sendResponseMessage reads and decodes the
 * body, parses it with Gson into that class and checks BaseModel results for success. It then
 * hands the outcome to the handler as message 7, 8 or 9, which handleMessage unpacks into
 * postSuccess, postError or postCache. Without a response class, the library's default flow runs
 * and onSuccess or onFailure build the callbacks from raw text. When caching is enabled,
 * successful server text is stored under cacheKey, and parseCached replays stored text as a CACHE
 * result.
 */
package com.quavatro.ingkee.common.http;

import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quavatro.ingkee.cache.CacheSaveTask;
import com.quavatro.ingkee.common.task.ThreadPoolManager;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.BaseModel;
import com.quavatro.ingkee.exception.InKeException;
import com.quavatro.ingkee.exception.InKeParseJsonException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

public abstract class HttpResponseHandlerImpl extends AsyncHttpResponseHandler {

    /**
     * Http请求回调
     * 结果直接是对象类型（对应于具体的Java类型）
     */
    public static class SuccessResp {

        /**
         * Tells callers whether the result came from the network (SERVER) or from parseCached
         * (CACHE).
         */
        private Type type;
        private String url = null;
        /**
         * JSON 转化后的实体对象
         */
        private Object entity = null;
        /**
         * 返回的数据字符串
         */
        private String content;
        /**
         * 请求返回码
         */
        private int stateCode;

        private Header[] headers;

        public SuccessResp(Type type, int stateCode, String url, Header[] headers, Object entity, String content) {
            this.type = type;
            this.url = url;
            this.stateCode = stateCode;
            this.entity = entity;
            this.content = content;
            this.headers = headers;
        }

        public Object getEntity() {
            return entity;
        }

        public String getContent() {
            return content;
        }

        public enum Type {
            CACHE, SERVER
        }

        public int getStateCode() {
            return stateCode;
        }

        @Override
        public String toString() {
            return "SuccessResp{" +
                    "type=" + type +
                    ", url='" + url + '\'' +
                    ", entity=" + entity +
                    ", content='" + content + '\'' +
                    ", stateCode=" + stateCode +
                    ", headers=" + Arrays.toString(headers) +
                    '}';
        }
    }

    public static class ErrorResp {

        private String url;
        /**
         * errCode carries the app-level code from BaseModel.dm_error, or -1 when the failure came
         * from transport, parsing or an empty body. httpCode holds the HTTP status, or -1 for
         * cached data.
         */
        private int errCode;
        private String errMsg;
        private int httpCode;
        private String response;

        public ErrorResp(String url, int errCode, String errMsg, int httpCode, String response) {
            this.url = url;
            this.errCode = errCode;
            this.errMsg = errMsg;
            this.httpCode = httpCode;
            this.response = response;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public int getHttpCode() {
            return httpCode;
        }

        @Override
        public String toString() {
            return "ErrResp{" +
                    "url='" + url + '\'' +
                    ", errCode=" + errCode +
                    ", errMsg='" + errMsg + '\'' +
                    ", httpCode=" + httpCode +
                    ", resposne='" + response + '\'' +
                    '}';
        }
    }

    /**
     * Target type for Gson. When it is null, no parsing happens and the library's default success
     * and failure paths run instead.
     */
    private Class<?> responseClass;

    public abstract void onResult(SuccessResp resp);

    public abstract void onError(ErrorResp resp);

    /**
     * Off by default. saveCache does nothing until this is set, and it then stores under cacheKey,
     * so the key should be set first.
     */
    private boolean cacheEnabled = false;

    private String cacheKey;

    public HttpResponseHandlerImpl() {
        this("UTF-8");
    }

    public HttpResponseHandlerImpl(String charset) {
        super();
        setCharset(charset);
    }

    public void setResponseClass(Class<?> clazz) {
        this.responseClass = clazz;
    }

    /**
     * Maps a JSON object onto responseClass, while a JSON array becomes a generic List built from
     * Gson's default types regardless of responseClass. Primitives, JSON null or a null
     * responseClass give null, and any Gson failure is rethrown as InKeParseJsonException.
     */
    private Object parseJson(JsonElement headerElement, Class<?> responseClass) throws InKeParseJsonException {
        if (responseClass != null) {
            try {
                Gson gson = new Gson();
                if (headerElement.isJsonObject()) {
                    //单一的对象
                    return gson.fromJson(headerElement.getAsJsonObject(), responseClass);
                } else if (headerElement.isJsonArray()) {
                    return gson.fromJson(headerElement.getAsJsonArray(), new com.google.gson.reflect.TypeToken<List<?>>() {
                    }.getType());
                } else {
                    return null;
                }
            } catch (Exception e) {
                throw new InKeParseJsonException(e.getMessage());
            }

        } else {
            return null;
        }
    }

    /**
     * Same mapping as the element overload, but it parses the text first, so malformed JSON also
     * ends up as InKeParseJsonException.
     */
    private Object parseJson(String json, Class<?> responseClass) throws InKeParseJsonException {
        if (responseClass != null) {
            try {
                Gson gson = new Gson();
                JsonElement headerElement = new JsonParser().parse(json);
                if (headerElement.isJsonObject()) {
                    //单一的对象
                    return gson.fromJson(headerElement.getAsJsonObject(), responseClass);
                } else if (headerElement.isJsonArray()) {
                    return gson.fromJson(headerElement.getAsJsonArray(), new com.google.gson.reflect.TypeToken<List<?>>() {
                    }.getType());
                } else {
                    return null;
                }
            } catch (Exception e) {
                throw new InKeParseJsonException(e.getMessage());
            }

        } else {
            return null;
        }
    }

    /**
     * Returns null for null bytes or an unknown charset name. A leading byte order mark is
     * dropped, so UTF-8 bytes EF BB BF followed by {} decode to "{}" rather than a string starting
     * with U+FEFF.
     */
    public static String decodeString(byte[] response, String responseCharset) {
        String str = null;
        try {
            if (response == null) {
                return null;
            }
            str = new String(response, responseCharset);
            // handle bom
            if (str != null && str.startsWith("\ufeff")) {
                return str.substring(1);
            }
            return str;
        } catch (UnsupportedEncodingException e) {
            android.util.Log.e("InKeHttpResponseHandler", "Encoding response into string failed", e);
            return null;
        }
    }

    private JsonElement parseTree(String rsp){
        return new JsonParser().parse(rsp);
    }

    /**
     * Falls back to an empty string so the response objects never get a null URL from here.
     */
    private String getUrl() {
        if (getRequestURI() != null) {
            return getRequestURI().toString();
        } else {
            return "";
        }
    }

    public void postError(int statusCode, String rsp, String msg, int errorCode) {
        onError(new ErrorResp(getUrl(), errorCode, msg, statusCode, rsp));
    }

    /**
     * InKeHttpResponseHandler转回调函数
     */
    public void postSuccess(int statusCode, Header[] headers, String rsp, Object obj) {
        onResult(new SuccessResp(SuccessResp.Type.SERVER, statusCode, getUrl(), headers, obj, rsp));
    }


    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
        String errCotent = decodeString(errorResponse, this.getCharset());

        // Transport and HTTP failures have no app-level code, so -1 is passed as the error code
        // and the throwable's message becomes errMsg.
        postError(statusCode, errCotent, error.getMessage(), -1);
    }

    /**
     * Reached through the library's default flow, which sendResponseMessage uses only when no
     * response class is set. Entity therefore carries that unset class value, and content holds
     * the decoded body for the caller to parse.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
        //无需解析
        SuccessResp resp = new SuccessResp(SuccessResp.Type.SERVER, statusCode, getUrl(), headers, getResponseClass(), decodeString(response, this.getCharset()));
        onResult(resp);
    }

    @Override
    protected void handleMessage(Message msg) {
        try {

            Object[] response;

            // Codes 7, 8 and 9 are this class's own messages from sendSuccess, sendError and
            // sendCache. They are packed as {status, headers, text, entity}, {status, text,
            // message, errorCode} and {text, entity}, and a short array is logged and dropped.
            switch (msg.what) {
                case 7:
                    response = (Object[]) msg.obj;
                    if (response != null && response.length >= 4) {
                        postSuccess((Integer) response[0], (Header[]) response[1], (String) response[2], response[3]);
                    } else {
                        android.util.Log.e("InKeHttpResponseHandler", "PARSE_MESSAGE didn't got enough params");
                    }
                    break;
                case 8:
                    response = (Object[]) msg.obj;
                    if (response != null && response.length >= 4) {
                        postError((Integer) response[0], (String) response[1], (String) response[2], (Integer) response[3]);
                    } else {
                        android.util.Log.e("InKeHttpResponseHandler", "SERVER_ERROR_MESSAGE didn't got enough params");
                    }
                    break;
                case 9:
                    response = (Object[]) msg.obj;
                    if (response != null && response.length >= 2) {
                        postCache((String) response[0], response[1]);
                    } else {
                        android.util.Log.e("InKeHttpResponseHandler", "CACHE_MESSAGE didn't got enough params");
                    }
                default:
                    break;
            }
        } catch (Throwable t) {
            // Any cast or callback failure, such as a wrongly packed array, is rethrown as a
            // RuntimeException on the handling thread.
            throw new RuntimeException(t);
        }

        // Every message, including 7 to 9, also goes to the library's handler so its standard
        // message kinds are still processed.
        super.handleMessage(msg);
    }

    public void postCache(String rsp, Object json) {
        // Cached results carry a fixed status of 200 and no headers.
        onResult(new SuccessResp(SuccessResp.Type.CACHE, 200, getUrl(), null, json, rsp));
    }

    public Class<?> getResponseClass() {
        return this.responseClass;
    }

    @Override
    public void sendResponseMessage(HttpResponse response) throws IOException {
        // Returns without posting any callback when the current thread has been interrupted.
        if (!Thread.currentThread().isInterrupted()) {
            final StatusLine status = response.getStatusLine();
            if (!Thread.currentThread().isInterrupted()) {
                //成功
                if (status.getStatusCode() < 300) {
                    //开始解析
                    if (responseClass != null) {
                        // Any status below 300 counts as success. With no entity the body is null,
                        // decodes to null and is reported as an empty-response failure; a 204
                        // reply, for example, takes this route.
                        byte[] respBody = response.getEntity() == null ? null : EntityUtils.toByteArray(response.getEntity());
                        try {
                            String rspString = decodeString(respBody, getCharset());
                            if (StringUtils.isEmpty(rspString)) {
                                sendFailureMessage(status.getStatusCode(), response.getAllHeaders(), respBody, new HttpResponseException(status.getStatusCode(), "reponse string is empty"));
                                return;
                            }
                            // Parsed once as a tree so the top-level shape can be checked, then
                            // mapped to the response class from that same tree.
                            JsonElement headerJe = parseTree(rspString);
                            //获取解析的对象
                            Object json = parseJson(headerJe, getResponseClass());
                            // The business-level check applies only to a top-level JSON object
                            // mapped to a BaseModel. When isSuccess is false, error_msg and
                            // dm_error go to onError and the body is not cached.
                            if (headerJe.isJsonObject()) {
                                if (json != null && json instanceof BaseModel) {
                                    BaseModel bm = (BaseModel) json;
                                    if (!bm.isSuccess()) {
                                        sendError(status.getStatusCode(), rspString, bm.error_msg, bm.dm_error);
                                        return;
                                    }
                                }
                            }

                            // Success is posted before the cache write, and only successful server
                            // text is cached.
                            sendSuccess(status.getStatusCode(), response.getAllHeaders(), rspString, json);
                            saveCache(rspString);
                        } catch (InKeException inke) {
                            inke.printStackTrace();
                            // Parse failures are turned into a normal library failure, so
                            // onFailure reports them with error code -1 and the exception message.
                            sendFailureMessage(status.getStatusCode(), response.getAllHeaders(), respBody, new HttpResponseException(status.getStatusCode(), inke.getMessage()));
                        }
                    } else {
                        super.sendResponseMessage(response);
                    }
                } else {
                    // Statuses of 300 and above, such as 404, become failures carrying the body
                    // and the status reason phrase.
                    byte[] respBody = response.getEntity() == null ? null : EntityUtils.toByteArray(response.getEntity());
                    sendFailureMessage(status.getStatusCode(), response.getAllHeaders(), respBody, new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()));
                }
            }
        }
    }

    /**
     * The send methods pack their arguments in the exact order handleMessage unpacks them, so the
     * two must change together.
     */
    public final void sendError(int statusCode, String rsp, String msg, int errorCode) {
        sendMessage(obtainMessage(8, new Object[]{statusCode, rsp, msg, errorCode}));
    }

    public final void sendSuccess(int statusCode, Header[] headers, String rsp, Object json) {
        sendMessage(obtainMessage(7, new Object[]{statusCode, headers, rsp, json}));
    }

    public void setCacheKey(String key) {
        this.cacheKey = key;
    }

    public final void sendCache(String rspString, Object json) {
        sendMessage(obtainMessage(9, new Object[]{rspString, json}));
    }


    public final void saveCache(String rsp) {
        if (this.isCacheEnabled()) {
            // The write runs on the shared cached pool, so it does not block the response thread.
            CacheSaveTask task = new CacheSaveTask(this.getCacheKey(), rsp);
            ThreadPoolManager.getInstance().execute(task);
        }
    }

    public void setCacheEnabled(boolean enabled) {
        this.cacheEnabled = enabled;
    }

    /**
     * Replays stored text. A failed BaseModel or unparsable text becomes onError with HTTP code
     * -1; otherwise onResult fires with type CACHE. The text is parsed twice, once for the object
     * and once for the tree check.
     */
    public final void parseCached(String rsp) {
        try {
            Object json = parseJson(rsp, getResponseClass());
            JsonElement headerJe = parseTree(rsp);
            if (headerJe.isJsonObject() && json instanceof BaseModel) {
                BaseModel bm = (BaseModel) json;
                if (!bm.isSuccess()) {
                    sendError(-1, rsp, bm.error_msg, bm.dm_error);
                    return;
                }
            }
            sendCache(rsp, json);
        } catch (InKeParseJsonException ise) {
            sendError(-1, rsp, ise.getMessage(), -1);
            ise.printStackTrace();
        }
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public String getCacheKey() {
        return cacheKey;
    }
}
