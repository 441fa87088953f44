/*
 * Drives the reservation tab of a remote-control screen. The power and go-out buttons ask for
 * confirmation, show the progress dialog and call RemoteMain.submitOperateMode on a worker thread.
 * refreshState repaints the tab from a HomeState: modeState picks one of five layouts and sets
 * bPowerFg and bGoOutFg, which later gate every button and row click. Modes 6 and the fallback
 * decode six hex digits into 24 hour flags stored in circleArray, which the circle row hands to
 * its screen. A receiver registered in onCreate and unregistered in onDestroy closes the tab,
 * repaints it or dismisses the dialog on app-wide broadcasts. The back key needs two presses
 * within two seconds; the home key posts a logout first.
 */
package com.kd.SmartTokEng.tabs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.kd.SmartTokEng.MainApplication;
import com.kd.SmartTokEng.R;
import com.kd.SmartTokEng.common.ITabActivity;
import com.kd.SmartTokEng.common.NwUtil;
import com.kd.SmartTokEng.common.XmlParser;
import com.kd.SmartTokEng.socket.HomeState;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Tab activity whose click handlers all read the two mode flags that refreshState writes, so a
 * click acts on the state from the most recent refresh.
 */
public class RemoteReserve extends ITabActivity
{
	/**
	 * Each of these two buttons opens a confirm dialog whose wording and command depend on
	 * bPowerFg and bGoOutFg.
	 */
	private Button btn_Power;
	private Button btn_GoOut;
	/**
	 * Operate icons for the repeat and circle rows; refreshState shows one only when bit 0x80 of
	 * operateMode is set in mode 5 or 6.
	 */
	private ImageView Img_Repeat_Operate;
	private ImageView Img_Circle_Operate;
	
	private TextView txt_Repeat_title;
	private TextView txt_Repeat_subtitle;
	
	private TextView txt_Circle_title;
	private TextView txt_Circle_subtitle;
	
	/**
	 * Shows HomeState.milisecond, but only while MainApplication's VISIBLE_FLAG is true; otherwise
	 * refreshState hides it.
	 */
	private TextView text_time;
	
	private int parserCount = 0;
	private Handler parseHandler = new Handler();
	
	/**
	 * Last state given to refreshState or SetHomeState; the appreserve broadcast repaints from
	 * this object, and the row clicks read its repeat time and minute.
	 */
	public HomeState homeState;
	/**
	 * True unless the last refresh reported mode 1; when false, the power button offers power-on
	 * and the go-out button and both rows ignore clicks.
	 */
	boolean bPowerFg;
	/**
	 * Set only by mode 2 in refreshState and cleared at the start of every refresh; when true, the
	 * go-out button offers go-out-off and both rows are locked.
	 */
	boolean bGoOutFg;
	
	/**
	 * Half-transparent overlay, made visible only for modes 1 and 2, and hidden again at the start
	 * of each refresh.
	 */
	private LinearLayout layout_hiddenwindow;
	
	/**
	 * One progress dialog shared by onCreate and StartProgressDialog; it closes on the
	 * appdialogclose broadcast, in onDestroy, or when the user cancels it.
	 */
	private ProgressDialog pDialog;
	private ListView listView;
	private LinearLayout noItemLayout;
	
	/**
	 * Static handle to the most recently created instance, assigned in onCreate and never cleared
	 * here.
	 */
	public static Context remoteReserveContext = null;
	private XmlParser xmlParser;
	private NwUtil util;

	private ProgressDialog dialog;
	
	/**
	 * Back-press latch: true for two seconds after the first back press, then reset by a delayed
	 * message to mHandler.
	 */
	private boolean mFlag = false;
    private Handler mHandler;

	private Handler dialogHandler = new Handler();
	
	/**
	 * Login values read from SharedPreferences in onCreate; static, so each new instance
	 * overwrites it, and onKeyDown reads its "id" entry for the logout request.
	 */
	public static  HashMap hashMap;
	
	private boolean isLoading = false;
	private boolean isLoadingComplete = false;
	
	private int errorType = -1;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        // The layout must be set before the findViewById calls below; registering the receiver
        // this early lets broadcasts from the start reach this tab.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remote_reserve);
        registerReceiver();
        remoteReserveContext = RemoteReserve.this;
        
        homeState = new HomeState();

        // Loaded once here; a later change to the stored login data is not seen until the activity
        // is created again.
        hashMap = loadLoginData();
        
        text_time = (TextView)findViewById(R.id.text_time);

        // The dialog shown below stays up until refreshState sends appdialogclose, which the
        // receiver registered above handles, or until the user cancels it.
        pDialog= new ProgressDialog(RemoteReserve.this);

        // Starts with 24 "F" entries, one per hour, so the circle row passes a full list of hour
        // flags even before any refresh has decoded a schedule.
        RemoteReserve.this.circleArray = new ArrayList<String>();
        circleArray.add("F");
        circleArray.add("F");
        circleArray.add("F");
        circleArray.add("F");
        circleArray.add("F");
        circleArray.add("F");
        circleArray.add("F");
        circleArray.add("F");
        circleArray.add("F");
        circleArray.add("F");
        circleArray.add("F");
        circleArray.add("F");
        circleArray.add("F");
        circleArray.add("F");
        circleArray.add("F");
        circleArray.add("F");
        circleArray.add("F");
        circleArray.add("F");
        circleArray.add("F");
        circleArray.add("F");
        circleArray.add("F");
        circleArray.add("F");
        circleArray.add("F");
        circleArray.add("F");

        pDialog.setTitle(getResources().getString(R.string.remote_title));
        pDialog.setMessage(getResources().getString(R.string.remote_dialog_text));
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        pDialog.show();

        layout_hiddenwindow = (LinearLayout)findViewById(R.id.Layout_hidden_window);
        // Alpha 150 out of 255 makes the overlay partly see-through; it starts hidden until a
        // refresh reports mode 1 or 2.
        layout_hiddenwindow.getBackground().setAlpha(150);
        layout_hiddenwindow.setVisibility(View.INVISIBLE);

        util = new NwUtil(this);
        // Starting values match the default button images set at the end of onCreate: power shown
        // pressed, go-out shown released.
        bPowerFg = true;
        bGoOutFg = false;
		
        Img_Repeat_Operate = (ImageView)findViewById(R.id.Img_Repeat_operate);
        Img_Repeat_Operate.setVisibility(View.INVISIBLE);
		
		txt_Repeat_title = (TextView)findViewById(R.id.Text_Repeat_title);
		// Both reservation rows start grey; only a refresh with mode 5 or 6 colours one of the
		// titles.
		txt_Repeat_title.setTextColor(getResources().getColor(R.color.gray));
		txt_Repeat_title.invalidate();
		
		txt_Repeat_subtitle = (TextView)findViewById(R.id.Text_Repeat_subtitle);
		txt_Repeat_subtitle.setTextColor(getResources().getColor(R.color.gray));
		txt_Repeat_subtitle.invalidate();
		
        Img_Circle_Operate = (ImageView)findViewById(R.id.Img_Circle_operate);
        Img_Circle_Operate.setVisibility(View.INVISIBLE);
		
		txt_Circle_title = (TextView)findViewById(R.id.Text_Circle_title);
		txt_Circle_title.setTextColor(getResources().getColor(R.color.gray));
		txt_Circle_title.invalidate();
		
		txt_Circle_subtitle = (TextView)findViewById(R.id.Text_Circle_subtitle);
		txt_Circle_subtitle.setTextColor(getResources().getColor(R.color.gray));
		txt_Circle_subtitle.invalidate();
		
		btn_Power = (Button) findViewById(R.id.Btn_reserve_power);
		// With power on it asks to switch off and sends a command whose first byte is 0x01; with
		// power off it asks to switch on and sends 0x02. The last five bytes are the same in both.
		btn_Power.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				if(bPowerFg == true)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(RemoteReserve.this);
					builder.setMessage(R.string.ask_power_off);
					builder.setTitle(R.string.power_off);
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which){
							dialog.dismiss();
						}
					});
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which){
							dialog.dismiss();
					        // The progress dialog opens before the worker thread starts, and
					        // closes only when a later refreshState sends appdialogclose.
					        StartProgressDialog();

					        // The submit runs on its own thread and needs
					        // RemoteMain.remoteMainContext to hold a live RemoteMain; the cast has
					        // nothing else to fall back on.
					        new Thread(new Runnable(){
					        	@Override
					        	public void run()
					        	{
									((RemoteMain)RemoteMain.remoteMainContext).submitOperateMode(
											(byte)0x01,(byte)0x01,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00);
					        	}
					        }).start();
						}
					});
					builder.create().show();
				}
				else if(bPowerFg == false)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(RemoteReserve.this);
					builder.setMessage(R.string.ask_power_on);
					builder.setTitle(R.string.power_on);
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which){
							dialog.dismiss();
						}
					});
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which){
							dialog.dismiss();
					        StartProgressDialog();

					        new Thread(new Runnable(){
					        	@Override
					        	public void run()
								{
									//Power on!!
									((RemoteMain)RemoteMain.remoteMainContext).submitOperateMode(
											(byte)0x02,(byte)0x01,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00);
					        	}
					        }).start();

						}
					});
					builder.create().show();
				}
			}
		});

		btn_GoOut = (Button) findViewById(R.id.Btn_reserve_goOut);
		// Only acts while power is on: with go-out on it sends first byte 0x03, with go-out off it
		// sends 0x04, and with power off the click does nothing.
		btn_GoOut.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				if(bGoOutFg == true && bPowerFg == true)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(RemoteReserve.this);
					builder.setMessage(R.string.ask_goout_off);
					builder.setTitle(R.string.goout_off);
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which){
							dialog.dismiss();
						}
					});
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which){
							dialog.dismiss();
					        StartProgressDialog();
					        new Thread(new Runnable(){
					        	@Override
					        	public void run()
					        	{
									((RemoteMain)RemoteMain.remoteMainContext).submitOperateMode(
											(byte)0x03,(byte)0x01,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00);
					        	}
					        }).start();

						}
					});
					builder.create().show();
				}
				else if(bGoOutFg == false && bPowerFg == true)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(RemoteReserve.this);
					builder.setMessage(R.string.ask_goout_on);
					builder.setTitle(R.string.goout_on);
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which){
							dialog.dismiss();
						}
					});
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which){
							dialog.dismiss();
					        StartProgressDialog();

					        new Thread(new Runnable(){
					        	@Override
					        	public void run()
					        	{
									((RemoteMain)RemoteMain.remoteMainContext).submitOperateMode(
											(byte)0x04,(byte)0x01,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00);
					        	}
					        }).start();
							
						}
					});
					builder.create().show();
				}
			}
		});

		((LinearLayout)findViewById(R.id.deviceBtnLayout08)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Opens the repeat screen only with power on and go-out off, passing the repeat
				// hour and minute from the last stored HomeState.
				if(bPowerFg == true && bGoOutFg == false)
				{
					Intent intent = new Intent(RemoteReserve.this, RemoteReserveRepeat.class);
					intent.putExtra("repeatTime", homeState.repeatReserveSetTime);
					intent.putExtra("repeatMinute", homeState.repeatReserveSetMinute);
					startActivity(intent);
				}
			}
		});

		((LinearLayout)findViewById(R.id.deviceBtnLayout09)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Same gate as the repeat row; circleArray is an ArrayList and goes into the
				// intent as a Serializable extra.
				if(bPowerFg == true && bGoOutFg == false)
				{
					Intent intent = new Intent(RemoteReserve.this, RemoteReserveCircleOld.class);
					intent.putExtra("circleArray", circleArray);
					startActivity(intent);
				}
			}
		});

		// Created on the UI thread, so the delayed message from onKeyDown clears mFlag on that
		// thread two seconds after the first back press.
		mHandler = new Handler()
	    {
	        @Override
	        public void handleMessage(Message msg)
	        {
	            if(msg.what == 0 )
	            {
	                mFlag = false;
	            }
	        }
	    };
		
		// These images match bPowerFg true and bGoOutFg false as set above, and refreshState
		// restores the same pair before it checks the mode.
		btn_Power.setBackgroundResource(R.drawable.remotecontrol_power_btn_press);
		btn_GoOut.setBackgroundResource(R.drawable.remotecontrol_goout_btn_default);
		
		btn_Power.invalidate();
		btn_GoOut.invalidate();
	
	}

	/**
	 * Repaints the tab from ht. It first resets the overlay, both buttons and both flags to the
	 * power-on, go-out-off defaults, then lets modeState override them: 1 turns power off, 2 turns
	 * go-out on, 5 shows the repeat schedule, 6 shows the circle schedule, and any other value
	 * greys both rows. It must run on the UI thread because it changes views directly.
	 */
	public void refreshState(HomeState ht)
	{
		layout_hiddenwindow = (LinearLayout)findViewById(R.id.Layout_hidden_window);
		layout_hiddenwindow.getBackground().setAlpha(150);
        layout_hiddenwindow.setVisibility(View.INVISIBLE);
		
        // This broadcast reaches appReceiver in this same activity and dismisses the progress
        // dialog, so each refresh closes a pending command's dialog.
        Intent intent = new Intent("com.n_SmartTok.appdialogclose");
		sendBroadcast(intent);
		bPowerFg = true;
		bGoOutFg = false;

		btn_Power.setBackgroundResource(R.drawable.remotecontrol_power_btn_press);
		btn_GoOut.setBackgroundResource(R.drawable.remotecontrol_goout_btn_default);
		
		btn_Power.invalidate();
		btn_GoOut.invalidate();
		
        // Stored before the mode checks so that later clicks and appreserve repaints use this
        // state.
        homeState = ht;
    	
        if(MainApplication.getInstance().VISIBLE_FLAG == true)
        {
        	text_time.setVisibility(View.VISIBLE);
        	// %d takes the milisecond value as it is; a Java int or long both format here without
        	// conversion.
        	text_time.setText(String.format("Time : %d",homeState.milisecond));
        }
        else
        {      	
        	text_time.setVisibility(View.GONE);
        }
		
		byte byMode = homeState.modeState;
		// Mode 1: overlay shown, power flag cleared, both rows greyed with empty subtitles and no
		// operate icons.
		if(byMode == 1)
		{
	        layout_hiddenwindow.setVisibility(View.VISIBLE);
			bPowerFg = false;
			
			btn_Power.setBackgroundResource(R.drawable.remotecontrol_power_btn_default);
			btn_GoOut.setBackgroundResource(R.drawable.remotecontrol_goout_btn_default);
			
			btn_Power.invalidate();
			btn_GoOut.invalidate();
			
			Img_Repeat_Operate = (ImageView)findViewById(R.id.Img_Repeat_operate);
			Img_Repeat_Operate.setVisibility(View.INVISIBLE);
			Img_Repeat_Operate.invalidate();
			
			txt_Repeat_title.setTextColor(getResources().getColor(R.color.gray));
			txt_Repeat_title.invalidate();
			
			txt_Repeat_subtitle.setText("");
			
			txt_Repeat_subtitle.setTextColor(getResources().getColor(R.color.gray));
			txt_Repeat_title.invalidate();
			
			
			Img_Circle_Operate = (ImageView)findViewById(R.id.Img_Circle_operate);
			Img_Circle_Operate.setVisibility(View.INVISIBLE);
			Img_Circle_Operate.invalidate();
			
			txt_Circle_title.setTextColor(getResources().getColor(R.color.gray));
			txt_Circle_title.invalidate();
			
			txt_Circle_subtitle.setText("");
			
			txt_Circle_subtitle.setTextColor(getResources().getColor(R.color.gray));
			txt_Circle_subtitle.invalidate();
		}
		else if(byMode == 2)
		{
	        layout_hiddenwindow.setVisibility(View.VISIBLE);

	        bGoOutFg = true;
			
			btn_GoOut.setBackgroundResource(R.drawable.remotecontrol_goout_btn_press);
			btn_Power.setBackgroundResource(R.drawable.remotecontrol_power_btn_press);
			
			btn_GoOut.invalidate();
			btn_Power.invalidate();
			
			Img_Repeat_Operate = (ImageView)findViewById(R.id.Img_Repeat_operate);
			Img_Repeat_Operate.setVisibility(View.INVISIBLE);
			Img_Repeat_Operate.invalidate();
			
			txt_Repeat_title.setTextColor(getResources().getColor(R.color.gray));
			txt_Repeat_title.invalidate();
			
			txt_Repeat_subtitle.setText("");
			txt_Repeat_subtitle.setTextColor(getResources().getColor(R.color.gray));
			txt_Repeat_title.invalidate();
			
			Img_Circle_Operate = (ImageView)findViewById(R.id.Img_Circle_operate);
			Img_Circle_Operate.setVisibility(View.INVISIBLE);
			Img_Circle_Operate.invalidate();
			
			txt_Circle_title.setTextColor(getResources().getColor(R.color.gray));
			txt_Circle_title.invalidate();
			
			txt_Circle_subtitle.setText("");
			
			txt_Circle_subtitle.setTextColor(getResources().getColor(R.color.gray));
			txt_Circle_subtitle.invalidate();
		}
		else if(byMode == 5)
		{
			// Mode 5 shows the repeat reservation: the overlay stays hidden and the repeat title
			// turns orange while the circle row is cleared.
			layout_hiddenwindow.setVisibility(View.INVISIBLE);
			boolean booleanPowerState = false;
			boolean booleanGoutState = false;
			boolean repeatReserveOn = false;
			boolean circleReserveOn = false;
			boolean homeSateOn = false;
			boolean allLightOn = false;
			boolean parentMode = false;
				
			// operateMode is a bit field; each mask below tests one bit on its own, with 0x01 as
			// the lowest and 0x80 as the top bit.
			byte operateMode = homeState.operateMode;
				
			if((operateMode & 0x01) == 0)
				booleanPowerState = false; 
			else
				booleanPowerState = true;
				
			if((operateMode & 0x02) == 0)
				booleanGoutState = false;
			else
				booleanGoutState = true;
				
			if((operateMode & 0x04) == 0)
			{
				repeatReserveOn = false;
			}
			else
			{
				repeatReserveOn = true;
			}
				
			if((operateMode & 0x08) == 0)
			{
				circleReserveOn = false;
			}
			else
			{
				circleReserveOn = true;
			}
				
			if((operateMode & 0x10) == 0)
			{
				homeSateOn = false;
			}
			else
			{
				homeSateOn = true;
			}
				
			if((operateMode & 0x20) == 0)
			{
				allLightOn = false;
			}
			else
			{
				allLightOn = true;
			}
				
			if((operateMode & 0x40) == 0)
			{
				parentMode = false;
			}
			else
			{
				parentMode = true;
			}
				
			// the operate icon follows the top bit of the operate mode
			if((operateMode & 0x80) != 0)
			{
				Img_Repeat_Operate.setVisibility(View.VISIBLE);
				Img_Repeat_Operate.invalidate();
			}
			else
			{
				Img_Repeat_Operate.setVisibility(View.INVISIBLE);
				Img_Repeat_Operate.invalidate();
			}
				
			txt_Repeat_title.setTextColor(getResources().getColor(R.color.orange));
			txt_Repeat_title.invalidate();
			
			txt_Repeat_subtitle.setText("");
				
			txt_Repeat_subtitle.setTextColor(getResources().getColor(R.color.gray));
			txt_Repeat_subtitle.invalidate();
				
			byte time = 0;
			byte minute = 0;
			time = homeState.repeatReserveSetTime;
			minute = homeState.repeatReserveSetMinute;
				
			// Hours 0 to 9 get a leading zero. The minute is formatted before the hour, so with
			// time 7 and minute 30 the text is the label, then "30" with the minute unit, then
			// "07" with the hour unit. Time 12 gives "12"; a negative byte takes the unpadded
			// branch.
			if(time > -1 && time < 10)
			{
				String strRepeatTime = String.format("%s %d%s 0%d%s", getString(R.string.resv_repeat_time),
						minute, getString(R.string.resv_repeat_min),
						time, getString(R.string.resv_repeat_hour));
				txt_Repeat_subtitle.setText(strRepeatTime);
			}
			else
			{
				String strRepeatTime = String.format("%s %d%s %d%s", getString(R.string.resv_repeat_time),
						minute, getString(R.string.resv_repeat_min),
						time, getString(R.string.resv_repeat_hour));
				txt_Repeat_subtitle.setText(strRepeatTime);
			}
			txt_Repeat_subtitle.setTextColor(getResources().getColor(R.color.gray));
			txt_Repeat_subtitle.invalidate();
				
			txt_Circle_title.setTextColor(getResources().getColor(R.color.gray));
			txt_Circle_title.invalidate();
			
			txt_Circle_subtitle.setText("");
			txt_Circle_title.invalidate();

			Img_Circle_Operate.setVisibility(View.INVISIBLE);
			Img_Circle_Operate.invalidate();	
		}
		else if(byMode == 6)
		{
			// Mode 6 shows the circle reservation: the overlay stays hidden, the circle title
			// turns orange, and the repeat row is cleared.
			boolean booleanPowerState = false;
			boolean booleanGoOutFg = false;
			boolean repeatReserveOn = false;
			boolean circleReserveOn = false;
			boolean homeSateOn = false;
			boolean allLightOn = false;
			boolean parentMode = false;
				
			layout_hiddenwindow.setVisibility(View.INVISIBLE);

			byte operateMode = homeState.operateMode;
				
			if((operateMode & 0x01) == 0)
				booleanPowerState = false; 
			else
				booleanPowerState = true;
				
			if((operateMode & 0x02) == 0)
				booleanGoOutFg = false;
			else
				booleanGoOutFg = true;
				
			if((operateMode & 0x04) == 0)
			{
				repeatReserveOn = false;
			}
			else
			{
				repeatReserveOn = true;
			}
				
			if((operateMode & 0x08) == 0)
			{
				circleReserveOn = false;
			}
			else
			{
				circleReserveOn = true;
			}
				
			if((operateMode & 0x10) == 0)
			{
				homeSateOn = false;
			}
			else
			{
				homeSateOn = true;
			}
				
			if((operateMode & 0x20) == 0)
			{
				allLightOn = false;
			}
			else
			{
				allLightOn = true;
			}
				
			if((operateMode & 0x40) == 0)
			{
				parentMode = false;
			}
			else
			{
				parentMode = true;
			}
			
			// the operate icon follows the top bit of the operate mode
			if((operateMode & 0x80) != 0)
			{
				Img_Circle_Operate.setVisibility(View.VISIBLE);
				Img_Circle_Operate.invalidate();
			}
			else
			{
				Img_Circle_Operate.setVisibility(View.INVISIBLE);
				Img_Circle_Operate.invalidate();
			}	
			txt_Circle_title.setTextColor(Color.parseColor("#FFA500"));
			txt_Circle_title.invalidate();
				
			// Each of the three strings must hold at least two characters, and only the first two
			// are read; a shorter string makes substring throw and stops the refresh.
			String WeekDay0123 = homeState.circleReserveSetTime1;
			String WeekDay4567 = homeState.circleReserveSetTime2;
			String WeekDay891011 = homeState.circleReserveSetTime3;
				
			// The six characters taken here, two per string, are decoded in order into hours 0 to
			// 23.
			String WeekDay0 = WeekDay0123.substring(0,1);
			String WeekDay1 = WeekDay0123.substring(1,2);
				
			String WeekDay4 = WeekDay4567.substring(0,1);
			String WeekDay5 = WeekDay4567.substring(1,2);
				
			String WeekDay8 = WeekDay891011.substring(0,1);
			String WeekDay9 = WeekDay891011.substring(1,2);
				
			String WeekDay01 = "";
			String WeekDay23 = "";
			String WeekDay45 = "";
			String WeekDay67 = "";
			String WeekDay89 = "";
			String WeekDay1011 = "";

			// each hex digit holds four of the 24 hour flags
			WeekDay01 = binarystringFromhexstring(WeekDay0);
			WeekDay23 = binarystringFromhexstring(WeekDay1);
			WeekDay45 = binarystringFromhexstring(WeekDay4);
			WeekDay67 = binarystringFromhexstring(WeekDay5);
			WeekDay89 = binarystringFromhexstring(WeekDay8);
			WeekDay1011 = binarystringFromhexstring(WeekDay9);
			
			txt_Circle_subtitle.setText("");
			
			txt_Circle_subtitle.setTextColor(Color.parseColor("#7E7E7E"));
			txt_Circle_subtitle.invalidate();
			
			int i = 0;
			int j = 0;
				
			String MoveTime1 = "";
			// A new list replaces the old one, so it ends with exactly 24 entries. For example, if
			// the first string starts with "8F", the digits decode to "1000" and "1111", giving
			// hours 0, 4, 5, 6 and 7: MoveTime1 starts "0 4 5 6 7 " and the list starts T, F, F,
			// F, T, T, T, T.
			circleArray = new ArrayList<String>();
			
			// Characters are read from left to right, so the most significant bit of each hex
			// digit is the earliest of its four hours; i and j stay 0 and only offset the reads.
			if(WeekDay01.substring(i,(i+1)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "0 ";		
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
					
			if(WeekDay01.substring((i+1),(i+2)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "1 ";
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
					
			if(WeekDay01.substring((i+2),(i+3)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "2 ";
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
					
			if(WeekDay01.substring((i+3),(i+4)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "3 ";
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
					
			if(WeekDay23.substring(j,(j+1)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "4 ";
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
					
			if(WeekDay23.substring((j+1),(j+2)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "5 ";
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
					
			if(WeekDay23.substring((j+2),(j+3)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "6 ";
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
					
			if(WeekDay23.substring((j+3),(j+4)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "7 ";
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
					
			if(WeekDay45.substring(j,(j+1)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "8 ";
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
					
			if(WeekDay45.substring((j+1),(j+2)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "9 ";
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
					
			if(WeekDay45.substring((j+2),(j+3)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "10 ";
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
					
			if(WeekDay45.substring((j+3),(j+4)).equals("1"))	
			{	
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "11 ";
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
					
			if(WeekDay67.substring(j,(j+1)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "12 ";
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
					
			if(WeekDay67.substring((j+1),(j+2)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "13 ";
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
					
			if(WeekDay67.substring((j+2),(j+3)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "14 ";
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}

			if(WeekDay67.substring((j+3),(j+4)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "15 ";
				
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
					
			if(WeekDay89.substring(j,(j+1)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "16 ";
				
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
					
			if(WeekDay89.substring((j+1),(j+2)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "17 ";
				
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
					
			if(WeekDay89.substring((j+2),(j+3)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "18 ";
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
					
			if(WeekDay89.substring((j+3),(j+4)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "19 ";
				
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
				
			}
					
			if(WeekDay1011.substring(j,(j+1)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "20 ";
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
					
			if(WeekDay1011.substring((j+1),(j+2)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "21 ";
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
					
			if(WeekDay1011.substring((j+2),(j+3)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "22 ";
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
					
			if(WeekDay1011.substring((j+3),(j+4)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "23 ";
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
			// The subtitle lists the flagged hours separated by spaces with a trailing space; if
			// no hour is set, it stays empty.
			txt_Circle_subtitle.setText(MoveTime1);
			
			txt_Circle_subtitle.setTextColor(Color.GRAY);
			txt_Circle_subtitle.invalidate();
				
			txt_Repeat_title.setTextColor(Color.GRAY);
			txt_Repeat_title.invalidate();
			
			txt_Repeat_subtitle.setText("");
			
			txt_Repeat_subtitle.invalidate();
			
			Img_Repeat_Operate.setVisibility(View.INVISIBLE);
			Img_Repeat_Operate.invalidate();
		}
		else
		{
			// Fallback for any other mode: both rows go grey with no icons, and the overlay stays
			// hidden from the reset at the top of the method.
			Img_Repeat_Operate = (ImageView)findViewById(R.id.Img_Repeat_operate);
			Img_Repeat_Operate.setVisibility(View.INVISIBLE);
			Img_Repeat_Operate.invalidate();
					
			txt_Repeat_title.setTextColor(Color.parseColor("#7E7E7E"));
			txt_Repeat_title.invalidate();
			
			txt_Repeat_subtitle.setText("");
					
			txt_Repeat_subtitle.setTextColor(Color.parseColor("#7E7E7E"));
			txt_Repeat_title.invalidate();
				
			Img_Circle_Operate = (ImageView)findViewById(R.id.Img_Circle_operate);
			Img_Circle_Operate.setVisibility(View.INVISIBLE);
			Img_Circle_Operate.invalidate();
				
			txt_Circle_title.setTextColor(Color.parseColor("#7E7E7E"));
			txt_Circle_title.invalidate();
					
			txt_Circle_subtitle.setText("");
			
			txt_Circle_subtitle.setTextColor(Color.parseColor("#7E7E7E"));
			txt_Circle_subtitle.invalidate();
					
			// Rebuilds circleArray from the same six hex digits as mode 6, so the circle row still
			// passes the stored hour flags; the subtitle here stays empty. The same two-character
			// minimum applies.
			String WeekDay0123 = homeState.circleReserveSetTime1;
			String WeekDay4567 = homeState.circleReserveSetTime2;
			String WeekDay891011 = homeState.circleReserveSetTime3;
				
			String WeekDay0 = WeekDay0123.substring(0,1);
			String WeekDay1 = WeekDay0123.substring(1,2);
					
			String WeekDay4 = WeekDay4567.substring(0,1);
			String WeekDay5 = WeekDay4567.substring(1,2);
					
			String WeekDay8 = WeekDay891011.substring(0,1);
			String WeekDay9 = WeekDay891011.substring(1,2);
					
			String WeekDay01 = "";
			String WeekDay23 = "";
			String WeekDay45 = "";
			String WeekDay67 = "";
			String WeekDay89 = "";
			String WeekDay1011 = "";
					
			WeekDay01 = binarystringFromhexstring(WeekDay0);
			WeekDay23 = binarystringFromhexstring(WeekDay1);
			WeekDay45 = binarystringFromhexstring(WeekDay4);
			WeekDay67 = binarystringFromhexstring(WeekDay5);
			WeekDay89 = binarystringFromhexstring(WeekDay8);
			WeekDay1011 = binarystringFromhexstring(WeekDay9);
					
			txt_Circle_subtitle.setText("");
					
			txt_Circle_subtitle.setTextColor(Color.parseColor("#7E7E7E"));
			txt_Circle_subtitle.invalidate();
					
			int i = 0;
			int j = 0;
			String MoveTime1 = "";
			circleArray = new ArrayList<String>();
			if(WeekDay01.substring(i,(i+1)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "0 ";		
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
					
			if(WeekDay01.substring((i+1),(i+2)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "1 ";
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
					
			if(WeekDay01.substring((i+2),(i+3)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "2 ";
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
					
			if(WeekDay01.substring((i+3),(i+4)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "3 ";
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
					
			if(WeekDay23.substring(j,(j+1)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "4 ";
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
					
			if(WeekDay23.substring((j+1),(j+2)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "5 ";
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
					
			if(WeekDay23.substring((j+2),(j+3)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "6 ";
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
					
			if(WeekDay23.substring((j+3),(j+4)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "7 ";
				
				circleArray.add("T");
				
			}
			else
			{
				circleArray.add("F");
			}
					
			if(WeekDay45.substring(j,(j+1)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "8 ";
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
					
			if(WeekDay45.substring((j+1),(j+2)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "9 ";
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
					
			if(WeekDay45.substring((j+2),(j+3)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "10 ";
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
					
			if(WeekDay45.substring((j+3),(j+4)).equals("1"))	
			{	
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "11 ";
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
					
			if(WeekDay67.substring(j,(j+1)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "12 ";
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
					
			if(WeekDay67.substring((j+1),(j+2)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "13 ";
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
					
			if(WeekDay67.substring((j+2),(j+3)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "14 ";
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
					
			if(WeekDay67.substring((j+3),(j+4)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "15 ";
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
					
			if(WeekDay89.substring(j,(j+1)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "16 ";
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
					
			if(WeekDay89.substring((j+1),(j+2)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "17 ";
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
					
			if(WeekDay89.substring((j+2),(j+3)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "18 ";
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
					
			if(WeekDay89.substring((j+3),(j+4)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "19 ";
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
					
			if(WeekDay1011.substring(j,(j+1)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "20 ";
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
					
			if(WeekDay1011.substring((j+1),(j+2)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "21 ";
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
					
			if(WeekDay1011.substring((j+2),(j+3)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "22 ";
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
					
			if(WeekDay1011.substring((j+3),(j+4)).equals("1"))
			{
				MoveTime1 = MoveTime1 + "";
				MoveTime1 = MoveTime1 + "23 ";
				
				circleArray.add("T");
			}
			else
			{
				circleArray.add("F");
			}
		}
	
		
	}
	
	/**
	 * Hour flags "T" or "F" for hours 0 to 23, in order; onCreate and every mode 6 or fallback
	 * refresh replace the list, and the circle row sends its current contents.
	 */
	ArrayList<String> circleArray = new ArrayList<String>();
	/**
	 * Maps one hex digit, upper or lower case, to four binary characters with the most significant
	 * bit first; for example "B" gives "1011" and "0" gives "0000". Any other input, including
	 * more than one character, returns an empty string, and the substring reads in refreshState
	 * then throw.
	 */
	public String binarystringFromhexstring(String hexstring)
	{
		String binarystring = "";
			
		if(hexstring.equals("0"))
		{
			binarystring = "0000";
		}
			
		if(hexstring.equals("1"))
		{
			binarystring = "0001";
		}
			
		if(hexstring.equals("2"))
		{
			binarystring = "0010";
		}
			
		if(hexstring.equals("3"))
		{
			binarystring = "0011";
		}
			
		if(hexstring.equals("4"))
		{
			binarystring = "0100";
		}
			
		if(hexstring.equals("5"))
		{
			binarystring = "0101";
		}
			
		if(hexstring.equals("6"))
		{
			binarystring = "0110";
		}
			
		if(hexstring.equals("7"))
		{
			binarystring = "0111";
		}
			
		if(hexstring.equals("8"))
		{
			binarystring = "1000";
		}
			
		if(hexstring.equals("9"))
		{
			binarystring = "1001";
		}
			
		if(hexstring.equals("A") || hexstring.equals("a"))
		{
			binarystring = "1010";
		}
			
		if(hexstring.equals("B") || hexstring.equals("b"))
		{
			binarystring = "1011";
		}
			
		if(hexstring.equals("C") || hexstring.equals("c"))
		{
			binarystring = "1100";
		}
			
		if(hexstring.equals("D") || hexstring.equals("d"))
		{
			binarystring = "1101";
		}
			
		if(hexstring.equals("E") || hexstring.equals("e"))
		{
			binarystring = "1110";
		}
			
		if(hexstring.equals("F") || hexstring.equals("f"))
		{
			binarystring = "1111";
		}
		return binarystring;			
	}
	
    /**
     * Reuses the shared dialog with the reservation-control title; the same dialog instance is
     * shown again, not a new one.
     */
    public void StartProgressDialog()
    {
        pDialog.setTitle(R.string.control_resv);
        pDialog.setMessage(getResources().getString(R.string.remote_dialog_text));
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        pDialog.show();
    }
    
    public void EndProgressDialog()
    {
    	// The isShowing check makes this safe to call when no dialog is open, as onDestroy does.
    	if(pDialog != null && pDialog.isShowing())
    	{
    		pDialog.dismiss();
    	}
    }

    /**
     * Stores the state without repainting; the tab only repaints on refreshState or on the
     * appreserve broadcast, which reads this field.
     */
    public void SetHomeState(HomeState ht)
   	{
   		homeState = ht;
   	}
    
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two calls must stay matched one-to-one.
        unregisterReceiver(appReceiver);
        EndProgressDialog();
    }
    @Override
    protected void onResume() 
    {
        super.onResume(); 
    }
    @Override
    protected void onPause() 
    {   
        super.onPause(); 
    }
    
	/**
	 * Runs on the main thread for the five actions added in registerReceiver. Three of them close
	 * this tab, appreserve repaints from the stored homeState, and appdialogclose dismisses the
	 * progress dialog.
	 */
	public final BroadcastReceiver appReceiver = new BroadcastReceiver() 
	{
	    public void onReceive(Context context, Intent intent) 
	    {	    	
			String intent_str = intent.getAction();
	        if (intent_str.equals("com.n_SmartTok.appfinish")) 
	        {
	            finish();
	        }
	        else if(intent_str.equals("com.n_SmartTok.appmainreturn"))
	        {
	        	finish();
	        }
	        else if(intent_str.equals("com.n_SmartTok.appgatewayreturn"))
	        {
	           finish();
	        }
	        else if(intent_str.equals("com.n_SmartTok.appreserve"))
	    	{
	    		refreshState(homeState);
	    	}
	        else if(intent_str.equals("com.n_SmartTok.appdialogclose"))
	        {
	        	if(pDialog != null && pDialog.isShowing()) 
	        	{
		        	pDialog.dismiss();
		        	Log.d("test", "[ =========== ACTION_APP_DIALOGCLOSE ============= ]");
				}
	        }
	        
	    }
	};
	
	public void registerReceiver()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.n_SmartTok.appfinish");
		filter.addAction("com.n_SmartTok.appmainreturn");
		filter.addAction("com.n_SmartTok.appgatewayreturn");
		filter.addAction("com.n_SmartTok.appdialogclose");
		filter.addAction("com.n_SmartTok.appreserve");
		
		// A copy of the filter is registered, carrying the same five actions that appReceiver
		// handles.
		registerReceiver(appReceiver, new IntentFilter(filter));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Sends the logout on a worker thread and closes without waiting for it. If no id was
		// stored, the literal "null" from loadLoginData is sent. A failed request is only logged,
		// and the app still finishes.
		if(keyCode == KeyEvent.KEYCODE_HOME)
		{
			try 
			{
				final String param = "UserID="
								+ URLEncoder.encode(hashMap.get("id").toString(), "UTF-8");
				new Thread(new Runnable() { public void run() { excutePost(
						MainApplication.SERVER_URL + "mobile_logout.asp", param); } }).start();
				Log.e("Logout", "logout!!");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			Intent intent = new Intent("com.n_SmartTok.appfinish");
			sendBroadcast(intent);
			finish();
		}
		// The second press within the window broadcasts appfinish, which this tab's own receiver
		// also gets, then finishes and still passes the key on to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// the first press only shows a hint; a second press within two seconds exits
			if(mFlag == false)
	        {
	            Toast.makeText(this, R.string.exit_back_button_twice, Toast.LENGTH_SHORT).show();
	            mFlag = true;
	            // Message 0 reaches mHandler after 2000 ms and clears mFlag, which closes the
	            // window for the second press.
	            mHandler.sendEmptyMessageDelayed(0, 2000);
	            return false;
	        }
			else
			{
				Intent intent = new Intent("com.n_SmartTok.appfinish");
				sendBroadcast(intent);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Message hook from ITabActivity; message 0 is accepted and changes nothing, and other codes
	 * are ignored.
	 */
	@Override
	public void onMessage(Message msg) 
	{
		int nRecvMessage = msg.what;
		switch(nRecvMessage)
		{
		case 0:
			break;
		}
	}
	
	/**
	 * Reads five strings from the private "LoginData" preferences. Missing flags default to "F"
	 * and missing credentials to the four-letter text "null", so each key is always present with a
	 * non-null value.
	 */
	public HashMap loadLoginData() 
	{
		HashMap hashMap = new HashMap();
		SharedPreferences pref = getSharedPreferences(
				"LoginData", MODE_PRIVATE);
		
		hashMap.put("autoLogin",
				pref.getString("autoLogin", "F"));
		hashMap.put("loginState",
				pref.getString("loginState", "F"));
		hashMap.put("id", pref.getString("id", "null"));
		hashMap.put("pw", pref.getString("pw", "null"));
		hashMap.put("encodingUserid",
				pref.getString("encodingUserid", "null"));
		
		return hashMap;
	}
	
	/**
	 * Sends urlParameters as a form-encoded POST and returns the response body, with '\r' after
	 * every line; for example, the lines "OK" and "DONE" give "OK\rDONE\r". It returns null on any
	 * exception and always disconnects in finally. The call blocks, so callers run it off the main
	 * thread, as onKeyDown does.
	 */
	public static String excutePost(String targetURL, String urlParameters) {
		HttpURLConnection connection = null;
		try {
			// Create connection
			URL url = new URL(targetURL);
			// The opened connection is wrapped by Firebase Performance Monitoring so the request
			// is traced; it is still used as a plain HttpURLConnection.
			connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			// The length is counted in bytes of the platform default charset, the same bytes
			// that are written below.
			connection.setRequestProperty("Content-Length",
					"" + Integer.toString(urlParameters.getBytes().length));
			connection.setRequestProperty("Content-Language", "UTF-8");

			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);

			// Send request
			DataOutputStream wr = new DataOutputStream(
					connection.getOutputStream());
			// These bytes come from the same getBytes call as the Content-Length header, so the
			// length matches the body that is sent.
			wr.write(urlParameters.getBytes());
			wr.flush();
			wr.close();

			// Get Response
			InputStream is = connection.getInputStream();
			// The response is decoded with the platform default charset, and readLine drops the
			// original line endings before each '\r' is added.
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			String line;
			StringBuffer response = new StringBuffer();
			while ((line = rd.readLine()) != null) {
				response.append(line);
				response.append('\r');
			}
			rd.close();
			return response.toString();

		} catch (Exception e) {

			e.printStackTrace();
			return null;

		} finally {

			if (connection != null) {
				connection.disconnect();
			}
		}
	}

};
