/*
 * Shows and edits a boiler's hot-water setting and sends power, hot-water-only, temperature and
 * step commands for it. Temperatures are kept in half-degree units, so 85 is shown as "42.5". A
 * broadcast tells the screen to run refreshState, which reads the shared HomeState and sets the
 * valid range, the half-degree option, the layout and the enabled controls. The slider and the
 * plus/minus buttons change only the displayed value. Save and the other command buttons ask for
 * confirmation, show a progress dialog and call RemoteMain.submitOperateMode on a worker thread.
 * The progress dialog closes when the next refresh sends the dialog-close broadcast.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.kd.SmartTokEng.MainApplication;
import com.kd.SmartTokEng.R;
import com.kd.SmartTokEng.common.EncodeUtil;
import com.kd.SmartTokEng.common.ITabActivity;
import com.kd.SmartTokEng.common.NwUtil;
import com.kd.SmartTokEng.common.VerticalSeekBar;
import com.kd.SmartTokEng.socket.CommandManager;
import com.kd.SmartTokEng.socket.HomeState;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

public class RemoteHotwater extends ITabActivity {
	public HomeState homeState;

	/**
	 * Static handle to the running instance, assigned in onCreate. It keeps pointing at this
	 * activity until another instance replaces it.
	 */
	public static Context remoteHotwaterContext;
	public CommandManager cmdManager;
   
	private TextView text_time;
    private TextView txt_insideTemp;			//현재수온
    private TextView txt_setHeatTemp;			//설정값 풍선형태
    private TextView txt_setHeatBallTemp;		//설정값 숫자형태
    private ImageView Img_thermometer_Mode;		//설정된 모드 온도계
    private ImageView Img_balloon;				//설정값 풍선 이미지
    private ImageView Img_Operate;

    private Button btn_Power;
    private Button btn_OnlyHotWater;
    private Button btn_OnlyHotWaterLcn;
    private Button btn_Plus;
    private Button btn_Minus;
    private Button btn_Save;
    private Button btn_SaveLcn;
    private Button btn_Hotwater01_Lcn;
    private Button btn_Hotwater02_Lcn;
    private Button btn_Hotwater03_Lcn;
    
    private VerticalSeekBar vertical_SeekBar;	
    //ProgressBar 관련 선언
	private ProgressDialog pDialog;
	private Handler dialogHandler = new Handler();		
	
	private NwUtil util; 									// 네트워크 유틸리티
	private EncodeUtil eutil;									// 간단 암호화 유틸리티
	
	private boolean isLoading = false;					// LoadingUrl
	private boolean isLoadingComplete = false;			// LoadingUrlComplete
	private int errorType = -1;
	
	private LinearLayout layout_hiddenwindow;
	private RelativeLayout layout_SmartTok;
	private RelativeLayout layout_LCN;
	/**
	 * These mirror the last reported device state. refreshState resets them to power on and
	 * hot-water-only off, then changes them according to modeState. The power and hot-water-only
	 * buttons pick their dialog from these flags.
	 */
	boolean bPowerFg, bOnlyWaterFg;
	private Handler mHandler;
	/**
	 * Stays true during the two seconds after the first back press, until mHandler receives
	 * message 0.
	 */
	private boolean mFlag = false;
	
	/**
	 * The range is in half-degree units, so the default 60..120 spans 30.0 to 60.0 on screen.
	 */
	private int waterMax;
	private int waterMin;
	/**
	 * The LCN step chosen with the three step buttons, from 1 to 3. It stays 0 until one of them
	 * is pressed, and while it is 0 the LCN save does nothing.
	 */
	private byte mHotWaterNum;
	/**
	 * Set by refreshState from the low three bits of tempControlType. 3 means a range supplied by
	 * the device, 2 means step control, and anything else means the fixed 60..120 range.
	 */
	private int waterMode; // 2:LCN 단계 설정
	/**
	 * When true, plus and minus move by half a degree; otherwise they move by whole degrees.
	 * refreshState clears it when bit 0x08 of tempControlType is set or when tempControlType is 0.
	 */
	private boolean pointwater; // 0.5 C 기능
	/**
	 * Written by the Save click on the UI thread and read by the worker thread it starts, which
	 * doubles it for sending.
	 */
	private float userSetTemp; // 사용자가 설정한 온수 온도, 0.5 단위
	/**
	 * Slider steps of one degree each: (waterMax - waterMin) / 2, which is 30 for 60..120.
	 */
	private int slideMax; // SeekBar 길이
	/**
	 * A pixel amount taken off the slider's measured height before the height is split into
	 * per-step offsets for the balloon and labels.
	 */
	private int tempSlideVal; // 온도조절 위치 보정값, 기본 49, 3배밀도 126
	/**
	 * Login values loaded from preferences in onCreate. The HOME key handler reads "id" from here
	 * to send the logout request.
	 */
	public static HashMap hashMap;
	
	@Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remote_hotwater);
        // The receiver is registered before any other setup, so refresh and close broadcasts are
        // handled from the start. onDestroy unregisters it.
        registerReceiver();
        remoteHotwaterContext = this;
        hashMap = loadLoginData();
        text_time = (TextView)findViewById(R.id.text_time);
        pDialog = new ProgressDialog(this);
        layout_hiddenwindow = (LinearLayout) findViewById(R.id.Layout_hidden_window);
        // An alpha of 150 out of 255 makes the overlay half-transparent. It stays hidden until a
        // power-off state is reported.
        layout_hiddenwindow.getBackground().setAlpha(150);
		layout_hiddenwindow.setVisibility(View.INVISIBLE);
		pDialog.setTitle(getResources().getString(R.string.remote_title));
	    pDialog.setMessage(getResources().getString(R.string.remote_dialog_text));
	    pDialog.setIndeterminate(false);
	    pDialog.setCancelable(true);
	    // This first dialog stays up until the dialog-close broadcast arrives; refreshState sends
	    // that broadcast on each refresh.
	    pDialog.show();
        
        // InitObject
        this.util = new NwUtil(this);
        this.eutil = new EncodeUtil();
        this.homeState = new HomeState();
        this.cmdManager = new CommandManager();
        // Defaults that apply until the first refreshState: power on, a 30.0 to 60.0 range,
        // half-degree steps enabled and a slider of 30 steps.
        bPowerFg = true;
        bOnlyWaterFg = false;
        waterMin = 60;
        waterMax = 120;
        waterMode = 3;
        pointwater = true;
        slideMax = (120 - 60) / 2;
        
        layout_SmartTok = (RelativeLayout) findViewById(R.id.layoutSmartTok);
        layout_LCN = (RelativeLayout) findViewById(R.id.layoutLCN);
        // Model type 3 uses the three-step LCN panel; every other model type uses the slider
        // panel. refreshState makes the same choice again and also switches to LCN when waterMode
        // is 2.
        if (homeState.boilerModelType == 3) {
        	layout_SmartTok.setVisibility(View.GONE);
        	layout_LCN.setVisibility(View.VISIBLE);
		}
        else {
        	layout_SmartTok.setVisibility(View.VISIBLE);
        	layout_LCN.setVisibility(View.GONE);
		}
        
        Img_thermometer_Mode = (ImageView)findViewById(R.id.Img_thermometer);
        txt_insideTemp = (TextView)findViewById(R.id.insidetemp_heat_text);
        txt_setHeatTemp = (TextView)findViewById(R.id.Txt_heatSetTemp);
        txt_setHeatTemp.setVisibility(View.INVISIBLE);
        txt_setHeatBallTemp = (TextView)findViewById(R.id.Txt_heatSetBallTemp);
        txt_setHeatBallTemp.setVisibility(View.VISIBLE);
        Img_balloon = (ImageView)findViewById(R.id.Img_balloon);
        Img_balloon.setVisibility(View.INVISIBLE);
        Img_Operate = (ImageView)findViewById(R.id.Img_operate);
        Img_Operate.setVisibility(View.INVISIBLE);
        DisplayMetrics mertics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mertics);
		// Screens with a density of 3 or more use the larger offset, 126 pixels instead of 49.
		if (mertics.density >= 3.0) {
			tempSlideVal = 126;
		}
		else {
			tempSlideVal = 49;
		}
        vertical_SeekBar = (VerticalSeekBar)findViewById(R.id.vertical_seekbar);
        vertical_SeekBar.setMax(slideMax);
        vertical_SeekBar.setProgress(0);
        vertical_SeekBar.invalidate();
        
        vertical_SeekBar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(VerticalSeekBar seekBar) {
				// Hides the balloon two seconds after the finger lifts. myRunnable is the same
				// task that the plus and minus buttons cancel and post again.
				myHandler.postDelayed(myRunnable,2000);
			}

			@Override
			public void onStartTrackingTouch(VerticalSeekBar seekBar) {
				
			}

			@Override
			public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
				// If progress reaches waterMax / 2, the labels are pinned to the maximum.
				// Otherwise they show waterMin / 2 + progress.
				if (progress >= waterMax / 2) {
					Img_balloon.setVisibility(View.VISIBLE);
					MarginLayoutParams mp = new MarginLayoutParams(Img_balloon.getLayoutParams());
					
					// The division is integer and happens first. With a measured height of 349 and
					// an offset of 49, each step is 300 / 30 = 10 px, so progress 12 lifts the
					// balloon 120 px.
					mp.setMargins(0, 0, 0, ((seekBar.getMeasuredHeight() - tempSlideVal) / slideMax) * progress);
					Img_balloon.setLayoutParams(new LinearLayout.LayoutParams(mp));
					Img_balloon.invalidate();
					
					txt_setHeatTemp.setVisibility(View.VISIBLE);
					MarginLayoutParams mp2 = new MarginLayoutParams(txt_setHeatTemp.getLayoutParams());
					
					mp2.setMargins(0, 0, 0, ((seekBar.getMeasuredHeight() - tempSlideVal) / slideMax) * progress);
					txt_setHeatTemp.setLayoutParams(new LinearLayout.LayoutParams(mp2));
					txt_setHeatTemp.invalidate();
					txt_setHeatTemp.setText(Integer.toString(waterMax/2) + ".0");
					
					txt_setHeatBallTemp.setVisibility(View.VISIBLE);
					MarginLayoutParams mp3 = new MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
					
					mp3.setMargins(0, 0, 0, ((seekBar.getMeasuredHeight() - tempSlideVal) / slideMax) * progress);
					txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(mp3));
					txt_setHeatBallTemp.invalidate();
					txt_setHeatBallTemp.setText(Integer.toString(waterMax/2)+".0");
				}
				else {
					Img_balloon.setVisibility(View.VISIBLE);
					MarginLayoutParams mp = new MarginLayoutParams(Img_balloon.getLayoutParams());
					
					mp.setMargins(0, 0, 0, ((seekBar.getMeasuredHeight() - tempSlideVal) / slideMax) * progress);
					Img_balloon.setLayoutParams(new LinearLayout.LayoutParams(mp));
					Img_balloon.invalidate();
					
					txt_setHeatTemp.setVisibility(View.VISIBLE);
					MarginLayoutParams mp2 = new MarginLayoutParams(txt_setHeatTemp.getLayoutParams());
					
					mp2.setMargins(0, 0, 0, ((seekBar.getMeasuredHeight() - tempSlideVal) / slideMax) * progress);
					txt_setHeatTemp.setLayoutParams(new LinearLayout.LayoutParams(mp2));
					txt_setHeatTemp.invalidate();
					// With waterMin 60, progress 12 shows "42.0". The slider only moves in whole
					// degrees; the plus and minus buttons add the ".5" values.
					txt_setHeatTemp.setText(Integer.toString(waterMin/2 + progress) + ".0");
					
					txt_setHeatBallTemp.setVisibility(View.VISIBLE);
					MarginLayoutParams mp3 = new MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
					
					mp3.setMargins(0, 0, 0, ((seekBar.getMeasuredHeight() - tempSlideVal) / slideMax) * progress);
					txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(mp3));
					txt_setHeatBallTemp.invalidate();
					txt_setHeatBallTemp.setText(Integer.toString(waterMin/2 + progress)+".0");
				}
				
				Log.d("test", "progress : "+Integer.toString(progress) + "  getMeasuredHeight() : "+Integer.toString(seekBar.getMeasuredHeight()) + "  getBottom() : "+Integer.toString(seekBar.getBottom()) + "  getBaseline() : "+Integer.toString(seekBar.getBaseline()));
			}
		});
        
        // 전원버튼 클릭 시
        btn_Power = (Button)findViewById(R.id.Btn_heat_power);
        btn_Power.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				// Chooses between the power-off and power-on confirmation dialogs based on the
				// last reported power state. Confirming off submits mode code 1 and confirming on
				// submits code 2.
				if (bPowerFg == true) {
					AlertDialog.Builder builder = new AlertDialog.Builder(RemoteHotwater.this);
					builder.setMessage(R.string.ask_power_off).setTitle(R.string.power_off)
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
							StartProgressDialog();
							// Runs the submit call on its own thread so the UI thread is not held.
							// The progress dialog started above stays up until the next refresh
							// closes it.
							new Thread(new Runnable() {
								public void run() {
									((RemoteMain)RemoteMain.remoteMainContext).submitOperateMode((byte)1,
											(byte)1, (byte)0, (byte)0, (byte)0, (byte)0);
								}
							}).start();
						}
					}).create().show();
				} 
				else if(bPowerFg == false){
					AlertDialog.Builder builder = new AlertDialog.Builder(RemoteHotwater.this);
					builder.setMessage(R.string.ask_power_on).setTitle(R.string.power_on)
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
							StartProgressDialog();
							new Thread(new Runnable() {
								public void run() {
									((RemoteMain)RemoteMain.remoteMainContext).submitOperateMode((byte)2,
											(byte)1, (byte)0, (byte)0, (byte)0, (byte)0);
								}
							}).start();
						}
					}).create().show();
				}
			} 			
        });
        
        // 온수단독 버튼 클릭 시
        btn_OnlyHotWater = (Button)findViewById(R.id.Btn_only_hotwater);
        btn_OnlyHotWater.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				// Powered off while hot-water-only is on does nothing. Only the state "powered on
				// and hot-water-only off" opens a dialog, which submits code 10. The other two
				// flag combinations also fall through with no action.
				if (bOnlyWaterFg && !bPowerFg) {
					// 파워 OFF상태에서 온수단독On 눌렀을 시 (SmartTok)
					// 무반응
				}
				else if(!bOnlyWaterFg && bPowerFg){
					// 파워 On상태에서 온수단독 On 눌렀을 시
					// 온수단독 On
					AlertDialog.Builder builder = new AlertDialog.Builder(RemoteHotwater.this);
					builder.setMessage(R.string.ask_hotwater_only_on).setTitle(R.string.hotwater_only_on)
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
							StartProgressDialog();
							new Thread(new Runnable() {
								public void run() {
									((RemoteMain)RemoteMain.remoteMainContext).submitOperateMode((byte)10,
											(byte)1, (byte)0, (byte)0, (byte)0, (byte)0);
								}
							}).start();
						}
					}).create().show();
				} 			
			}
        });
        
        btn_Plus = (Button)findViewById(R.id.Btn_heat_plus);
        btn_Plus.setOnClickListener(new Button.OnClickListener(){
        	public void onClick(View v){
        		Img_balloon.setVisibility(View.VISIBLE);
        		Img_balloon.invalidate();
        		txt_setHeatTemp.setVisibility(View.VISIBLE);
        		txt_setHeatTemp.invalidate();
				
				// The text on the numeric label is the working value: it is read back, stepped and
				// written again. Each place that writes it adds ".0" or ".5", so the split below
				// has two parts.
				String tempStr = (String)txt_setHeatBallTemp.getText();
				// split takes a regular expression, so the dot has to be escaped. "42.5" becomes
				// {"42", "5"}.
				String[] tempStr1 = tempStr.split("\\.");
				// At or above the top of the range the value is pinned to waterMax / 2 with ".0".
				// For example, 60.5 with a maximum of 120 becomes "60.0".
				if (Integer.parseInt(tempStr1[0]) >= (waterMax/2)) {
					// 최대값 제한
					int tempSliderVal = waterMax/2;
					// The slider follows only the whole-degree part: 43 - 30 = 13 with waterMin
					// 60.
					vertical_SeekBar.setProgress(tempSliderVal - waterMin/2);
					vertical_SeekBar.invalidate();
					txt_setHeatBallTemp.setVisibility(View.VISIBLE);
					MarginLayoutParams mp3 = new MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
					mp3.setMargins(0, 0, 0, (tempSliderVal - waterMin/2)*((vertical_SeekBar.getMeasuredHeight() - tempSlideVal)/slideMax));
					txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(mp3));
					txt_setHeatBallTemp.invalidate();
					txt_setHeatBallTemp.setText(Integer.toString(tempSliderVal)+".0");
					txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
					txt_setHeatBallTemp.invalidate();
					txt_setHeatTemp.setText(Integer.toString(tempSliderVal) + ".0");
					txt_setHeatTemp.invalidate();
				}
				else if (pointwater) {
					// Half-degree step up: "42.5" becomes "43.0", and in the branch below "42.0"
					// becomes "42.5".
					if (tempStr1[1].equals("5")) {
						int tempSliderVal = Integer.parseInt(tempStr1[0])+1;
						vertical_SeekBar.setProgress(tempSliderVal - waterMin/2);
						vertical_SeekBar.invalidate();
						txt_setHeatBallTemp.setVisibility(View.VISIBLE);
						MarginLayoutParams mp3 = new MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
						mp3.setMargins(0, 0, 0, (tempSliderVal - waterMin/2)*((vertical_SeekBar.getMeasuredHeight() - tempSlideVal)/slideMax));
						txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(mp3));
						txt_setHeatBallTemp.invalidate();
						txt_setHeatBallTemp.setText(Integer.toString(tempSliderVal)+".0");
						txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
						txt_setHeatBallTemp.invalidate();
						txt_setHeatTemp.setText(Integer.toString(tempSliderVal) + ".0");
						txt_setHeatTemp.invalidate();
					}
					else {
						int tempSliderVal = Integer.parseInt(tempStr1[0]);
						vertical_SeekBar.setProgress(tempSliderVal - waterMin/2);
						vertical_SeekBar.invalidate();
						txt_setHeatBallTemp.setVisibility(View.VISIBLE);
						MarginLayoutParams mp3 = new MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
						mp3.setMargins(0, 0, 0, (tempSliderVal - waterMin/2)*((vertical_SeekBar.getMeasuredHeight() - tempSlideVal)/slideMax));
						txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(mp3));
						txt_setHeatBallTemp.invalidate();
						txt_setHeatBallTemp.setText(Integer.toString(tempSliderVal)+".5");
						txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
						txt_setHeatBallTemp.invalidate();
						txt_setHeatTemp.setText(Integer.toString(tempSliderVal) + ".5");
						txt_setHeatTemp.invalidate();
					}
				}
				else {
					// With half-degree steps off, each press adds a whole degree: "42.0" becomes
					// "43.0".
					int tempSliderVal = Integer.parseInt(tempStr1[0])+1;
					vertical_SeekBar.setProgress(tempSliderVal - waterMin/2);
					vertical_SeekBar.invalidate();
					txt_setHeatBallTemp.setVisibility(View.VISIBLE);
					MarginLayoutParams mp3 = new MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
					mp3.setMargins(0, 0, 0, (tempSliderVal - waterMin/2)*((vertical_SeekBar.getMeasuredHeight() - tempSlideVal)/slideMax));
					txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(mp3));
					txt_setHeatBallTemp.invalidate();
					txt_setHeatBallTemp.setText(Integer.toString(tempSliderVal)+".0");
					txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
					txt_setHeatBallTemp.invalidate();
					txt_setHeatTemp.setText(Integer.toString(tempSliderVal) + ".0");
					txt_setHeatTemp.invalidate();
				}
				// Cancels any pending hide so the balloon stays visible for a full two seconds
				// after the last press.
				if (myHandler != null){
					myHandler.removeCallbacks(myRunnable);
				}
				myHandler.postDelayed(myRunnable,2000);
        	}
        });
        
        btn_Minus = (Button)findViewById(R.id.Btn_heat_minus);
        btn_Minus.setOnClickListener(new Button.OnClickListener(){
        	public void onClick(View v){
        		Img_balloon.setVisibility(View.VISIBLE);
        		Img_balloon.invalidate();
        		txt_setHeatTemp.setVisibility(View.VISIBLE);
        		txt_setHeatTemp.invalidate();
				
				String tempStr = (String)txt_setHeatBallTemp.getText();
				String[] tempStr1 = tempStr.split("\\.");
				// At or below the bottom of the range the value is pinned to waterMin / 2 with
				// ".0". For example, "30.5" with a minimum of 60 becomes "30.0".
				if (Integer.parseInt(tempStr1[0]) <= (waterMin/2)) {
					// 최소값 제한
					int tempSliderVal = waterMin/2;
					vertical_SeekBar.setProgress(tempSliderVal - waterMin/2);
					vertical_SeekBar.invalidate();
					txt_setHeatBallTemp.setVisibility(View.VISIBLE);
					MarginLayoutParams mp3 = new MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
					mp3.setMargins(0, 0, 0, (tempSliderVal - waterMin/2)*((vertical_SeekBar.getMeasuredHeight() - tempSlideVal)/slideMax));
					txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(mp3));
					txt_setHeatBallTemp.invalidate();
					txt_setHeatBallTemp.setText(Integer.toString(tempSliderVal)+".0");
					txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
					txt_setHeatBallTemp.invalidate();
					txt_setHeatTemp.setText(Integer.toString(tempSliderVal) + ".0");
					txt_setHeatTemp.invalidate();
				}
				else if (pointwater) {
					// Half-degree step down: "42.5" becomes "42.0".
					if (tempStr1[1].equals("5")) {
						int tempSliderVal = Integer.parseInt(tempStr1[0]);
						vertical_SeekBar.setProgress(tempSliderVal - waterMin/2);
						vertical_SeekBar.invalidate();
						txt_setHeatBallTemp.setVisibility(View.VISIBLE);
						MarginLayoutParams mp3 = new MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
						mp3.setMargins(0, 0, 0, (tempSliderVal - waterMin/2)*((vertical_SeekBar.getMeasuredHeight() - tempSlideVal)/slideMax));
						txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(mp3));
						txt_setHeatBallTemp.invalidate();
						txt_setHeatBallTemp.setText(Integer.toString(tempSliderVal)+".0");
						txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
						txt_setHeatBallTemp.invalidate();
						txt_setHeatTemp.setText(Integer.toString(tempSliderVal) + ".0");
						txt_setHeatTemp.invalidate();
					}
					else {
						// "42.0" becomes 41 and is shown as "41.5", which is half a degree lower.
						int tempSliderVal = Integer.parseInt(tempStr1[0])-1;
						vertical_SeekBar.setProgress(tempSliderVal - waterMin/2);
						vertical_SeekBar.invalidate();
						txt_setHeatBallTemp.setVisibility(View.VISIBLE);
						MarginLayoutParams mp3 = new MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
						mp3.setMargins(0, 0, 0, (tempSliderVal - waterMin/2)*((vertical_SeekBar.getMeasuredHeight() - tempSlideVal)/slideMax));
						txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(mp3));
						txt_setHeatBallTemp.invalidate();
						txt_setHeatBallTemp.setText(Integer.toString(tempSliderVal)+".5");
						txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
						txt_setHeatBallTemp.invalidate();
						txt_setHeatTemp.setText(Integer.toString(tempSliderVal) + ".5");
						txt_setHeatTemp.invalidate();
					}
				}
				else {
					int tempSliderVal = Integer.parseInt(tempStr1[0])-1;
					vertical_SeekBar.setProgress(tempSliderVal - waterMin/2);
					vertical_SeekBar.invalidate();
					txt_setHeatBallTemp.setVisibility(View.VISIBLE);
					MarginLayoutParams mp3 = new MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
					mp3.setMargins(0, 0, 0, (tempSliderVal - waterMin/2)*((vertical_SeekBar.getMeasuredHeight() - tempSlideVal)/slideMax));
					txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(mp3));
					txt_setHeatBallTemp.invalidate();
					txt_setHeatBallTemp.setText(Integer.toString(tempSliderVal)+".0");
					txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
					txt_setHeatBallTemp.invalidate();
					txt_setHeatTemp.setText(Integer.toString(tempSliderVal) + ".0");
					txt_setHeatTemp.invalidate();
				}
				if (myHandler != null){
					myHandler.removeCallbacks(myRunnable);
				}
				myHandler.postDelayed(myRunnable,2000);
        	}
        });
        
        btn_Save = (Button)findViewById(R.id.Btn_heat_save);
        btn_Save.setOnClickListener(new Button.OnClickListener(){
        	public void onClick(View v){
        		// Save only acts while power is reported on. When power is off the controls are
        		// also disabled by refreshState.
        		if(bPowerFg){
        			String tmStr = (String)txt_setHeatBallTemp.getText();
        			// The value is captured on the UI thread, so the worker thread does not read
        			// the view itself.
        			float value = Float.parseFloat(tmStr);
        			userSetTemp = value;
        			String message = String.format("%s %.1f \u00b0C.", getString(R.string.select_hotwater_setting_temp), 
        					value);
					AlertDialog.Builder builder = new AlertDialog.Builder(RemoteHotwater.this);
					builder.setMessage(message).setTitle(R.string.control_hotwater_setting_temp)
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
							StartProgressDialog();
							// After confirmation, the value is doubled back to half-degree units
							// and sent as the last argument with code 12. For example, 42.5
							// becomes 85, and the default maximum of 60.0 becomes 120, which still
							// fits in a signed byte.
							new Thread(new Runnable() {
								public void run() {
									String tempStr = (String)txt_setHeatBallTemp.getText();
									// 0.5 단위 적용
									byte hotWaterTemp = (byte) (userSetTemp * 2);
									((RemoteMain)RemoteMain.remoteMainContext).submitOperateMode((byte)12, 
											(byte)1, (byte)0, (byte)0, (byte)0, hotWaterTemp);
								}
							}).start();
						}
					}).create().show();
        		}
        	}
        });
        
        // LCN 온수단독 버튼 클릭 시
        btn_OnlyHotWaterLcn = (Button)findViewById(R.id.Btn_only_hotwater_lcn);
        btn_OnlyHotWaterLcn.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				if (bOnlyWaterFg && !bPowerFg) {
					// 파워 OFF상태에서 온수단독On 눌렀을 시 (SmartTok)
					// 무반응
				}
				else if(!bOnlyWaterFg && bPowerFg){
					// 파워 On상태에서 온수단독 On 눌렀을 시
					// 온수단독 On
					AlertDialog.Builder builder = new AlertDialog.Builder(RemoteHotwater.this);
					builder.setMessage(R.string.ask_hotwater_only_on).setTitle(R.string.hotwater_only_on)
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
							StartProgressDialog();
							new Thread(new Runnable() {
								public void run() {
									((RemoteMain)RemoteMain.remoteMainContext).submitOperateMode((byte)10,
											(byte)1, (byte)0, (byte)0, (byte)0, (byte)0);
								}
							}).start();
						}
					}).create().show();
				} 			
			}
        });
        
        btn_Hotwater01_Lcn = (Button)findViewById(R.id.btnHotwater1);
        btn_Hotwater01_Lcn.setOnClickListener(new Button.OnClickListener(){
        	public void onClick(View v){
        		btn_Hotwater01_Lcn.setBackgroundResource(R.drawable.setting_hotwater_01_press);
				btn_Hotwater02_Lcn.setBackgroundResource(R.drawable.remotehotwater02_btn_click);
				btn_Hotwater03_Lcn.setBackgroundResource(R.drawable.remotehotwater03_btn_click);
				// Highlights the chosen step button, greys out the other two, and records the step
				// for the LCN save.
				mHotWaterNum = 0x01;
        	}
        });
        
        btn_Hotwater02_Lcn = (Button)findViewById(R.id.btnHotwater2);
        btn_Hotwater02_Lcn.setOnClickListener(new Button.OnClickListener(){
        	public void onClick(View v){
        		btn_Hotwater01_Lcn.setBackgroundResource(R.drawable.remotehotwater01_btn_click);
				btn_Hotwater02_Lcn.setBackgroundResource(R.drawable.setting_hotwater_02_press);
				btn_Hotwater03_Lcn.setBackgroundResource(R.drawable.remotehotwater03_btn_click);
				mHotWaterNum = 0x02;
        	}
        });
        
        btn_Hotwater03_Lcn = (Button)findViewById(R.id.btnHotwater3);
        btn_Hotwater03_Lcn.setOnClickListener(new Button.OnClickListener(){
        	public void onClick(View v){
        		btn_Hotwater01_Lcn.setBackgroundResource(R.drawable.remotehotwater01_btn_click);
				btn_Hotwater02_Lcn.setBackgroundResource(R.drawable.remotehotwater02_btn_click);
				btn_Hotwater03_Lcn.setBackgroundResource(R.drawable.setting_hotwater_03_press);
				mHotWaterNum = 0x03;
        	}
        });
        
        btn_SaveLcn = (Button)findViewById(R.id.Btn_heat_save_lcn);
        btn_SaveLcn.setOnClickListener(new Button.OnClickListener(){
        	public void onClick(View v){
        		if(bPowerFg){
        			// Rejects any step outside 1..3. This includes the initial 0 before any step
        			// button has been pressed.
        			if (mHotWaterNum < 0x01 || mHotWaterNum > 0x03) {
						return;
					}
					
					// The message is built from the step number placed between two resource
					// strings.
					String message = String.format("%s%d%s",
							getString(R.string.select_hotwater_LCN),
							mHotWaterNum,
							getString(R.string.select_LCN_step));
					AlertDialog.Builder builder = new AlertDialog.Builder(RemoteHotwater.this);
					builder.setMessage(message).setTitle(R.string.control_hotwater_step)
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
							StartProgressDialog();
							// The LCN save uses the same code 12 as the temperature save, with the
							// step number 1..3 in place of a temperature.
							new Thread(new Runnable() {
								public void run() {
									((RemoteMain)RemoteMain.remoteMainContext).submitOperateMode((byte)12, 
											(byte)1, (byte)0, (byte)0, (byte)0, mHotWaterNum);
								}
							}).start();
						}
					}).create().show();
        		}
        	}
        });
        
        // The starting look matches the default flags: power shown as pressed and hot-water-only
        // shown as not pressed.
        btn_Power.setBackgroundResource(R.drawable.remotecontrol_power_btn_press);
        btn_OnlyHotWater.setBackgroundResource(R.drawable.remotehotwater_only_btn_default);
        
        btn_Power.invalidate();
        btn_OnlyHotWater.invalidate();

        // Clears mFlag when message 0 arrives. The back-key handler sends that message with a
        // two-second delay, which closes the double-press window.
        mHandler = new Handler()
		{
			public void handleMessage(Message msg) {
				switch (msg.what)
				{
				case 0:
					mFlag = false;
					break;
				default:
					break;
				}
			};
		};
		
	}

	// 무반응 핸들러
	Handler myHandler = new Handler();
	/**
	 * Hides the floating balloon and its label. The numeric label and the slider keep the chosen
	 * value.
	 */
	Runnable myRunnable = new Runnable() {
		
		@Override
		public void run() {
			Img_balloon.setVisibility(View.INVISIBLE);
    		Img_balloon.invalidate();
    		txt_setHeatTemp.setVisibility(View.INVISIBLE);
    		txt_setHeatTemp.invalidate();
		}
	};
	
	/**
	 * Rebuilds the whole screen from the given state. The order matters: the range and mode are
	 * derived first, then slideMax, then the layout, then the controls for modeState, and last the
	 * operate icon and the displayed temperature.
	 */
	public void refreshState(HomeState homeState) {
		layout_hiddenwindow = (LinearLayout) findViewById(R.id.Layout_hidden_window);
        layout_hiddenwindow.getBackground().setAlpha(150);
		layout_hiddenwindow.setVisibility(View.INVISIBLE);
		// Closing the progress dialog here means any dialog started by a command is dismissed once
		// the next state arrives.
		sendBroadcast(new Intent("com.n_SmartTok.appdialogclose"));
		
		vertical_SeekBar = (VerticalSeekBar)findViewById(R.id.vertical_seekbar);
		// The flags are reset before the modeState switch. Only case 1 turns power off, and only
		// case 8 turns hot-water-only on.
		bPowerFg = true;
        bOnlyWaterFg = false;
		btn_Power.setBackgroundResource(R.drawable.remotecontrol_power_btn_press);
		btn_OnlyHotWater.setBackgroundResource(R.drawable.remotecontrol_power_btn_default);
		btn_Power.invalidate();
		btn_OnlyHotWater.invalidate();
		btn_OnlyHotWaterLcn.invalidate();
		this.homeState = homeState;
		// A debug time line that appears only when the application-wide VISIBLE_FLAG is set.
		if (MainApplication.getInstance().VISIBLE_FLAG) {
			text_time.setVisibility(View.VISIBLE);
			text_time.setText(String.format("Time : %d", this.homeState.milisecond));
		}
		else {
			text_time.setVisibility(View.GONE);
		}
		
		byte controlType = homeState.tempControlType;
		if (controlType != 0) {
			// The low three bits give the range mode. Bit 0x08, stored in the local b7, turns the
			// half-degree option off.
			byte disTemp = (byte) (controlType & 0x07);
            int b4 = controlType & 0x10;               	
			int b5 = controlType & 0x20;				
			int b6 = controlType & 0x40;				
            int b7 = controlType & 0x80;               	
            b7 = ((controlType & 0x08) != 0) ? 1 : 0; 
            if (b7 == 1) {
				pointwater = false;
			}
            else {
				pointwater = true;
			}
			
			if (disTemp == 3) {
				waterMode = 3;
				// The range comes from hex strings in half-degree units. For example, "50" parses
				// to 80, which is shown as 40.0.
				waterMin = Integer.parseInt(this.homeState.hotwaterMin, 16);
				waterMax = Integer.parseInt(this.homeState.hotwaterMax, 16);
			}
			else if (disTemp == 2) {
				// Step mode keeps whatever range was set before, because the range is not used for
				// steps.
				waterMode = 2;
			}
			else {
				waterMode = 1;
				waterMin = 60;
				waterMax = 120;
			}
		} else {
			pointwater = false;
			waterMode = 1;
			waterMin = 60;
			waterMax = 120;
		}
		// For example, a range of 70..130 gives (130 - 70) / 2 = 30 slider steps.
		slideMax = (waterMax - waterMin) / 2;
		vertical_SeekBar.setMax(slideMax);
		String minMaxLog = String.format("inside:%d %d mode:%d", waterMin, waterMax, waterMode);
		Log.e("MinMax", minMaxLog);
		// The slider panel is shown only for non-LCN models that are not in step mode. Otherwise
		// the LCN panel is shown.
		if (this.homeState.boilerModelType != 3 &&
				waterMode != 2) {
        	layout_SmartTok.setVisibility(View.VISIBLE);
        	layout_LCN.setVisibility(View.GONE);
		}
        else {
        	layout_SmartTok.setVisibility(View.GONE);
        	layout_LCN.setVisibility(View.VISIBLE);
		}

        byte power = this.homeState.modeState;
		// modeState 1 disables every control and shows the overlay. modeState 8 enables them and
		// marks hot-water-only on. Every other value enables them with hot-water-only off.
		switch (power) {
		// 전원 OFF 상태
		case 1:
			layout_hiddenwindow.setVisibility(View.VISIBLE);
			
			btn_Save.setEnabled(false);
			btn_Plus.setEnabled(false);
			btn_Minus.setEnabled(false);
			vertical_SeekBar.setEnabled(false);
			btn_Hotwater01_Lcn.setEnabled(false);
			btn_Hotwater02_Lcn.setEnabled(false);
			btn_Hotwater03_Lcn.setEnabled(false);
			btn_SaveLcn.setEnabled(false);
			bPowerFg = false;
			btn_Power.setBackgroundResource(R.drawable.remotecontrol_power_btn_default);
			btn_OnlyHotWater.setBackgroundResource(R.drawable.remotehotwater_only_btn_default);
			btn_Power.invalidate();
			btn_OnlyHotWater.invalidate();
			btn_OnlyHotWaterLcn.setBackgroundResource(R.drawable.remotehotwater_only_btn_default);
			btn_OnlyHotWaterLcn.invalidate();
			break;

		// 온수단독 ON 상태
		case 8:
			layout_hiddenwindow.setVisibility(View.INVISIBLE);
			btn_Save.setEnabled(true);
			btn_Plus.setEnabled(true);
			btn_Minus.setEnabled(true);
			vertical_SeekBar.setEnabled(true);
			btn_Hotwater01_Lcn.setEnabled(true);
			btn_Hotwater02_Lcn.setEnabled(true);
			btn_Hotwater03_Lcn.setEnabled(true);
			btn_SaveLcn.setEnabled(true);
			bOnlyWaterFg = true;
			btn_OnlyHotWater.setBackgroundResource(R.drawable.remotehotwater_only_btn_press);
			btn_OnlyHotWater.invalidate();
			btn_OnlyHotWaterLcn.setBackgroundResource(R.drawable.remotehotwater_only_btn_press);
			btn_OnlyHotWaterLcn.invalidate();

			// Masking with 0xff reads the byte as unsigned, so values above 127 stay positive. An
			// odd value means a ".5" reading, and the parity is taken before clamping.
			int tempInt = this.homeState.hotwaterSetTemp & 0xff;
			boolean b = tempInt % 2 == 0 ? true : false;
			
			// waterMode = 2 이면 tempInt 가 1~3범위로 하기위함.
			if (waterMode != 2) {
				if (tempInt > waterMax) {
					tempInt = waterMax;
				}
				if (tempInt < waterMin) {
					tempInt = waterMin;
				}
			}
			else {
				if (tempInt > 3) {
					tempInt = 3;
				}
			}
			if (waterMode != 2) {
				// For example, a reported 85 with waterMin 60 gives progress 42 - 30 = 12, and the
				// label shows "42.5".
				vertical_SeekBar.setProgress(tempInt/2-(waterMin/2));
				vertical_SeekBar.invalidate();
				
				txt_setHeatBallTemp.setVisibility(View.VISIBLE);
				MarginLayoutParams mp = new MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
				mp.setMargins(0, 0, 0, (tempInt/2 - (waterMin/2))*((vertical_SeekBar.getMeasuredHeight() - tempSlideVal)/slideMax));
				txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(mp));
				txt_setHeatBallTemp.invalidate();
				if (b) {
					txt_setHeatBallTemp.setText(Integer.toString(tempInt/2)+".0");
					txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
					txt_setHeatBallTemp.invalidate();
				}
				else {
					txt_setHeatBallTemp.setText(Integer.toString(tempInt/2)+".5");
					txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
					txt_setHeatBallTemp.invalidate();
				}
				
				Img_balloon.setVisibility(View.INVISIBLE);
				Img_balloon.invalidate();
				txt_setHeatTemp.setVisibility(View.INVISIBLE);
				txt_setHeatTemp.invalidate();
				
				btn_OnlyHotWater.setBackgroundResource(R.drawable.remotehotwater_only_btn_press);
				btn_OnlyHotWater.invalidate();
			}
			else {
				btn_OnlyHotWaterLcn.setBackgroundResource(R.drawable.remotehotwater_only_btn_press);
				btn_OnlyHotWaterLcn.invalidate();
				
				// In step mode the reported value picks which step button is highlighted. Any
				// value other than 1, 2 or 3 leaves the buttons as they were.
				if (tempInt == 0x01) {
					btn_Hotwater01_Lcn.setBackgroundResource(R.drawable.setting_hotwater_01_press);
					btn_Hotwater02_Lcn.setBackgroundResource(R.drawable.remotehotwater02_btn_click);
					btn_Hotwater03_Lcn.setBackgroundResource(R.drawable.remotehotwater03_btn_click);	
				}
				else if (tempInt == 0x02) {
					btn_Hotwater01_Lcn.setBackgroundResource(R.drawable.remotehotwater01_btn_click);
					btn_Hotwater02_Lcn.setBackgroundResource(R.drawable.setting_hotwater_02_press);
					btn_Hotwater03_Lcn.setBackgroundResource(R.drawable.remotehotwater03_btn_click);
				}
				else if (tempInt == 0x03) {
					btn_Hotwater01_Lcn.setBackgroundResource(R.drawable.remotehotwater01_btn_click);
					btn_Hotwater02_Lcn.setBackgroundResource(R.drawable.remotehotwater02_btn_click);
					btn_Hotwater03_Lcn.setBackgroundResource(R.drawable.setting_hotwater_03_press);
				}
			}
			break;
		default:
			btn_Save.setEnabled(true);
			btn_Plus.setEnabled(true);
			btn_Minus.setEnabled(true);
			vertical_SeekBar.setEnabled(true);
			btn_SaveLcn.setEnabled(true);
			btn_Hotwater01_Lcn.setEnabled(true);
			btn_Hotwater02_Lcn.setEnabled(true);
			btn_Hotwater03_Lcn.setEnabled(true);
			bOnlyWaterFg = false;
			
			vertical_SeekBar.setMax(slideMax);
			btn_OnlyHotWater.setBackgroundResource(R.drawable.remotehotwater_only_btn_default);
			btn_OnlyHotWater.invalidate();
			
			// Unlike case 8, this branch uses the raw byte value without the 0xff mask. The
			// clamping and display below follow the same steps.
			int temp = this.homeState.hotwaterSetTemp;
			boolean b2 = temp % 2 == 0 ? true : false;
			
			// waterMode = 2 이면 temp 가 1~3범위로 하기위함.
			if (waterMode != 2) {
				if (temp > waterMax) {
					temp = waterMax;
				}
				if (temp < waterMin) {
					temp = waterMin;
				}
			}
			else {
				if (temp > 3) {
					temp = 3;
				}
			}
			if (waterMode != 2) {
				vertical_SeekBar.setMax(slideMax);
				vertical_SeekBar.setProgress(temp/2-(waterMin/2));
				vertical_SeekBar.invalidate();
				
				txt_setHeatBallTemp.setVisibility(View.VISIBLE);
				MarginLayoutParams mp = new MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
				mp.setMargins(0, 0, 0, (temp/2 - (waterMin/2))*((vertical_SeekBar.getMeasuredHeight() - tempSlideVal)/slideMax));
				
				txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(mp));
				txt_setHeatBallTemp.invalidate();
				if (b2) {
					txt_setHeatBallTemp.setText(Integer.toString(temp/2)+".0");
					txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
					txt_setHeatBallTemp.invalidate();
				}
				else {
					txt_setHeatBallTemp.setText(Integer.toString(temp/2)+".5");
					txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
					txt_setHeatBallTemp.invalidate();
				}
				
				Img_balloon.setVisibility(View.INVISIBLE);
				Img_balloon.invalidate();
				txt_setHeatTemp.setVisibility(View.INVISIBLE);
				txt_setHeatTemp.invalidate();
			} else {
				btn_OnlyHotWaterLcn.setBackgroundResource(R.drawable.remotehotwater_only_btn_default);
				btn_OnlyHotWaterLcn.invalidate();
				if (temp == 0x01) {
					btn_Hotwater01_Lcn.setBackgroundResource(R.drawable.setting_hotwater_01_press);
					btn_Hotwater02_Lcn.setBackgroundResource(R.drawable.remotehotwater02_btn_click);
					btn_Hotwater03_Lcn.setBackgroundResource(R.drawable.remotehotwater03_btn_click);	
				} 
				else if (temp == 0x02) {
					btn_Hotwater01_Lcn.setBackgroundResource(R.drawable.remotehotwater01_btn_click);
					btn_Hotwater02_Lcn.setBackgroundResource(R.drawable.setting_hotwater_02_press);
					btn_Hotwater03_Lcn.setBackgroundResource(R.drawable.remotehotwater03_btn_click);
				} 
				else if (temp == 0x03) {
					btn_Hotwater01_Lcn.setBackgroundResource(R.drawable.remotehotwater01_btn_click);
					btn_Hotwater02_Lcn.setBackgroundResource(R.drawable.remotehotwater02_btn_click);
					btn_Hotwater03_Lcn.setBackgroundResource(R.drawable.setting_hotwater_03_press);
				}
			}
			break;
		}

		//운전모드
        byte operateMode = this.homeState.operateMode;
        int b0 = operateMode & 0x01;                	
        int b1 = operateMode & 0x02;               	
        int b2 = operateMode & 0x04;               	
        int b3 = operateMode & 0x08;               	
        int b4 = operateMode & 0x10;               	
        int b5 = operateMode & 0x20;				
        int b6 = operateMode & 0x40;				
        int b7 = operateMode & 0x80;               	
        // Bit 0x80 of operateMode alone decides whether the operating icon is visible. The other
        // extracted bits are not used.
        b7 = ((operateMode & 0x80) != 0) ? 1 : 0; 
        if(b7 == 1){
        	Img_Operate.setVisibility(View.VISIBLE);
			Img_Operate.invalidate();
        } else{
        	Img_Operate.setVisibility(View.INVISIBLE);
			Img_Operate.invalidate();
        }
        
        // The large temperature reading is also taken from hotwaterSetTemp. It is clamped to the
        // same range, or capped at 3 in step mode, and shown as whole or half degrees.
        int homeTemp = this.homeState.hotwaterSetTemp; 
        
        int odd = homeTemp % 2;
        if (waterMode != 2) {
			if (homeTemp > this.waterMax) {
				homeTemp = this.waterMax;
			}
			
			if (homeTemp < this.waterMin) {
				homeTemp = this.waterMin;
			}
		}
		else {
			if (homeTemp > 3) {
				homeTemp = 3;
			}
		}
        
        // The parity comes from the value before clamping. For example, 85 is shown as "42.5".
        if (odd == 0) {
        	txt_insideTemp.setText(Integer.toString(homeTemp/2)+".0");
        	txt_insideTemp.invalidate();
		} else {
			txt_insideTemp.setText(Integer.toString(homeTemp/2)+".5");
			txt_insideTemp.invalidate();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * Reuses the one dialog created in onCreate and only changes its title and message. A new
	 * command's dialog therefore replaces any one already showing.
	 */
	public void StartProgressDialog() {
	    pDialog.setTitle(R.string.control_hotwater);
	    pDialog.setMessage(getResources().getString(R.string.remote_dialog_text));
	    pDialog.setIndeterminate(false);
	    pDialog.setCancelable(true);
	    pDialog.show();
	}
	
	/**
	 * Dismisses only when the dialog exists and is showing, so calling it again or when the dialog
	 * is closed does nothing.
	 */
	public void EndProgressDialog() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate. The progress dialog is then dismissed so it
		// does not outlive the window.
		unregisterReceiver(appReceiver);
		EndProgressDialog();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
    protected void onResume() {
        super.onResume();
    }
	
	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
		}
	}
	
	/**
	 * Listens for the three app-wide finish actions, the dialog-close action and the hot-water
	 * refresh action.
	 */
	public void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.n_SmartTok.appfinish");
		intentFilter.addAction("com.n_SmartTok.appmainreturn");
		intentFilter.addAction("com.n_SmartTok.appgatewayreturn");
		intentFilter.addAction("com.n_SmartTok.appdialogclose");
		intentFilter.addAction("com.n_SmartTok.apphotwater");

		registerReceiver(appReceiver, new IntentFilter(intentFilter));
	}
	
	/**
	 * Each of the three finish actions closes this screen. The hot-water action refreshes from the
	 * current homeState field. The dialog-close action dismisses the progress dialog only when it
	 * is showing.
	 */
	public final BroadcastReceiver appReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.n_SmartTok.appfinish")) {
				finish();
			} else if (action.equals("com.n_SmartTok.appmainreturn")) {
				finish();
			} else if (action.equals("com.n_SmartTok.appgatewayreturn")) {
				finish();
			} else if (action.equals("com.n_SmartTok.apphotwater")
					) {
				// Passes the field itself, so the refresh uses whatever HomeState this instance
				// holds at the time.
				refreshState(homeState);
			} else if (action.equals("com.n_SmartTok.appdialogclose")
					&& pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
				Log.d("test", "[ =========== ACTION_APP_DIALOGCLOSE ============= ]");
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_HOME)
		{
			// Logout is posted on a worker thread, and the app-wide finish broadcast goes out
			// without waiting for it. Any failure is only logged.
			try {
				String strUrl = MainApplication.SERVER_URL + "mobile_logout.asp";
				// If "id" was never stored, the preference default is the literal string "null",
				// and that string is what gets encoded and sent.
				final String param = "UserID=" + URLEncoder.encode(hashMap.get("id").toString(), "UTF-8");
				new Thread(new Runnable() { public void run() { excutePost(strUrl, param); } }).start();
				Log.e("Logout", "logout!!");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The finish broadcast and finish() run whether or not the logout thread has started
			// or succeeded.
			sendBroadcast(new Intent("com.n_SmartTok.appfinish"));
			finish();
		}
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The first back press only shows a toast and returns false. A second press within two
			// seconds, before mHandler clears mFlag, broadcasts the app-wide finish and closes the
			// screen.
			if (!mFlag) 
    		{
    			Toast.makeText(this, R.string.exit_back_button_twice, Toast.LENGTH_SHORT).show();
    			mFlag = true;
    			mHandler.sendEmptyMessageDelayed(0, 2000);
    			return false;
    		}
			sendBroadcast(new Intent("com.n_SmartTok.appfinish"));
			finish();
		}
	return super.onKeyDown(keyCode, event);	
	}

	/**
	 * Reads the "LoginData" preferences into a new map. Missing flags default to "F" and missing
	 * strings default to "null". The keys are fixed and no value is ever null.
	 */
	public HashMap loadLoginData()
	{
		HashMap hash = new HashMap();
		
		SharedPreferences prefs = getSharedPreferences("LoginData",MODE_PRIVATE);
		hash.put("autoLogin", prefs.getString("autoLogin", "F"));
		hash.put("loginState", prefs.getString("loginState", "F"));
		hash.put("id",prefs.getString("id", "null"));
		hash.put("pw",prefs.getString("pw", "null"));
		hash.put("encodingUserid", prefs.getString("encodingUserid", "null"));
		
		return hash;
	}
	
	/**
	 * Sends a form-encoded POST and returns the response body, or null on any exception. The
	 * connection is disconnected in the finally block on both paths.
	 */
	public static String excutePost(String targetURL, String urlParameters)
	{
		URL url;
		HttpURLConnection connection = null;  
		try {
			url = new URL(targetURL);
			// The connection is wrapped by Firebase Performance Monitoring so the request is
			// recorded, then cast back to HttpURLConnection.
			connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The length is computed from the bytes in the platform's default charset. Because the
			// body is URL-encoded ASCII, this matches the number of bytes writeBytes sends.
			connection.setRequestProperty("Content-Length", "" + Integer.toString(urlParameters.getBytes().length));
			connection.setRequestProperty("Content-Language", "UTF-8");
			connection.setUseCaches (false);
			connection.setDoInput(true);
			connection.setDoOutput(true);

			//Send request
			DataOutputStream wr = new DataOutputStream (connection.getOutputStream());
			// writeBytes writes the low byte of each char, which is correct for an ASCII body.
			wr.writeBytes(urlParameters);
			wr.flush();
			wr.close();

			//Get Response	
			InputStream is = connection.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			String line;
			StringBuffer response = new StringBuffer(); 
			// Each line is followed by '\r', so a two-line reply "a", "b" is returned as "a\rb\r".
			while((line = rd.readLine()) != null) {
				response.append(line);
				response.append('\r');
			}
			rd.close();
			return response.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Callers only receive null here. The stack trace goes to the log.
			return null;
		} finally {
			if(connection != null) {
				connection.disconnect(); 
			}
		}
	}

} // End Class
