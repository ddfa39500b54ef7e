/*
 * Receives WeChat payment results. handleIntent is given the launching intent and any later one,
 * and calls onResp. For pay-type responses, onResp sends Unity's AndroidCallback a JSON object
 * with CallbackType "WeChatPay" and the raw error code, then finishes. Unlike WXEntryActivity,
 * failures are forwarded too, so Unity must read the code itself.
 */
package com.valnotia.treasure.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent before it is handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        UnityPlayer.UnitySendMessage("SDKManager", "ShowLog", "onReq(BaseReq req");
    }

    @Override
    public void onResp(BaseResp resp) {
        UnityPlayer.UnitySendMessage("SDKManager", "ShowLog", "onResp(BaseResp resp.errCode = " + resp.errCode);
        // Responses of any other type are only logged by the line above before finish.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            try {
                JSONObject data = new JSONObject();
                data.put("CallbackType", "WeChatPay");
                // The raw SDK code is sent as is, e.g. 0 (ERR_OK) on success.
                data.put("code", resp.errCode);
                UnityPlayer.UnitySendMessage("SDKManager", "AndroidCallback", data.toString());
            } catch (Exception e) {
                UnityPlayer.UnitySendMessage("SDKManager", "ShowLog", "onResp(BaseResp resp.getType() = " + resp.getType());
            }
            UnityPlayer.UnitySendMessage("SDKManager", "ShowLog", "onResp(BaseResp resp.getType() = " + resp.errCode);
        }

        finish();
    }

}
