/*
 * Starts the analytics SDK at app launch after the base application setup, reading the app key and
 * channel from manifest meta-data; a full init with automatic page collection happens only once
 * privacy consent is recorded, otherwise just a pre-init.
 */
package cn.evtatra.ypzan;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.dcloud.application.DCloudApplication;
import io.dcloud.common.adapter.util.AndroidResources;

public class UMApplication extends DCloudApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        AndroidResources.initAndroidResources(this);
        
        String key = AndroidResources.getMetaValue("UMENG_APPKEY");
        String channel = AndroidResources.getMetaValue("UMENG_CHANNEL");
        if(YpzanTools.isAgreePrivacy()){
            UMConfigure.init(this, key, channel, UMConfigure.DEVICE_TYPE_PHONE, null);
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        }else{
            // 未同意隐私协议时仅预初始化
            UMConfigure.preInit(this,key,channel);
        }
    }
}
