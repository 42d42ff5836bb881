// Stand-in for RxFFmpeg (io.microshow.rxffmpeg), an FFmpeg build for Android that no registry serves:
// only what this plug-in calls; it encodes nothing.
package io.microshow.rxffmpeg;

import android.util.Log;

public class RxFFmpegInvoke {

    /** A command that runs when subscribed to. */
    public interface Command {
        void subscribe(RxFFmpegSubscriber subscriber);
    }

    private static final RxFFmpegInvoke instance = new RxFFmpegInvoke();

    public static RxFFmpegInvoke getInstance() {
        return instance;
    }

    /** Logs the command and reports it finished. */
    public Command runCommandRxJava(String[] command) {
        return subscriber -> {
            Log.i("RxFFmpeg", "ffmpeg " + String.join(" ", command));
            subscriber.onFinish();
        };
    }
}
