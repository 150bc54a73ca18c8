/*
 * Runs as one tab inside a host activity, showing a shop page in a WebView and driving the host's
 * shared title bar: the left view acts as a back button, the right one opens a search popup, and
 * the center view shows a logo. The counter curPage rises on every link the WebView follows and on
 * every search, and falls on each back step; it decides when the back button hides. onCreate wires
 * up the WebView and the listeners, and onResume reattaches them because the title views belong to
 * the parent activity. The hardware back key walks the WebView history, and with no history left a
 * second press within two seconds is needed to leave.
 */
package com.briravel.app;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

public class BaBaActivity extends Activity {
	/**
	 * Depth of navigation from the start page, starting at 1; the value 1 means the back button
	 * should be hidden.
	 */
	private int curPage = 1;
	private WebView webView;
	private TextView titleLeft;
	private TextView titleCenter;
	private TextView titleRight;
	private View headView;
	private OnClickListener searchListener, backListener;
	private PopupWindow popupWindow;
	/**
	 * Time in milliseconds of the last back press that found no history. Starting at 0 makes the
	 * first such press far outside the two-second window, so it only shows the hint.
	 */
	private long mLastBackTime = 0;	
	
	@Override
	protected void onResume() {
		super.onResume();				
		// The title views live in the parent's layout, so they are looked up through getParent();
		// this requires the activity to be embedded in a parent activity.
		titleCenter=(TextView) this.getParent().findViewById(R.id.title_center_view);
		titleCenter.setVisibility(View.VISIBLE);
		titleCenter.setBackgroundResource(R.drawable.ceter_logo);			
		// Setting both listeners again here takes the parent's shared title views back whenever
		// this tab returns to the front. onCreate must have run first so that the views and
		// listener fields are set.
		titleRight.setOnClickListener(searchListener);
		titleLeft.setOnClickListener(backListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temai);
		
		curPage = 1;
		webView = (WebView) this.findViewById(R.id.temai_web_view);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.getSettings().setPluginsEnabled(true);
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// Start page of this tab; curPage 1 stands for it.
		webView.loadUrl("http://shop.example/plugin.php?mod=app&t=jiu");
		titleLeft=(TextView) this.getParent().findViewById(R.id.title_left_view);
		headView=this.getParent().findViewById(R.id.main_title);
		
		titleRight=(TextView) this.getParent().findViewById(R.id.title_right_view);
		titleRight.setBackgroundResource(R.drawable.search_icon);
		
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if(curPage!=1){
					titleCenter.setBackgroundResource(R.drawable.ceter_logo);
				}
			}

		});
		
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each link the WebView follows counts as one page deeper, for example curPage 1
				// becomes 2 and the back button appears. Returning false lets the WebView load the
				// URL itself.
				titleLeft.setVisibility(View.VISIBLE);	
				titleLeft.setBackgroundResource(R.drawable.title_back_pic);	
				curPage++;
				return false;
			}
			
		});
		
		// The listener is kept in a field so onResume can attach it again.
		titleRight.setOnClickListener(searchListener = new OnClickListener() {
			@Override
			public void onClick(View v) {

				showPopUp(v);
				
				
			}
		});
		
		titleLeft.setOnClickListener(backListener = new OnClickListener(){

			@Override
			public void onClick(View v) {
				// With history, step back and lower curPage by one, hiding the button once it
				// reaches 1; with no history, hide it and reset the counter.
				if(webView.canGoBack()){
				    	// 天猫页面需要后退两次
				    	if(webView.getUrl().contains("tmall.com")){
				    		// Both calls act on the same history, so two entries are dropped while
				    		// curPage falls by only one.
				    		webView.goBack();
				    		webView.goBack();
				        }else{
				        	webView.goBack();
				        }							
					
					curPage--;	
					if(curPage==1){
						titleLeft.setVisibility(View.INVISIBLE);
					}
				}else{
					titleLeft.setVisibility(View.INVISIBLE);
					curPage=1;
				}
			}
			
		});
		
	}
	
	
	/**
	 * Builds a new search popup on each call, full width and placed under the shared title bar.
	 * Tapping the search label with a keyword loads a search page for it in the WebView and counts
	 * as one page deeper, like a followed link.
	 */
	private void showPopUp(View v){
		//获取搜索布局search_view.xml的视图     
        final View popupWindow_view = LayoutInflater.from(this).inflate(R.layout.search_view, null);      
        final TextView sSign=(TextView) popupWindow_view.findViewById(R.id.search_txt_view);
        final EditText sContent=(EditText) popupWindow_view.findViewById(R.id.search_content_view);
                
      
        //创建PopupWindow实例,宽度填满,高度自适应     
        popupWindow = new PopupWindow(popupWindow_view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);    

        popupWindow.setFocusable(true);  
        popupWindow.setOutsideTouchable(true); 
        popupWindow.setBackgroundDrawable(new BitmapDrawable());        
        popupWindow.showAsDropDown(headView);
        sSign.setOnClickListener(new OnClickListener(){
        	@Override
			public void onClick(View v) {
        		String sVal=sContent.getText().toString();
        		// Blank or whitespace-only input only shows a toast and loads nothing.
        		if(sVal.trim().length()==0){
        			Toast.makeText(BaBaActivity.this, "\u8bf7\ufffd????\ufffd\ufffd??\u7d22\ufffd?\ufffd\ufffd??\ufffd?!", Toast.LENGTH_SHORT).show();
        		}else{
        			String query;
        			try {
        				// Encoding keeps spaces and non-ASCII text intact in the query, for
        				// example "a b" becomes "a+b"; if UTF-8 is reported unsupported, the raw
        				// text is used.
        				query=URLEncoder.encode(sVal, "UTF-8");
        			} catch (UnsupportedEncodingException e) {
        				query=sVal;
        			}
        			webView.loadUrl("http://ai.m.taobao.com/search.html?pid=YOUR_TAOBAO_PID&q="+query);
        			titleLeft.setVisibility(View.VISIBLE);       			
        			titleLeft.setBackgroundResource(R.drawable.title_back_pic);	
        			curPage++;
        		}        		
        		
        	}
        });
	}
	
   /**
    * Hardware back key. With history, the WebView steps back and curPage falls by one. Without
    * history, the counter resets and the key is passed on to the default handling only within 2000
    * ms of the previous such press. Returning true in every other back case consumes the key.
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) { 
         boolean flag=true;
		 if(keyCode==KeyEvent.KEYCODE_BACK){
			 
			if(webView.canGoBack()){
				// At curPage 2 the step leads back to the start page, so the back button is hidden
				// before going back.
				if(curPage==2){
					titleLeft.setVisibility(View.INVISIBLE);
					if(webView.getUrl().contains("tmall.com")){
			    		webView.goBack();
			    		webView.goBack();
			        }else{
			        	webView.goBack();
			        }	
				      
			        curPage--;
			        if(curPage==1){           
			        	titleLeft.setVisibility(View.INVISIBLE);
			        }
			        if(!webView.canGoBack()){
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
					 if(!webView.canGoBack()){
			              titleLeft.setVisibility(View.INVISIBLE);
		              } 					  
				}
				
                
           }else{
                titleLeft.setVisibility(View.INVISIBLE);
                curPage=1;
                
				// 两秒内再次按返回键才退出
				long curTime = new Date().getTime();
				// For example, presses at 10000 ms and 11500 ms differ by 1500, which is under
				// 2000, so the second is handed on; a press at 12500 ms instead restarts the
				// window.
				if (curTime - mLastBackTime < 2000) {
					flag=super.onKeyDown(keyCode, event);
				} else {
					mLastBackTime = curTime;
					Toast.makeText(this, "再点击一次退出应用!!!", Toast.LENGTH_SHORT).show();
				}
			}
          
		 }else{		 
		    	// Every other key keeps its default handling.
		    	flag=super.onKeyDown(keyCode, event);
		 }
        
		return flag;
	}

}
