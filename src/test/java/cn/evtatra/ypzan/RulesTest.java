/*
 * Tests the rules under the jobs: how the signature query is built, how video compression scales
 * for size and rotation, and that missing or unknown arguments come back as errors. It also checks
 * the notice without autoHide, the share panel's hidden platforms, copy button and error channel,
 * the re-ask of a denied permission, and that update refuses to start without external storage.
 */
package cn.evtatra.ypzan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;

import io.dcloud.common.util.JSUtil;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules, branches and error paths that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends PageTestBase {

    /**
     * The empty a is dropped and z is trimmed; space and star are percent-encoded, unlike
     * URLEncoder, which gives + and a bare *.
     */
    @Test
    public void signSortsKeysDropsEmptyValuesTrimsAndEncodesSpacesAndStars() throws Exception {
        // the query is m=%E6%96%87&z=a%20b%2A (worked out by hand)
        assertEquals("'d034f6fc36788456e10cb0788eb10be2'",
                tools.sign(page, args("[{z: ' a b* ', a: '', m: '文'}]")));
    }

    @Test
    public void compressKeepsTheLongestSideAt720AndSwapsForRotation() {
        // For 1280x720, 720·720/1280 is 405, yet the command carries 404; with rotation 90 the
        // sides swap, and 640x360 with rotation 180 stays as it is.
        String path = activity.getFilesDir() + "/v.mp4";
        addVideo(path, 1280, 720, 0);
        assertEquals("720x404", scaleOf(path));
        addVideo(path, 720, 1280, 0);
        assertEquals("404x720", scaleOf(path));
        addVideo(path, 1280, 720, 90);
        assertEquals("404x720", scaleOf(path));
        addVideo(path, 640, 360, 180);
        assertEquals("640x360", scaleOf(path));
    }

    private String scaleOf(String path) {
        String[] command = tools.getCompressCommands(path, "out.mp4");
        // The output path is the last argument of the command.
        assertEquals("out.mp4", command[command.length - 1]);
        // The size is the argument after the -s flag.
        return command[Arrays.asList(command).indexOf("-s") + 1];
    }

    @Test
    public void compressWithoutTargetIsAnError() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without a "to" path, compression fails with error 1 before any command runs.
        tools.video(page, args("['v', 1, {path: 'a.mp4'}]"));
        JSONObject result = new JSONObject(lastMessage());
        assertEquals(1, result.getInt("error"));
        assertEquals("参数不完整", result.getString("msg"));
    }

    @Test
    public void noticeWithoutAutoHideCallsBackAtOnce() throws Exception {
        tools.notice(page, args("['n', '{\"msg\":\"加载中\",\"fontSize\":14}']"));
        // With no autoHide, the callback is sent as soon as the main looper runs.
        assertEquals("\"\"", lastMessage());
    }

    @Test
    public void oneKeyPanelHidesPlatformsAndCopiesTheLink() throws Exception {
        // hiddenPlatform qq,wechat removes QQ and WEIXIN, leaving WEIXIN_CIRCLE and QZONE, then
        // the added copy button.
        tools.thirdParty(page, args("['s', 0, [0, {url: 'https://example.com/a', title: 't', content: 'c', hiddenPlatform: 'qq,wechat'}]]"));
        ShadowAlertDialog panel = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("[WEIXIN_CIRCLE, QZONE, 复制链接]", Arrays.toString(panel.getItems()));

        panel.clickOnItem(2);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.com/a", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        JSONObject result = new JSONObject(lastMessage());
        assertEquals(1, result.getInt("error"));
        assertEquals("复制成功", result.getString("msg"));

        // a platform whose app is missing fails on the error channel
        panel.clickOnItem(0);
        // WEIXIN_CIRCLE is reported as platform 13.
        assertEquals(13, new JSONObject(lastMessage()).getInt("platform"));
        // The second callback is the failed share, sent with ERROR status.
        assertEquals(JSUtil.ERROR, page.callbacks.get(1).status);
    }

    @Test
    public void unknownPermissionNameIsAnError() throws Exception {
        tools.permission(page, args("['q', 'NO_SUCH_PERMISSION', false, '']"));
        assertEquals("没有对应的权限标识", new JSONObject(lastMessage()).getString("msg"));
    }

    @Test
    public void deniedPermissionWithRepeatAsksAgain() throws Exception {
        // RECORD_AUDIO is not granted; with repeat true, the denial is reported and a 权限申请 dialog
        // is shown.
        tools.permission(page, args("['q', 'android.permission.RECORD_AUDIO', true, '需要录音权限']"));
        assertEquals("用户拒绝授权", new JSONObject(lastMessage()).getString("msg"));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("权限申请", shadowOf(ask).getTitle().toString());

        grant(Manifest.permission.RECORD_AUDIO);
        // Once the permission is granted, the positive button checks again and reports success.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("授权成功", new JSONObject(lastMessage()).getString("msg"));
    }

    @Test
    public void updateWithoutExternalStorageToastsAndStartsNothing() throws Exception {
        // With storage removed, update only shows a toast and starts no service.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        tools.update(page, args("['http://localhost/app.apk']"));
        assertEquals("SD卡不可用，请插入SD卡", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
