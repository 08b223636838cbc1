/*
 * Singleton around a static IWXAPI for sharing web pages and images. getInstance must be called
 * first: it creates the instance and the shared api, and each call swaps the static context for
 * the given application context. share crops the image square and hands it to shareToWX, which
 * checks install and API support with checkWxStatus, builds the message, and either answers a
 * pending request or sends a new one to a chat or the timeline.
 */
package com.quavatro.ingkee.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.common.util.bitmap.BitmapUtil;
import com.quavatro.ingkee.v1.core.model.ShareData;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.tencent.mm.sdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXShareUtil {

    private static IWXAPI api = null;
    private static WXShareUtil instance = null;

    private static Context context = null;

    public int shareTo = 0;


    /**
     * Not assigned within this class; buildTransactionId reads the pending request's transaction
     * from it for type 0 shares.
     */
    public static Bundle bundle;

    private WXShareUtil(Context ctx) {
        api = WXAPIFactory.createWXAPI(ctx, "YOUR_WX_APP_ID");
        context = ctx;
    }

    // 检查微信的安装状态，版本
    public static int checkWxStatus() {
        // Return codes: 2 when getInstance has not yet created the api, 0 when the app is not
        // installed, 1 when the supported API level reaches the threshold, -1 otherwise.
        if (null == api) {
            return 2;
        }

        if (!api.isWXAppInstalled()) {
            return 0;
        }

        if (api.isWXAppSupportAPI() && api.getWXAppSupportAPI() >= 553779201) {
            // Registration is attempted, and 1 is returned whether it succeeds or not.
            if (!api.registerApp("YOUR_WX_APP_ID")) {
                return 1;
            }
            return 1;
        } else {
            return -1;
        }
    }

    public static WXShareUtil getInstance(Context ctx) {
        // The context is replaced on every call, but the instance and api keep the application
        // context from the first call.
        context = ctx.getApplicationContext();
        if (instance == null) {
            instance = new WXShareUtil(context);
        }
        return instance;
    }

    /**
     * Example: type "img" with a clock reading of 123 ms yields "img123"; a null type yields just
     * "123".
     */
    private String createTransaction(String type) {
        if (type == null)
            return String.valueOf(System.currentTimeMillis());
        return type + System.currentTimeMillis();
    }

    private String buildTransactionId() {
        GetMessageFromWX.Req req = new GetMessageFromWX.Req(bundle);
        return req.transaction;
    }

    private int shareToWX(ShareData shareData, int type, int to) {
        InKeLog.logInfo("WXUtil", "shareToWX:obj:" + shareData + "wxEvent:" + type + "wxTo:" + to);
        if (shareData == null) {
            ToastHelper.show(StringUtils.getString(R.string.share_content_empty, new Object[0]));
            MessageCenter.getInstance().onHttpSuccess(50000, 4, 0, "分享内容为空");
            return 0;
        }

        // Status 0 breaks out to the final return 0, so a missing app and a completed send return
        // the same value; -1 and 2 return their own codes.
        switch (checkWxStatus()) {
            case 0: // 没有安装
                try {
                    ToastHelper.show(StringUtils.getString(R.string.share_not_install_tip, new Object[0]));
                    MessageCenter.getInstance().onHttpSuccess(50000, 4, 0, "没有安装");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case -1: // 版本过低
                ToastHelper.show(StringUtils.getString(R.string.share_not_install_tip, new Object[0]));
                MessageCenter.getInstance().onHttpSuccess(50000, 4, 0, "不支持此操作");
                return -1;
            case 2:
                ToastHelper.show(StringUtils.getString(R.string.share_wx_check_failure, new Object[0]));
                MessageCenter.getInstance().onHttpSuccess(50000, 4, 0, "检测失败");
                return 2;
            case 1:

                WXWebpageObject webpageObject = new WXWebpageObject();
                webpageObject.webpageUrl = shareData.shareUrl;
                WXMediaMessage mediaMessage = new WXMediaMessage(webpageObject);
                mediaMessage.title = shareData.title;
                mediaMessage.description = shareData.description;


                Bitmap thumbBmp = null;
                // With no bitmap, the launcher icon is loaded at 150 by 150; otherwise the given
                // bitmap is scaled to 180 by 180.
                if (shareData.imgBitmap == null) {
                    thumbBmp = BitmapUtil.loadScaledBitmap(context, R.drawable.ic_launcher, 150, 150);
                } else {
                    thumbBmp = BitmapUtil.scaleBitmapTo(shareData.imgBitmap, 180, 180);
                }

                mediaMessage.setThumbImage(thumbBmp);
                // The caller's source bitmap is recycled once the thumbnail is set, so
                // shareData.imgBitmap cannot be drawn again after a share.
                if (shareData.imgBitmap != null) {
                    shareData.imgBitmap.recycle();
                }
                InKeLog.logInfo("WXUtil", "shareToWX:obj:" + "111");
                switch (type) {
                    // Type 0 answers a GetMessageFromWX request and reuses its transaction id;
                    // type 1 starts a new send, to the timeline when to is 1 and to a single chat
                    // otherwise.
                    case 0:
                        GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
                        resp.transaction = buildTransactionId();
                        resp.message = mediaMessage;
                        api.sendResp(resp);
                        return 0;
                    case 1:
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = createTransaction("duomi");
                        req.message = mediaMessage;
                        req.scene = to == 1 ? SendMessageToWX.Req.WXSceneTimeline
                                : SendMessageToWX.Req.WXSceneSession;
                        api.sendReq(req);
                        return 0;
                    default:
                        return 0;

                }
        }
        return 0;
    }

    public void share(Context shareContext, ShareData obj, int type, int to) {
        InKeLog.logInfo("WXUtil", "share:context:" + shareContext + "object:" + obj + "wxEvent:" + type + "wxShareTo:" + to);
        shareTo = to;
        try {
            // A null obj throws here, is caught, and then reaches the empty-content branch of
            // shareToWX; a failed crop leaves the original bitmap in place.
            obj.imgBitmap = BitmapUtil.cropToSquare(shareContext, obj.imgBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        shareToWX(obj, type, to);
    }

    public void openWxApp() {
        if (api != null)
            api.openWXApp();
    }

    /**
     * Sends the bitmap as an image message with a 150 by 150 JPEG thumbnail and skips
     * checkWxStatus, so the static api must already exist from getInstance; to 1 targets the
     * timeline, anything else a single chat.
     */
    public void shareImage(Bitmap bitmap, int to) {
        WXImageObject imgObj = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // 设置缩略图
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        msg.thumbData = BitmapUtil.toJpegBytes(thumbBmp,true);

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransaction("img");
        req.message = msg;
        req.scene = to == 1 ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
        InKeLog.logInfo("InviteView", "分享成功");
    }

}
