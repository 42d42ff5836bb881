/*
 * Drives each YpzanTools job through the page from PageTestBase, with JSON arguments as a page
 * sends them. Each test then checks what the job left behind: the page's callback messages, a
 * dialog, files in the cache or download directories, a started service or activity, or static
 * Umeng state.
 */
package cn.evtatra.ypzan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import cn.evtatra.ypzan.update.UpdateService;

import com.sun.net.httpserver.HttpServer;
import com.umeng.commonsdk.UMConfigure;

import io.dcloud.common.adapter.util.PlatformUtil;
import io.dcloud.common.util.JSUtil;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** One test per job of the page, each called as the host calls YpzanTools. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest extends PageTestBase {

    @Test
    public void appStartPreInitsUntilPrivacyIsAgreedThenInits() {
        Application app = RuntimeEnvironment.getApplication();
        // The UMConfigure fields are static, so they are reset to let the asserts see only what
        // onCreate sets here.
        UMConfigure.isInit = false;
        UMConfigure.sAppkey = null;
        UMConfigure.sChannel = null;
        // Before any agreement is stored, onCreate only pre-initialises: key and channel are set
        // but isInit stays false.
        app.onCreate();
        assertEquals("YOUR_UMENG_APPKEY", UMConfigure.sAppkey);
        assertEquals("YOUR_UMENG_CHANNEL", UMConfigure.sChannel);
        assertFalse(UMConfigure.isInit);

        // Storing "1" under pdr/scok is what counts as agreement;
        // isAgreePrivacyReadsTheStoredAgreement reads the same value.
        PlatformUtil.setBundleData("pdr", "scok", "1");
        app.onCreate();
        assertTrue(UMConfigure.isInit);
    }

    @Test
    public void noticeHidesAfterAutoHideThenCallsBack() throws Exception {
        // Options come as a JSON string; autoHide is in milliseconds.
        tools.notice(page, args("['n', '{\"msg\":\"已保存\",\"fontSize\":14,\"autoHide\":1000}']"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("已保存", ((TextView) dialog.findViewById(R.id.ypzan_tt_loading)).getText().toString());
        assertTrue(messages().isEmpty());

        // Advancing the main looper clock by exactly autoHide runs the hide, then the empty-string
        // callback arrives, JSON-quoted as "".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(dialog.isShowing());
        assertEquals("\"\"", lastMessage());
    }

    @Test
    public void alertCallsBackTheTappedButtonsPosition() throws Exception {
        tools.alert(page, args("['a', '提示', '确定删除吗？', ['删除', '取消']]"));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals("1", lastMessage());
    }

    @Test
    public void clipboardCopiesThenReadsEscapedText() throws Exception {
        // The text stored is it's a\b, a newline, then c; reading back gives a single-quoted
        // JavaScript literal with the quote and backslash escaped and the newline as \r\n.
        tools.clipboard(page, args("[1, \"it's a\\\\b\\nc\"]"));
        assertEquals("'it\\'s a\\\\b\\r\\nc'", tools.clipboard(page, args("[0]")));
    }

    @Test
    public void cacheReportsSizeThenClears() throws Exception {
        // With storage mounted, the external cache directory is measured and cleared too.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File internal = new File(activity.getCacheDir(), "img/a.bin");
        internal.getParentFile().mkdirs();
        Files.write(internal.toPath(), new byte[10]);
        Files.write(new File(activity.getExternalCacheDir(), "b.bin").toPath(), new byte[5]);

        tools.cache(page, args("['c', 0]"));
        // 10 bytes internal plus 5 external gives 15; the img directory adds nothing of its own.
        assertEquals("15", lastMessage());
        tools.cache(page, args("['c', 1]"));
        assertEquals("1", lastMessage());
        // Both cache directories still exist after clearing, but they are empty.
        assertEquals(0, activity.getCacheDir().list().length);
        assertEquals(0, activity.getExternalCacheDir().list().length);
    }

    @Test
    public void shareToOnePlatformCallsBackTheResult() throws Exception {
        install("com.tencent.mm");
        tools.thirdParty(page, args("['s', 0, [1, 12, {url: 'https://example.com/a', title: '标题', content: '内容'}]]"));
        JSONObject result = new JSONObject(lastMessage());
        assertEquals(0, result.getInt("error"));
        assertEquals(12, result.getInt("platform"));
        assertEquals("分享成功", result.getString("msg"));
    }

    @Test
    public void loginReportsWhySignInFailed() throws Exception {
        tools.thirdParty(page, args("['l', 1, 12]"));
        JSONObject result = new JSONObject(lastMessage());
        assertEquals(-1, result.getInt("error"));
        assertEquals(12, result.getInt("platform"));
        assertEquals("获取授权失败未安装客户端", result.getString("msg"));
    }

    @Test
    public void isInstallListsInstalledMappedCodes() throws Exception {
        install("com.tencent.mobileqq");
        // 10 installed; 11 has no platform of its own; 12 missing
        tools.thirdParty(page, args("['i', 2, [10, 11, 12]]"));
        assertEquals("[10]", lastMessage());
    }

    @Test
    public void miniProgramOnlyRecordsTheCallback() throws Exception {
        tools.thirdParty(page, args("['m', 3, {}]"));
        // Mode 3 stores the callback id but sends nothing to the page yet.
        assertTrue(messages().isEmpty());
    }

    @Test
    public void updateDownloadsThenOpensTheInstaller() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        byte[] apk = "apk bytes".getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, read back for the URL below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        try {
            tools.update(page, args("['http://127.0.0.1:" + server.getAddress().getPort() + "/files/app.apk']"));
            // update only records a start request, so the test builds the service from that intent
            // and runs onStartCommand itself.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            Robolectric.buildService(UpdateService.class, started).create().startCommand(0, 1);
            Intent installer = null;
            // The download runs on the service's own thread, so this polls up to 100 × 100 ms, 10
            // s in all, for the installer activity.
            for (int i = 0; i < 100 && installer == null; i++) {
                Thread.sleep(100);
                installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "app.apk");
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
            assertEquals(Intent.ACTION_VIEW, installer.getAction());
            assertEquals("application/vnd.android.package-archive", installer.getType());
            // The installer points at the downloaded file, named from the URL path.
            assertEquals(file.getPath(), installer.getData().getPath());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void signReturnsTheQuotedSignature() throws Exception {
        // Returned directly rather than through a callback, as a single-quoted JavaScript string;
        // the keys are given out of order on purpose.
        assertEquals("'274ea7448881c087696ef6fa9167fe3f'", tools.sign(page, args("[{b: '2', a: '1'}]")));
    }

    @Test
    public void videoInfoCallsBackTheMetadata() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String path = activity.getFilesDir() + "/www/video/a.mp4";
        // The relative path video/a.mp4 resolves against the page's www directory, so the fake
        // metadata is registered at that full path.
        addVideo(path, 1280, 720, 90);
        tools.video(page, args("['v', 0, {path: 'video/a.mp4'}]"));
        JSONObject result = new JSONObject(lastMessage());
        assertEquals(0, result.getInt("error"));
        JSONObject data = result.getJSONObject("data");
        assertEquals(1280, data.getInt("width"));
        assertEquals(720, data.getInt("height"));
        assertEquals(2000000, data.getInt("bitrate"));
        assertEquals(90, data.getInt("rotation"));
        // The frame rate comes from the extractor track format, not from the retriever metadata.
        assertEquals(25, data.getInt("frameRate"));
        // Length is in seconds: the 12500 ms duration divided by 1000.
        assertEquals(12.5, data.getDouble("length"), 0);
    }

    @Test
    public void videoCompressRunsFfmpegAndReportsTheFinish() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addVideo(activity.getFilesDir() + "/www/video/a.mp4", 1280, 720, 0);
        tools.video(page, args("['v', 1, {path: 'video/a.mp4', to: 'out/a.mp4'}]"));
        JSONObject result = new JSONObject(lastMessage());
        assertEquals(0, result.getInt("error"));
        assertEquals("转换完成", result.getString("msg"));
        // The target out/a.mp4 also resolves under www, and its directory is created before the
        // conversion runs.
        assertTrue(new File(activity.getFilesDir(), "www/out").isDirectory());
    }

    @Test
    public void isAgreePrivacyReadsTheStoredAgreement() throws Exception {
        // Nothing is stored yet in a fresh test, so this reads false.
        assertFalse(tools.isAgreePrivacy(page, args("[]")));
        PlatformUtil.setBundleData("pdr", "scok", "1");
        assertTrue(tools.isAgreePrivacy(page, args("[]")));
    }

    @Test
    public void agreePrivacyStoresItChecksPermissionsAndStartsUmeng() throws Exception {
        // Both permissions are already granted, so the flow finishes without asking.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        UMConfigure.isInit = false;
        tools.agreePrivacy(page, args("['p']"));
        assertEquals("授权完成", new JSONObject(lastMessage()).getString("msg"));
        assertTrue(YpzanTools.isAgreePrivacy());
        assertTrue(UMConfigure.isInit);
    }

    @Test
    public void permissionCallsBackGranted() throws Exception {
        grant(Manifest.permission.CAMERA);
        tools.permission(page, args("['q', 'CAMERA', false, '']"));
        JSONObject result = new JSONObject(lastMessage());
        assertEquals(0, result.getInt("error"));
        assertEquals("授权成功", result.getString("msg"));
        // Success goes to the page with OK status; failures use ERROR, as RulesTest checks.
        assertEquals(JSUtil.OK, page.callbacks.get(0).status);
    }
}
