/*
 * Shows a store page in a WebView and closes with a result code for the caller. onCreate inflates
 * a layout that is looked up by name, sets up the WebView through InitWebView, and loads a URL
 * whose query holds the app, user, world and character values from XlAccountAPI, plus an MD5
 * signature over those values. The activity finishes with RESULT_OK when the page's JavaScript
 * calls xgame.CallAndroid, and with RESULT_CANCELED when the back key is pressed.
 */
package com.dalrovel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class XlDepositActivity extends Activity
{
    final String TAG = "Deposit"; // LogTag   
	View mView;
	WebView mWebView;
	Activity mThisActivity;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Log.i(TAG, "XlDepositActivity onCreate");
		mThisActivity = this;
		//set layout
		int layout_id = XlUtil.GetResourseIdByName( this.getPackageName(), "layout", "x_deposit"  );
		mView = this.getLayoutInflater().inflate( layout_id, null );
    	setContentView( mView );
    	XlUtil.configRequestedOrientation(this);
    	XlUtil.hideActionBar(this);
		XlUtil.configBackButton(this,mView);

		
    	//set webview
    	int web_id = XlUtil.GetResourseIdByName( mThisActivity.getPackageName(), "id", "x_DepositWeb" );
		
		mWebView = (WebView) mView.findViewById(web_id);
		// When the id does not match a WebView, nothing is loaded and the activity stays open
		// showing only the layout.
		if( mWebView != null )
	     {
			 // Create class and set name
			 mWebView.addJavascriptInterface(new xgameJavaScriptInterface(), "xgame");
			 InitWebView( mWebView );
			String Url = "https://shop.example/store/game_select_in.php?";
			Url += ("appid=" + XlAccountAPI.m_kAppid);
			Url += ("&aid=" + XlAccountAPI.m_Inst.GetUserID() + "&sg=1");
			Url += ("&sid=" + XlAccountAPI.m_kWorldid);
			Url += ("&cid=" + XlAccountAPI.m_kCharid);
			// The signature is the MD5 hex of fixed text around the same values in query order,
			// with the literal sg value "1" between user id and world id; any change to the query
			// values or their order must be repeated here.
			String sig = md5( "m2" + XlAccountAPI.m_kAppid + XlAccountAPI.m_Inst.GetUserID() + "1" + XlAccountAPI.m_kWorldid + XlAccountAPI.m_kCharid + "gv" );
			Url += ("&sig=" + sig );
			Log.i( TAG, Url );
			mWebView.loadUrl( Url  );
	     }
	}

	/**
	 * Logs progress and title, and answers every JavaScript alert and confirm itself.
	 */
	public class MyWebChromeClient extends WebChromeClient {  
		  @Override   
		  public void onProgressChanged(WebView view, int newProgress){
			  Log.i( TAG, "onProgressChanged:" + newProgress );
		 }
		 @Override   
		  public void onReceivedTitle(WebView view, String title){
			 Log.i( TAG, "onReceivedTitle:" + title );
		 }
		 @Override  
		   public boolean onJsAlert(WebView view, String url, String message, final JsResult result)  {
		     Log.i( TAG, "onJsAlert:" + message );
		     // Confirming and returning true skips the native dialog and lets the page script go
		     // on as if OK had been pressed.
		     result.confirm();  
		     return true;  
		   }
		 @Override  
		   public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {  
			 Log.i( TAG, "onJsConfirm:" + message );
		     result.confirm();  
		     return true;  
		   }
	} 
	
	/**
	 * Created while the activity is built on the main thread, so posted work runs on the UI
	 * thread.
	 */
	final Handler myHandler = new Handler();  	
	final class xgameJavaScriptInterface {
	   @JavascriptInterface
	   public void CallAndroid(int nType, final String var1,final String var2,final String var3) {
			// Called from the JavaScript thread, so hand the work to the UI thread handler
	       myHandler.post(new Runnable() {
		   	   public void run() {
		   		   Log.i(TAG, "CallAndroid var1:" + var1 + " var2:" + var2 + " var3:" + var3 );
		   		   setResult(RESULT_OK);
		   		   finish();
		       }
		   });
	   }
	   
	} 

	public class MyWebViewClient extends WebViewClient {
		String errorHtml = "<html><body><h1>Page not find!</h1></body></html>";

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i( TAG, "shouldOverrideUrlLoading url:" + url );
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.i( TAG, "onPageStarted url:" + url );
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.i( TAG, "onPageFinished url:" + url );
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.i(TAG,
					"-MyWebViewClient->onReceivedError()--\n errorCode="
							+ errorCode + " \ndescription=" + description
							+ " \nfailingUrl=" + failingUrl);
			// After a load error the view steps back one page in its history.
			mWebView.goBack();
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void InitWebView(WebView web)
	{
		WebSettings webseting = web.getSettings();
		// Starts at 50 percent scale, and wide viewport plus overview mode fit wide pages to the
		// screen.
		web.setInitialScale(50);
		webseting.setUseWideViewPort(true); //html meta
		webseting.setLoadWithOverviewMode(true); //html tag
		webseting.setJavaScriptEnabled(true);
		webseting.setLoadsImagesAutomatically(true);
		webseting.setDatabaseEnabled(true);
		webseting.setBuiltInZoomControls(true); // enable multi-touch zoom
		webseting.setSupportZoom(true);
		webseting.setDefaultFontSize(50);
		Log.i(TAG, "getDefaultTextEncodingName :"+webseting.getDefaultTextEncodingName());
		webseting.setDefaultTextEncodingName("UTF-8");
		Log.i(TAG, "getDefaultTextEncodingName :"+webseting.getDefaultTextEncodingName());
		webseting.setDomStorageEnabled(true);
		// getDir creates a private directory (named with an "app_" prefix) that serves as the
		// WebView app cache location.
		String appCachePath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		webseting.setAppCachePath(appCachePath);
		webseting.setAllowFileAccess(true);
		webseting.setAppCacheEnabled(true);
		webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
		web.setWebViewClient(new MyWebViewClient() );
		web.setWebChromeClient(new WebChromeClient());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets RESULT_CANCELED and finishes, and the key event is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();

		}
	    return super.onKeyDown(keyCode, event);
	}

    /**
     * Returns the digest as 32 lowercase hex characters, or an empty string if MD5 is unavailable.
     */
    public static final String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns a negative byte into 0..255, so -1 gives "ff" rather
                // than "ffffffff", and a byte of 10 gives "a", which the loop pads to "0a".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

}
