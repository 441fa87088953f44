/*
 * Shows the help layout and closes on its close button or on any of three app broadcasts. The
 * receiver is registered in onCreate and removed in onDestroy.
 */
package com.kd.SmartTokEng.tabs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.kd.SmartTokEng.R;

/**
 * Help page opened from the settings tab's help row. It closes with its button or on the app's
 * navigation broadcasts, like the other setting screens.
 */
public class RemoteSettingHelp extends Activity {

	private Button btnClose;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.remote_setting_help);
		// Registered before the views are set up, so a broadcast that arrives at any later point
		// closes the page.
		registerReceiver();

		btnClose = (Button) findViewById(R.id.close_Btn);
		btnClose.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				RemoteSettingHelp.this.finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(appReceiver);
	}

	// Broadcast Receiver
	public final BroadcastReceiver appReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// All three actions finish the page; an intent with any other action is ignored.
			if (action.equals("com.n_SmartTok.appfinish")) {
				RemoteSettingHelp.this.finish();
			} else if (action.equals("com.n_SmartTok.appmainreturn")) {
				RemoteSettingHelp.this.finish();
			} else if (action.equals("com.n_SmartTok.appgatewayreturn")) {
				RemoteSettingHelp.this.finish();
			}
		}
	};

	public void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.n_SmartTok.appfinish");
		filter.addAction("com.n_SmartTok.appmainreturn");
		filter.addAction("com.n_SmartTok.appgatewayreturn");

		// The receiver is registered with a copy of the filter that holds the same actions.
		registerReceiver(appReceiver, new IntentFilter(filter));
	}
}
