/*
 * Shares a web link or text to WeChat, QQ Zone and Weibo through their SDKs. Each share runs its
 * SDK work on a new background thread, so callers return at once and get no result back. The
 * WeChat and Weibo paths first download the preview image from its URL. If that download or decode
 * fails, the error goes to logThrowable and the share is still sent without the image.
 * Descriptions longer than 20 characters are cut to 20 and followed by an ellipsis.
 */
package cn.solritec.core.utils.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import cn.solritec.core.utils.LogUtils;

import com.kj99.solritec.contants.QQConstants;
import com.kj99.solritec.contants.WeiboConstants;
import com.kj99.solritec.contants.WeixinConstants;
import com.kj99.core.image.ImageUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class ShareUtils {

    /**
     * Edge length, in pixels, of the thumbnail sent to WeChat.
     */
    private static final int THUMB_SIZE = 100;

    /**
     * Sends with scene 0 through the six-argument overload; shareWeixinZone is the same call with
     * scene 1.
     */
    public static void shareWeixin(final Context context, final String webUrl,
                                   final String title, final String desc, final String imageUrl) {
        shareWeixin(context, webUrl, title, desc, imageUrl, 0);
    }

    public static void shareWeixinZone(final Context context, final String webUrl,
                                       final String title, final String desc, final String imageUrl) {
        shareWeixin(context, webUrl, title, desc, imageUrl, 1);
    }

    /**
     * The type argument is copied unchanged into the request's scene field, so it must be a scene
     * value the WeChat SDK accepts.
     */
    public static void shareWeixin(final Context context, final String webUrl,
                                   final String title, final String desc, final String imageUrl, final int type) {
        // Uses a new thread per call, because the image download blocks and Android forbids
        // network access on the main thread.
        new Thread(new Runnable() {

            public void run() {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = webUrl;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = title;
                String description = desc;
                // A 25-character description becomes its first 20 characters plus "...", 23
                // characters in all. Descriptions of 20 or fewer characters are kept as they are.
                if (description.length() > 20) {
                    description = description.substring(0, 20) + "...";
                }
                msg.description = description;
                try {
                    URL url = new URL(
                            imageUrl);
                    InputStream is = url.openStream();
                    Bitmap bmp = BitmapFactory.decodeStream(is);
                    is.close();
                    // The thumbnail is forced to 100x100 whatever the aspect ratio. The full
                    // bitmap is recycled right after to free memory, unless it is the thumbnail.
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
                            THUMB_SIZE, true);
                    if (thumbBmp != bmp) {
                        bmp.recycle();
                    }
                    // Only reached when the download and scaling succeeded, so a failed image
                    // leaves thumbData unset and the message goes without a thumbnail.
                    msg.thumbData = ImageUtils.bmpToByteArray(thumbBmp, true);
                } catch (Exception e) {
                    logThrowable(e);
                }

                SendMessageToWX.Req req = new SendMessageToWX.Req();

                // The transaction tag is the word webpage followed by the current milliseconds, so
                // two shares in the same millisecond get the same tag.
                req.transaction = buildTransaction("webpage");


                req.message = msg;

                req.scene = type;

                 // A fresh API object is created for every share, using the configured WeChat app
                 // id.
                 IWXAPI api = WXAPIFactory.createWXAPI(context,
                 WeixinConstants.AppID());

                api.sendReq(req);
            }
        }).start();
    }

    /**
     * A null type yields just the millisecond count as a string.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    /**
     * The bundle and the Tencent instance are built on the calling thread; only the shareToQzone
     * call runs on the background thread. The request is sent with req_type 1 and a one-element
     * imageUrl list.
     */
    public static void shareQQZone(final Activity act, String title,
                                   String summary, final String shareUrl, final String imageUrl) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        // Applies the same 20-character cut as the WeChat description.
        summary = summary.length() > 20 ? summary.substring(0, 20) + "..."
                : summary;
        params.putString("summary", summary);
        params.putString("targetUrl", shareUrl);
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(imageUrl);
        params.putStringArrayList("imageUrl", imageUrls);
        final Tencent tencent = Tencent.createInstance(QQConstants.appID(), act);

        new Thread(new Runnable() {

            public void run() {
                // Cancel and error are ignored; only a completed share shows a toast.
                tencent.shareToQzone(act, params, new IUiListener() {

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onComplete(Object response) {
                        Toast.makeText(act, "分享成功了", 1000).show();
                    }

                    @Override
                    public void onError(UiError e) {

                    }
                });
            }
        }).start();
    }

    /**
     * Text is always sent. The image is attached only if downloading and decoding it succeeds.
     */
    public static void shareWeibo(final Context context, final String content, final String imageUrl) {
        new Thread(new Runnable() {

            public void run() {
                IWeiboShareAPI weiboShareAPI = WeiboShareSDK.createWeiboAPI(
                        context, WeiboConstants.appKey());

                // registerApp runs on every share, before the message is built and sent.
                weiboShareAPI.registerApp();
                WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                TextObject textObject = new TextObject();
                textObject.text = content;
                weiboMessage.textObject = textObject;
                try {
                    URL url = new URL(
                            imageUrl);
                    InputStream is = url.openStream();
                    Bitmap bmp = BitmapFactory.decodeStream(is);
                    is.close();
                    ImageObject imageObject = new ImageObject();
                    imageObject.setImageObject(bmp);
                    weiboMessage.imageObject = imageObject;
                } catch (Exception e) {
                    logThrowable(e);
                }
                SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                // The transaction is the bare millisecond count, with no type prefix.
                request.transaction = String.valueOf(System.currentTimeMillis());
                request.multiMessage = weiboMessage;
                weiboShareAPI.sendRequest(request);
            }
        }).start();

    }

    /**
     * Routes every caught download or decode failure in this class to the shared LogUtils logger.
     */
    private static void logThrowable(Throwable throwable) {
        LogUtils.logThrowable(throwable);
    }

}
