/*
 * Checks MainActivity's Unity-facing methods and the two wxapi entry activities under Robolectric
 * by reading back what each call sent to Unity. Each message sent through
 * UnityPlayer.UnitySendMessage lands in the log under the tag "Unity" as "gameObject.method:
 * message", so sdk() collects those lines and ShadowLog.reset() marks where a check begins. Every
 * test starts from a MainActivity freshly set up by launch(). Most tests first register through
 * registered(), call one method and compare the messages. Several then hand a response to an entry
 * activity through reply() and check the callback it forwards.
 */
package com.valnotia.treasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.valnotia.treasure.wxapi.WXEntryActivity;
import com.valnotia.treasure.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Drives MainActivity as C# does and the wxapi activities as WeChat does; reads what reached "SDKManager". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * Payment order JSON for Pay; payLogsEachField... expects each value echoed as "field value",
     * with the "package" key shown as packageValue, and payErrors... renames the "sign" key to
     * break it.
     */
    static final String ORDER = "{\"appId\":\"wxa\",\"partnerId\":\"p1\",\"prepayId\":\"wx20\","
            + "\"nonceStr\":\"n1\",\"timeStamp\":\"1700000000\",\"package\":\"Sign=WXPay\",\"sign\":\"s1\"}";
    /**
     * Expected as the last message after a login or share request is handed over, and expected to
     * be absent when the image bytes fail to decode.
     */
    private static final String SENT = "SDKManager.ShowLog: 登陆失败!!!";

    private MainActivity unity;

    @Before
    public void launch() {
        // Runs MainActivity through create, start and resume; Instance is read only after that, so
        // each test sees the object the set-up activity left there.
        Robolectric.buildActivity(MainActivity.class).setup();
        unity = MainActivity.Instance;
    }

    /** What reached Unity since the last clear, in order. */
    static List<String> sdk() {
        List<String> messages = new ArrayList<>();
        // Only the message text is kept, in logging order; priority and tag are dropped.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    private void registered() {
        // Type 1 is the register request; the log is cleared afterwards so its message never shows
        // up in the caller's checks.
        unity.WXRout("{\"type\":1}");
        ShadowLog.reset();
    }

    static byte[] png(int width, int height) {
        // Each pixel gets its own colour, e.g. pixel (300, 200) gets red 44, green 200 and blue
        // 60000 % 256 = 96, so the image is not a single flat colour.
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bmp.setPixel(x, y, Color.rgb(x % 256, y % 256, (x * y) % 256));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encoded as PNG bytes, the form WxShareImage takes.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Delivers a response the way WeChat would, by calling onResp directly; T is only bounded by
     * Activity, so the cast to IWXAPIEventHandler is what makes onResp callable.
     */
    private static <T extends Activity> T reply(Class<T> entry, BaseResp resp) {
        // The activity is fully set up before the log is cleared, so only what onResp sends is
        // read afterwards.
        T activity = Robolectric.buildActivity(entry).setup().get();
        ShadowLog.reset();
        ((IWXAPIEventHandler) activity).onResp(resp);
        // Returned so callers can check whether handling the reply finished the activity.
        return activity;
    }

    private static BaseResp shareReply(String transaction) {
        // errCode keeps the BaseResp default of 0, so each share reply is a success; the
        // transaction string decides which share the callback names, e.g. "ShareText" gives
        // WXShareText.
        BaseResp resp = new SendMessageToWX.Resp();
        resp.transaction = transaction;
        return resp;
    }

    @Test
    public void manifestGivesPackageLabelAndThemes() {
        assertEquals("com.valnotia.treasure", unity.getPackageName());
        assertEquals(unity.getString(R.string.app_name),
                unity.getApplicationInfo().loadLabel(unity.getPackageManager()).toString());
        assertEquals(R.style.UnityThemeSelector, (int) shadowOf(unity).callGetThemeResId());
        // Both WeChat entry activities must use the translucent variant of the theme.
        for (Class<? extends Activity> entry : List.of(WXEntryActivity.class, WXPayEntryActivity.class)) {
            Activity activity = Robolectric.buildActivity(entry).setup().get();
            assertEquals(R.style.UnityThemeSelector_Translucent, (int) shadowOf(activity).callGetThemeResId());
        }
    }

    @Test
    public void registerReportsItsResult() {
        unity.WXRout("{\"type\":1}");
        // With no registered() call before it, the register request must produce exactly this one
        // message.
        assertEquals(List.of("SDKManager.ShowLog: 注册微信失败！！！"), sdk());
    }

    @Test
    public void installCheckReportsWeChatAbsent() {
        registered();
        // The test device has no WeChat installed, so the install check must report it absent.
        unity.WXRout("{\"type\":2}");
        assertEquals(List.of("SDKManager.ShowLog: 未安装微信!!!"), sdk());
    }

    @Test
    public void loginSendsAndForwardsTheGrantedCode() {
        registered();
        unity.WXRout("{\"type\":3}");
        assertEquals(List.of(SENT), sdk());

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.transaction = "Login";
        resp.code = "c0de";
        resp.state = "wechat_sdk_demo_test";
        resp.lang = "zh_CN";
        resp.country = "CN";
        // The reply's code, state, lang and country must come back in the WXLogin callback, with
        // errorCode 0 from the default errCode.
        WXEntryActivity entry = reply(WXEntryActivity.class, resp);
        assertEquals("SDKManager.AndroidCallback: {\"CallbackType\":\"WXLogin\",\"code\":\"c0de\","
                + "\"state\":\"wechat_sdk_demo_test\",\"lang\":\"zh_CN\",\"country\":\"CN\",\"errorCode\":0}", sdk().get(0));
        // The entry activity must finish itself after handling the reply.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void cancelledOrDeniedLoginGivesNoCallback() {
        // Each pair holds an errCode and the message expected for it: -2 is the SDK's user-cancel
        // code and -4 its auth-denied code.
        String[][] cases = {{"-2", "授权取消"}, {"-4", "拒绝授权"}};
        for (String[] c : cases) {
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.transaction = "Login";
            resp.errCode = Integer.parseInt(c[0]);
            // reply() clears the log each time, so each case is checked alone; exactly two ShowLog
            // lines are expected and no AndroidCallback.
            reply(WXEntryActivity.class, resp);
            assertEquals(List.of("SDKManager.ShowLog: " + c[1], "SDKManager.ShowLog:  onResp :{\"ErrorCode\":"
                    + c[0] + ",\"Function\":\"Login\"}"), sdk());
        }
    }

    @Test
    public void shareImageScalesThumbnailSendsAndForwardsReply() {
        registered();
        // A 640 by 480 image is sent; the expected steps show a thumbnail being scaled and encoded
        // before the request is built.
        unity.WxShareImage(true, png(640, 480));
        assertEquals(List.of("SDKManager.ShowLog:  Bitmap thumbBmp = Bitmap.createScaledBitmap",
                "SDKManager.ShowLog: msg.thumbData = Util.bmpToByteArray(thumbBmp, true)",
                "SDKManager.ShowLog: SendMessageToWX.Req req = new SendMessageToWX.Req()", SENT), sdk());

        reply(WXEntryActivity.class, shareReply("ShareImage"));
        assertEquals("SDKManager.AndroidCallback: {\"CallbackType\":\"WXShareImage\",\"success\":true}", sdk().get(0));
    }

    @Test
    public void shareImageOfBytesThatDoNotDecodeIsReported() {
        registered();
        // Three bytes do not decode as an image, so the error message must be the last one and
        // SENT must never appear.
        unity.WxShareImage(false, new byte[] {1, 2, 3});
        List<String> sent = sdk();
        assertTrue(sent.get(sent.size() - 1).startsWith("SDKManager.ShowLog: 解析 WeChatShareImage 出错!!!!"));
        assertFalse(sent.contains(SENT));
    }

    @Test
    public void shareTextSendsAndForwardsReply() {
        registered();
        unity.WxShareText(false, "come dig");
        assertEquals(List.of("SDKManager.ShowLog: UnityJar.jar WxShareText() +++++++++", SENT), sdk());

        reply(WXEntryActivity.class, shareReply("ShareText"));
        assertEquals("SDKManager.AndroidCallback: {\"CallbackType\":\"WXShareText\",\"success\":true}", sdk().get(0));
    }

    @Test
    public void shareUrlSendsAndForwardsReply() {
        registered();
        // The URL share must log nothing but SENT.
        unity.WxShareUrl(true, "https://example.com/treasure", "Treasure", "come dig");
        assertEquals(List.of(SENT), sdk());

        reply(WXEntryActivity.class, shareReply("ShareUrl"));
        assertEquals("SDKManager.AndroidCallback: {\"CallbackType\":\"WXShareUrl\",\"success\":true}", sdk().get(0));
    }

    @Test
    public void payLogsEachFieldSendsAndForwardsThePaidReply() {
        registered();
        unity.Pay(ORDER);
        // Expected lines in order: two entry markers, "WXPay +++++++++" twice, each order field,
        // then the two closing lines.
        List<String> expected = new ArrayList<>();
        for (String line : new String[] {"Pay +++++++++", "WXPay +++++++++", "WXPay +++++++++", "appId wxa",
                "partnerId p1", "prepayId wx20", "nonceStr n1", "timeStamp 1700000000", "packageValue Sign=WXPay",
                "sign s1", "WXPay 5", "isSuccess false"}) {
            expected.add("SDKManager.ShowLog: " + line);
        }
        assertEquals(expected, sdk());

        // A default PayResp has errCode 0, forwarded as code 0; the callback is expected at index
        // 1, after one earlier message.
        WXPayEntryActivity entry = reply(WXPayEntryActivity.class, new PayResp());
        assertEquals("SDKManager.AndroidCallback: {\"CallbackType\":\"WeChatPay\",\"code\":0}", sdk().get(1));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void payErrorsAndRepliesOfAnotherTypeGiveNoPayment() {
        registered();
        // Renaming the sign key leaves the order without it; the pay error must be the last
        // message and the result line must never come.
        unity.Pay(ORDER.replace("\"sign\"", "\"signature\""));
        List<String> sent = sdk();
        assertEquals("SDKManager.ShowLog: WXControl.java Pay error", sent.get(sent.size() - 1));
        assertFalse(sent.contains("SDKManager.ShowLog: isSuccess false"));

        // A login response sent to the pay entry activity must log only its errCode line and give
        // no WeChatPay callback.
        reply(WXPayEntryActivity.class, new SendAuth.Resp());
        assertEquals(List.of("SDKManager.ShowLog: onResp(BaseResp resp.errCode = 0"), sdk());
    }

    @Test
    public void openWeChatStartsItsLauncherOrReportsItAbsent() throws Exception {
        // No WeChat launcher is known yet, so only the absent message is expected.
        unity.OpenWXApp();
        assertEquals(List.of("SDKManager.ShowLog: 没有安装微信"), sdk());

        ComponentName launcher = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers the launcher activity with a MAIN/LAUNCHER filter in the shadow package
        // manager, so the second call finds it and starts it.
        shadowOf(unity.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(unity.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        unity.OpenWXApp();
        assertEquals(launcher, shadowOf(unity).getNextStartedActivity().getComponent());
    }

    @Test
    public void copyTextToClipboardLeavesTheText() {
        unity.CopyTextToClipboard("player-4711");
        ClipboardManager clipboard = (ClipboardManager) unity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text must be item 0 of the primary clip.
        assertEquals("player-4711", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void routeReportsBadJsonAndIgnoresUnknownTypes() {
        // Malformed JSON must give exactly one message, the exception text.
        unity.WXRout("{type:");
        List<String> sent = sdk();
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).startsWith("SDKManager.ShowLog: org.json.JSONException"));

        ShadowLog.reset();
        // An unrecognised type must send nothing at all.
        unity.WXRout("{\"type\":7}");
        assertEquals(List.of(), sdk());
    }
}
