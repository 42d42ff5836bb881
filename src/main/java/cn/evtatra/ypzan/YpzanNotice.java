/*
 * Shows a notice dialog built from a JSON argument object and reports completion to a JavaScript
 * callback on the webview. The constructor does everything: it sets up the layout, applies
 * optional text, an icon-font glyph and an auto-hide delay, then shows the dialog. With a positive
 * autoHide the callback fires after dismissal, otherwise at once.
 */
package cn.evtatra.ypzan;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class YpzanNotice {

    /**
     * Shared across instances; set true on every show and set false only by the auto-hide
     * runnable.
     */
    static boolean isShowing = false;
    public YpzanNotice(final IWebview pWebview, final String callbackId,JSONObject argsJson) {
        // Bound to the calling thread's looper, so the constructor must run on a thread that has
        // one, such as the UI thread.
        Handler mHandler = new Handler();
        final Dialog progressDialog = new Dialog(pWebview.getActivity(), R.style.dcloud_defalut_dialog); 
        progressDialog.setContentView(R.layout.ypzan_noticeview); 
        Window window = progressDialog.getWindow(); 
        window.setBackgroundDrawableResource(android.R.color.transparent);
        LinearLayout rootView = progressDialog.findViewById(R.id.ypzan_pd_root);
        rootView.setPadding(25, 25, 25, 25);
        progressDialog.findViewById(R.id.ypzan_pb_loading).setVisibility(View.GONE);
        progressDialog.findViewById(R.id.ypzan_view_seaparator).setVisibility(View.GONE);
        final Runnable mHideRunnable =
                new Runnable(){
            @Override
            public void run(){
            	progressDialog.dismiss();
                isShowing = false;
            	JSUtil.execCallback(pWebview, callbackId, "", JSUtil.OK, false);
            }
        };
        try {
            if(argsJson.has("msg")){
                TextView tv = progressDialog.findViewById(R.id.ypzan_tt_loading);
                tv.setText(argsJson.getString("msg"));
                tv.setTextColor(Color.WHITE);
                // fontSize is required whenever msg is given; if it is missing, the JSONException
                // skips all later option handling, yet the dialog is still shown below.
                tv.setTextSize(argsJson.getInt("fontSize"));
            }
            // The separator appears whenever either key exists, even when the icon value is empty.
            if(argsJson.has("icon") || argsJson.has("img")){
                progressDialog.findViewById(R.id.ypzan_view_seaparator).setVisibility(View.VISIBLE);
            }
            if(argsJson.has("icon") && !argsJson.getString("icon").equals("")){
                TextView tv = progressDialog.findViewById(R.id.ypzan_tv_loading);
                //iconfont
                Typeface typeFace =Typeface.createFromFile(pWebview.obtainFrameView().obtainApp().convert2LocalFullPath(pWebview.obtainFullUrl(), argsJson.getString("font")));
                tv.setTypeface(typeFace);
                tv.setTextColor(Color.WHITE);
                tv.setText(argsJson.getString("icon"));
                tv.setTextSize(argsJson.getInt("iconSize"));
                tv.setVisibility(View.VISIBLE);
            }
            if(argsJson.has("autoHide") && !argsJson.getString("autoHide").equals("") && argsJson.getInt("autoHide") > 0){
                
                if(isShowing){
                	mHandler.removeCallbacks(mHideRunnable);
                }
                
            	// Example: autoHide 1500 dismisses the dialog and then fires the callback about
            	// 1.5 seconds later.
            	mHandler.postDelayed(mHideRunnable, argsJson.getInt("autoHide"));
            }else{
            	// No dismissal is scheduled on this path; the callback reports success right away.
            	JSUtil.execCallback(pWebview, callbackId, "", JSUtil.OK, false);
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        isShowing = true;
        progressDialog.show();
    }

}
