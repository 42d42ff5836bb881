// Stand-in for RxFFmpeg (io.microshow.rxffmpeg), an FFmpeg build for Android that no registry serves:
// only what this plug-in calls; it encodes nothing.
package io.microshow.rxffmpeg;

import java.util.ArrayList;

/** The words of an ffmpeg command. */
public class RxFFmpegCommandList extends ArrayList<String> {

    public RxFFmpegCommandList append(String word) {
        add(word);
        return this;
    }

    public String[] build() {
        return toArray(new String[0]);
    }
}
