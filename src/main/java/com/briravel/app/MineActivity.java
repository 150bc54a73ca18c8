/*
 * Shows a fixed page of the shop site in a WebView, inside a parent activity whose title bar
 * supplies the back, search and logo views. The curPage counter starts at 1. It rises when a link
 * is followed or a search is run. It falls as the title-bar back view or the hardware back key
 * steps through WebView history. The back view is hidden once the counter or the history shows the
 * start page. The search view opens a drop-down popup whose button loads a search URL built from
 * the typed keywords. onResume re-attaches the listeners that onCreate builds, so onCreate must
 * run first. At the start page, the back key leaves only on a second press within two seconds.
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

public class MineActivity extends Activity {

	private WebView webView;
	/**
	 * Counts pages moved forward, with the start page as 1: the start page is 1, one followed link
	 * makes it 2, and one step back returns it to 1.
	 */
	private int curPage = 1;
	private TextView  titleLeft;
	private TextView  titleRight;
	private TextView  titleCenter;
	private View headView;
	private View.OnClickListener searchListener, backListener;
	/**
	 * Epoch milliseconds of the last back press that only showed the exit toast; it starts at 0,
	 * so the first press always just shows the toast.
	 */
	private long mLastBackTime = 0;
	private  PopupWindow popupWindow;
	
	@Override
	protected void onResume() {
		super.onResume();
		// The title views belong to the parent activity, so this activity works only when hosted
		// in one. Setting the listeners again on each resume makes this activity's handlers the
		// active ones, and relies on onCreate having already found titleLeft and titleRight.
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
		webView.loadUrl("https://shop.example/plugin.php?mod=app&act=user_index");
		titleLeft = (TextView)getParent().findViewById(R.id.title_left_view);
		headView = this.getParent().findViewById(R.id.main_title);
		curPage = 1;
		titleRight = (TextView)getParent().findViewById(R.id.title_right_view);
		titleRight.setBackgroundResource(R.drawable.search_icon);
		
		// When a page title arrives away from the start page, the centre view is set back to the
		// logo.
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
				// For a URL containing the checked host text, this goes back two history entries,
				// yet curPage still drops by only one; the back view hides when the counter
				// reaches 1.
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
					// With no history left, the view and counter return to the start state.
					titleLeft.setVisibility(View.INVISIBLE);
					curPage = 1;
				}				
			}
		});
		
	}
	
	
	
	/**
	 * Builds a new popup on every call and replaces the field; the popup spans the full width and
	 * drops below the title bar.
	 */
	private void showPopUp(View v){
		View serView = LayoutInflater.from(MineActivity.this).inflate(R.layout.search_view, null);
		final TextView sSign = (TextView)serView.findViewById(R.id.search_txt_view);
		final EditText sContent = (EditText)serView.findViewById(R.id.search_content_view);
		popupWindow = new PopupWindow(serView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Focusable lets the text field take keyboard input; outside touches plus a background
		// drawable let a tap outside dismiss the popup.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(headView);
		
		sSign.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				final String sVal = sContent.getText().toString();
				
				// Blank or whitespace-only input only shows a toast.
				if(sVal.trim().length() == 0) {
					Toast.makeText(MineActivity.this,"请输入搜索关键字!",Toast.LENGTH_SHORT).show(); //显示预设的文字
				}
				else {
					// Uri.encode percent-escapes the keywords, so "red shoes" is sent as
					// q=red%20shoes; the search counts as one page forward.
					webView.loadUrl("https://ai.m.taobao.com/search.html?pid=YOUR_TAOBAO_PID&q=" + Uri.encode(sVal));
					titleLeft.setVisibility(View.VISIBLE);
					titleLeft.setBackgroundResource(R.drawable.title_back_pic);
					curPage++;
				}
			}
		});
	}
	
	 /**
	  * Handles the hardware back key; any other key falls through to the default handling.
	  */
	 public boolean onKeyDown(int keyCode, KeyEvent event) {    
	     if (keyCode == KeyEvent.KEYCODE_BACK){     	 
	    	 if(webView.canGoBack()){
	    		 // At curPage 2, one step back reaches the start page, so the back view is hidden
	    		 // before navigating; it is also hidden whenever no history remains.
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
	    		// Consumes the key so the activity stays open while history remains.
	    		return true; 
	    	 }else {
	    		 titleLeft.setVisibility(View.INVISIBLE);
	    		 curPage = 1;
	    		//退出 
                long now = new Date().getTime();
                // A first press at 10000 ms stores the time and shows a toast; a second press at
                // 11500 ms is 1500 ms later, under 2000, so the default handler runs and leaves; a
                // gap of 2500 ms only restarts the wait.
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
