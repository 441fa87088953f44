/*
 * Edits the repeat reservation's hour and minute, starting from the values passed in the intent.
 * Four buttons step them with wrap-around, and each step redraws both labels. Save opens a
 * confirmation dialog; OK sends the values on a worker thread through RemoteMain.remoteMainContext
 * and then closes the screen. A receiver registered in onCreate and removed in onDestroy also
 * closes it on any of three app broadcasts.
 */
package com.kd.SmartTokEng.tabs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.kd.SmartTokEng.R;

/**
 * Screen for the repeat reservation: shows the boiler's repeat hour and minute, lets the user
 * step them, confirms, then submits them through RemoteMain.
 */
public class RemoteReserveRepeat extends Activity {

	private TextView txtHour;
	private TextView txtMinute;

	private Button btnSave;
	private Button btnClose;

	/**
	 * After any button press the hour stays in 0..23 and the minute in 0..59. Values passed in the
	 * intent are not checked.
	 */
	public byte repeatTime;
	public byte repeatMinute;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.remote_reserve_repeat);
		registerReceiver();

		Intent intent = getIntent();
		// The default is the field's own value, which is still 0 in a new activity, so a missing
		// extra shows 0.
		repeatTime = intent.getByteExtra("repeatTime", repeatTime);
		repeatMinute = intent.getByteExtra("repeatMinute", repeatMinute);

		txtHour = (TextView) findViewById(R.id.Txt_repeat_hour);
		txtMinute = (TextView) findViewById(R.id.Txt_repeat_minute);
		showTime();

		((Button) findViewById(R.id.Btn_hour_plus)).setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 23 + 1 wraps to 0.
				repeatTime = (byte) ((repeatTime + 1) % 24);
				showTime();
			}
		});
		((Button) findViewById(R.id.Btn_hour_minus)).setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adding 23 instead of subtracting 1 keeps the remainder non-negative: 0 becomes
				// 23 and 5 becomes 4.
				repeatTime = (byte) ((repeatTime + 23) % 24);
				showTime();
			}
		});
		((Button) findViewById(R.id.Btn_minute_plus)).setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 59 + 1 wraps to 0.
				repeatMinute = (byte) ((repeatMinute + 1) % 60);
				showTime();
			}
		});
		((Button) findViewById(R.id.Btn_minute_minus)).setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same wrap for minutes: 0 becomes 59.
				repeatMinute = (byte) ((repeatMinute + 59) % 60);
				showTime();
			}
		});

		btnSave = (Button) findViewById(R.id.Btn_Repeat_save);
		btnSave.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The hour and minute appear without padding, for example "… 7… 5…".
				String message = String.format("%s %d%s %d%s", getString(R.string.resv_repeat_time),
						repeatTime, getString(R.string.resv_repeat_hour),
						repeatMinute, getString(R.string.resv_repeat_min));

				new AlertDialog.Builder(RemoteReserveRepeat.this)
						.setMessage(message)
						.setTitle(R.string.control_resv)
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Copies taken when OK is pressed, so the worker thread sends
								// exactly the confirmed values.
								final byte hour = repeatTime;
								final byte minute = repeatMinute;
								// The send runs off the main thread. It relies on
								// RemoteMain.remoteMainContext having been set to a RemoteMain, or
								// the cast fails.
								new Thread(new Runnable() {
									@Override
									public void run() {
										((RemoteMain) RemoteMain.remoteMainContext).submitOperateMode(
												(byte) 0x07, (byte) 0x01, (byte) 0x00, (byte) 0x00, hour, minute);
										// finish is called from the worker thread once
										// submitOperateMode has returned.
										RemoteReserveRepeat.this.finish();
									}
								}).start();
							}
						}).create().show();
			}
		});

		btnClose = (Button) findViewById(R.id.close_Btn);
		btnClose.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				RemoteReserveRepeat.this.finish();
			}
		});
	}

	private void showTime() {
		// The number is concatenated as is, so no zero padding is added.
		txtHour.setText(repeatTime + getString(R.string.resv_repeat_hour));
		txtMinute.setText(repeatMinute + getString(R.string.resv_repeat_min));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate; the receiver must be registered before
		// it can be removed here.
		unregisterReceiver(appReceiver);
	}

	// Broadcast Receiver
	public final BroadcastReceiver appReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Each of the three actions closes this screen the same way.
			if (action.equals("com.n_SmartTok.appfinish")) {
				RemoteReserveRepeat.this.finish();
			} else if (action.equals("com.n_SmartTok.appmainreturn")) {
				RemoteReserveRepeat.this.finish();
			} else if (action.equals("com.n_SmartTok.appgatewayreturn")) {
				RemoteReserveRepeat.this.finish();
			}
		}
	};

	public void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.n_SmartTok.appfinish");
		filter.addAction("com.n_SmartTok.appmainreturn");
		filter.addAction("com.n_SmartTok.appgatewayreturn");

		// Registers a copy of the filter, which carries the same three actions.
		registerReceiver(appReceiver, new IntentFilter(filter));
	}
}
