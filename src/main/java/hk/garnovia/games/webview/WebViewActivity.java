/*
 * Shows a landscape web page inside a WebView, watches every finished page URL for values after
 * the '#', and reports them to native code through returnBlock before closing the screen. onCreate
 * reads a URL and an event code from the intent extras, sizes the views, starts looping background
 * music and queues the page load. All view changes go through RefreshHandler messages on the main
 * thread. The static webView field is shared with the static webHashReturn, which pushes a hash
 * into the page's JavaScript.
 */
package hk.garnovia.games.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import hk.garnovia.games.R;

public class WebViewActivity extends Activity implements
	View.OnClickListener{
	
	// Native Type With Web View
	public static final int Event_WebView = 0 ;
	
	/**
	 * Event_More is the only code that changes how onCreate builds the URL: the width is appended
	 * with '?' for it and with '&' for every other code.
	 */
	public static final int Event_More = 1 ;
	
	/**
	 * Event_Register selects the fb=/a=/x= parsing branch in onPageFinished; every other code uses
	 * the back/rnd=/act=/fb=/ssSss= branch.
	 */
	public static final int Event_Register = 2 ;
	
	public static final int Event_Collection = 3 ;
	
	public static final int Event_LeaderBoard = 4 ;
	
	public static final int Event_Facebook_Share_Miss_Green = 5 ;
	public static final int Event_Facebook_Share_1G3S = 6 ;
	public static final int Event_Facebook_Share_3G3S = 7 ;
	public static final int Event_Facebook_Share_6G3S = 8 ;
	public static final int Event_Facebook_Share_9G3S = 9 ;	
	public static final int Event_Show_Camera = 10 ;
	public static final int Event_Show_Camera_MTR_1 = 11 ;
	public static final int Event_Show_Camera_MTR_2 = 12 ;
	public static final int Event_Show_Camera_MTR_3 = 13 ;
	
	public static final int Event_Facebook_Fr_MainMenu = 14 ;
	
	/**
	 * onCreate reads these extras without a null check, so the launching intent must carry both.
	 */
	public static final String BUNDLE_URL = "URL";
	public static final String BUNDLE_EVENT = "EVENT";
	
	/**
	 * Called from onPageFinished with the integer after rnd= and an empty key.
	 */
	public static native void getWebHash(int _seed,String _key);
	
	// screen size
		private float screenWidth;
		private float screenHeight;
		/**
		 * Pixel sizes computed once in onCreate and applied to the layout params in setScreenSize.
		 */
		private float barWidth;
		private float barHeight;
	    private float btnWidth;
	    private float btnHeight;	
	    
		private  ViewGroup topBarLayout;
	    private  ImageView topBarBg;
	    private Button backBtn;
	    
		// handler
		RefreshHandler handler = new RefreshHandler();

		/**
		 * Values of Message.what understood by RefreshHandler; each UI change is queued rather
		 * than done inline.
		 */
		private final int SET_SCREENSIZE = 0 ;
		private final int SHOW_WEBVIEW = 1 ;
		private final int HIDE_WEBVIEW = 2 ;
		private final int SHOW_TOPBAR = 3 ;
		private final int HIDE_TOPBAR = 4 ;
		private final int PRESS_BACK = 5 ;
			
		private String url = null;
		private int viewEvent;
		/**
		 * These are compared directly with the digit parsed after mmsbar=. statusBarStatus
		 * remembers the last state, so a repeated value sends no message.
		 */
		private final int Status_Bar_Hide = 0 ;
		private final int Status_Bar_Show = 1 ;
		private int statusBarStatus ;
		
		// webView back key
		private String WEB_VIEW_KEY_BACK = "back";
		/**
		 * Keys searched for in the URL: the rnd= value goes to getWebHash, and w= carries the
		 * width in the URL that is loaded.
		 */
		private String WEB_VIEW_R = "rnd=";
		private String WEB_VIEW_W = "w=";
		// Media Player
		private MediaPlayer mediaPlayer = null;
		
	// get webView
	private static WebView webView = null;
	// return webHash
	public static void webHashReturn(String _hash)
	{
		Log.d("Web Hash","Web hash return : " + _hash + " !!!!!!!!!!!!!!!!!");
		// An empty hash is dropped; otherwise the page's setHash function is called through a
		// javascript: URL. webView is assigned only in onCreate, so this must run after that.
		if(_hash.length() > 0)
		{		
			webView.loadUrl("javascript:setHash('"+ _hash +"')");
		}
	}
	// onCreate
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.webview_layout);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		
		// get screen Size
		Display currentDisplay = getWindowManager().getDefaultDisplay(); 
		screenWidth = currentDisplay.getWidth();
		screenHeight = currentDisplay.getHeight();
		// Swaps the two sizes so width is always the longer side.
		if (screenHeight > screenWidth) {		
			screenWidth = currentDisplay.getHeight();
			screenHeight = currentDisplay.getWidth();	
		}
		float screenTruePer = 1.5f;
		// The real width is discarded: for a 720-pixel height the width becomes 1080.
		screenWidth = screenHeight * screenTruePer;
	
		// screen size
		Drawable drawable = getResources().getDrawable(R.drawable.android_back_bar1);
		barWidth = drawable.getIntrinsicWidth();
		barHeight = drawable.getIntrinsicHeight();
		// The bar is stretched to screenWidth, and the button keeps the same ratio. For example, a
		// 480-wide bar at width 1080 gives a ratio of 2.25, which scales the bar height and both
		// button sizes.
		float sizePer = screenWidth / barWidth;		
		barWidth = screenWidth;
		barHeight = barHeight * sizePer;
	    drawable = getResources().getDrawable(R.drawable.android_fb_back_btn);
	    btnWidth = drawable.getIntrinsicWidth();
	    btnHeight = drawable.getIntrinsicHeight();
	    btnWidth = btnWidth * sizePer;
	    btnHeight = btnHeight * sizePer;	
		Log.d("Screen Size", "screenWidth: "+ screenWidth + " screenHeight: " +screenHeight + " sizePer:" + sizePer +" screenTruePer:" + screenTruePer);

	    // view or class
	    topBarLayout = (ViewGroup)findViewById(R.id.TopBarLayer);
		backBtn = (Button) findViewById(R.id.Back_Btn);	
		backBtn.setOnClickListener(this);
		topBarBg = (ImageView)findViewById(R.id.TopBarBgImageView);
		webView = (WebView) findViewById(R.id.game_WebView);
		
		// WebView Setting
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setSupportZoom(false);
		webView.setWebViewClient(wvc);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		
		// These messages run after onCreate returns and in queue order: size, hide bar, then the
		// hide and load queued by showViewWithLink.
		handler.sendEmptyMessage(SET_SCREENSIZE); // set webView Screen size
		handler.sendEmptyMessage(HIDE_TOPBAR); // hide the top bar
		
		 // Alerts and prompts become non-cancelable dialogs with a single button, so the page's
		 // JsResult is always resolved by confirm().
		 webView.setWebChromeClient(new WebChromeClient() {  
		        @Override  
		        public boolean onJsAlert(WebView view, String url, String message, final JsResult result)  
		        {  
		            new AlertDialog.Builder(WebViewActivity.this)  
		            .setTitle("")  
		            .setMessage(message)  
		            .setPositiveButton("確定", new AlertDialog.OnClickListener() { 
		                public void onClick(DialogInterface dialog, int which) {  
		                    result.confirm();  
		                }  
		            }).setCancelable(false).create().show();  
		            return true;  
		        }  
		          
		        // Prompts are confirmed without a value; the dialog has no text input, so
		        // defaultValue is never returned.
		        @Override  
		        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result)  
		        {  
		            new AlertDialog.Builder(WebViewActivity.this)  
		            .setTitle("")  
		            .setMessage(message)  
		            .setPositiveButton("確定", new AlertDialog.OnClickListener() { 
		                public void onClick(DialogInterface dialog, int which) {  
		                    result.confirm();  
		                }  
		            }).setCancelable(false).create().show();  
		            return true;  
		        }  
		    });  
		 
		Bundle bundle = this.getIntent().getExtras();
		String _hyperLink = bundle.getString(BUNDLE_URL);
		int _event = bundle.getInt(BUNDLE_EVENT);
		int width = (int) screenWidth;


		// The incoming link must already carry a query for every event except Event_More. For
		// example, "page?id=3" becomes "page?id=3&w=1080".
		if(_event == Event_More)
		{
			showViewWithLink(_hyperLink + "?" + WEB_VIEW_W + width,_event);
		}
		else
		{
			showViewWithLink(_hyperLink+ "&" + WEB_VIEW_W +width,_event);
		}
		
		Log.d( "Android Native" , "on Create");
		// Music
		playBgMusic();
	}
	
	/**
	 * Resets the bar state to hidden and stores the event before the load is queued, so
	 * onPageFinished sees the new event.
	 */
	private void showViewWithLink(String _hyperLink, int _event)
	{
		statusBarStatus = Status_Bar_Hide ;
		handler.sendEmptyMessage(HIDE_TOPBAR); 
		viewEvent = _event;
		showWebView(_hyperLink);		
	}
	// onDestroy
	@Override
	public void onDestroy() {
		// Music
		mediaPlayer.stop();
		mediaPlayer.release();
		mediaPlayer = null;
		// Stops any page still loading before the activity is torn down.
		webView.stopLoading();
		super.onDestroy();
	}
	
	@Override
	protected void onResume() 
	{
		// Resumes the player created by playBgMusic in onCreate.
		mediaPlayer.start();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		mediaPlayer.pause();
		super.onPause();
	}
	
	/**
	 * Only the url field is passed to the handler, so a later call before the message runs
	 * overwrites it and only the last URL loads.
	 */
	public void showWebView (String _url)
	{
		url = _url;
		Log.e( "url" , "url: " + url);
		handler.sendEmptyMessage(SHOW_WEBVIEW);
	}
	
	public void HideWebView ()
	{
		handler.sendEmptyMessage(HIDE_WEBVIEW);
	}
	
	/**
	 * Changes the existing layout params in place. The top margin centres the button in the bar:
	 * (barHeight - btnHeight) / 2.
	 */
	private void setScreenSize()
	{		
		webView.getLayoutParams().width = (int)screenWidth;		
		webView.getLayoutParams().height = (int)screenHeight;	
	

		
		topBarBg.getLayoutParams().width = (int)barWidth;		
		topBarBg.getLayoutParams().height = (int)barHeight;	
		
		backBtn.getLayoutParams().width = (int)btnWidth;		
		backBtn.getLayoutParams().height = (int)btnHeight;	
		((RelativeLayout.LayoutParams) backBtn.getLayoutParams()).leftMargin = 10;
		((RelativeLayout.LayoutParams) backBtn.getLayoutParams()).topMargin = (int) ((barHeight - btnHeight) / 2.0f);
	}
	
	@Override
	public void onClick(View v) {
		if (v == backBtn) 
			backClick();
	}	
	
	/**
	 * Back always goes to backClick and returns false instead of passing the key to the
	 * superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean returnV; 
		if(keyCode == KeyEvent.KEYCODE_BACK){
			backClick();
			returnV = false;			
		} else{
			returnV = super.onKeyDown(keyCode,event);
		}
		return returnV; 
	}
	
	/**
	 * Stops the music, runs the default back handling and then finish(), so this ends the
	 * activity.
	 */
	public void backClick () 
	{
		  Log.d( "Android Native" , "on Back Click");
		    mediaPlayer.stop();
			onBackPressed();
		  finish();
		  
	}		
	
	/**
	 * Reads only the single character after "mmsbar=". For example, "…#mmsbar=1" sends SHOW_TOPBAR
	 * when the bar is hidden. A non-digit there makes parseInt throw, and the key at the very end
	 * of the URL makes substring throw.
	 */
	private void checkIsShowStatusBar(String _param)
	{
		// Show or hide the top bar
		if(_param.indexOf("mmsbar=")>=0)
		{
			int stringIndex = _param.indexOf("mmsbar=") +7;		
			String substr = _param.substring(stringIndex, stringIndex+1) ;
			Log.d( "Native Web view" , "=============================================");		
			Log.d( "Native Web view" , "Load native web view : " + substr);	
			Log.d( "Native Web view" , "Load native web view : " + substr);	
			Log.d( "Native Web view" , "Load native web view : " + substr);	
			Log.d( "Native Web view" , "Load native web view : " + substr);	
			Log.d( "Native Web view" , "Load native web view : " + substr);	
			Log.d( "Native Web view" , "Load native web view : " + substr);	
			Log.d( "Native Web view" , "Load native web view : " + substr);	
			Log.d( "Native Web view" , "Load native web view : " + substr);	
			Log.d( "Native Web view" , "Load native web view : " + substr);	
			Log.d( "Native Web view" , "=============================================");		

			int _barStatus = Integer.parseInt(substr);
			
			// Any parsed value other than 0 leads to SHOW_TOPBAR.
			if(statusBarStatus != _barStatus)
			{
				statusBarStatus = _barStatus;

				if(statusBarStatus == Status_Bar_Hide)
				{
					handler.sendEmptyMessage(HIDE_TOPBAR);
				}
				else
				{							
					handler.sendEmptyMessage(SHOW_TOPBAR);
				}	
			}			
		}
	
		// show top bar when login event
		else if(_param.indexOf("http://m.facebook.com/login.php?app_id=")>=0)
		{
			// A login page URL forces the bar to be shown even without mmsbar=.
			int _barStatus = Status_Bar_Show ;
			if(statusBarStatus != _barStatus)
			{
				statusBarStatus = _barStatus;

				if(statusBarStatus == Status_Bar_Hide)
				{
					handler.sendEmptyMessage(HIDE_TOPBAR);
				}
				else
				{							
					handler.sendEmptyMessage(SHOW_TOPBAR);
				}	
			}	
		}

	}
	
	/**
	 * Ignores every message while webView is still null.
	 */
	class RefreshHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if(webView != null)
			{
				switch (msg.what) {
				case SET_SCREENSIZE:
					setScreenSize();
					break;
				case SHOW_WEBVIEW:
					webView.loadUrl(url);
					break;
				case SHOW_TOPBAR:				
					topBarLayout.setVisibility(View.VISIBLE);
					break;
				case HIDE_TOPBAR:
					topBarLayout.setVisibility(View.GONE);
					break;	
				case PRESS_BACK:
					backClick();
					break;
				default:
					break;
				}
			}
		}
		
		/**
		 * Removes pending what-0 messages and reposts one after the delay. 0 equals
		 * SET_SCREENSIZE, so this reapplies the view sizes later.
		 */
		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	};	

		// parses the result parameters after the page's "#" once loading finishes
		WebViewClient wvc = new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d( "Android Native" , "On Page Finish Load Url : " + url);
				// The bar check runs for every finished URL, before any result parsing.
				checkIsShowStatusBar(url);
				// Event Register
				if(viewEvent == Event_Register)
				{
					Log.d( "Android Native" , "Event Register");	
					// Expects fb=, a= and x= in that order, with x= running to the end. For
					// example, "#fb=2&a=42&x=7" gives login 1, app 42 and x 7, then blockEnd(42,
					// 7, 1). Any non-zero fb becomes 1.
					int _indexOfPound = url.indexOf("#") ;	
					if(_indexOfPound >= 0)
					{
						int _indexOfFb = url.indexOf("fb=");
						if(_indexOfFb >=0)
						{
							String substr = url.substring(url.indexOf("fb=") + 3, url.indexOf("&a=")) ;
							int _isFaceBookLogin = (Integer.parseInt(substr) != 0) ? 1 : 0;
							substr = url.substring(url.indexOf("a=") + 2, url.indexOf("&x=")) ;
							int _appID = Integer.parseInt(substr);
							substr = url.substring(url.indexOf("x=") + 2);
							int _x = Integer.parseInt(substr);
							Log.e( "Finish " , "Finish _isFaceBookLogin:" + _isFaceBookLogin + " _appID:" + _appID+ " _x:" +_x);		        
							blockEnd(_appID,_x,_isFaceBookLogin);							
						}
					}
					
				}
				// other
				else
				{
					if( url.indexOf("#") != -1)
					{
						// Only the text after the first '#' is examined. "back" anywhere in it
						// ends with blockEnd(-1, -1, -1).
						String _parms = url.substring(url.indexOf("#") + 1);	
						if(_parms.indexOf(WEB_VIEW_KEY_BACK) != -1 )
						{						
							blockEnd(-1, -1, -1);
						}	
						else 
						{	
							//rnd=
							int _indexOfRand = _parms.indexOf(WEB_VIEW_R);
							if(_indexOfRand >= 0) 
							{
								// random number
								String substr = _parms.substring(_parms.indexOf(WEB_VIEW_R)+ WEB_VIEW_R.length()) ;	
								
								// The rnd= value runs to the end of the fragment, so it must be
								// last. Parsing continues afterwards, so act=, fb= and ssSss= are
								// still checked.
								int _randomNumber = Integer.parseInt(substr);

								Log.e( "Finish " , "Finish _randomNumber:" + _randomNumber);	
								
								getWebHash(_randomNumber,"");
							}
							//act=
							if(_parms.indexOf("act=") != -1)
							{	
										// act= reports (0, 0, 1) and closes.
										blockEnd(0, 0, 1);

 							}
							else
							{
								String _fbKey = "fb=";
								// for screen facebook 
								int _indexOfFB = _parms.indexOf(_fbKey);
								if(_indexOfFB >= 0) 
								{
									Log.d( "Native Page" , " web view . Index of FB : " +_indexOfFB +" Length Of Text : " + _fbKey.length() + " Parms String : " + _parms);		
									// Reads one digit after fb=. 0 reports (-1, 0, 0) and returns
									// before ssSss= is checked; any other digit falls through.
									int _fbShare = Integer.parseInt(_parms.substring(_fbKey.length() + _indexOfFB, _fbKey.length() + _indexOfFB + 1));		        
									Log.e( "Web View" , "Web View ---  FB");

									if(_fbShare == 0)
									{
										Log.e( "Web View" , "Web View ---  FB Share");
										blockEnd(-1, 0, 0);
										return;
									}							
								}
								// for screen miss green
								
								String stringKey = "ssSss=";
								int _indexOfscore = _parms.indexOf(stringKey );
								if(_indexOfscore >= 0) 
								{
									Log.e( "Web View" , "Web View --- Sssssss");		
									// score
									int _getStar = Integer.parseInt(_parms.substring(stringKey.length() + _indexOfscore));	
									blockEnd(_getStar, 0, 0);
								}
							}

						}

					}
				}
				
			}
			
		};

		/**
		 * Receives viewEvent as _event, followed by the three values given to blockEnd.
		 */
		public static native void returnBlock(int _event, int _values1, int _values2, int _values3);
		
		private void blockEnd(int _values1, int _values2, int _values3)
		{
			Log.d( "Android Native" , "Block End Click");
			// The result is reported before backClick closes the activity.
			returnBlock(viewEvent, _values1, _values2, _values3);		
			backClick();
		}
				
		// Music
		
		private void playBgMusic() 
		{			
			if (mediaPlayer != null) 
			{
				mediaPlayer = null;
			}
			// Creates a player from the raw resource and starts it looping. onResume and onPause
			// later start and pause this same instance.
			mediaPlayer = MediaPlayer.create(this, R.raw.pauseandselect );
			mediaPlayer.start();
			mediaPlayer.setLooping(true);
		}

	
	
}
