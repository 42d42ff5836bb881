/*
 * Started service that downloads the file named by the "downUrl" extra into the app's external
 * Downloads directory, then starts a view intent with the package-archive type so the installer
 * opens it. The work runs on a new thread so network and file I/O stay off the main thread.
 * download throws on any status other than 200, which skips the installer, logs the URL and still
 * stops the service.
 */
package cn.evtatra.ypzan.update;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载 downUrl 指向的安装包到外部下载目录，完成后打开安装界面
 */
public class UpdateService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String downUrl = intent.getStringExtra("downUrl");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(downUrl);
                    // The file takes the last segment of the URL path, e.g. /files/app.apk becomes
                    // app.apk; getPath leaves out any query string.
                    File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), new File(url.getPath()).getName());
                    download(url, file);
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    // The intent is started from a service, not an activity, so it needs a new
                    // task.
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(install);
                } catch (Exception e) {
                    Log.e("UpdateService", "下载失败：" + downUrl, e);
                }
                // Outside the try, so the service stops after success and after failure alike.
                stopSelf();
            }
        }).start();
        // If the process is killed the service is not restarted, and the download is simply lost.
        return START_NOT_STICKY;
    }

    private void download(URL url, File file) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            // Creates the Downloads directory when it does not exist yet, before the output stream
            // opens.
            file.getParentFile().mkdirs();
            // Both streams close before the connection is disconnected in the finally block.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
