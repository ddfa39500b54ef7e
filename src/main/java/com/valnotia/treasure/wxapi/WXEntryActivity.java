/*
 * Receives WeChat's responses to login and share requests. onCreate builds an API handle and
 * passes the launching intent to handleIntent, which calls onReq or onResp on this activity.
 * onResp logs the error code and transaction, and only on success forwards a JSON result to
 * Unity's AndroidCallback through WXCallback. WXCallback picks the result by the transaction tag
 * WXControl set. The activity finishes after each response.
 */
package com.valnotia.treasure.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

    private IWXAPI api;
    private static final int TIMELINE_SUPPORTED_VERSION = Build.TIMELINE_SUPPORTED_SDK_INT;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is not passed to handleIntent here, so only the launching intent produces
        // callbacks.
        super.onNewIntent(intent);
    }

    @Override
    public void onReq(BaseReq req) {
        UnityPlayer.UnitySendMessage("SDKManager", "ShowLog", "JavaFunctin => onReq");
        // 微信发送请求到第三方应用时，会回调到该方法
    }

    @Override
    public void onResp(BaseResp resp) {
        JSONObject json = new JSONObject();

        try {
            // json is filled before the switch, so the closing log still shows the code and
            // transaction when a branch throws.
            json.put("ErrorCode", resp.errCode);
            json.put("Function", resp.transaction);

            // Only ERR_OK produces an AndroidCallback. Cancel, denial and every other code produce
            // log lines only, so Unity's callback receives nothing on failure.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:

                    WXCallback(resp);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    UnityPlayer.UnitySendMessage("SDKManager", "ShowLog", "授权取消");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    UnityPlayer.UnitySendMessage("SDKManager", "ShowLog", "拒绝授权");
                    break;
                default:
                    UnityPlayer.UnitySendMessage("SDKManager", "ShowLog", "default + 0");
                    break;
            }
        }
        catch(Exception e) {
            UnityPlayer.UnitySendMessage("SDKManager", "ShowLog", " onResp :" + e.toString());
        }

        UnityPlayer.UnitySendMessage("SDKManager", "ShowLog", " onResp :" + json.toString());

        // finish runs on every path, including after an exception, so the activity never stays
        // open.
        finish();
    }

    void WXCallback(BaseResp resp) {
        JSONObject data = new JSONObject();
        try {

            // The cases must match WXControl.WXRequestType values. A null transaction makes the
            // string switch throw, the empty catch absorbs it, and nothing is sent.
            switch (resp.transaction) {
                case "Login":
                    // The cast holds because the "Login" tag is set only on SendAuth.Req, whose
                    // response is a SendAuth.Resp.
                    SendAuth.Resp auth = (SendAuth.Resp)resp;


                    data.put("CallbackType", "WXLogin");
                    data.put("code", auth.code);
                    data.put("state", auth.state);
                    data.put("lang", auth.lang);
                    data.put("country", auth.country);
                    // This is always ERR_OK, which is 0, because only successful responses reach
                    // WXCallback.
                    data.put("errorCode", resp.errCode);

                    UnityPlayer.UnitySendMessage("SDKManager", "AndroidCallback", data.toString());
                    break;

                case "ShareImage":
                    data.put("CallbackType", "WXShareImage");
                    // success is fixed at true because failed shares never reach this method.
                    data.put("success", true);
                    UnityPlayer.UnitySendMessage("SDKManager", "AndroidCallback", data.toString());
                    break;
                case "ShareText":
                    data.put("CallbackType", "WXShareText");
                    data.put("success", true);
                    UnityPlayer.UnitySendMessage("SDKManager", "AndroidCallback", data.toString());
                    break;
                case "ShareUrl":
                    data.put("CallbackType", "WXShareUrl");
                    data.put("success", true);
                    UnityPlayer.UnitySendMessage("SDKManager", "AndroidCallback", data.toString());
                    break;
                default:
                    break;
            }
        }
        catch (Exception e) {
        }
    }


}
