/*
 * Bridges a DCloud web page to the Umeng social SDK for QQ and WeChat login, sharing, and
 * app-installed checks, and reports each outcome to JavaScript as a JSON object. Numeric platform
 * codes from the page are turned into SHARE_MEDIA values by getPlatformName; getPlatformType turns
 * them back into codes for the replies. Each public entry point stores its callback id in the
 * shared CallBackID field, and the listener fields later use that field to answer. Sharing goes
 * either straight to singleShare or, for one-key sharing, through usePanel's board, whose clicks
 * also end in singleShare. For QQ, regActivityResult must be called before the SDK call so the
 * host activity's result reaches UMShareAPI.
 */
package cn.evtatra.ypzan;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YpzanThirdParty {

    /**
     * Values of the first element of the array passed to share, choosing panel sharing or a direct
     * share to one platform.
     */
    public final static int SHARE_WAY_TYPE_ONEKEY = 0;
    public final static int SHARE_WAY_TYPE_SINGLE = 1;

    // 第三方功能类型
    public final static int THIRD_PARTY_TYPE_SHARE = 0;
    public final static int THIRD_PARTY_TYPE_LOGIN = 1;
    public final static int THIRD_PARTY_TYPE_ISINSTALL = 2;
    public final static int THIRD_PARTY_TYPE_MINIPROGRAM = 3;
    // 第三方平台类型
    public final static int THIRD_PARTY_TYPE_QQ = 10;
    /**
     * Only QQ, WECHAT and WECHATMOMENTS map to a SHARE_MEDIA in getPlatformName, so QZONE and
     * SHORTMESSAGE codes are skipped by isInstall and make login return without a callback.
     */
    public final static int THIRD_PARTY_TYPE_QZONE = 11;
    public final static int THIRD_PARTY_TYPE_WECHAT = 12;
    public final static int THIRD_PARTY_TYPE_WECHATMOMENTS = 13;
    public final static int THIRD_PARTY_TYPE_SHORTMESSAGE = 16;

    /**
     * Supplies the context, activity, app and page URL for every SDK call, and is the target of
     * every JavaScript callback.
     */
    private IWebview webview;

    // 分享面板显示的平台，隐藏的平台会从中移除
    private final List<SHARE_MEDIA> share_medias = new LinkedList<SHARE_MEDIA>() {
        {
            push(SHARE_MEDIA.QZONE);
            push(SHARE_MEDIA.QQ);
            push(SHARE_MEDIA.WEIXIN_CIRCLE);
            push(SHARE_MEDIA.WEIXIN);
        }
    };
    /**
     * Overwritten by login, share and shareMiniProgram; the login and share listeners and the
     * copy-link handler all answer the most recently stored id, so a second call before the first
     * finishes redirects the first reply.
     */
    private String CallBackID;

    /**
     * PlatformConfig setters are static, so each new instance re-applies the same global app keys
     * and file provider authority that later QQ and WeChat calls rely on.
     */
    public YpzanThirdParty(IWebview webView) {
        webview = webView;
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setWXFileProvider("cn.evtatra.ypzan.fileprovider");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setQQFileProvider("cn.evtatra.ypzan.fileprovider");
    }

    /**
     * Login replies share one shape: error 0 on success with a data object, -1 on failure, 1 on
     * cancel. All three go out with JSUtil.OK, so the page must read the error field to tell them
     * apart.
     */
    UMAuthListener LoginListener = new UMAuthListener() {

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
            JSONObject jsonObject = new JSONObject();
            JSONObject userInfo = new JSONObject();

            try {
                jsonObject.putOpt("error", 0);
                jsonObject.putOpt("platform", getPlatformType(share_media));
                jsonObject.putOpt("msg", "授权成功");
                userInfo.putOpt("platform", getPlatformType(share_media));
                // A missing unionid becomes an empty string, while the other user fields are put
                // through as the map returns them.
                userInfo.putOpt("unionid", map.get("unionid") == null ? "" : map.get("unionid"));
                userInfo.putOpt("uid", map.get("uid"));
                userInfo.putOpt("headimg", map.get("iconurl"));
                userInfo.putOpt("nickname", map.get("name"));
                jsonObject.putOpt("data", userInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 回调
            JSUtil.execCallback(webview, CallBackID, jsonObject, JSUtil.OK, true);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("error", -1);
                jsonObject.putOpt("platform", getPlatformType(share_media));
                // The throwable's localized message is appended straight after the failure text.
                jsonObject.putOpt("msg", "获取授权失败" + throwable.getLocalizedMessage());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 回调
            JSUtil.execCallback(webview, CallBackID, jsonObject, JSUtil.OK, true);
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int action) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("error", 1);
                jsonObject.putOpt("platform", getPlatformType(share_media));
                jsonObject.putOpt("msg", "用户取消");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 回调
            JSUtil.execCallback(webview, CallBackID, jsonObject, JSUtil.OK, true);
        }
    };

    public void shareMiniProgram(String id, JSONObject jsonObject) {
        CallBackID = id;
    }

    /**
     * 登录授权
     *
     * @param id
     * @param platform
     */
    public void login(String id, int platform) {
        // Stored before the platform check, so even a rejected platform replaces the id that
        // pending listeners will answer.
        CallBackID = id;
        SHARE_MEDIA platformName = getPlatformName(platform);
        // An unmapped code such as 11 (QZONE) ends here with no JavaScript callback.
        if (platformName == null) {
            return;
        }

        UMShareConfig config = new UMShareConfig();
        // Asks the SDK to authorize before fetching the user profile; the config is applied to the
        // shared UMShareAPI on every login.
        config.isNeedAuthOnGetUserInfo(true);
        // 获取配置后添加到授权对象中
        UMShareAPI.get(this.webview.getContext()).setShareConfig(config);

        // QQ login returns through the host activity's result, so the forwarding listener is
        // registered before starting it.
        if (platform == THIRD_PARTY_TYPE_QQ) {
            regActivityResult();
        }
        UMShareAPI.get(webview.getContext()).getPlatformInfo(webview.getActivity(), platformName, LoginListener);
    }

    /**
     * 第三方分享
     *
     * @param callbackId 回调ID
     * @param array      分享方式、平台及分享内容
     */
    public void share(String callbackId, JSONArray array) {
        CallBackID = callbackId;
        // Expected layout: one-key is [0, content]; single is [1, platformCode, content]. Any
        // other way value, or a missing one (optInt gives 0 and picks one-key), means that for
        // other values nothing is shared and no callback is sent.
        int way = array.optInt(0);
        switch (way) {
            case SHARE_WAY_TYPE_ONEKEY: { // 一键分享
                oneKeyShare(array.optJSONObject(1));
                break;
            }
            case SHARE_WAY_TYPE_SINGLE: { // 单平台分享
                // The platform may map to null here, and it is passed to singleShare as is.
                singleShare(array.optJSONObject(2), getPlatformName(array.optInt(1)));
                break;
            }
        }
    }

    /**
     * 判断是否安装第三方应用
     *
     * @param id
     * @param platform
     */
    public void isInstall(String id, JSONArray platform) {
        // Collects the input codes whose platform is mapped and installed; for input [10, 11, 12]
        // with QQ and WeChat installed the reply is [10, 12], since 11 has no mapping.
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < platform.length(); i++) {
                int pf = platform.optInt(i);
                if ((getPlatformName(pf) != null)
                        && UMShareAPI.get(webview.getContext()).isInstall(webview.getActivity(), getPlatformName(pf))) {
                    jsonArray.put(pf);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        JSUtil.execCallback(webview, id, jsonArray, JSUtil.OK, false);
    }

    /**
     * 分享结果回调
     */
    UMShareListener oneKeyShareListener = new UMShareListener() {
        // Share replies use error 0, -1 and 1 like login, but a failure is sent with JSUtil.ERROR
        // rather than OK.
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            HashMap<String, Object> res = new HashMap<>();
            res.put("error", 0);
            res.put("platform", getPlatformType(share_media));
            res.put("msg", "分享成功");
            JSONObject jsonObject = new JSONObject(res);
            JSUtil.execCallback(webview, CallBackID, jsonObject, JSUtil.OK, true);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            HashMap<String, Object> res = new HashMap<>();
            res.put("error", -1);
            res.put("platform", getPlatformType(share_media));
            res.put("msg", "分享失败：" + throwable.getLocalizedMessage());
            JSONObject jsonObject = new JSONObject(res);
            JSUtil.execCallback(webview, CallBackID, jsonObject, JSUtil.ERROR, true);
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            HashMap<String, Object> res = new HashMap<>();
            res.put("error", 1);
            res.put("platform", getPlatformType(share_media));
            res.put("msg", "分享取消");
            JSONObject jsonObject = new JSONObject(res);
            JSUtil.execCallback(webview, CallBackID, jsonObject, JSUtil.OK, true);
        }
    };

    /**
     * 分享出错回调：内容不全或平台无效时，与分享失败一样回调
     */
    private void shareError(Exception e) {
        e.printStackTrace();
        HashMap<String, Object> res = new HashMap<>();
        res.put("error", -1);
        res.put("msg", "分享失败：" + e.getLocalizedMessage());
        JSUtil.execCallback(webview, CallBackID, new JSONObject(res), JSUtil.ERROR, true);
    }

    /**
     * 一键分享
     * 
     * @param content 分享内容
     */
    private void oneKeyShare(JSONObject content) {
        try {
            // 设置需要隐藏的分享平台
            if (content.has("hiddenPlatform")) {
                String hiddenPlatforms = content.getString("hiddenPlatform");
                String[] splitStrings = hiddenPlatforms.split(",");

                for (int i = 0; i < splitStrings.length; i++) {
                    if (splitStrings[i].equals("qq")) {
                        this.removeShareMedia(SHARE_MEDIA.QQ);
                    }
                    if (splitStrings[i].equals("qzone")) {
                        this.removeShareMedia(SHARE_MEDIA.QZONE);
                    }
                    if (splitStrings[i].equals("wechat")) {
                        this.removeShareMedia(SHARE_MEDIA.WEIXIN);
                    }
                    if (splitStrings[i].equals("moments")) {
                        this.removeShareMedia(SHARE_MEDIA.WEIXIN_CIRCLE);
                    }
                }
            }
            usePanel(content);
        } catch (Exception e) {
            shareError(e);
        }
    }

    /**
     * 单平台分享
     * 
     * @param platform 分享平台
     * @param content 分享内容
     */
    private void singleShare(JSONObject content, SHARE_MEDIA platform) {
        // Picks one of three kinds: web page when url is non-empty, image when imageUrl or
        // imagePath exists, otherwise text.
        try {
            // "url" is required, even as "". If it is missing, the share fails with an error
            // callback.
            String url = content.getString("url");
            ShareAction shareAction = new ShareAction(webview.getActivity()).setPlatform(platform)
                    .setCallback(oneKeyShareListener);
            if (!url.equals("")) { // 网页分享
                UMWeb web = new UMWeb(url);
                // title and content are both required for a web share; getString throws if either
                // is missing and the share reports failure.
                web.setTitle(content.getString("title"));// 标题
                web.setDescription(content.getString("content"));// 描述

                // imagePath is resolved against the current page URL into a local file by the
                // DCloud app; it is built whenever present, even if imageUrl is also given.
                UMImage imagePath = content.has("imagePath")
                        ? new UMImage(webview.getContext(),
                        new File(webview.obtainFrameView().obtainApp()
                        .convert2LocalFullPath(webview.obtainFullUrl(), content.getString("imagePath"))))
                        : null;

                // imageUrl takes precedence over imagePath for the thumbnail; with neither the
                // thumb is null.
                web.setThumb(content.has("imageUrl")
                        ? new UMImage(webview.getContext(), content.getString("imageUrl"))
                        : imagePath);

                // The QQ share result comes back through the activity result, so forwarding is
                // registered just before sharing.
                if (getPlatformType(platform) == THIRD_PARTY_TYPE_QQ) {
                    this.regActivityResult();
                }
                shareAction.withMedia(web).share();
            } else if (content.has("imageUrl") || content.has("imagePath")) { // 图片分享
                UMImage image;
                if (content.has("imageUrl")) {
                    JSONArray jArray;
                    try {
                        // imageUrl may be an array, of which only the first entry is shared, or a
                        // plain string, which is read in the catch when getJSONArray fails.
                        jArray = content.getJSONArray("imageUrl");
                        image = new UMImage(webview.getContext(), jArray.getString(0));
                    } catch (Exception e) {
                        image = new UMImage(webview.getContext(), content.getString("imageUrl"));
                    }
                    image.setThumb(image);

                } else {
                    JSONArray jArray;
                    try {
                        // Same array-or-string handling as imageUrl, with each path resolved to a
                        // local file like the thumbnail path above.
                        jArray = content.getJSONArray("imagePath");
                        image = new UMImage(webview.getContext(),
                                new File(webview.obtainFrameView().obtainApp().convert2LocalFullPath(
                                        webview.obtainFullUrl(), jArray.getString(0))));
                    } catch (Exception e) {
                        image = new UMImage(webview.getContext(),
                                new File(webview.obtainFrameView().obtainApp().convert2LocalFullPath(
                                        webview.obtainFullUrl(), content.getString("imagePath"))));
                    }
                    // The image is used as its own thumbnail.
                    image.setThumb(image);
                }
                // The image share carries a fixed caption rather than the content field.
                shareAction.withText("亿品赞").withMedias(image).share();
            } else { // 文本分享
                // With no url, image or content key nothing is shared and the page gets no
                // callback.
                if (content.has("content")) {
                    shareAction.withText(content.getString("content")).share();
                }
            }
        } catch (Exception e) {
            shareError(e);
        }
    }

    /**
     * 删除隐藏的分享平台
     *
     * @param share_media 要隐藏的分享平台
     */
    private void removeShareMedia(SHARE_MEDIA share_media) {
        // Removing an absent platform does nothing, so hiding the same name twice is harmless.
        this.share_medias.remove(share_media);
    }

    /**
     * 获取显示的分享平台
     *
     * @return 显示的分享平台
     */
    private SHARE_MEDIA[] getShareMedia() {
        return this.share_medias.toArray(new SHARE_MEDIA[0]);
    }

    /**
     * 开启选择界面
     * 
     * @param content 分享内容
     */
    protected void usePanel(final JSONObject content) {
        // The display list is taken from share_medias at this moment, so earlier removals stay in
        // effect.
        ShareAction sharePanel = new ShareAction(this.webview.getActivity()).setDisplayList(getShareMedia());
        try {
            // url must exist here too; a missing key ends in shareError before the board opens.
            final String url = content.getString("url");
            if (!url.equals("")) {
                // The extra copy-link button is only offered when there is a link to copy.
                sharePanel.addButton("复制链接", "复制链接", "ssdk_oks_classic_link",
                        "ssdk_oks_classic_link");
            }
            sharePanel.setShareboardclickCallback(new ShareBoardlistener() {
                @Override
                public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                    // The custom button is recognized by its label, which must match the text
                    // passed to addButton above.
                    if (snsPlatform.mShowWord.equals("复制链接")) {
                        ClipboardManager cm = (ClipboardManager) webview.getContext()
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        // 将文本内容放到系统剪贴板里。
                        cm.setPrimaryClip(ClipData.newPlainText(null, url));
                        HashMap<String, Object> res = new HashMap<>();
                        // A successful copy is reported with error 1, the same code the share
                        // listener uses for cancel, and without a platform field.
                        res.put("error", 1);
                        res.put("msg", "复制成功");
                        JSONObject jsonObject = new JSONObject(res);
                        JSUtil.execCallback(webview, CallBackID, jsonObject, JSUtil.OK, true);
                    } else {
                        // Any real platform click reuses the full content object, so the chosen
                        // platform follows singleShare's web, image or text rules.
                        singleShare(content, share_media);
                    }
                }
            }).open();
        } catch (Exception e) {
            shareError(e);
        }

    }

    /**
     * 获取分享平台名称
     *
     * @param type 平台类别
     * @return
     */
    private SHARE_MEDIA getPlatformName(int type) {
        // Returns null for every code except 10, 12 and 13; callers must check for null.
        SHARE_MEDIA platformName = null;
        switch (type) {
            case THIRD_PARTY_TYPE_QQ: {
                platformName = SHARE_MEDIA.QQ;
                break;
            }
            case THIRD_PARTY_TYPE_WECHAT: {
                platformName = SHARE_MEDIA.WEIXIN;
                break;
            }
            case THIRD_PARTY_TYPE_WECHATMOMENTS: {
                platformName = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            }
        }
        return platformName;
    }

    /**
     * 获取平台 type
     * 
     * @param platform 平台名称
     * @return 平台类型
     */
    private int getPlatformType(SHARE_MEDIA platform) {
        // Media other than the four listed yield 0, which equals THIRD_PARTY_TYPE_SHARE rather
        // than a platform code.
        int type = 0;
        switch (platform) {
            case QQ:
                type = THIRD_PARTY_TYPE_QQ;
                break;
            case WEIXIN:
                type = THIRD_PARTY_TYPE_WECHAT;
                break;
            case WEIXIN_CIRCLE:
                type = THIRD_PARTY_TYPE_WECHATMOMENTS;
                break;
            case QZONE:
                type = THIRD_PARTY_TYPE_QZONE;
                break;

        }
        return type;

    }

    /**
     * 注册监听Activity的结果回调
     */
    private void regActivityResult() {
        // The listener removes itself on its first onActivityResult event, so each QQ login or
        // share needs its own registration.
        final IApp app = this.webview.obtainFrameView().obtainApp();
        app.registerSysEventListener(new ISysEventListener() {
            @Override
            public boolean onExecute(SysEventType type, Object object) {
                // The event payload is read as requestCode, resultCode and Intent in that order,
                // then passed to UMShareAPI so the SDK can finish and call its listener.
                Object[] result = (Object[]) object;
                int requestCode = (int) result[0];
                int resultCode = (int) result[1];
                Intent data = (Intent) result[2];
                if (type == SysEventType.onActivityResult) {
                    app.unregisterSysEventListener(this, SysEventType.onActivityResult);
                    UMShareAPI.get(YpzanThirdParty.this.webview.getContext()).onActivityResult(requestCode, resultCode,
                            data);
                }
                // Returning false leaves the event for other handlers.
                return false;
            }
        }, ISysEventListener.SysEventType.onActivityResult);
    }

}
