// Stand-in for RxFFmpeg (io.microshow.rxffmpeg), an FFmpeg build for Android that no registry serves:
// only what this plug-in calls; it encodes nothing.
package io.microshow.rxffmpeg;

public abstract class RxFFmpegSubscriber {

    public abstract void onFinish();

    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);
}
