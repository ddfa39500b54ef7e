/*
 * Wraps the WeChat Open SDK behind a lazily created singleton. AppRegister creates and registers
 * the static IWXAPI handle, and every other method builds an SDK request and sends it through that
 * handle. Login and share requests go through SendReq tagged with a WXRequestType string;
 * WXEntryActivity later matches that tag to pick a Unity callback. Pay sends a PayReq directly,
 * and its result arrives at WXPayEntryActivity. Progress and failures reach Unity's ShowLog as
 * text rather than being thrown.
 */
package com.valnotia.treasure;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class WXControl {
	private static WXControl _instance = null;
	/**
	 * Shared by every caller. It is null until AppRegister assigns it, and each later AppRegister
	 * call replaces it.
	 */
	private static IWXAPI api;
	private WXControl() {}

	public static WXControl GetInstance() {
		if (_instance == null) {
			_instance = new WXControl();
		}
		return _instance;
	}
	/**
	 * Transaction tags put on outgoing requests. The SDK hands them back in the response, and
	 * WXEntryActivity.WXCallback switches on these exact literals, so changing one here needs the
	 * same change there.
	 */
	public interface WXRequestType {
		public static final String WXLogin = "Login";
		public static final String WXShareText = "ShareText";
		public static final String WXShareImage = "ShareImage";
		public static final String WXShareUrl = "ShareUrl";
	}

	/**
	 * Codes read by MainActivity.WXRout. Only 1, 2 and 3 are dispatched there; the share codes are
	 * not routed through it.
	 */
	public interface WXMessageType {
		public static final int WXRegister = 1;
		public static final int WXLogin = 3;
		public static final int WXIsInstall = 2;
		public static final int WXShareImage = 4;
		public static final int WXShareText = 5;
		public static final int WXShareUrl = 6;

	}

	public void AppRegister (Context context) {
		// The API is created with a null app id and the id is then supplied to registerApp. The
		// boolean result only chooses which log line Unity receives.
		api  = WXAPIFactory.createWXAPI(context, null);
		boolean registerIssuccess = api.registerApp("YOUR_WECHAT_APP_ID");
		if(registerIssuccess) {
			UnityPlayer.UnitySendMessage("SDKManager", "ShowLog", "注册微信成功！！！");
		}else {
			UnityPlayer.UnitySendMessage("SDKManager", "ShowLog", "注册微信失败！！！");
		}
	}
	
	//微信登陆
	public void WeChatLogin() {
		SendAuth.Req req = new SendAuth.Req();
		req.transaction = WXRequestType.WXLogin;
		req.scope = "snsapi_userinfo";
		// The SDK returns state with the response, and WXEntryActivity forwards it to Unity under
		// "state".
		req.state = "wechat_sdk_demo_test";
		SendReq(req);
	}

	//微信分享图像
	public void WeChatShareImage(boolean isSceneTimeLineOrFriend, byte[] imgData) {
		try {
			// An empty or undecodable array makes decodeByteArray return null, so the scaling
			// below throws and the catch logs it. A null array throws already at .length.
			Bitmap bmp = BitmapFactory.decodeByteArray(imgData,0,imgData.length);
			WXImageObject imgObj = new WXImageObject(bmp);
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;

			UnityPlayer.UnitySendMessage("SDKManager", "ShowLog", " Bitmap thumbBmp = Bitmap.createScaledBitmap");
			// The thumbnail is a fixed 120×150 copy whatever the source aspect ratio. bmp is
			// recycled only after this call because the scaling reads it.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 150, true);

			bmp.recycle();
			UnityPlayer.UnitySendMessage("SDKManager", "ShowLog", "msg.thumbData = Util.bmpToByteArray(thumbBmp, true)");
			msg.thumbData = Util.bitmapBytes(thumbBmp, 32);

			UnityPlayer.UnitySendMessage("SDKManager", "ShowLog", "SendMessageToWX.Req req = new SendMessageToWX.Req()");
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The same boolean-to-scene mapping is used by every share method: true means
			// timeline, false means chat session.
			req.scene = isSceneTimeLineOrFriend ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			req.transaction = WXRequestType.WXShareImage;
			req.message = msg;
			SendReq(req);
		} catch (Exception e) {
			UnityPlayer.UnitySendMessage("SDKManager", "ShowLog", "解析 WeChatShareImage 出错!!!!" + e.toString());
		}
	}
	
	//微信分享文字
	public void WeChatShareText(boolean isSceneTimeLineOrFriend, String content) {
		try {
			WXTextObject textObj = new WXTextObject();

			textObj.text = content;

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj;

			// The text doubles as the message description.
			msg.description = content;
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = WXRequestType.WXShareText;
			req.message = msg;
			req.scene = isSceneTimeLineOrFriend ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			SendReq(req);
		} catch (Exception e) {
			UnityPlayer.UnitySendMessage("SDKManager", "ShowLog", "shareText : " + e.toString());
		}
	}

	//微信分享网址
	public void WeChatShareUrl(boolean isSceneTimeLineOrFriend, String url, String title, String content) {
		try {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = content;

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = WXRequestType.WXShareUrl;
			req.message = msg;
			req.scene = isSceneTimeLineOrFriend ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			SendReq(req);
		} catch (Exception e) {
			UnityPlayer.UnitySendMessage("SDKManager", "ShowLog", "解析 WeChatShareUrl 出错!!!!" + e.toString());
		}
	}
	
	//微信支付
	public void Pay(final String _data) {
		UnityPlayer.UnitySendMessage("SDKManager", "ShowLog", "WXPay +++++++++");
		try{
			JSONObject json = new JSONObject(_data);

			PayReq req = new PayReq();

			UnityPlayer.UnitySendMessage("SDKManager", "ShowLog", "WXPay +++++++++");

			req.appId = json.getString("appId");
			UnityPlayer.UnitySendMessage("SDKManager", "ShowLog", "appId " + json.getString("appId"));

			req.partnerId = json.getString("partnerId");
			UnityPlayer.UnitySendMessage("SDKManager", "ShowLog", "partnerId " + json.getString("partnerId"));

			req.prepayId =json.getString("prepayId");
			UnityPlayer.UnitySendMessage("SDKManager", "ShowLog", "prepayId " + json.getString("prepayId"));

			req.nonceStr = json.getString("nonceStr");
			UnityPlayer.UnitySendMessage("SDKManager", "ShowLog", "nonceStr " + json.getString("nonceStr"));

			req.timeStamp = json.getString("timeStamp");
			UnityPlayer.UnitySendMessage("SDKManager", "ShowLog", "timeStamp " + json.getString("timeStamp"));

			req.packageValue = json.getString("package");
			UnityPlayer.UnitySendMessage("SDKManager", "ShowLog", "packageValue " + json.getString("package"));

			req.sign = json.getString("sign");
			UnityPlayer.UnitySendMessage("SDKManager", "ShowLog", "sign " +json.getString("sign"));

			UnityPlayer.UnitySendMessage("SDKManager", "ShowLog", "WXPay 5");

			boolean isSuccess = api.sendReq(req);

			UnityPlayer.UnitySendMessage("SDKManager", "ShowLog", "isSuccess " +isSuccess);

		} catch (Exception e) {

			UnityPlayer.UnitySendMessage("SDKManager", "ShowLog", "WXControl.java Pay error");
		}

	}
	
	//微信是否已安装
	public void IsInstalled() {
		// Needs api from AppRegister. The answer reaches Unity only as a log line, not through a
		// callback.
		if(api.isWXAppInstalled()) {
			UnityPlayer.UnitySendMessage("SDKManager", "ShowLog", "已安装微信!!!");
		}else {
			UnityPlayer.UnitySendMessage("SDKManager", "ShowLog", "未安装微信!!!");
		}
	}
	
	//消息发送
	public void SendReq(BaseReq req) {
		// sendReq reports only whether the request was handed to WeChat. The login or share
		// outcome arrives later in WXEntryActivity.onResp. The same two log lines are used for
		// every request type.
		boolean isSuccess = api.sendReq(req);
		if (!isSuccess) {
			UnityPlayer.UnitySendMessage("SDKManager", "ShowLog", "登陆失败!!!");
		}else {
			UnityPlayer.UnitySendMessage("SDKManager", "ShowLog", "登陆成功");
		}		
			
	}
}
