// Stand-in for the Umeng share and sign-in service (com.umeng.socialize), which no registry serves:
// only what this plug-in calls; nothing is shared and no one signs in.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A share to one platform (share()), or the panel that chooses it (open()). */
public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private UMWeb web;
    private String text;
    private UMImage[] images = new UMImage[0];
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private final List<String> buttonWords = new ArrayList<>();
    private ShareBoardlistener boardListener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedias(UMImage... images) {
        this.images = images;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... displayList) {
        this.displayList = displayList;
        return this;
    }

    public ShareAction addButton(String showWord, String keyWord, String icon, String grayIcon) {
        buttonWords.add(showWord);
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener boardListener) {
        this.boardListener = boardListener;
        return this;
    }

    /** Logs what it would share and tells the callback: an error when the platform's app is missing. */
    public void share() {
        Log.i("ShareAction", "share to " + platform + ": text " + text + ", web " + web + ", images " + Arrays.toString(images));
        callback.onStart(platform);
        if (UMShareAPI.get(activity).isInstall(activity, platform)) {
            callback.onResult(platform);
        } else {
            callback.onError(platform, new Throwable("未安装客户端"));
        }
    }

    /** Lists the platforms, then the added buttons; a tap tells the board listener. */
    public void open() {
        List<String> words = new ArrayList<>();
        for (SHARE_MEDIA media : displayList) {
            words.add(media.name());
        }
        words.addAll(buttonWords);
        new AlertDialog.Builder(activity).setItems(words.toArray(new String[0]), (dialog, which) -> {
            SnsPlatform snsPlatform = new SnsPlatform();
            snsPlatform.mShowWord = words.get(which);
            boardListener.onclick(snsPlatform, which < displayList.length ? displayList[which] : null);
        }).show();
    }
}
