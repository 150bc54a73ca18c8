/*
 * Hosts a WebView on a fixed page of the shop site, inside a parent activity whose title bar
 * provides the back, search and logo views. A page counter starts at 1, goes up for each followed
 * link or search, and goes down as the title-bar back view or the back key walks WebView history.
 * The back view is hidden whenever the counter or the history says the start page is showing. The
 * search button opens a popup that loads a search URL with the entered text. onCreate must run
 * before onResume, which re-binds the listeners it creates. At the start page, the back key needs
 * two presses within two seconds to exit.
 */
package com.briravel.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

public class QianDaoActivity extends Activity {

	private WebView webView;
	/**
	 * Number of pages forward of the start page plus one, so 1 means the start page is showing.
	 */
	private int curPage = 1;
	private TextView  titleLeft;
	private TextView  titleRight;
	private TextView  titleCenter;
	private View headView;
	private View.OnClickListener searchListener, backListener;
	/**
	 * Time of the last back press that only showed the toast; because it starts at 0, the first
	 * such press never exits.
	 */
	private long mLastBackTime = 0;
	private  PopupWindow popupWindow;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every resume rebinds this activity's handlers onto the parent's shared title views;
		// titleLeft and titleRight must already be set by onCreate.
		titleCenter = (TextView)getParent().findViewById(R.id.title_center_view);
		titleCenter.setVisibility(View.VISIBLE);
		titleCenter.setBackgroundResource(R.drawable.ceter_logo);
		titleRight.setOnClickListener(searchListener);
		titleLeft.setOnClickListener(backListener);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temai);
		curPage = 1;
		webView = (WebView)findViewById(R.id.temai_web_view);
		WebSettings settings = webView.getSettings(); 
		settings.setJavaScriptEnabled(true);
		webView.getSettings().setPluginsEnabled(true);
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setPluginState( PluginState.ON );
		webView.loadUrl("https://shop.example/plugin.php?mod=app&act=sign");
		titleLeft = (TextView)getParent().findViewById(R.id.title_left_view);
		headView = this.getParent().findViewById(R.id.main_title);
		curPage = 1;
		titleRight = (TextView)getParent().findViewById(R.id.title_right_view);
		titleRight.setBackgroundResource(R.drawable.search_icon);
		
		// Titles received after leaving the start page reset the centre view to the logo.
		webView.setWebChromeClient(new WebChromeClient(){
			
			@Override
			public void onReceivedTitle(WebView view, String title) {
				
				super.onReceivedTitle(view, title);
	            if (curPage != 1) {
	            	titleCenter.setBackgroundResource(R.drawable.ceter_logo);
	            }
	        }
			
		});
		
		webView. setWebViewClient(new WebViewClient() {
			@Override 
	        public boolean shouldOverrideUrlLoading(WebView view, String url) { 
				titleLeft.setVisibility(View.VISIBLE);
				titleLeft.setBackgroundResource(R.drawable.title_back_pic);
				curPage++;
	            return false; 
	        } 
			
		}); 
		
		
		titleRight.setOnClickListener(searchListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopUp(v);
			}
		});
		
		titleLeft.setOnClickListener(backListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A URL containing the checked host text takes two history steps back but lowers
				// curPage by one; the counter reaching 1 hides the back view.
				if(webView.canGoBack()) {
					if(webView.getUrl().contains("tmall.com")){
						webView.goBack();
						webView.goBack();
					}else{
						webView.goBack();
					}
					curPage--;
					if(curPage == 1){
						titleLeft.setVisibility(View.INVISIBLE);
					}
				}
				else {
					// With nothing to go back to, the state returns to the start page.
					titleLeft.setVisibility(View.INVISIBLE);
					curPage = 1;
				}				
			}
		});
	}
	
	
	
	/**
	 * Creates a fresh popup each time and stores it in the field; it is anchored under the title
	 * bar at full width.
	 */
	private void showPopUp(View v){
		View serView = LayoutInflater.from(QianDaoActivity.this).inflate(R.layout.search_view, null);
		final TextView sSign = (TextView)serView.findViewById(R.id.search_txt_view);
		final EditText sContent = (EditText)serView.findViewById(R.id.search_content_view);
		popupWindow = new PopupWindow(serView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Focusability gives the text field keyboard input, and the background drawable with
		// outside touch makes a tap elsewhere close the popup.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(headView);
		
		sSign.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				final String sVal = sContent.getText().toString();
				
				if(sVal.trim().length() == 0) {
					Toast.makeText(QianDaoActivity.this,"请输入搜索关键字!",Toast.LENGTH_SHORT).show(); //显示预设的文字
				}
				else {
					// The encoded keywords are appended as q, for example "a b" becomes a%20b;
					// loading the search counts one page forward.
					webView.loadUrl("https://ai.m.taobao.com/search.html?pid=YOUR_TAOBAO_PID&q=" + Uri.encode(sVal));
					titleLeft.setVisibility(View.VISIBLE);
					titleLeft.setBackgroundResource(R.drawable.title_back_pic);
					curPage++;
				}
			}
		});
	}
	
	 /**
	  * Only the back key is handled here; all other keys go to the default handling.
	  */
	 public boolean onKeyDown(int keyCode, KeyEvent event) {    
	     if (keyCode == KeyEvent.KEYCODE_BACK){     	 
	    	 if(webView.canGoBack()){
	    		 // When curPage is 2, going back lands on the start page, so the back view is
	    		 // hidden first, and again if the WebView has no history left.
	    		 if(curPage == 2){
	    			 titleLeft.setVisibility(View.INVISIBLE);
	    			 if(webView.getUrl().contains("tmall.com")){
		    			 webView.goBack();
		    			 webView.goBack();
		    		 }else{
		    			 webView.goBack();
		    		 }
		    	 	 curPage--;
		    	 	 if(curPage == 1){
		    			 titleLeft.setVisibility(View.INVISIBLE);
		    	 	 }
		    	 	 if ( !webView.canGoBack() ){
		    	 		titleLeft.setVisibility(View.INVISIBLE);
		    	 	 }
	    		 }else{
	    			 if(webView.getUrl().contains("tmall.com")){
		    			 webView.goBack();
		    			 webView.goBack();
		    		 }else{
		    			 webView.goBack();
		    		 }
	    			 curPage--;
	    			 if ( !webView.canGoBack() ){
		    	 		titleLeft.setVisibility(View.INVISIBLE);
		    	 	 }
	    		 }
	    		// Consumes the key, so the activity stays open while there is history to go back
	    		// to.
	    		return true; 
	    	 }else {
	    		 titleLeft.setVisibility(View.INVISIBLE);
	    		 curPage = 1;
	    		//退出 
                long now = new Date().getTime();
                // Exit needs two presses under 2000 ms apart: presses at 5000 and 6200 ms exit,
                // while presses at 5000 and 7500 ms only show the toast again.
                if (now - mLastBackTime < 2000) {  
                    return super.onKeyDown(keyCode, event);  
                } else {  
                    mLastBackTime = now;  
                    Toast.makeText(this,"再点击一次退出应用!!!",Toast.LENGTH_SHORT).show();
                    return true;
                }
	    	 }
	     }     
		 return super.onKeyDown(keyCode, event);    
	 }
	
}
