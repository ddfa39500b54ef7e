/*
 * Runs every Unity-facing call on MainActivity in one sequence, then hands a login reply and a
 * cancelled payment reply to the entry activities. It then prints each message that reached Unity,
 * in order. It asserts nothing. The log is never cleared in between, so the printout also holds
 * anything sent while the entry activities were set up.
 */
package com.valnotia.treasure;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.valnotia.treasure.wxapi.WXEntryActivity;
import com.valnotia.treasure.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Does the hosts' part on Robolectric: Unity's calls into MainActivity.Instance, then WeChat's replies
 * to the wxapi activities, and prints what reached "SDKManager". Run: mvn test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnityExample {

    @Test
    public void run() {
        Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity unity = MainActivity.Instance;
        // Types 1 to 3 are the register, install check and login requests, sent in that order.
        unity.WXRout("{\"type\":1}");
        unity.WXRout("{\"type\":2}");
        unity.WXRout("{\"type\":3}");
        unity.WxShareText(false, "Come and dig for treasure");
        unity.WxShareUrl(true, "https://example.com/treasure", "Treasure", "Come and dig");
        // Borrows MainActivityTest's PNG builder here and its order JSON below.
        unity.WxShareImage(false, MainActivityTest.png(320, 240));
        unity.Pay(MainActivityTest.ORDER);
        unity.OpenWXApp();
        unity.CopyTextToClipboard("player-4711");

        SendAuth.Resp login = new SendAuth.Resp();
        login.transaction = "Login";
        login.code = "c0de";
        login.state = "wechat_sdk_demo_test";
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(login);
        PayResp pay = new PayResp();
        // Sets the user-cancel code, -2, in place of the default 0.
        pay.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(pay);

        for (String message : MainActivityTest.sdk()) {
            System.out.println(message);
        }
    }
}
