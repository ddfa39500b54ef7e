/*
 * Bridges Unity to WeChat: the Unity player calls its public methods, which hand registration,
 * install checks, login, sharing and payment to the WXControl singleton. Results and errors go
 * back as text to the ShowLog method of a Unity object named "SDKManager". WXRout with type 1
 * (register) must run before any other WeChat action, because WXControl creates its API handle
 * only there.
 */
package com.valnotia.treasure;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {

    private Handler handler;
    public static MainActivity Instance;
	Context mContext = null;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Each new activity overwrites this static reference, so it points at the most recently
        // created instance.
        Instance = this;
		mContext = this;
    }

    public void WXRout(String json) {
        try {
            // Only the integer "type" field is read, e.g. {"type":2} runs the install check.
            // Unknown types fall through to default and do nothing. A missing or non-numeric field
            // throws, and so does any failure inside the called method; the catch turns either
            // into a ShowLog message instead of letting it propagate.
            int type = (new JSONObject(json)).getInt("type");
            switch (type) {
                case WXControl.WXMessageType.WXRegister:
                    WXControl.GetInstance().AppRegister(this);
                    break;
                case WXControl.WXMessageType.WXIsInstall:
                    WXControl.GetInstance().IsInstalled();
                    break;
                case WXControl.WXMessageType.WXLogin:
                    WXControl.GetInstance().WeChatLogin();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            UnityPlayer.UnitySendMessage("SDKManager", "ShowLog", e.toString());
        }
    }

    /**
     * true targets the timeline scene and false a chat session. imgData must be an encoded image
     * that BitmapFactory can decode.
     */
    public void WxShareImage(boolean isSceneTimeLineOrFriend, byte[] imgData) {
        WXControl.GetInstance().WeChatShareImage(isSceneTimeLineOrFriend, imgData);
    }

    public void WxShareText(boolean isSceneTimeLineOrFriend, String content) {
        UnityPlayer.UnitySendMessage("SDKManager", "ShowLog", "UnityJar.jar WxShareText() +++++++++");
        WXControl.GetInstance().WeChatShareText(isSceneTimeLineOrFriend, content);
    }

    public void WxShareUrl(boolean isSceneTimeLineOrFriend, String url, String title, String content) {
        WXControl.GetInstance().WeChatShareUrl(isSceneTimeLineOrFriend, url, title, content);
    }

    /**
     * data is a JSON string carrying the payment fields that WXControl.Pay reads.
     */
    public void Pay(String data) {
        UnityPlayer.UnitySendMessage("SDKManager", "ShowLog", "Pay +++++++++");
        WXControl.GetInstance().Pay(data);
    }

    public void OpenWXApp() {
        try {
            PackageManager packageManager = getPackageManager();
            // When the package is absent, the lookup yields no intent and startActivity fails. The
            // catch reports that to Unity.
            Intent it = packageManager.getLaunchIntentForPackage("com.tencent.mm");
            startActivity(it);

        }catch(Exception e) {
            UnityPlayer.UnitySendMessage("SDKManager", "ShowLog", "没有安装微信");
        }
    }

    public void CopyTextToClipboard(final String text) {
        // The clipboard write is posted to the UI thread whatever thread calls this method. The
        // text replaces the current primary clip as plain text labelled playerId.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                ClipData mClip = ClipData.newPlainText("playerId", text);
                clipboard.setPrimaryClip(mClip);
            }
        });
    }

}
