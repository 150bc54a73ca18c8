/*
 * Shows a shop page in a WebView inside a parent activity whose shared title bar supplies the back
 * button, the search button and the center logo. The curPage counter tracks how deep the user has
 * gone: link taps and searches raise it, and the title-bar back button and the hardware Back key
 * lower it. The back button is hidden when the count returns to 1 or history runs out. A search
 * popup under the title bar loads results into the same WebView, and at the start page Back must
 * be pressed twice within two seconds to leave.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

@SuppressLint("SetJavaScriptEnabled") 
public class TeMaiActivity extends Activity {
	/**
	 * Navigation depth, where 1 is the start page; it changes only through the increments and
	 * decrements below and is never read from the WebView's own history.
	 */
	private int curPage =1;
	private WebView webView;
	private TextView titleLeft;
	private TextView titleRight;
	private TextView titleCenter;
	private View headView;
	/**
	 * Kept so onResume can reattach them to the parent's shared title-bar views each time this
	 * activity comes back to the foreground.
	 */
	private View.OnClickListener searchListener, backListener;
	
    private PopupWindow popupWindow;
    @Override
	protected void onResume() {
		super.onResume();
		// titleCenter is first assigned here, not in onCreate, so onReceivedTitle relies on
		// onResume having run before a title arrives.
		titleCenter = (TextView)getParent().findViewById(R.id.title_center_view);
		titleCenter.setVisibility(View.VISIBLE);
		titleCenter.setBackgroundResource(R.drawable.ceter_logo);
		titleRight.setOnClickListener(searchListener);
		titleLeft.setOnClickListener(backListener);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temai);
		curPage = 1;
		webView = (WebView)findViewById(R.id.temai_web_view);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);//支持javascript

		webView.getSettings().setPluginsEnabled(true);//加入插件	

		webView.getSettings().setAllowFileAccess(false); //不允许访问文件

		webView.getSettings().setPluginState(WebSettings.PluginState.ON);//插件开关	
		webView.loadUrl("http://shop.example/plugin.php?mod=app");
		//标题配置
		titleLeft = (TextView)getParent().findViewById(R.id.title_left_view);
		// The anchor under which showPopUp drops the search popup.
		headView = getParent().findViewById(R.id.main_title);
		titleRight = (TextView)getParent().findViewById(R.id.title_right_view);
		titleRight.setBackgroundResource(R.drawable.search_icon);
		
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// A new title puts the logo back only after leaving the start page.
				if(curPage!=1){
					titleCenter.setBackgroundResource(R.drawable.ceter_logo);
				}
			}
		});
		
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				titleLeft.setVisibility(View.VISIBLE);
				titleLeft.setBackgroundResource(R.drawable.title_back_pic);
				// Returning false lets the WebView load the URL itself. Each intercepted link
				// counts as one level deeper, so tapping a link on the start page takes curPage
				// from 1 to 2.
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
				if(webView.canGoBack()){
					// For URLs containing this host string, two history entries are popped, but
					// curPage still drops by only one.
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
				}else{
					// With no history left, the start-page state is restored.
					titleLeft.setVisibility(View.INVISIBLE);
					curPage=1;
				}
			}
		});
	}
	
	private void showPopUp(View v){
		 View serView = LayoutInflater.from(TeMaiActivity.this).inflate(R.layout.search_view, null);
		 final TextView sSign = (TextView)serView.findViewById(R.id.search_txt_view);
		 final EditText sContent = (EditText)serView.findViewById(R.id.search_content_view);
		// The popup is full width and as tall as its content. It is focusable so the EditText can
		// take the keyboard, and the background drawable lets an outside touch dismiss it.
		popupWindow = new PopupWindow(serView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		 popupWindow.setFocusable(true);
		 popupWindow.setOutsideTouchable(true);
		 popupWindow.setBackgroundDrawable(new BitmapDrawable());
		 popupWindow.showAsDropDown(headView);
		 
		  sSign.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String sVal = sContent.getText().toString();
				// Blank or whitespace-only input only shows a toast and loads nothing.
				if(sVal.trim().length()==0){
					Toast.makeText(TeMaiActivity.this, "\u8bf7\ufffd????\ufffd\ufffd??\u7d22\ufffd?\ufffd\ufffd??\ufffd?!", Toast.LENGTH_SHORT).show();
				}else{
					
					// The query is URI-encoded, so "red shoes" becomes "red%20shoes". The results
					// page counts as one more level and shows the back button.
					webView.loadUrl("http://ai.m.taobao.com/search.html?pid=YOUR_TAOBAO_PID&q="+Uri.encode(sVal));
					titleLeft.setVisibility(View.VISIBLE);
					titleLeft.setBackgroundResource(R.drawable.title_back_pic);
					curPage++;
				}
			
			}
		});
	}
	//退出操作
	private long mLastBackTime = 0;
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//判断当前界面是否能返回
			if(webView.canGoBack()){
				// At depth 2, one step back reaches the start page, so the back button is hidden.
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
				long now = new Date().getTime();
				// A second press within 2000 ms passes the key to the default handling. Otherwise
				// the time is stored and the hint toast is shown, which consumes the event.
				if ((now - this.mLastBackTime) < 2000L) {
					ret = super.onKeyDown(keyCode, event);
				} else {
					this.mLastBackTime = now;
					Toast.makeText(this, "再点击一次退出应用!!!", Toast.LENGTH_SHORT).show();
					ret = true;
				}
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
