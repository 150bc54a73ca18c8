/*
 * Hosts five tabs in a TabHost, each running its own activity, inside a layout whose title views
 * the child activities look up through getParent(). onCreate builds the tabs and then registers a
 * receiver for a custom broadcast action that hides or shows the bottom tab bar; onDestroy
 * unregisters it. The remaining helpers read the installed version name and the active network
 * state.
 */
package com.briravel.app;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

/**
 * TabActivity is deprecated on the platform, hence the suppressed warnings.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity {

	private TabHost tabHost;
	private TabSpec newTabOne, newTabTwo, newTabThree, newTabFour, newTabFive;
	private MyReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// This must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() is required because the TabHost is found by id rather than through getTabHost(),
		// and tabs can only be added after it.
		tabHost.setup();
		addTabItem();

		initView();

		// The null check keeps to one registration per instance; onDestroy releases that same
		// receiver.
		if (receiver == null) {
			receiver = new MyReceiver();
			IntentFilter filter = new IntentFilter();
			// Any sender of this action controls the tab bar through its "key" extra.
			filter.addAction("android.intent.action.menu");
			registerReceiver(receiver, filter);
		}
	}

	private void initView() {

	}

	/**
	 * Tags are the strings 1 to 5 in display order. Each indicator comes from getTabView with a
	 * selector drawable, and each tab's content is an activity intent, for example tab 3 runs
	 * BaBaActivity. The first tab's label is colored red at once because that tab starts selected.
	 */
	private void addTabItem() {
		newTabOne = tabHost.newTabSpec("1");
		newTabTwo = tabHost.newTabSpec("2");
		newTabThree = tabHost.newTabSpec("3");
		newTabFour = tabHost.newTabSpec("4");
		newTabFive = tabHost.newTabSpec("5");

		View tabOneView = getTabView(R.drawable.temai_selector);
		newTabOne.setIndicator(tabOneView);
		newTabTwo.setIndicator(getTabView(R.drawable.gouwu_selector));
		newTabThree.setIndicator(getTabView(R.drawable.suyuan_selector));
		newTabFour.setIndicator(getTabView(R.drawable.qiandao_selector));
		newTabFive.setIndicator(getTabView(R.drawable.mine_selector));

		Intent intent1 = new Intent(this, TeMaiActivity.class);
		newTabOne.setContent(intent1);

		Intent intent2 = new Intent(this, GouwuCheActivity.class);
		newTabTwo.setContent(intent2);

		Intent intent3 = new Intent(this, BaBaActivity.class);
		newTabThree.setContent(intent3);
		
		Intent intent4 = new Intent(this, QianDaoActivity.class);
		newTabFour.setContent(intent4);
		
		Intent intent5 = new Intent(this, MineActivity.class);
		newTabFive.setContent(intent5);

		tabHost.addTab(newTabOne);
		tabHost.addTab(newTabTwo);
		tabHost.addTab(newTabThree);
		tabHost.addTab(newTabFour);
		tabHost.addTab(newTabFive);

		tabHost.setCurrentTab(0);
		if (tabHost.getCurrentTab() == 0) {
			TextView tabTxt = (TextView) tabOneView.findViewById(R.id.tab_view);
			tabTxt.setTextColor(this.getResources().getColor(R.color.red));
		}
	}

	/**
	 * Inflates a new tab_icon layout per tab and chooses the label by comparing the drawable id;
	 * an id outside the five known ones keeps the label as inflated.
	 */
	private View getTabView(int idDrawable) {

		View view = View.inflate(this, R.layout.tab_icon, null);
		ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);

		TextView tabTxt = (TextView) view.findViewById(R.id.tab_view);

		if (idDrawable == R.drawable.temai_selector) {
			tabTxt.setText("首页");
		} else if (idDrawable == R.drawable.gouwu_selector) {
			tabTxt.setText("热销");
		} else if (idDrawable == R.drawable.suyuan_selector) {
			tabTxt.setText("8块8");
		} else if (idDrawable == R.drawable.mine_selector) {
			tabTxt.setText("我的");
		} else if (idDrawable == R.drawable.qiandao_selector) {
			tabTxt.setText("签到");
		}

		iv_icon.setImageResource(idDrawable);

		return view;

	}

	/**
	 * Returns this package's versionName, or an empty string if the package lookup fails.
	 */
	public String getVersion() {
		String version = "";
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(
					this.getPackageName(), 0);

			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		return version;
	}

	/**
	 * True only when an active network exists, reports connected and is in state CONNECTED; a
	 * missing service, no active network or any exception gives false.
	 */
	private boolean isConnected() {
		try {
			ConnectivityManager cm = (ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (null != cm) {
				NetworkInfo info = cm.getActiveNetworkInfo();
				if (null != info && info.isConnected()) {
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();		
		if (receiver != null) {
			// Balances the registration made in onCreate.
			this.unregisterReceiver(receiver);
		}
	}

	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra yields null, which reaches the else branch and shows the tab bar.
			String str = intent.getStringExtra("key");
			if ("one".equals(str)) {// key为one时隐藏底部标签栏
				tabHost.getTabWidget().setVisibility(View.GONE);
			} else {
				tabHost.getTabWidget().setVisibility(View.VISIBLE);
			}
		}
	}

}
