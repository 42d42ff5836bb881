/*
 * Exposes native helpers to a web-view app as a plugin feature: each public method takes the
 * calling IWebview and a JSON argument array, and either returns a wrapped JS value at once or
 * answers later through a callback ID taken from the array. Video, privacy and permission methods
 * reply through back and error, which pack an error code, an optional message and optional data
 * into one JSON object. Permission requests go through checkPermission, which on denial can offer
 * a retry dialog through loopCheckPermission, and the shared pAlert field keeps at most one such
 * dialog open. Video compression reads metadata with getVideoInfo, builds an ffmpeg argument list
 * from it and runs that asynchronously, streaming progress to the same callback.
 */
package cn.evtatra.ypzan;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import cn.evtatra.ypzan.update.UpdateService;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.adapter.util.PermissionUtil;
import io.dcloud.common.adapter.util.PlatformUtil;
import io.dcloud.common.util.JSUtil;
import io.microshow.rxffmpeg.RxFFmpegCommandList;
import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YpzanTools extends StandardFeature{
    /**
     * Argument 0 is the notice type and argument 1 is JSON text; if that text does not parse, the
     * stack trace is printed and YpzanNotice receives a null object.
     */
    public void notice(IWebview webview, JSONArray array) {
        String type = array.optString(0);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(array.optString(1));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new YpzanNotice(webview, type, jsonObject);
    }

    /**
     * Arguments are callback ID, title, message and a button array whose first two entries are
     * used; the clicked position is sent back unchanged, with no error wrapper.
     */
    public void alert(final IWebview pWebview, JSONArray array) {
        final String CallBackID = array.optString(0);
        //标题
        String title = array.optString(1);

        //内容
        String msg = array.optString(2);
        JSONArray menu = array.optJSONArray(3);
        String menu1 = menu.optString(0),menu2 = menu.optString(1);

        String titleStr = title.equals("")?null:title;
        String msgStr = msg.equals("")?null:msg;
        // An empty title or message is passed as null, and an empty second button text gives a
        // one-button dialog: ["OK",""] yields {"OK"}, while ["OK","Cancel"] yields both buttons.
        String buttons[] = menu2.equals("")?new String[]{menu1}:new String[]{menu1,menu2};
        AlertView alertView = new AlertView(titleStr, msgStr, null, null, buttons, pWebview.getContext(), AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o,int position) {
                JSUtil.execCallback(pWebview, CallBackID, position, JSUtil.OK, false);
            }
        });
        alertView.show();
    }

    /**
     * 剪切板操作原生实现
     *
     * @param array 接参数0代表读取内容1代表复制
     * @return 空字符串或者粘贴板上的文本
     */
    public String clipboard(IWebview pWebview, JSONArray array) {
        // Type 0 reads the clipboard and type 1 writes argument 1 as plain text; for a write or an
        // unknown type the plain empty string is returned, not a wrapped one.
        int type = array.optInt(0);
        String result = "";

        ClipboardManager cmb = (ClipboardManager) pWebview.getContext().getSystemService(Context.CLIPBOARD_SERVICE);

        // Without a clipboard service the wrapped empty value is returned, whatever the type.
        if (cmb == null) return JSUtil.wrapJsVar("");

        switch (type) {
            case 0:
                try {
                    // Backslashes are doubled first so the escapes added afterwards are not
                    // doubled again; quotes are escaped, and each CR or LF character becomes the
                    // literal four characters \r\n, so a CRLF pair yields two of them. An empty
                    // clip or a non-text item throws, and the catch then returns the wrapped empty
                    // value.
                    result = JSUtil.wrapJsVar(cmb.getPrimaryClip().getItemAt(0).getText().toString().replace("\\", "\\\\").replace("'", "\\'").replaceAll("[\\r\\n]", "\\\\r\\\\n"));
                } catch (Exception e) {
                    result = JSUtil.wrapJsVar("");
                }
                break;
            case 1:
                cmb.setPrimaryClip(ClipData.newPlainText("text", array.optString(1)));
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Type 0 reports the total cache size as a long, and type 1 clears the cache and reports 1;
     * other types, and any exception (only printed), send no callback.
     */
    public void cache(IWebview pWebview, JSONArray array){
        String CallBackID = array.optString(0);
        int type = array.optInt(1);
        try {
            DataCleanManager dataCleanManager = new DataCleanManager();
            switch (type){
                case 0:
                    JSUtil.execCallback(pWebview, CallBackID, dataCleanManager.getTotalCacheSize(pWebview.getContext()).longValue(), JSUtil.OK, false);
                    break;
                case 1:
                    dataCleanManager.clearAllCache(pWebview.getContext());
                    JSUtil.execCallback(pWebview, CallBackID, 1, JSUtil.OK, false);
                    break;
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * The shape of argument 2 depends on the type: an array for share and install checks, an int
     * for login, an object for mini-program sharing. Unknown types do nothing.
     */
    public void thirdParty(IWebview pWebview, JSONArray array){
        YpzanThirdParty ypThirdParty = new YpzanThirdParty(pWebview);
        // cbID 回调ID
        String cbID = array.optString(0);
        // type 第三方类型
        int type = array.optInt(1);
        switch (type){
            case YpzanThirdParty.THIRD_PARTY_TYPE_SHARE:
                ypThirdParty.share(cbID,array.optJSONArray(2));
                break;
            case YpzanThirdParty.THIRD_PARTY_TYPE_LOGIN:
                ypThirdParty.login(cbID,array.optInt(2));
                break;
            case YpzanThirdParty.THIRD_PARTY_TYPE_ISINSTALL:
                ypThirdParty.isInstall(cbID,array.optJSONArray(2));
                break;
            case YpzanThirdParty.THIRD_PARTY_TYPE_MINIPROGRAM:
                ypThirdParty.shareMiniProgram(cbID,array.optJSONObject(2));
                break;
            default:
                break;
        }
    }

    /**
     * The update service is started with the URL under the extra "downUrl" only while external
     * storage is mounted; otherwise only a toast is shown.
     */
    public void update(IWebview pWebview, JSONArray array) {
        String downUrl = array.optString(0);

        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            Intent intent = new Intent(pWebview.getContext(), UpdateService.class) ;
            intent.putExtra("downUrl",downUrl);
            pWebview.getContext().startService(intent);
        }else {
            Toast.makeText(pWebview.getActivity(), "SD卡不可用，请插入SD卡", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The object in argument 0 is signed by YpzanSign, and the result goes back to JS
     * synchronously as a wrapped value.
     */
    public String sign(IWebview pWebview, JSONArray array) {
        // 签名
        return JSUtil.wrapJsVar(YpzanSign.sign(pWebview, array.optJSONObject(0)),true);
    }

    // ********************** 以下为视频处理代码 *********************

    public void video(final IWebview pWebview, JSONArray array) {
        // Arguments are callback ID, type (0 for metadata, 1 for compression) and an options
        // object. The work starts only after storage permission is granted; a denial sends nothing
        // to JS, though the retry dialog may appear because looping is requested.
        final String callback = array.optString(0);
        final int type = array.optInt(1);
        final JSONObject option = array.optJSONObject(2);

        checkPermission(pWebview, Manifest.permission.WRITE_EXTERNAL_STORAGE, new DoPermissionListener() {

            @Override
            public void onGranted(String permission) {
                switch (type) {
                    // 视频信息提取
                    case 0:
                        try {
                            // The option path is resolved against the page URL to an absolute
                            // path. A missing "path" key or an unreadable file ends in error with
                            // the exception message.
                            String path = pWebview.obtainFrameView().obtainApp().convert2AbsFullPath(pWebview.obtainFullUrl(),option.getString("path"));

                            // 返回视频信息
                            back(pWebview, callback, null, 0, new JSONObject(getVideoInfo(path)));

                        } catch (Exception e) {
                            error(pWebview, callback, e.getMessage());
                        }
                        break;

                    // 视频压缩
                    case 1:
                        try {
                            // 参数严格校验，但本地文件及输出文件本次并未校验
                            if(!option.has("path") || !option.has("to")) {
                                error(pWebview, callback, "参数不完整");
                                // This return leaves only onGranted; no conversion is started.
                                return;
                            }

                            // 待压缩源文件
                            String path = pWebview.obtainFrameView().obtainApp().convert2AbsFullPath(pWebview.obtainFullUrl(),option.getString("path"));

                            // 压缩后输出的文件
                            String to = pWebview.obtainFrameView().obtainApp().convert2AbsFullPath(pWebview.obtainFullUrl(),option.getString("to"));

                            File outputFile = new File(to);
                            File outputFileDir = outputFile.getParentFile();
                            // Parent directories of the output are created so that ffmpeg can
                            // write there; the result of mkdirs is not checked.
                            if(!outputFileDir.exists()) outputFileDir.mkdirs();

                            // The command runs asynchronously, and every event below reports to
                            // the same callback ID: code -1 for progress, 0 when finished, 1 for
                            // cancellation or failure.
                            RxFFmpegInvoke.getInstance().runCommandRxJava(getCompressCommands(path, to)).subscribe(new RxFFmpegSubscriber() {
                                @Override
                                public void onFinish() {
                                    back(pWebview, callback, "转换完成", 0, null);
                                }

                                @Override
                                public void onProgress(int progress, long progressTime) {
                                    // Each progress event carries the two values exactly as the
                                    // ffmpeg subscriber supplies them, under "progress" and
                                    // "progressTime".
                                    HashMap<String, Object> mp = new HashMap<String, Object>() {{
                                        put("progress", progress);
                                        put("progressTime", progressTime);
                                    }};

                                    back(pWebview, callback, "转换中...", -1, mp);
                                }

                                @Override
                                public void onCancel() {
                                    error(pWebview, callback, "主动取消");
                                }

                                @Override
                                public void onError(String message) {
                                    error(pWebview, callback, message);
                                }
                            });

                        } catch (Exception e) {
                            error(pWebview, callback, e.getMessage());
                        }
                        break;
                }
            }

            @Override
            public void onDenied(String permission) {}
        },true,"视频处理功能，需要获取读写手机存储（系统提示为访问设备上的照片、媒体内容和文件）权限，请允许。");
    }

    /**
     * 获取是否已同意隐私协议
     */
    public boolean isAgreePrivacy(IWebview pWebview, JSONArray array) {
        // Reads the same stored flag that the static variant exposes to other modules.
        return isAgreePrivacy();
    }


    /**
     * 供其他模块调用的获取同意隐私协议变量
     */
    public static boolean isAgreePrivacy() {
        // True only when the stored bundle value is exactly "1", the value that agreePrivacy
        // writes.
        return PlatformUtil.getBundleData("pdr", "scok").equals("1");
    }

    /**
     * The flag is stored before any prompt, so consent counts even if permissions are later
     * denied. Storage permission is requested first, and phone-state permission only after that is
     * granted; success is reported with code 1, and a denial of either is not reported.
     */
    public void agreePrivacy(final IWebview pWebview, JSONArray array) {
        final String callback = array.optString(0);
        try {
            // 存储用户同意隐私协议
            PlatformUtil.setBundleData("pdr", "scok", "1");

            checkPermission(pWebview, Manifest.permission.WRITE_EXTERNAL_STORAGE, new DoPermissionListener() {
                @Override
                public void onGranted(String permission) {
                    checkPermission(pWebview, Manifest.permission.READ_PHONE_STATE, new DoPermissionListener() {
                        @Override
                        public void onGranted(String permission) {
                            back(pWebview, callback, "授权完成", 1, null);
                        }

                        @Override
                        public void onDenied(String permission) {}
                    }, true, pWebview.getContext().getString(R.string.dcloud_permission_read_phone_state_message));
                }

                @Override
                public void onDenied(String permission) {}
            }, true, pWebview.getContext().getString(R.string.dcloud_permission_write_external_storage_message));


            // The analytics SDK is initialised right after the first request is issued, without
            // waiting for its outcome, because checkPermission returns once the request is handed
            // off.
            UMConfigure.init(pWebview.getContext(), null, null, UMConfigure.DEVICE_TYPE_PHONE, null);
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        } catch (Exception e) {
            error(pWebview, callback, e.getMessage());
        }
    }


    // 获取视频参数信息
    public static HashMap<String, Object> getVideoInfo(String videoPath) {
        // Width, height, bitrate and rotation are stored as the metadata strings, or as null when
        // a key is absent.
        HashMap<String, Object> mp = new HashMap<>();

        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(videoPath);
            mp.put("width", mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            mp.put("height", mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            mp.put("bitrate", mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            mp.put("rotation", mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));

            MediaExtractor mediaExtractor = new MediaExtractor();
            mediaExtractor.setDataSource(videoPath);
            int numTracks = mediaExtractor.getTrackCount();
            // Falls back to 24 when no video track declares a frame rate; if several video tracks
            // declare one, the last such track wins.
            int frameRate = 24;
            for (int i = 0; i < numTracks; ++i) {
                MediaFormat format = mediaExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/")) {
                    if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                }
            }

            mediaExtractor.release();
            mp.put("frameRate", frameRate);

            // Duration is in milliseconds and is turned into seconds as a float, so 12345 becomes
            // 12.345.
            mp.put("length", Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000f);
            mediaMetadataRetriever.release();
        } catch (Exception e) {
            // Failures are rethrown with the original message, so the caller's error reply shows
            // it to JS.
            throw new RuntimeException(e.getMessage(), e);
        }

        return mp;
    }

    /**
     * 生成视频压缩命令：h264 视频 + aac 音频，最长边不超过 720，30 帧，视频码率 980k，音频码率 32k
     */
    protected String[] getCompressCommands(String inFile, String outFile) {
        RxFFmpegCommandList cmdList = new RxFFmpegCommandList();
        HashMap<String, Object> videoInfo = getVideoInfo(inFile);
        // A missing width is treated as 0, but height is parsed directly, so a missing height
        // throws and the caller reports the error.
        int scaleW = videoInfo.get("width") == null ? 0 : Integer.parseInt(videoInfo.get("width").toString());
        int scaleH = Integer.parseInt(videoInfo.get("height").toString());
        // 分辨率超过720认为超高清，执行缩放检查
        if (scaleW > 720 || scaleH > 720) {
            // 横版执行宽缩放
            if (scaleW > scaleH) {
                // The scaled height uses integer division and is then rounded down to even:
                // 1920x1080 gives 1080*720/1920 = 405, then 404, so the result is 720x404.
                scaleH = scaleH * 720 / scaleW;
                scaleH = scaleH % 2 == 0 ? scaleH : scaleH - 1;
                scaleW = 720;
            }
            // 竖版执行高缩放
            else {
                // Portrait and square sources take this branch: 1080x1920 gives 404x720, and
                // 1000x1000 gives 720x720.
                scaleW = scaleW * 720 / scaleH;
                scaleW = scaleW % 2 == 0 ? scaleW : scaleW - 1;
                scaleH = 720;
            }
        }

        String scale = "";
        // 旋转 90/270 度的视频需交换宽高
        if (Integer.parseInt(videoInfo.get("rotation").toString()) != 0 && Integer.parseInt(videoInfo.get("rotation").toString()) != 180){
            scale = scaleH + "x" + scaleW;
        }else {
            scale = scaleW + "x" + scaleH;
        }

        // All encoder settings are fixed; only the input, size and output vary, and ffmpeg picks
        // the container format from the output file's extension.
        cmdList.append("-i").append(inFile)
                .append("-c:v").append("libx264")
                .append("-c:a").append("libfdk_aac")
                .append("-s").append(scale)
                .append("-r").append("30")
                .append("-b:v").append("980k")
                .append("-b:a").append("32k")
                .append("-preset").append("superfast")
                .append(outFile);
        return cmdList.build();
    }

    /**
     * Arguments are callback ID, permission name, retry flag and dialog text. The name is mapped
     * to an Android permission, and an unknown name is reported at once with code 1.
     */
    public void permission(final IWebview pWebview, JSONArray array) {
        final String callback = array.optString(0);
        String permission = array.optString(1);
        boolean repeat = array.optBoolean(2);
        String message = array.optString(3);

        permission = PermissionUtil.convert2SystemPermission(permission);
        if (permission == null) {
            error(pWebview, callback, "没有对应的权限标识");
            return;
        }

        checkPermission(pWebview, permission, new DoPermissionListener() {
            @Override
            public void onGranted(String permission) {
                // Grant reports code 0 and denial reports code 1; with repeat set, a denial also
                // opens the retry dialog, so a later grant can still send a success reply.
                back(pWebview, callback, "授权成功", 0, null);
            }

            @Override
            public void onDenied(String permission) {
                error(pWebview, callback, "用户拒绝授权");
            }
        }, repeat, message);
    }


    /**
     * Builds {"error": code, "msg": text, "data": value}, leaving out msg and data when they are
     * null; a JSON failure is only printed, and the object is still sent with whatever was added.
     */
    protected void back(IWebview pWebview, String callback, String returnMsg, int error, Object data) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("error", error);

            if(returnMsg != null)
                jsonObject.putOpt("msg", returnMsg);

            if(data != null)
                jsonObject.putOpt("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSUtil.execCallback(pWebview, callback, jsonObject, JSUtil.OK, true);
    }

    /**
     * Failures always use code 1 with no data; note that agreePrivacy also uses code 1 for
     * success.
     */
    protected void error(IWebview pWebview, String callback, String returnMsg) {
        back(pWebview, callback, returnMsg, 1, null);
    }

    // 检测权限
    protected boolean checkPermission(IWebview pWebview, String permission) {
        // With no listener this takes the single-permission path, and its outcome callbacks are
        // empty.
        return checkPermission(pWebview, permission, null, false,"");
    }

    protected boolean checkPermission(IWebview pWebview, String permission, DoPermissionListener listener) {
        // Same as the full overload, with looping off and no dialog text.
        return checkPermission(pWebview, permission, listener, false,"");
    }

    // 检测权限, 无权限弹窗询问，保持按钮事件回调 doPermissionListener
    protected boolean checkPermission(IWebview pWebview, String permission, DoPermissionListener doPermissionListener, Boolean isLoop, String permissionDesc) {
        // 无事件回调，采用内置回调
        if(doPermissionListener == null) {
            // Returns whatever useSystemPermission returns, and the grant or denial events are
            // dropped.
            return PermissionUtil.useSystemPermission(pWebview.getActivity(), permission, new PermissionUtil.Request() {
                @Override
                public void onGranted(String permission) {}
                @Override
                public void onDenied(String permission) {}
            });
        }

        // The result arrives asynchronously; permission names are mapped back to system names
        // before the listener gets them, and this path returns true whatever the outcome.
        PermissionUtil.useSystemPermissions(pWebview.getActivity(), new String[]{permission}, new PermissionUtil.Request() {
            @Override
            public void onGranted(String permission) {
                doPermissionListener.onGranted(PermissionUtil.convert2SystemPermission(permission));
            }
            @Override
            public void onDenied(String permission) {
                // The retry dialog is opened before onDenied runs, so the listener sees the denial
                // even if the user then grants through the dialog.
                if(isLoop) loopCheckPermission(pWebview, PermissionUtil.convert2SystemPermission(permission), doPermissionListener, permissionDesc);
                doPermissionListener.onDenied(PermissionUtil.convert2SystemPermission(permission));
            }
        });
        return true;
    }

    // 普通永久拒绝循环申请
    AlertView pAlert;
    /**
     * While a dialog is open (pAlert not null), further calls return at once, so only one retry
     * dialog shows even when several permissions are denied.
     */
    protected void loopCheckPermission(IWebview pWebview, String permission, DoPermissionListener doPermissionListener, String permissionDesc) {
        if(pAlert != null) return;

        String[] permissionWarning = {"授权"};

        pAlert = new AlertView("权限申请", permissionDesc, "取消", permissionWarning, null, pWebview.getContext(), AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if(position >= 0) {
                    // Only a non-negative position starts a new request, with looping kept on, so
                    // another denial offers the dialog again.
                    checkPermission(pWebview, permission, doPermissionListener, true, permissionDesc);
                }

                // Cleared on every click, so a later denial can open a new dialog.
                pAlert = null;
            }
        });
        pAlert.show();
    }

    /**
     * Both methods receive the Android system permission name, not the name JS supplied.
     */
    public interface DoPermissionListener {
        public void onGranted(String permission);
        public void onDenied(String permission);
    }

    /**
     * No setup is done at start; each method creates what it needs per call.
     */
    @Override
    public void onStart(Context context, Bundle bundle, String[] args) {
    }
}
