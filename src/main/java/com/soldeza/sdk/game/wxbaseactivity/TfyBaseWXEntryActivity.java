/*
 * Receives the replies WeChat sends back for login and sharing and passes them on to the rest of
 * the SDK. Each incoming intent goes to the IWXAPI, which calls back onReq or onResp. The activity
 * then shows a toast, sends a broadcast on success and closes.
 */
package com.soldeza.sdk.game.wxbaseactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.soldeza.sdk.game.util.Constants;

/**
 *  微信的分享和登陆统一接受后口
 */
public class TfyBaseWXEntryActivity extends Activity implements IWXAPIEventHandler{
	
		private static String TAG = "WXEntryActivity";
	    
	    private IWXAPI api;
	    String useid = "";
	    private BaseResp resp = null;
	    
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // This must run before handleIntent, because it binds the IWXAPI to
	        // Constants.TFYWXAppid. onNewIntent later reuses this same instance.
	        api = WXAPIFactory.createWXAPI(this, Constants.TFYWXAppid, true);
	        api.handleIntent(getIntent(), this);
	    }

	    @Override
	    public void onReq(BaseReq req) {
	    	// Requests that WeChat starts are not handled; the activity just closes.
	    	finish();
	    }
	    
	    @Override
	    public void onResp(BaseResp resp) {
	    	String result = "";
	    	
	    	// Only login (SENDAUTH) and share (SENDMESSAGE_TO_WX) replies set a message. Any other
	    	// type leaves result empty, and that empty text still reaches the toast below.
	    	if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
	    		switch (resp.errCode) {
	    		case BaseResp.ErrCode.ERR_OK:
	    			// The code is stored in the static Constants.TFYWXcode before the broadcast
	    			// goes out, because the broadcast intent carries no extras. Receivers of
	    			// WX_LOGIN_SUCCESS have to read the code from there.
	    			Constants.TFYWXcode = ((SendAuth.Resp) resp).code;//登陆code
	    			result = "发送成功";
	    			Intent sendIntent = new Intent();
			    	sendIntent.setAction(Constants.WX_LOGIN_SUCCESS);
			    	sendBroadcast(sendIntent);
	    			break;
	    		case BaseResp.ErrCode.ERR_USER_CANCEL:
	    			result = "发送取消";
	    			break;
	    		case BaseResp.ErrCode.ERR_AUTH_DENIED:
	    			result = "发送被拒绝";
	    			break;
	    		default:
	    			result = "发送失败";
	    			break;
	    		}
	    	}else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
	    		//朋友圈分享
	    		switch (resp.errCode) {
	    		case BaseResp.ErrCode.ERR_OK:
	    			result = "分享成功";
	    			// A broadcast goes out only on share success; cancel and failure produce just
	    			// a toast.
	    			Intent intent = new Intent();
			    	intent.setAction(Constants.WX_SHARE_SUCCESS);
			    	sendBroadcast(intent);
	    			break;
	    		case BaseResp.ErrCode.ERR_USER_CANCEL:
	    			result = "取消分享";
	    			break;
	    		case BaseResp.ErrCode.ERR_SENT_FAILED:
	    			result = "分享失败";
	    			break;
	    		default:
	    			result = "未知原因";
	    			break;
	    		}
	    	}
	    	
	    	// Uses the application context, so the toast is not tied to this activity, which
	    	// finishes right after.
	    	Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
	    	finish();
	        Log.e("TAG", result+"=========");
	        super.onBackPressed();
	        return ;
	    }
	 
	    @Override
	    protected void onNewIntent(Intent intent) {
	        super.onNewIntent(intent);
	        // setIntent keeps getIntent in step with the newest intent before that intent is sent
	        // to the same callbacks.
	        setIntent(intent);
	        api.handleIntent(intent, this);
	        finish();
	    }

}
