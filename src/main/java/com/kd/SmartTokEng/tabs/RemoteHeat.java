/*
 * Shows a heating controller's state on one screen and edits it. refreshState takes a HomeState
 * and derives the temperature ranges, a reservation summary and the active mode, then redraws the
 * buttons, the big temperature, a vertical slider and a floating set-point label. Temperatures are
 * half-degree integers, so each display divides by two and adds ".0" or ".5" by parity. Save,
 * Power and Go-out ask for confirmation, show a progress dialog and send byte commands through
 * RemoteMain on a worker thread. The dialog closes when refreshState broadcasts the dialog-close
 * action to this activity's own receiver.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Activity holding all screen state in fields that the click handlers, the slider listener,
 * refreshState and the receiver share. All of them run on the UI thread except the command and
 * logout threads, which read userSetTemp, hashMap and the label text. It overrides ITabActivity's
 * onMessage hook.
 */
public class RemoteHeat extends ITabActivity {
	
	/**
	 * Latest device state. refreshState replaces it, and the temperature buttons and plus/minus
	 * read it. Before the first refresh those buttons see the HomeState constructed in onCreate.
	 */
	public HomeState            	homeState;
    /**
     * Login values from loadLoginData. The field is static, so every new instance replaces it, and
     * onKeyDown's logout post reads its "id" entry.
     */
    public static HashMap 			hashMap;
    /**
     * Static handle to the live instance, assigned in onCreate.
     */
    public static Context			remoteHeatContext;
    public CommandManager   		cmdManager;
	
	/**
	 * txt_setHeatBallTemp is the label beside the slider whose text the plus, minus and Save
	 * handlers parse as the current set point. txt_setHeatTemp is the copy shown with the balloon,
	 * which myRunnable hides again.
	 */
	private TextView			  	text_time, 
									txt_program, 
									txt_labelTitle, 
									txt_setHeatTemp, 
									txt_insideTemp, 
									txt_setHeatBallTemp;
	/**
	 * Slider whose progress counts whole degrees above the active mode's minimum. Its maximum is
	 * slideMax, and it never holds half degrees.
	 */
	private  VerticalSeekBar      	vertical_SeekBar;
	private  LinearLayout 		  	layout_helpwindow,
									layout_hiddenwindow;
	private ImageView 			  	Img_Operate,
									Img_balloon,
									Img_thermometer_Mode;
	
    private Button 				  	btn_Help,
    								btn_Power,
    								btn_GoOut,
    								btn_InsideTemp,
    								btn_OndolTemp,
    								btn_Save,
    								btn_Plus,
    								btn_Minus,
    								btn_helpclose;
	
	/**
	 * Back-key arm flag. It is true between a first back press and the delayed message that clears
	 * it two seconds later.
	 */
	private  boolean 			  	mFlag = false;
	
    /**
     * Set point chosen in Save. The worker thread reads it only when it runs, so a second Save
     * before confirming overwrites the value that thread will send.
     */
    private float                   userSetTemp;
	private NwUtil util;
	private EncodeUtil eutil;
	
	/**
	 * Single progress dialog. onCreate shows it at once and StartProgressDialog reopens it. The
	 * dialog-close broadcast that refreshState sends dismisses it, and so does onDestroy.
	 */
	private        ProgressDialog  pDialog;
	private        Handler         dialogHandler    = new Handler();
	private        boolean         isLoading        = false;
	private        boolean         isLoadingComplete= false;
	
    /**
     * These two flags pick which dialog and command the power and go-out buttons issue.
     * refreshState resets them to on/off on every call, then sets bPowerFg false for modeState 0x1
     * or bGoOutFg true for 0x2.
     */
    boolean						  	bPowerFg,
    								bGoOutFg;
    /**
     * When true, plus and minus move in half-degree steps for that mode, provided boilerModelType
     * is not 3. refreshState clears them from bits 0x20 (inside) and 0x10 (ondol) of
     * tempControlType.
     */
    private boolean					pointInside,
    								pointOndol;
    /**
     * Active mode for the slider and buttons: 0 is none, 1 is inside, 2 or 3 is ondol (2 when
     * boilerModelType is 1, 3 otherwise). Every block for 2 and for 3 runs the same steps, so a
     * change to one needs the same change to the other.
     */
    int 							bHeatFg = 0;
    /**
     * Slider maximum in whole-degree steps. refreshState sets it from the wider of the two halved
     * ranges: (166 - 80) / 2 = 43 beats (80 - 20) / 2 = 30, giving 43.
     */
    private int						slideMax;
    
    /**
     * Handler that receives the delayed message 0 from onKeyDown and clears mFlag.
     */
    private Handler 				mHandler;
    
    /**
     * Pixels subtracted from the slider's measured height before dividing by slideMax to get
     * pixels per step. onCreate chooses it from the screen density.
     */
    private int tempSlideVal;	
	
	private int errorType = -1;
	
	/**
	 * Range limits in half-degree units, so the defaults 20..80 show as 10.0..40.0 and 80..166 as
	 * 40.0..83.0. refreshState overwrites them from HomeState and restores a default wherever the
	 * reported value is zero.
	 */
	private int insideMin;
	private int insideMax;
	private int ondolMin;
	private int ondolMax;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Views are looked up after this call, so every findViewById below depends on the
		// remote_heat layout being set first.
		setContentView(R.layout.remote_heat);
		
		// Registered before anything else, so finish and dialog-close broadcasts reach this screen
		// from the start. onDestroy unregisters it.
		registerReceiver();
		remoteHeatContext = this;
		hashMap = loadLoginData();
		
		// Shown at once further down and kept open until the first refreshState closes it through
		// the dialog-close broadcast. Until then the user sees a loading dialog over default
		// values.
		pDialog = new ProgressDialog(RemoteHeat.this);			// 로딩화면 생성
		
		text_time       = (TextView)findViewById(R.id.text_time);	//시간
		
    	layout_hiddenwindow = (LinearLayout)findViewById(R.id.Layout_hidden_window);	// LoadingWindow
    	// Alpha 150 of 255 makes the overlay's background translucent. refreshState shows it only
    	// for modeState 0x1 or 0x2, when the controls are also disabled.
    	layout_hiddenwindow.getBackground().setAlpha(150);
    	layout_hiddenwindow.setVisibility(View.INVISIBLE);

    	// Help overlay starts hidden; the help and close buttons toggle it.
    	layout_helpwindow = (LinearLayout)findViewById(R.id.Layout_help_window);	// HelpWindow
    	layout_helpwindow.setVisibility(View.INVISIBLE);
    	layout_helpwindow.invalidate();
    	
    	pDialog.setTitle(getResources().getString(R.string.remote_title));
    	pDialog.setMessage(getResources().getString(R.string.remote_dialog_text));
    	pDialog.setIndeterminate(false);
    	pDialog.setCancelable(true);
    	pDialog.show();
		
		util = new NwUtil(this);
		eutil = new EncodeUtil();
		
		homeState = new HomeState();
		cmdManager = new CommandManager();
		
		// Defaults before any device state: power treated as on, go-out off, and no heating mode
		// selected.
		bPowerFg = true;
		bGoOutFg = false;
		bHeatFg = 0;
		
		// Fallback ranges in half-degree units. They are the same values refreshState restores
		// when HomeState reports zero.
		insideMin = 20;
		insideMax = 80;
		ondolMin = 80;
		ondolMax = 166;
		// 43 is (166 - 80) / 2, the larger halved range of the defaults above.
		slideMax = 43;
		
		// Half-degree stepping is allowed until refreshState reads tempControlType.
		pointInside = true;
		pointOndol = true;
				
		Img_thermometer_Mode	= (ImageView)	findViewById(R.id.Img_thermometer);		// 실내온도 온도계 이미지
		
		txt_insideTemp			= (TextView) 	findViewById(R.id.insidetemp_heat_text);// 실내온도
		
		txt_labelTitle			= (TextView)	findViewById(R.id.Txt_tempTitle);		// 현재실내온도
		txt_labelTitle.setText(R.string.now_temp);

		txt_setHeatTemp			= (TextView)	findViewById(R.id.Txt_heatSetTemp); 	// 설정된 온도
		// The balloon copy and the balloon image start hidden. Only the label beside the slider is
		// visible until the user moves the slider or presses plus or minus.
		txt_setHeatTemp.setVisibility(View.INVISIBLE);

		txt_setHeatBallTemp		= (TextView)	findViewById(R.id.Txt_heatSetBallTemp); // 조절한 온도
		txt_setHeatBallTemp.setVisibility(View.VISIBLE);
		
		Img_balloon				= (ImageView)	findViewById(R.id.Img_balloon);			// balloon
		Img_balloon.setVisibility(View.INVISIBLE);

		txt_program				= (TextView) 	findViewById(R.id.program_text);		// 프로그램
		
		Img_Operate				= (ImageView)	findViewById(R.id.Img_operate);			// mode select
		// Img_Operate is shown only when bit 0x80 of operateMode is set, as checked in
		// refreshState and in the temperature buttons.
		Img_Operate.setVisibility(View.INVISIBLE);

    	vertical_SeekBar		= (VerticalSeekBar) findViewById(R.id.vertical_seekbar);	// SeekBar
    	// dpi 값에 따라 높이를 변경시킬 수 있도록 하기위해서 추가
    	DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	// Density buckets: 4 or more uses 146, 3 up to below 4 uses 100, below 3 uses 49. Example:
    	// density 3.0 gives 100, and with a measured height of 1000 each step is (1000 - 100) / 43
    	// = 20 pixels after integer division.
    	if (dm.density >= 4) {
    		tempSlideVal = 146;
    	} else if (dm.density <= 4 && dm.density >= 3) {
    		tempSlideVal = 100;	
    	} else {
    		tempSlideVal = 49;
		}
    	
    	// slideMax here is the default 43, and refreshState sets the maximum again once the device
    	// ranges are known.
    	vertical_SeekBar.setMax(slideMax);
    	vertical_SeekBar.setProgress(0);
    	vertical_SeekBar.invalidate();

		// Slider listener. While the thumb moves, it moves the balloon and both labels by bottom
		// margin and writes a whole-degree value, so a drag always produces ".0". When tracking
		// stops, it schedules myRunnable to hide the balloon after 2 s.
		vertical_SeekBar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(VerticalSeekBar seekBar) {
				// Posts without removing earlier posts, so several drags queue several hide runs.
				// Each run only hides the two views.
				myHandler.postDelayed(myRunnable, 2000);
			}
			@Override
			public void onStartTrackingTouch(VerticalSeekBar seekBar) {
				
			}
			@Override
			public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
				
				// Inside or no mode: the value is insideMin / 2 + progress, capped at insideMax /
				// 2 once progress reaches the halved range. With 20..80, progress 12 gives 10 + 12
				// = "22.0", and progress 30 or more gives "40.0".
				if(bHeatFg == 0 || bHeatFg == 1) {
					
					if(progress >= (insideMax - insideMin) / 2){
						Img_balloon.setVisibility(View.VISIBLE);
						ViewGroup.MarginLayoutParams param =  new ViewGroup.MarginLayoutParams(Img_balloon.getLayoutParams());
						// Bottom margin is pixels per step times progress, where pixels per step
						// is (measured height - tempSlideVal) / slideMax in integer division.
						// Height 1000, tempSlideVal 100, slideMax 43 and progress 12 give 20 × 12
						// = 240.
						param.setMargins(0, 0, 0, ((seekBar.getMeasuredHeight() - tempSlideVal) / slideMax)*progress);
						Img_balloon.setLayoutParams(new LinearLayout.LayoutParams(param));
						Img_balloon.invalidate();
						
						txt_setHeatTemp.setVisibility(View.VISIBLE);
						ViewGroup.MarginLayoutParams param1 =  new ViewGroup.MarginLayoutParams(txt_setHeatTemp.getLayoutParams());
						param1.setMargins(0, 0, 0, ((seekBar.getMeasuredHeight() - tempSlideVal) / slideMax)*progress);
						txt_setHeatTemp.setLayoutParams(new LinearLayout.LayoutParams(param1));
						txt_setHeatTemp.invalidate();
						
						// At or past the cap, both labels show the top whole degree instead of min
						// + progress. This keeps the text inside the range when slideMax, set from
						// the wider ondol range, lets the slider go further.
						txt_setHeatTemp.setText(Integer.toString((insideMax / 2)) + ".0");
						
						txt_setHeatBallTemp.setVisibility(View.VISIBLE);
						ViewGroup.MarginLayoutParams param2 =  new ViewGroup.MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
						param2.setMargins(0, 0, 0, ((seekBar.getMeasuredHeight() - tempSlideVal) / slideMax)*progress);
						txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(param2));
						txt_setHeatBallTemp.invalidate();
						
						txt_setHeatBallTemp.setText(Integer.toString((insideMax / 2)) + ".0");
						
					}
					else{
						Img_balloon.setVisibility(View.VISIBLE);
						ViewGroup.MarginLayoutParams param =  new ViewGroup.MarginLayoutParams(Img_balloon.getLayoutParams());
						param.setMargins(0, 0, 0, ((seekBar.getMeasuredHeight() - tempSlideVal) / slideMax)*progress);
						Img_balloon.setLayoutParams(new LinearLayout.LayoutParams(param));
						Img_balloon.invalidate();

						txt_setHeatTemp.setVisibility(View.VISIBLE);
						ViewGroup.MarginLayoutParams param1 =  new ViewGroup.MarginLayoutParams(txt_setHeatTemp.getLayoutParams());
						param1.setMargins(0, 0, 0, ((seekBar.getMeasuredHeight() - tempSlideVal) / slideMax)*progress);
						txt_setHeatTemp.setLayoutParams(new LinearLayout.LayoutParams(param1));
						txt_setHeatTemp.invalidate();
						
						// Below the cap, the label is the whole-degree minimum plus the step
						// count.
						txt_setHeatTemp.setText(Integer.toString((insideMin / 2) + progress) + ".0");
						
						txt_setHeatBallTemp.setVisibility(View.VISIBLE);
						ViewGroup.MarginLayoutParams param2 =  new ViewGroup.MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
						param2.setMargins(0, 0, 0, ((seekBar.getMeasuredHeight() - tempSlideVal) / slideMax)*progress);
						txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(param2));
						txt_setHeatBallTemp.invalidate();
						
						txt_setHeatBallTemp.setText(Integer.toString((insideMin / 2) + progress) + ".0");
					}
				}
				
				// Ondol with boiler model type 1 uses the same placement based on ondolMin and
				// ondolMax. With 80..166, progress 5 gives 40 + 5 = "45.0", and progress 43 or
				// more gives "83.0".
				if(bHeatFg == 2) {
					
					if(progress >= (ondolMax - ondolMin) / 2){
						Img_balloon.setVisibility(View.VISIBLE);
						ViewGroup.MarginLayoutParams param =  new ViewGroup.MarginLayoutParams(Img_balloon.getLayoutParams());
						param.setMargins(0, 0, 0, ((seekBar.getMeasuredHeight() - tempSlideVal) / slideMax)*progress);
						Img_balloon.setLayoutParams(new LinearLayout.LayoutParams(param));
						Img_balloon.invalidate();
						
						txt_setHeatTemp.setVisibility(View.VISIBLE);
						ViewGroup.MarginLayoutParams param1 =  new ViewGroup.MarginLayoutParams(txt_setHeatTemp.getLayoutParams());
						param1.setMargins(0, 0, 0, ((seekBar.getMeasuredHeight() - tempSlideVal) / slideMax)*progress);
						txt_setHeatTemp.setLayoutParams(new LinearLayout.LayoutParams(param1));
						txt_setHeatTemp.invalidate();
						
						txt_setHeatTemp.setText(Integer.toString((ondolMax / 2)) + ".0");
						
						txt_setHeatBallTemp.setVisibility(View.VISIBLE);
						ViewGroup.MarginLayoutParams param2 =  new ViewGroup.MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
						param2.setMargins(0, 0, 0, ((seekBar.getMeasuredHeight() - tempSlideVal) / slideMax)*progress);
						txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(param2));
						txt_setHeatBallTemp.invalidate();
						
						txt_setHeatBallTemp.setText(Integer.toString((ondolMax / 2)) + ".0");
					}
					else{
						Img_balloon.setVisibility(View.VISIBLE);
						ViewGroup.MarginLayoutParams param =  new ViewGroup.MarginLayoutParams(Img_balloon.getLayoutParams());
						param.setMargins(0, 0, 0, ((seekBar.getMeasuredHeight() - tempSlideVal) / slideMax)*progress);
						Img_balloon.setLayoutParams(new LinearLayout.LayoutParams(param));
						Img_balloon.invalidate();

						txt_setHeatTemp.setVisibility(View.VISIBLE);
						ViewGroup.MarginLayoutParams param1 =  new ViewGroup.MarginLayoutParams(txt_setHeatTemp.getLayoutParams());
						param1.setMargins(0, 0, 0, ((seekBar.getMeasuredHeight() - tempSlideVal) / slideMax)*progress);
						txt_setHeatTemp.setLayoutParams(new LinearLayout.LayoutParams(param1));
						txt_setHeatTemp.invalidate();
						
						txt_setHeatTemp.setText(Integer.toString((ondolMin / 2) + progress) + ".0");
						
						txt_setHeatBallTemp.setVisibility(View.VISIBLE);
						ViewGroup.MarginLayoutParams param2 =  new ViewGroup.MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
						param2.setMargins(0, 0, 0, ((seekBar.getMeasuredHeight() - tempSlideVal) / slideMax)*progress);
						txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(param2));
						txt_setHeatBallTemp.invalidate();
						
						txt_setHeatBallTemp.setText(Integer.toString((ondolMin / 2) + progress) + ".0");
					}
				}
				
				// bHeatFg 3 repeats the ondol steps for the other boiler model types.
				if(bHeatFg == 3) {
					
					if(progress >= (ondolMax - ondolMin) / 2){
						Img_balloon.setVisibility(View.VISIBLE);
						ViewGroup.MarginLayoutParams param =  new ViewGroup.MarginLayoutParams(Img_balloon.getLayoutParams());
						param.setMargins(0, 0, 0, ((seekBar.getMeasuredHeight() - tempSlideVal) / slideMax)*progress);
						Img_balloon.setLayoutParams(new LinearLayout.LayoutParams(param));
						Img_balloon.invalidate();
						
						txt_setHeatTemp.setVisibility(View.VISIBLE);
						ViewGroup.MarginLayoutParams param1 =  new ViewGroup.MarginLayoutParams(txt_setHeatTemp.getLayoutParams());
						param1.setMargins(0, 0, 0, ((seekBar.getMeasuredHeight() - tempSlideVal) / slideMax)*progress);
						txt_setHeatTemp.setLayoutParams(new LinearLayout.LayoutParams(param1));
						txt_setHeatTemp.invalidate();
						
						txt_setHeatTemp.setText(Integer.toString((ondolMax / 2)) + ".0");
						
						txt_setHeatBallTemp.setVisibility(View.VISIBLE);
						ViewGroup.MarginLayoutParams param2 =  new ViewGroup.MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
						param2.setMargins(0, 0, 0, ((seekBar.getMeasuredHeight() - tempSlideVal) / slideMax)*progress);
						txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(param2));
						txt_setHeatBallTemp.invalidate();
						
						txt_setHeatBallTemp.setText(Integer.toString((ondolMax / 2)) + ".0");
					}
					else{
						Img_balloon.setVisibility(View.VISIBLE);
						ViewGroup.MarginLayoutParams param =  new ViewGroup.MarginLayoutParams(Img_balloon.getLayoutParams());
						param.setMargins(0, 0, 0, ((seekBar.getMeasuredHeight() - tempSlideVal) / slideMax)*progress);
						Img_balloon.setLayoutParams(new LinearLayout.LayoutParams(param));
						Img_balloon.invalidate();

						txt_setHeatTemp.setVisibility(View.VISIBLE);
						ViewGroup.MarginLayoutParams param1 =  new ViewGroup.MarginLayoutParams(txt_setHeatTemp.getLayoutParams());
						param1.setMargins(0, 0, 0, ((seekBar.getMeasuredHeight() - tempSlideVal) / slideMax)*progress);
						txt_setHeatTemp.setLayoutParams(new LinearLayout.LayoutParams(param1));
						txt_setHeatTemp.invalidate();
						
						txt_setHeatTemp.setText(Integer.toString((ondolMin / 2) + progress) + ".0");
						
						txt_setHeatBallTemp.setVisibility(View.VISIBLE);
						ViewGroup.MarginLayoutParams param2 =  new ViewGroup.MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
						param2.setMargins(0, 0, 0, ((seekBar.getMeasuredHeight() - tempSlideVal) / slideMax)*progress);
						txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(param2));
						txt_setHeatBallTemp.invalidate();
						
						txt_setHeatBallTemp.setText(Integer.toString((ondolMin / 2) + progress) + ".0");
					}
				}
				
				// Logs progress and slider geometry under tag "test" on every change.
				Log.d("test" , "progress : " + Integer.toString(progress) + "  getMeasuredHeight() : " + Integer.toString(seekBar.getMeasuredHeight()) + "  getBottom() : " + Integer.toString(seekBar.getBottom()) +"  getBaseline() : " + Integer.toString(seekBar.getBaseline()));
			}
			
		});


		//help 버튼 설정
        btn_Help     = (Button) findViewById(R.id.Btn_HelpBox_heat);
        // Help and close only toggle the help overlay's visibility. Each looks the overlay up
        // again rather than use the field assigned in onCreate.
        btn_Help.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
            	layout_helpwindow = (LinearLayout)findViewById(R.id.Layout_help_window);
        		layout_helpwindow.setVisibility(View.VISIBLE);
        		layout_helpwindow.invalidate();
            }
        });
        
        btn_helpclose = (Button) findViewById(R.id.Btn_help_close);
        btn_helpclose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
            	layout_helpwindow = (LinearLayout)findViewById(R.id.Layout_help_window);
        		layout_helpwindow.setVisibility(View.INVISIBLE);
        		layout_helpwindow.invalidate();
			}
		});
        

        //전원 버튼 설정
        btn_Power     = (Button) findViewById(R.id.Btn_heat_power);
        // Power button. The dialog and command depend on bPowerFg, which refreshState sets false
        // only for modeState 0x1. Confirming shows the progress dialog and sends a command on a
        // new thread. The screen changes only when the next refreshState arrives.
        btn_Power.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				// Power is on as far as this screen knows: confirming sends first byte 0x1, second
				// byte 0x1, and zeros in the remaining four.
				if(bPowerFg == true) {				//전원버튼을 눌렀을 때
					
					AlertDialog.Builder alert_power = new AlertDialog.Builder(RemoteHeat.this);
					alert_power.setMessage(R.string.ask_power_off);
					alert_power.setTitle(R.string.power_off);
					alert_power.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
						public  void onClick(DialogInterface dialog, int which){
							dialog.dismiss();
						}
					}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									StartProgressDialog();

									// submitOperateMode runs off the UI thread through the static
									// RemoteMain.remoteMainContext. That field must hold a
									// RemoteMain, or the cast throws ClassCastException on the
									// worker thread.
									new Thread( new Runnable() {
										public void run() {
											((RemoteMain)RemoteMain.remoteMainContext).submitOperateMode ( (byte)0x1, (byte)0x1, (byte)0x0, (byte)0x0, (byte)0x0, (byte)0x0 );
										}
								}).start ();
							}
						}).create().show();
				}
				else if (bPowerFg == false) {	//전원 OFF를 눌렀을 때
					
					// Power is off: confirming sends first byte 0x2 with the same other bytes.
					AlertDialog.Builder alert_power = new AlertDialog.Builder(RemoteHeat.this);
					alert_power.setMessage(R.string.ask_power_on);
					alert_power.setTitle(R.string.power_on);
					alert_power.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
						public  void onClick(DialogInterface dialog, int which){
							dialog.dismiss();
						}
					}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									StartProgressDialog();

									new Thread( new Runnable() {
										public void run() {
											((RemoteMain)RemoteMain.remoteMainContext).submitOperateMode ( (byte)0x2, (byte)0x1, (byte)0x0, (byte)0x0, (byte)0x0, (byte)0x0 );											
										}
								}).start ();
							}
						}).create().show();
					
				}
			}
		});

        //외출 버튼 설정
        btn_GoOut     = (Button) findViewById(R.id.Btn_heat_goOut);
        // Go-out acts only while bPowerFg is true, so with power off a click does nothing.
        // Confirming sends first byte 0x3 when go-out is marked on and 0x4 when off, then the
        // progress dialog waits for the next refresh.
        btn_GoOut.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
		
				if(bGoOutFg == true && bPowerFg == true) { 			//외출버튼 OFF를 눌렀을 때
					AlertDialog.Builder alert_goout = new AlertDialog.Builder(RemoteHeat.this);
					alert_goout.setMessage(R.string.ask_goout_off);
					alert_goout.setTitle(R.string.goout_off);
					alert_goout.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
						public  void onClick(DialogInterface dialog, int which){
							dialog.dismiss();
						}
					}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									StartProgressDialog();

									new Thread( new Runnable() {
										public void run() {
											((RemoteMain)RemoteMain.remoteMainContext).submitOperateMode ( (byte)0x3, (byte)0x1, (byte)0x0, (byte)0x0, (byte)0x0, (byte)0x0 );										
										}
								}).start ();
							}
						}).create().show();
				}
				else if (bGoOutFg == false && bPowerFg == true) {	//외출을 눌렀을 때

					AlertDialog.Builder alert_goout = new AlertDialog.Builder(RemoteHeat.this);
					alert_goout.setMessage(R.string.ask_goout_on);
					alert_goout.setTitle(R.string.goout_on);
					alert_goout.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
						public  void onClick(DialogInterface dialog, int which){
							dialog.dismiss();
						}
					}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									StartProgressDialog();

									new Thread( new Runnable() {
										public void run() {
											((RemoteMain)RemoteMain.remoteMainContext).submitOperateMode ( (byte)0x4, (byte)0x1, (byte)0x0, (byte)0x0, (byte)0x0, (byte)0x0 );
										}
								}).start ();
							}
						}).create().show();
				}
			}
		});
        
        btn_InsideTemp     = (Button) findViewById(R.id.Btn_heat_insideTemp);
        // Inside-temperature button. It enables the controls and selects mode 1 locally without
        // sending anything. It then redraws the slider, the label and the big temperature from the
        // last HomeState.
        btn_InsideTemp.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				btn_Help.setEnabled(true);
		        btn_InsideTemp.setEnabled(true);
		        btn_OndolTemp.setEnabled(true);
		        btn_Save.setEnabled(true);
		        btn_Plus.setEnabled(true);
		        btn_Minus.setEnabled(true);
		        vertical_SeekBar.setEnabled(true);
				
				bHeatFg = 1;
				btn_InsideTemp.setBackgroundResource(R.drawable.remoteheat_insidetemp_btn_press);
				btn_InsideTemp.invalidate();
				btn_OndolTemp.setBackgroundResource(R.drawable.remoteheat_ondoltemp_btn_default);
				btn_OndolTemp.invalidate();
				
				txt_insideTemp.setTextColor(getResources().getColor(R.color.black));
				txt_insideTemp.invalidate();
				
		    	vertical_SeekBar.setMax(slideMax);

				txt_labelTitle.setText(R.string.now_inside_temp);
				txt_labelTitle.invalidate();
				
				// heatSetTemp is in half degrees, so 45 means 22.5. Parity is taken before
				// clamping to insideMin..insideMax, and the clamped value supplies the whole part.
				int temp = homeState.heatSetTemp;
				int tempFlag = temp % 2;
				
				if(temp > insideMax) {
					temp = insideMax;
				}
				
				if(temp < insideMin) {
					temp = insideMin;
				}
				
                // Progress is the whole-degree offset from the minimum: 45 gives 45 / 2 - 20 / 2 =
                // 22 - 10 = 12.
                vertical_SeekBar.setProgress((temp / 2) - (insideMin / 2));
		    	vertical_SeekBar.invalidate();

		    	txt_setHeatBallTemp.setVisibility(View.VISIBLE);
		    	ViewGroup.MarginLayoutParams param2 =  new ViewGroup.MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
		    	// Same pixel formula as the slider listener. Here the step count comes from the
		    	// clamped set point, and multiplication comes after the integer division.
		    	param2.setMargins(0, 0, 0, ((temp / 2) - (insideMin / 2))*((vertical_SeekBar.getMeasuredHeight() - tempSlideVal) / slideMax));
		    	txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(param2));
		    	txt_setHeatBallTemp.invalidate();

		    	if(tempFlag == 0) {
					txt_setHeatBallTemp.setText(Integer.toString(temp / 2) + ".0");
					txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
					txt_setHeatBallTemp.invalidate();
				}
				else {
					txt_setHeatBallTemp.setText(Integer.toString(temp / 2) + ".5");
					txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
					txt_setHeatBallTemp.invalidate();
				}
		    	
				Img_balloon.setVisibility(View.INVISIBLE);
				Img_balloon.invalidate();

				txt_setHeatTemp.setVisibility(View.INVISIBLE);
				txt_setHeatTemp.invalidate();
				
				// Of these operateMode bits, only 0x80 changes the screen here: when set,
				// Img_Operate is shown, otherwise it is hidden.
				byte operateMode = homeState.operateMode;
				boolean powerFg     = ((operateMode & 0x1) != 0);         
				boolean goOutFg     = ((operateMode & 0x2) != 0);
				boolean hotwaterFg  = ((operateMode & 0x4) != 0);
				boolean heatFg      = ((operateMode & 0x8) != 0);
				boolean pipeFg      = ((operateMode & 0x10) != 0);
				boolean pipeAntiFg  = ((operateMode & 0x20) != 0);
				boolean calciferFg  = ((operateMode & 0x40) != 0);
				boolean failFg      = ((operateMode & 0x80) != 0);

				if(failFg == true) {
					Img_Operate.setVisibility(View.VISIBLE);				
					Img_Operate.invalidate();
				}
				else {
					Img_Operate.setVisibility(View.INVISIBLE);
					Img_Operate.invalidate();
				}
				
				// The big temperature shows the measured inside temperature, also in half degrees,
				// so 43 reads "21.5".
				int tempInside = homeState.insideTemp;
				
				if(tempInside % 2 == 0) {
					txt_insideTemp.setText(Integer.toString(tempInside / 2) + ".0");
					txt_insideTemp.invalidate();
				}
				else {
					txt_insideTemp.setText(Integer.toString(tempInside / 2) + ".5");
					txt_insideTemp.invalidate();
				}
			}
		});
       
        btn_OndolTemp     = (Button) findViewById(R.id.Btn_heat_ondolTemp);
        // Ondol button. It works like the inside button, but picks mode 2 or 3 from
        // boilerModelType and reads the ondol set point, which HomeState holds as a hexadecimal
        // string.
        btn_OndolTemp.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {

				btn_Help.setEnabled(true);
		        btn_InsideTemp.setEnabled(true);
		        btn_OndolTemp.setEnabled(true);
		        btn_Save.setEnabled(true);
		        btn_Plus.setEnabled(true);
		        btn_Minus.setEnabled(true);
		        vertical_SeekBar.setEnabled(true);
				
				if(homeState.boilerModelType == 1) {
					bHeatFg = 2;
				}
				else {
					bHeatFg = 3;
				}
				btn_InsideTemp.setBackgroundResource(R.drawable.remoteheat_insidetemp_btn_default);
				btn_InsideTemp.invalidate();
				btn_OndolTemp.setBackgroundResource(R.drawable.remoteheat_ondoltemp_btn_press);
				btn_OndolTemp.invalidate();
				
				txt_insideTemp.setTextColor(getResources().getColor(R.color.black));
				txt_insideTemp.invalidate();
				
		    	vertical_SeekBar.setMax(slideMax);

				txt_labelTitle.setText(R.string.now_ondol_setting_temp);
				txt_labelTitle.invalidate();

				String zoneTemp = homeState.ondolSetTemp;
				// Parsed base 16, so "5A" is 90 half degrees and shows as "45.0". A string that is
				// not hex throws NumberFormatException, which nothing in this handler catches.
				int tempFlag = Integer.parseInt(zoneTemp,16) % 2;
				
				int temp = Integer.parseInt(zoneTemp,16);
				
				// Blocks 2 and 3 are identical. Each clamps to ondolMin..ondolMax, sets progress
				// to temp / 2 - ondolMin / 2 (90 gives 45 - 40 = 5), then places and writes the
				// label.
				if(bHeatFg == 2) {
				
					if(temp > ondolMax) {
						temp = ondolMax;
					}
					
					if(temp < ondolMin) {
						temp = ondolMin;
					}
					
					vertical_SeekBar.setProgress((temp / 2) - (ondolMin / 2));
					vertical_SeekBar.invalidate();
					
					txt_setHeatBallTemp.setVisibility(View.VISIBLE);
					ViewGroup.MarginLayoutParams param2 =  new ViewGroup.MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
					param2.setMargins(0, 0, 0, ((temp / 2) - (ondolMin / 2))*((vertical_SeekBar.getMeasuredHeight() - tempSlideVal) / slideMax));
					txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(param2));
					txt_setHeatBallTemp.invalidate();
					
					if(tempFlag == 0) {
						txt_setHeatBallTemp.setText(Integer.toString(temp / 2) + ".0");
						txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
						txt_setHeatBallTemp.invalidate();
					}
					else {
						txt_setHeatBallTemp.setText(Integer.toString(temp / 2) + ".5");
						txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
						txt_setHeatBallTemp.invalidate();
					}
				}
				
				if(bHeatFg == 3) {

					if(temp > ondolMax) {
						temp = ondolMax;
					}
					
					if(temp < ondolMin) {
						temp = ondolMin;
					}
					
					vertical_SeekBar.setProgress((temp / 2) - (ondolMin / 2));
					vertical_SeekBar.invalidate();

					txt_setHeatBallTemp.setVisibility(View.VISIBLE);
					ViewGroup.MarginLayoutParams param2 =  new ViewGroup.MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
					param2.setMargins(0, 0, 0, ((temp / 2) - (ondolMin / 2))*(((vertical_SeekBar.getMeasuredHeight() - tempSlideVal) / slideMax)));
					txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(param2));
					txt_setHeatBallTemp.invalidate();

					if(tempFlag == 0) {
						txt_setHeatBallTemp.setText(Integer.toString(temp / 2) + ".0");
						txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
						txt_setHeatBallTemp.invalidate();
					}
					else {
						txt_setHeatBallTemp.setText(Integer.toString(temp / 2) + ".5");
						txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
						txt_setHeatBallTemp.invalidate();
					}
				}
				
				Img_balloon.setVisibility(View.INVISIBLE);
				Img_balloon.invalidate();

				txt_setHeatTemp.setVisibility(View.INVISIBLE);
				txt_setHeatTemp.invalidate();
				
				byte operateMode = homeState.operateMode;
				
				boolean powerFg     = ((operateMode & 0x1) != 0);         
				boolean goOutFg     = ((operateMode & 0x2) != 0);
				boolean hotwaterFg  = ((operateMode & 0x4) != 0);
				boolean heatFg      = ((operateMode & 0x8) != 0);
				boolean pipeFg      = ((operateMode & 0x10) != 0);
				boolean pipeAntiFg  = ((operateMode & 0x20) != 0);
				boolean calciferFg  = ((operateMode & 0x40) != 0);
				boolean failFg      = ((operateMode & 0x80) != 0);
				
				if(failFg == true) {
					Img_Operate.setVisibility(View.VISIBLE);				
					Img_Operate.invalidate();
				}
				else {
					Img_Operate.setVisibility(View.INVISIBLE);
					Img_Operate.invalidate();
				}
				
				// In ondol mode the big temperature shows the clamped ondol set point, not a
				// measured value. Its parity again comes from the unclamped number.
				String tempOndol = homeState.ondolSetTemp;	//온돌온도
				int tempOndolInt = Integer.parseInt(tempOndol,16);
				int tempOnInt = tempOndolInt % 2;
				
				if(tempOndolInt > ondolMax) {
					tempOndolInt = ondolMax;
				}
				
				if(tempOndolInt < ondolMin) {
					tempOndolInt = ondolMin;
				}
				
				if(tempOnInt == 0) {
					txt_insideTemp.setText(Integer.toString(tempOndolInt / 2) + ".0");
					txt_insideTemp.invalidate();
				}
				else {
					txt_insideTemp.setText(Integer.toString(tempOndolInt / 2) + ".5");
					txt_insideTemp.invalidate();
				}			
			}
		});
        
        btn_Plus     = (Button) findViewById(R.id.Btn_heat_plus);
        // Plus button. It reads the whole and fractional parts back from the label beside the
        // slider, so the label text, not the slider progress, holds the current set point between
        // presses.
        btn_Plus.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Img_balloon.setVisibility(View.VISIBLE);
				Img_balloon.invalidate();

				txt_setHeatTemp.setVisibility(View.VISIBLE);
				txt_setHeatTemp.invalidate();
				
				if(bHeatFg == 0 || bHeatFg == 1) {
					
					String tempsetTemp = (String) txt_setHeatBallTemp.getText();
					String []splitTemp = tempsetTemp.split("\\.");
					int setTempInt = Integer.parseInt(splitTemp[0]);
					
					// At or above the top whole degree (insideMax / 2, 40 by default), the value
					// is pinned there with ".0" and progress at the full range.
					if(setTempInt >= insideMax / 2) {
						setTempInt = insideMax / 2;

                        vertical_SeekBar.setProgress(setTempInt - (insideMin / 2));
				    	vertical_SeekBar.invalidate();
				    	
				    	txt_setHeatBallTemp.setVisibility(View.VISIBLE);
				    	ViewGroup.MarginLayoutParams param2 =  new ViewGroup.MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
				    	param2.setMargins(0, 0, 0, (setTempInt - (insideMin / 2))*((vertical_SeekBar.getMeasuredHeight() - tempSlideVal) / slideMax));
				    	txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(param2));
				    	txt_setHeatBallTemp.invalidate();
						txt_setHeatBallTemp.setText(Integer.toString(setTempInt) + ".0");
						txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
						txt_setHeatBallTemp.invalidate();

						txt_setHeatTemp.setText(Integer.toString(setTempInt) + ".0");
						txt_setHeatTemp.invalidate();
					}
					else {
						
                        // Half-degree stepping applies when the model type is not 3 and
                        // pointInside is set: "22.5" becomes "23.0" and "22.0" becomes "22.5". The
                        // slider holds whole degrees only, so "22.5" leaves it at 22 - 10 = 12.
                        if((homeState.boilerModelType != 3) && (pointInside)){
							String []allTemp = tempsetTemp.split("\\.");
							// Index 1 exists because every text this screen writes into the label
							// ends in ".0" or ".5".
							String oneTemp = allTemp[1];
						
							if(oneTemp.equals("5")) {
								
								int temp = Integer.parseInt(splitTemp[0]);
								
								int plusIntVal = temp+1;
							
                                vertical_SeekBar.setProgress(plusIntVal - (insideMin / 2));
						    	vertical_SeekBar.invalidate();
	
						    	txt_setHeatBallTemp.setVisibility(View.VISIBLE);
						    	ViewGroup.MarginLayoutParams param2 =  new ViewGroup.MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
						    	param2.setMargins(0, 0, 0, (plusIntVal - (insideMin / 2))*((vertical_SeekBar.getMeasuredHeight() - tempSlideVal) / slideMax));
						    	txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(param2));
						    	txt_setHeatBallTemp.invalidate();
								txt_setHeatBallTemp.setText(Integer.toString(plusIntVal) + ".0");
								txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
								txt_setHeatBallTemp.invalidate();
								
								txt_setHeatTemp.setText(Integer.toString(plusIntVal) + ".0");
								txt_setHeatTemp.invalidate();
							}
							else {
								
								int setPlus = Integer.parseInt(splitTemp[0]);

                                vertical_SeekBar.setProgress(setPlus - (insideMin / 2));
								vertical_SeekBar.invalidate();
	
								txt_setHeatBallTemp.setVisibility(View.VISIBLE);
								ViewGroup.MarginLayoutParams param2 =  new ViewGroup.MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
								param2.setMargins(0, 0, 0, (setPlus - (insideMin / 2))*((vertical_SeekBar.getMeasuredHeight() - tempSlideVal) / slideMax));
								txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(param2));
								txt_setHeatBallTemp.invalidate();
								txt_setHeatBallTemp.setText(Integer.toString(setPlus) + ".5");
								txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
								txt_setHeatBallTemp.invalidate();

								txt_setHeatTemp.setText(Integer.toString(setPlus) + ".5");
								txt_setHeatTemp.invalidate();
							}
						}
						else {
							// Whole-degree stepping: "22.0" and "22.5" both become "23.0", since
							// only the whole part is kept before adding one.
							int temp = Integer.parseInt(splitTemp[0]);
							
							temp = temp + 1;
							
                            vertical_SeekBar.setProgress(temp - (insideMin / 2));
							vertical_SeekBar.invalidate();
							
							txt_setHeatBallTemp.setVisibility(View.VISIBLE);
							ViewGroup.MarginLayoutParams param2 =  new ViewGroup.MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
							param2.setMargins(0, 0, 0, (temp - (insideMin / 2))*((vertical_SeekBar.getMeasuredHeight() - tempSlideVal) / slideMax));
							txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(param2));
							txt_setHeatBallTemp.invalidate();
							txt_setHeatBallTemp.setText(Integer.toString(temp) + ".0");
							txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
							txt_setHeatBallTemp.invalidate();

							txt_setHeatTemp.setText(Integer.toString(temp) + ".0");
							txt_setHeatTemp.invalidate();
						}
					}
				}
				
				// Ondol with model type 1 follows the same three rules, with ondolMax / 2 (83 by
				// default) as the ceiling and pointOndol as the half-step switch.
				if(bHeatFg == 2) {
					
					String tempsetTemp = (String)txt_setHeatBallTemp.getText();
					String []splitTemp = tempsetTemp.split("\\.");
					int setTempInt = Integer.parseInt(splitTemp[0]);
					
					if(setTempInt >= ondolMax / 2) {
						setTempInt = ondolMax / 2;
						
                        vertical_SeekBar.setProgress(setTempInt - (ondolMin / 2));
						vertical_SeekBar.invalidate();
						
						txt_setHeatBallTemp.setVisibility(View.VISIBLE);
						ViewGroup.MarginLayoutParams param2 =  new ViewGroup.MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
						param2.setMargins(0, 0, 0, (setTempInt - (ondolMin / 2))*((vertical_SeekBar.getMeasuredHeight() - tempSlideVal) / slideMax));
						txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(param2));
						txt_setHeatBallTemp.invalidate();
						txt_setHeatBallTemp.setText(Integer.toString(setTempInt) + ".0");
						txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
						txt_setHeatBallTemp.invalidate();

						txt_setHeatTemp.setText(Integer.toString(setTempInt) + ".0");
						txt_setHeatTemp.invalidate();
					}
					else {
                        if((homeState.boilerModelType != 3) && (pointOndol)){
							String []allTemp = tempsetTemp.split("\\.");
							String oneTemp = allTemp[1];
						
							if(oneTemp.equals("5")) {
								
								int temp = Integer.parseInt(splitTemp[0]);
								
								int plusIntVal = temp+1;
							
                                vertical_SeekBar.setProgress(plusIntVal - (ondolMin / 2));
						    	vertical_SeekBar.invalidate();
	
						    	txt_setHeatBallTemp.setVisibility(View.VISIBLE);
						    	ViewGroup.MarginLayoutParams param2 =  new ViewGroup.MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
						    	param2.setMargins(0, 0, 0, (plusIntVal - (ondolMin / 2))*((vertical_SeekBar.getMeasuredHeight() - tempSlideVal) / slideMax));
						    	txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(param2));
						    	txt_setHeatBallTemp.invalidate();
								txt_setHeatBallTemp.setText(Integer.toString(plusIntVal) + ".0");
								txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
								txt_setHeatBallTemp.invalidate();
								
								txt_setHeatTemp.setText(Integer.toString(plusIntVal) + ".0");
								txt_setHeatTemp.invalidate();
							}
							else {
								
								int setPlus = Integer.parseInt(splitTemp[0]);

                                vertical_SeekBar.setProgress(setPlus - (ondolMin / 2));
								vertical_SeekBar.invalidate();

								txt_setHeatBallTemp.setVisibility(View.VISIBLE);
								ViewGroup.MarginLayoutParams param2 =  new ViewGroup.MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
								param2.setMargins(0, 0, 0, (setPlus - (ondolMin / 2))*((vertical_SeekBar.getMeasuredHeight() - tempSlideVal) / slideMax));
								txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(param2));
								txt_setHeatBallTemp.invalidate();
								txt_setHeatBallTemp.setText(Integer.toString(setPlus) + ".5");
								txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
								txt_setHeatBallTemp.invalidate();

								txt_setHeatTemp.setText(Integer.toString(setPlus) + ".5");
								txt_setHeatTemp.invalidate();
							}
						}
						else {
							
							int temp = Integer.parseInt(splitTemp[0]);
							temp = temp + 1;

                            vertical_SeekBar.setProgress(temp - (ondolMin / 2));
							vertical_SeekBar.invalidate();
							
							txt_setHeatBallTemp.setVisibility(View.VISIBLE);
							ViewGroup.MarginLayoutParams param2 =  new ViewGroup.MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
							param2.setMargins(0, 0, 0, (temp - (ondolMin / 2))*((vertical_SeekBar.getMeasuredHeight() - tempSlideVal) / slideMax));
							txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(param2));
							txt_setHeatBallTemp.invalidate();
							txt_setHeatBallTemp.setText(Integer.toString(temp) + ".0");
							txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
							txt_setHeatBallTemp.invalidate();

							txt_setHeatTemp.setText(Integer.toString(temp) + ".0");
							txt_setHeatTemp.invalidate();
						}
					}
				}
				
				// bHeatFg 3 repeats the ondol plus steps unchanged.
				if(bHeatFg == 3) {

					String tempsetTemp = (String)txt_setHeatBallTemp.getText();
					String []splitTemp = tempsetTemp.split("\\.");
					int setTempInt = Integer.parseInt(splitTemp[0]);	
					
					if(setTempInt >= ondolMax / 2) {
						setTempInt = ondolMax / 2;
						
						vertical_SeekBar.setProgress(setTempInt - (ondolMin / 2));
						vertical_SeekBar.invalidate();
						
						txt_setHeatBallTemp.setVisibility(View.VISIBLE);
						ViewGroup.MarginLayoutParams param2 =  new ViewGroup.MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
						param2.setMargins(0, 0, 0, (setTempInt - (ondolMin / 2))*((vertical_SeekBar.getMeasuredHeight() - tempSlideVal) / slideMax));
						txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(param2));
						txt_setHeatBallTemp.invalidate();
						txt_setHeatBallTemp.setText(Integer.toString(setTempInt) + ".0");
						txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
						txt_setHeatBallTemp.invalidate();

						txt_setHeatTemp.setText(Integer.toString(setTempInt) + ".0");
						txt_setHeatTemp.invalidate();
					}
					else {
						
                        if((homeState.boilerModelType != 3) && (pointOndol)){
							
							String []allTemp = tempsetTemp.split("\\.");
							String oneTemp = allTemp[1];
						
							if(oneTemp.equals("5")) {
								
								int temp = Integer.parseInt(splitTemp[0]);
								
								int plusIntVal = temp+1;
							
								vertical_SeekBar.setProgress(plusIntVal - (ondolMin / 2));
								vertical_SeekBar.invalidate();
	
								txt_setHeatBallTemp.setVisibility(View.VISIBLE);
								ViewGroup.MarginLayoutParams param2 =  new ViewGroup.MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
								param2.setMargins(0, 0, 0, (plusIntVal - (ondolMin / 2))*((vertical_SeekBar.getMeasuredHeight() - tempSlideVal) / slideMax));
								txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(param2));
								txt_setHeatBallTemp.invalidate();
								txt_setHeatBallTemp.setText(Integer.toString(plusIntVal) + ".0");
								txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
								txt_setHeatBallTemp.invalidate();
								
								txt_setHeatTemp.setText(Integer.toString(plusIntVal) + ".0");
								txt_setHeatTemp.invalidate();
							}
							else {
								
								int setPlus = Integer.parseInt(splitTemp[0]);

								vertical_SeekBar.setProgress(setPlus - (ondolMin / 2));
								vertical_SeekBar.invalidate();

								txt_setHeatBallTemp.setVisibility(View.VISIBLE);
								ViewGroup.MarginLayoutParams param2 =  new ViewGroup.MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
								param2.setMargins(0, 0, 0, (setPlus - (ondolMin / 2))*((vertical_SeekBar.getMeasuredHeight() - tempSlideVal) / slideMax));
								txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(param2));
								txt_setHeatBallTemp.invalidate();
								txt_setHeatBallTemp.setText(Integer.toString(setPlus) + ".5");
								txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
								txt_setHeatBallTemp.invalidate();

								txt_setHeatTemp.setText(Integer.toString(setPlus) + ".5");
								txt_setHeatTemp.invalidate();
							}
						}
						else {
							int setPlus = Integer.parseInt(splitTemp[0]);
							setPlus = setPlus + 1;

							vertical_SeekBar.setProgress(setPlus - (ondolMin / 2));
							vertical_SeekBar.invalidate();
							
							txt_setHeatBallTemp.setVisibility(View.VISIBLE);
							ViewGroup.MarginLayoutParams param2 =  new ViewGroup.MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
							param2.setMargins(0, 0, 0, (setPlus - (ondolMin / 2))*((vertical_SeekBar.getMeasuredHeight() - tempSlideVal) / slideMax));
							txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(param2));
							txt_setHeatBallTemp.invalidate();
							txt_setHeatBallTemp.setText(Integer.toString(setPlus) + ".0");
							txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
							txt_setHeatBallTemp.invalidate();

							txt_setHeatTemp.setText(Integer.toString(setPlus) + ".0");
							txt_setHeatTemp.invalidate();
						}
					}
				}
				
		    	// Restarts the 2 s hide timer, so the balloon stays visible while the user keeps
		    	// pressing. The last press decides when it disappears.
		    	if(myHandler != null) {
		    		myHandler.removeCallbacks(myRunnable);
		    	}
		    	myHandler.postDelayed(myRunnable, 2000);
			
			}
		});

        // Minus button, the mirror of plus. A value at or below the bottom whole degree stays
        // there; otherwise it moves down by a half or a whole degree under the same model-type and
        // point-flag test.
        btn_Minus     = (Button) findViewById(R.id.Btn_heat_minus);
        btn_Minus.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Img_balloon.setVisibility(View.VISIBLE);
				Img_balloon.invalidate();
				
				txt_setHeatTemp.setVisibility(View.VISIBLE);
				txt_setHeatTemp.invalidate();

				if(bHeatFg == 0 || bHeatFg == 1) {
					
					String tempsetTemp = (String)txt_setHeatBallTemp.getText();
					String []splitTemp = tempsetTemp.split("\\.");
					int setTempInt = Integer.parseInt(splitTemp[0]);

					// Floor: at or below insideMin / 2 (10 by default), the value stays there with
					// ".0" and progress 0.
					if(setTempInt <= insideMin / 2) {
						setTempInt = insideMin / 2;

                        vertical_SeekBar.setProgress(setTempInt - (insideMin / 2));
						vertical_SeekBar.invalidate();
						
				    	txt_setHeatBallTemp.setVisibility(View.VISIBLE);
				    	ViewGroup.MarginLayoutParams param2 =  new ViewGroup.MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
				    	param2.setMargins(0, 0, 0, (setTempInt - (insideMin / 2))*((vertical_SeekBar.getMeasuredHeight() - tempSlideVal) / slideMax));
				    	txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(param2));
				    	txt_setHeatBallTemp.invalidate();
						txt_setHeatBallTemp.setText(Integer.toString(setTempInt) + ".0");
						txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
						txt_setHeatBallTemp.invalidate();

						txt_setHeatTemp.setText(Integer.toString(setTempInt) + ".0");
						txt_setHeatTemp.invalidate();
					}
					else {
                        // Half steps down: "22.5" becomes "22.0" (progress stays 12), and "22.0"
                        // becomes "21.5" (progress 21 - 10 = 11).
                        if((homeState.boilerModelType != 3) && (pointInside)){
							
							String []allTemp = tempsetTemp.split("\\.");
							String oneTemp = allTemp[1];
						
							if(oneTemp.equals("5")) {
								
								int setPlus = Integer.parseInt(splitTemp[0]);

                                vertical_SeekBar.setProgress(setPlus - (insideMin / 2));
								vertical_SeekBar.invalidate();
	
								txt_setHeatBallTemp.setVisibility(View.VISIBLE);
								ViewGroup.MarginLayoutParams param2 =  new ViewGroup.MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
								param2.setMargins(0, 0, 0, (setPlus - (insideMin / 2))*((vertical_SeekBar.getMeasuredHeight() - tempSlideVal) / slideMax));
								txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(param2));
								txt_setHeatBallTemp.invalidate();
								txt_setHeatBallTemp.setText(Integer.toString(setPlus) + ".0");
								txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
								txt_setHeatBallTemp.invalidate();

								txt_setHeatTemp.setText(Integer.toString(setPlus) + ".0");
								txt_setHeatTemp.invalidate();
							}
							else {
								
								int temp = Integer.parseInt(splitTemp[0]);
								temp = temp - 1;

                                vertical_SeekBar.setProgress(temp - (insideMin / 2));
								vertical_SeekBar.invalidate();

								txt_setHeatBallTemp.setVisibility(View.VISIBLE);
								ViewGroup.MarginLayoutParams param2 =  new ViewGroup.MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
								param2.setMargins(0, 0, 0, (temp - (insideMin / 2))*((vertical_SeekBar.getMeasuredHeight() - tempSlideVal) / slideMax));
								txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(param2));
								txt_setHeatBallTemp.invalidate();
								txt_setHeatBallTemp.setText(Integer.toString(temp) + ".5");
								txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
								txt_setHeatBallTemp.invalidate();

								txt_setHeatTemp.setText(Integer.toString(temp) + ".5");
								txt_setHeatTemp.invalidate();
							}

						}
						else {
							// Whole steps down: "22.0" and "22.5" both become "21.0".
							int temp = Integer.parseInt(splitTemp[0]);
							
							temp = temp - 1;

                            vertical_SeekBar.setProgress(temp - (insideMin / 2));
							vertical_SeekBar.invalidate();
							
							txt_setHeatBallTemp.setVisibility(View.VISIBLE);
							ViewGroup.MarginLayoutParams param2 =  new ViewGroup.MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
							param2.setMargins(0, 0, 0, (temp - (insideMin / 2))*((vertical_SeekBar.getMeasuredHeight() - tempSlideVal) / slideMax));
							txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(param2));
							txt_setHeatBallTemp.invalidate();
							txt_setHeatBallTemp.setText(Integer.toString(temp) + ".0");
							txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
							txt_setHeatBallTemp.invalidate();

							txt_setHeatTemp.setText(Integer.toString(temp) + ".0");
							txt_setHeatTemp.invalidate();
						}
					}
				}
				
				// Ondol with model type 1 uses ondolMin / 2 (40 by default) as the floor and
				// pointOndol for half steps.
				if(bHeatFg == 2) {

					String tempsetTemp = (String)txt_setHeatBallTemp.getText();
					String []splitTemp = tempsetTemp.split("\\.");
					int setTempInt = Integer.parseInt(splitTemp[0]);
					
					if(setTempInt <= ondolMin / 2) {
						setTempInt = ondolMin / 2;
						
                        vertical_SeekBar.setProgress(setTempInt - (ondolMin / 2));
						vertical_SeekBar.invalidate();
						
						txt_setHeatBallTemp.setVisibility(View.VISIBLE);
						ViewGroup.MarginLayoutParams param2 =  new ViewGroup.MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
						param2.setMargins(0, 0, 0, (setTempInt - (ondolMin / 2))*((vertical_SeekBar.getMeasuredHeight() - tempSlideVal) / slideMax));
						txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(param2));
						txt_setHeatBallTemp.invalidate();
						txt_setHeatBallTemp.setText(Integer.toString(setTempInt) + ".0");
						txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
						txt_setHeatBallTemp.invalidate();

						txt_setHeatTemp.setText(Integer.toString(setTempInt) + ".0");
						txt_setHeatTemp.invalidate();
					}
					else {
                        if((homeState.boilerModelType != 3) && (pointOndol)){
							
							String []allTemp = tempsetTemp.split("\\.");
							String oneTemp = allTemp[1];
						
							if(oneTemp.equals("5")) {
								
								int setPlus = Integer.parseInt(splitTemp[0]);

                                vertical_SeekBar.setProgress(setPlus - (ondolMin / 2));
								vertical_SeekBar.invalidate();
	
								txt_setHeatBallTemp.setVisibility(View.VISIBLE);
								ViewGroup.MarginLayoutParams param2 =  new ViewGroup.MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
								param2.setMargins(0, 0, 0, (setPlus - (ondolMin / 2))*((vertical_SeekBar.getMeasuredHeight() - tempSlideVal) / slideMax));
								txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(param2));
								txt_setHeatBallTemp.invalidate();
								txt_setHeatBallTemp.setText(Integer.toString(setPlus) + ".0");
								txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
								txt_setHeatBallTemp.invalidate();

								txt_setHeatTemp.setText(Integer.toString(setPlus) + ".0");
								txt_setHeatTemp.invalidate();
							}
							else {
								
								int temp = Integer.parseInt(splitTemp[0]);
								temp = temp - 1;

                                vertical_SeekBar.setProgress(temp - (ondolMin / 2));
								vertical_SeekBar.invalidate();

								txt_setHeatBallTemp.setVisibility(View.VISIBLE);
								ViewGroup.MarginLayoutParams param2 =  new ViewGroup.MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
								param2.setMargins(0, 0, 0, (temp - (ondolMin / 2))*((vertical_SeekBar.getMeasuredHeight() - tempSlideVal) / slideMax));
								txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(param2));
								txt_setHeatBallTemp.invalidate();
								txt_setHeatBallTemp.setText(Integer.toString(temp) + ".5");
								txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
								txt_setHeatBallTemp.invalidate();

								txt_setHeatTemp.setText(Integer.toString(temp) + ".5");
								txt_setHeatTemp.invalidate();
							}
						}
						else {

							int temp = Integer.parseInt(splitTemp[0]);
							
							temp = temp - 1;
							
                            vertical_SeekBar.setProgress(temp - (ondolMin / 2));
							vertical_SeekBar.invalidate();
							
							txt_setHeatBallTemp.setVisibility(View.VISIBLE);
							ViewGroup.MarginLayoutParams param2 =  new ViewGroup.MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
							param2.setMargins(0, 0, 0, (temp - (ondolMin / 2))*((vertical_SeekBar.getMeasuredHeight() - tempSlideVal) / slideMax));
							txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(param2));
							txt_setHeatBallTemp.invalidate();
							txt_setHeatBallTemp.setText(Integer.toString(temp) + ".0");
							txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
							txt_setHeatBallTemp.invalidate();

							txt_setHeatTemp.setText(Integer.toString(temp) + ".0");
							txt_setHeatTemp.invalidate();
						}
					}
				}
				
				// bHeatFg 3 repeats the ondol minus steps unchanged.
				if(bHeatFg == 3) {
					
					String tempsetTemp = (String)txt_setHeatBallTemp.getText();
					String []splitTemp = tempsetTemp.split("\\.");
					int setTempInt = Integer.parseInt(splitTemp[0]);
					
					if(setTempInt <= ondolMin / 2) {
						setTempInt = ondolMin / 2;
						
						vertical_SeekBar.setProgress(setTempInt - (ondolMin / 2));
						vertical_SeekBar.invalidate();
						
						txt_setHeatBallTemp.setVisibility(View.VISIBLE);
						ViewGroup.MarginLayoutParams param2 =  new ViewGroup.MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
						param2.setMargins(0, 0, 0, (setTempInt - (ondolMin / 2))*((vertical_SeekBar.getMeasuredHeight() - tempSlideVal) / slideMax));
						txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(param2));
						txt_setHeatBallTemp.invalidate();
						txt_setHeatBallTemp.setText(Integer.toString(setTempInt) + ".0");
						txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
						txt_setHeatBallTemp.invalidate();

						txt_setHeatTemp.setText(Integer.toString(setTempInt) + ".0");
						txt_setHeatTemp.invalidate();
					}
					else {
						
                        if((homeState.boilerModelType != 3) && (pointOndol)){
							
							String []allTemp = tempsetTemp.split("\\.");
							String oneTemp = allTemp[1];
						
							if(oneTemp.equals("5")) {
								
								int setPlus = Integer.parseInt(splitTemp[0]);

								vertical_SeekBar.setProgress(setPlus - (ondolMin / 2));
								vertical_SeekBar.invalidate();
	
								txt_setHeatBallTemp.setVisibility(View.VISIBLE);
								ViewGroup.MarginLayoutParams param2 =  new ViewGroup.MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
								param2.setMargins(0, 0, 0, (setPlus - (ondolMin / 2))*((vertical_SeekBar.getMeasuredHeight() - tempSlideVal) / slideMax));
								txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(param2));
								txt_setHeatBallTemp.invalidate();
								txt_setHeatBallTemp.setText(Integer.toString(setPlus) + ".0");
								txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
								txt_setHeatBallTemp.invalidate();

								txt_setHeatTemp.setText(Integer.toString(setPlus) + ".0");
								txt_setHeatTemp.invalidate();
							}
							else {
								
								int temp = Integer.parseInt(splitTemp[0]);
								temp = temp - 1;

								vertical_SeekBar.setProgress(temp - (ondolMin / 2));
								vertical_SeekBar.invalidate();

								txt_setHeatBallTemp.setVisibility(View.VISIBLE);
								ViewGroup.MarginLayoutParams param2 =  new ViewGroup.MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
								param2.setMargins(0, 0, 0, (temp - (ondolMin / 2))*((vertical_SeekBar.getMeasuredHeight() - tempSlideVal) / slideMax));
								txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(param2));
								txt_setHeatBallTemp.invalidate();
								txt_setHeatBallTemp.setText(Integer.toString(temp) + ".5");
								txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
								txt_setHeatBallTemp.invalidate();

								txt_setHeatTemp.setText(Integer.toString(temp) + ".5");
								txt_setHeatTemp.invalidate();
							}
						}
						else {
							int temp = Integer.parseInt(splitTemp[0]);
							temp = temp - 1;
							
							vertical_SeekBar.setProgress(temp - (ondolMin / 2));
							vertical_SeekBar.invalidate();
							
							txt_setHeatBallTemp.setVisibility(View.VISIBLE);
							ViewGroup.MarginLayoutParams param2 =  new ViewGroup.MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
							param2.setMargins(0, 0, 0, (temp - (ondolMin / 2))*((vertical_SeekBar.getMeasuredHeight() - tempSlideVal) / slideMax));
							txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(param2));
							txt_setHeatBallTemp.invalidate();
							txt_setHeatBallTemp.setText(Integer.toString(temp) + ".0");
							txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
							txt_setHeatBallTemp.invalidate();

							txt_setHeatTemp.setText(Integer.toString(temp) + ".0");
							txt_setHeatTemp.invalidate();
						}
					}
				}
				
		    	if(myHandler != null) {
		    		myHandler.removeCallbacks(myRunnable);
		    	}
		    	myHandler.postDelayed(myRunnable, 2000);

			}
		});
        
        btn_Save     = (Button) findViewById(R.id.Btn_heat_save);
        // Save. In mode 0 it shows a toast only. In the other modes it parses the label as a
        // float, asks for confirmation with the value to one decimal, and sends the value doubled
        // into half-degree units.
        btn_Save.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				if(bHeatFg == 0) {
					Toast.makeText(RemoteHeat.this, R.string.select_heat_mode, Toast.LENGTH_SHORT).show();
				}
				
				if(bHeatFg == 1) {
					
					String tempsetTemp = (String) txt_setHeatBallTemp.getText();
					float parseTemp = Float.parseFloat(tempsetTemp);
					// Kept in a field because the worker thread reads it later, after the dialog
					// is confirmed.
					userSetTemp = parseTemp;

					String userTemp = getString(R.string.select_inside_heat_mode);
					// The message is the localized prompt followed by the value with one decimal
					// and a degree sign, e.g. "... 22.5 °C.".
					userTemp = String.format("%s  %.1f \u00b0C.", userTemp, parseTemp);

					AlertDialog.Builder alert_save = new AlertDialog.Builder(RemoteHeat.this);
					alert_save.setMessage(userTemp);
					alert_save.setTitle(R.string.control_inside_heat_mode);
					alert_save.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
						public  void onClick(DialogInterface dialog, int which){
							dialog.dismiss();
						}
					}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									StartProgressDialog();

									new Thread( new Runnable() {
										public void run() {
											// Back to half-degree units: 22.5 × 2 = 45. The byte
											// cast keeps the low 8 bits, so 83.0 × 2 = 166 goes
											// out as the signed byte -90.
											int temp = (int)((userSetTemp * 2));
											
											String currentText = (String) txt_setHeatBallTemp.getText();
											((RemoteMain)RemoteMain.remoteMainContext).submitOperateMode ( (byte)0x5, (byte)0x1, (byte)0x0, (byte)0x0, (byte)0x0, (byte)temp );
										}
								}).start ();
							}
						});
					
					TextView saveTitle = new TextView(RemoteHeat.this);
					saveTitle.setText(R.string.control_inside_heat_mode);
					saveTitle.setTextSize(16);
					saveTitle.setTextColor(Color.WHITE);
					
					alert_save.create().show();

				}
				
				// Both ondol modes share one dialog and send first byte 0x6 with the doubled value
				// last. Inside mode sends 0x5.
				if(bHeatFg == 2 || bHeatFg == 3) {

					String tempsetTemp = (String)txt_setHeatBallTemp.getText();
					float parseTemp = Float.parseFloat(tempsetTemp);
					userSetTemp = parseTemp;

					String userTemp = getString(R.string.select_ondol_heat_mode);
					userTemp = String.format("%s  %.1f \u00b0C.", userTemp, parseTemp);
					
					AlertDialog.Builder alert_save = new AlertDialog.Builder(RemoteHeat.this);
					alert_save.setMessage(userTemp);		
					alert_save.setTitle(R.string.control_ondol_heat_mode);
					alert_save.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
						public  void onClick(DialogInterface dialog, int which){
							dialog.dismiss();
						}
					}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									StartProgressDialog();

									new Thread( new Runnable() {
										public void run() {
											int temp = (int)((userSetTemp * 2));
											
											String currentText = (String)txt_setHeatBallTemp.getText();
											((RemoteMain)RemoteMain.remoteMainContext).submitOperateMode ( (byte)0x6, (byte)0x1, (byte)0x0, (byte)0x0, (byte)0x0, (byte)temp );
										}
								}).start ();
							}
						});
					
					TextView saveTitle = new TextView(RemoteHeat.this);
					saveTitle.setText(R.string.control_ondol_heat_mode);
					saveTitle.setTextSize(16);
					saveTitle.setTextColor(Color.WHITE);
					
					alert_save.create().show();
				}
			}
		});
            		
            	// Initial button look: power pressed, everything else default. This matches
            	// bPowerFg true and bHeatFg 0 set above, until refreshState redraws it.
            	btn_Power.setBackgroundResource(R.drawable.remotecontrol_power_btn_press);
            	btn_GoOut.setBackgroundResource(R.drawable.remotecontrol_goout_btn_default);
            	btn_InsideTemp.setBackgroundResource(R.drawable.remoteheat_insidetemp_btn_default);
            	btn_OndolTemp.setBackgroundResource(R.drawable.remoteheat_ondoltemp_btn_default);
            	btn_Power.invalidate();
            	btn_GoOut.invalidate();
            	btn_InsideTemp.invalidate();
            	btn_OndolTemp.invalidate();
            	
            	// Created last in onCreate. The back-key handling sends message 0 to it, and that
            	// message clears mFlag.
            	mHandler = new Handler() {
        			@Override
        			public void handleMessage(Message msg) {
        				if(msg.what==0){
        					mFlag=false;
        				}
        			}
        		};
            	
	}

	
	// 받아온 상태값으로 화면을 설정하는 함수
	public void refreshState(HomeState newState) {

    	// Entry point for new device state; the receiver also calls it with the stored state on
    	// the heat action. It hides the overlay and broadcasts dialog close, which this activity's
    	// receiver turns into dismissing the progress dialog. It then rebuilds the ranges, program
    	// text and mode view. Ranges and slideMax are set before any progress or margin uses them.
    	layout_hiddenwindow = (LinearLayout)findViewById(R.id.Layout_hidden_window);	// LoadingWindow
    	layout_hiddenwindow.getBackground().setAlpha(150);
    	layout_hiddenwindow.setVisibility(View.INVISIBLE);
    	
    	sendBroadcast(new Intent("com.n_SmartTok.appdialogclose"));

    	// Power and go-out flags start from on/off on each call. Only the modeState branches below
    	// change them.
    	bPowerFg = true;
		bGoOutFg = false;
		
		btn_Power.setBackgroundResource(R.drawable.remotecontrol_power_btn_press);
		btn_GoOut.setBackgroundResource(R.drawable.remotecontrol_goout_btn_default);
		btn_Power.invalidate();
		btn_GoOut.invalidate();

		// The new state replaces the field, so button handlers run later read these values.
		homeState = newState;
		String timeStr;
		
		// The debug time display appears only when the application's VISIBLE_FLAG is set.
		if(MainApplication.getInstance().VISIBLE_FLAG) {
			text_time.setVisibility(View.VISIBLE);
			timeStr = String.format("Time : %d"  , homeState.milisecond);
			text_time.setText(timeStr);
		}
		else {
			text_time.setVisibility(View.GONE);
		}
		
		// Program text is shown only when the software revision byte equals
		// MainApplication.SWVer_11, though it is still filled in below.
		if ( homeState.swRev == MainApplication.SWVer_11.byteValue()){
			txt_program.setVisibility(View.VISIBLE);
		} else {
			txt_program.setVisibility(View.INVISIBLE);
		}

		// The ondol limits arrive as hex strings and the inside limits as integers, all in
		// half-degree units. A zero falls back to the onCreate defaults.
		ondolMin   = Integer.parseInt(homeState.ondolMin, 16);                 // MIN
		ondolMax   = Integer.parseInt(homeState.ondolMax, 16);			 // MAX
		
		insideMin    = homeState.insideMin;
		insideMax   = homeState.insideMax;
		// Only the low 8 bits of insideMax are tested for zero, so 256 also falls back to 80,
		// while 300 is kept.
		byte insideMaxByte = (byte)insideMax;
		
		if(ondolMin == 0) { 			// 온돌최저설정온도
			ondolMin = 80;
		}
		
		if(ondolMax == 0) {				// 온돌최고설정온도
			ondolMax = 166;
		}

		if(insideMin == 0) {			// 실내최저설정온도
			insideMin = 20;
		}
		
		if(insideMaxByte == 0) {		// 실내최고설정온도
			insideMax = 80;
		}
		
		Log.e("MinMax", String.format("inside:%d %d ondol:%d %d", insideMin, insideMax, ondolMin, ondolMax));
		
		// The slider maximum comes from the wider range: 86 > 60 gives slideMax = 43. Both modes
		// share this maximum, which is why onProgressChanged caps the narrower inside range.
		if((ondolMax - ondolMin) > (insideMax - insideMin)) {
			slideMax = (ondolMax - ondolMin) / 2;
		}
		else {
			slideMax = (insideMax - insideMin) / 2;
		}
		
		byte tempControlType = homeState.tempControlType;
		
		int iTemp = 0;
		boolean bFlag = false;
		
		// Only bits 0x10 and 0x20 of tempControlType affect state: 0x10 set turns off half steps
		// for ondol, 0x20 set turns them off for inside. A zero value enables both.
		if(tempControlType != 0) {
			
			iTemp = tempControlType & 0x7;
			iTemp = tempControlType & 0x8;

			boolean bInsideFlag = ((tempControlType & 0x20) != 0);
			iTemp = tempControlType & 0x40;
			iTemp = tempControlType & 0x80;	
			
			bFlag = ((tempControlType & 0x10) != 0);
			if(bFlag == true) {
				pointOndol = false;
			}
			else {
				pointOndol = true;
			}
			
			if(bInsideFlag == true) {
				pointInside = false;
			}
			else {
				pointInside = true;
			}
		}
		else {
			pointInside = true;
			pointOndol = true;
		}
		
		// Current hour, 0 to 23, from the device clock in the default time zone. It indexes the
		// reservation bits below.
		Calendar calendar = Calendar.getInstance();
		int nowTime    = calendar.get(Calendar.HOUR_OF_DAY);	//현재시간

		byte byteCircleReserveSetTime1 = homeState.byteCircleReserveSetTime1;
		byte byteCircleReserveSetTime2 = homeState.byteCircleReserveSetTime2;
		byte byteCircleReserveSetTime3 = homeState.byteCircleReserveSetTime3;
	       
		// Reservation schedule of three bytes, one bit per hour: the top bit of the first byte is
		// hour 0 and the lowest bit of the third is hour 23. Widening a byte to int sign-extends
		// it, but each shift is masked with 0x1, so only the wanted bit survives.
		ArrayList <Integer> bitSetTimeArr = new ArrayList<Integer>();
		
		// 예약 3바이트, 시간당 1비트 (0시부터 MSB 순)
		int byteReserveTime1 = byteCircleReserveSetTime1;
		int byteReserveTime2 = byteCircleReserveSetTime2;
	    int byteReserveTime3 = byteCircleReserveSetTime3;	
	    
	    bitSetTimeArr.add((byteReserveTime1>>7)&0x1); //0
        bitSetTimeArr.add((byteReserveTime1>>6)&0x1); //1
        bitSetTimeArr.add((byteReserveTime1>>5)&0x1); //2
        bitSetTimeArr.add((byteReserveTime1>>4)&0x1); //3
        bitSetTimeArr.add((byteReserveTime1>>3)&0x1); //4
        bitSetTimeArr.add((byteReserveTime1>>2)&0x1); //5
        bitSetTimeArr.add((byteReserveTime1>>1)&0x1); //6
        bitSetTimeArr.add((byteReserveTime1)&0x1);    //7
        
        bitSetTimeArr.add((byteReserveTime2>>7)&0x1); //8
        bitSetTimeArr.add((byteReserveTime2>>6)&0x1); //9
        bitSetTimeArr.add((byteReserveTime2>>5)&0x1); //10
        bitSetTimeArr.add((byteReserveTime2>>4)&0x1); //11
        bitSetTimeArr.add((byteReserveTime2>>3)&0x1); //12
        bitSetTimeArr.add((byteReserveTime2>>2)&0x1); //13
        bitSetTimeArr.add((byteReserveTime2>>1)&0x1); //14
        bitSetTimeArr.add((byteReserveTime2)&0x1);    //15
        
        bitSetTimeArr.add((byteReserveTime3>>7)&0x1); //16
        bitSetTimeArr.add((byteReserveTime3>>6)&0x1); //17
        bitSetTimeArr.add((byteReserveTime3>>5)&0x1); //18
        bitSetTimeArr.add((byteReserveTime3>>4)&0x1); //19
        bitSetTimeArr.add((byteReserveTime3>>3)&0x1); //20
        bitSetTimeArr.add((byteReserveTime3>>2)&0x1); //21
        bitSetTimeArr.add((byteReserveTime3>>1)&0x1); //22
        bitSetTimeArr.add((byteReserveTime3)&0x1);    //23
        
        // All zero means no program and all 0xff means on every hour. Otherwise the text names the
        // next hour at which the bit differs from the current hour's value.
        if((byteCircleReserveSetTime1 == 0) && (byteCircleReserveSetTime2 == 0) && (byteCircleReserveSetTime3 == 0) ) {
    		txt_program.setText(getString(R.string.status_no_program));
    	}
    	else if((byteCircleReserveSetTime1 == (byte)0xff) && (byteCircleReserveSetTime2 == (byte)0xff) && (byteCircleReserveSetTime3 == (byte)0xff)) { 	        		
    		txt_program.setText(getString(R.string.status_all_on_program));
    	}
    	else if ( !(byteCircleReserveSetTime1 == (byte)0xff) || !(byteCircleReserveSetTime2 == (byte)0xff) || !(byteCircleReserveSetTime3 == (byte)0xff)) {

    		int nowSetTime = 0;
    		int initPosition = 0;
    		int secondPosition = 0;
    		int presetTime = 24;
    		
    		nowSetTime = bitSetTimeArr.get(nowTime);	// 현재시간의 예약 설정값  1 or 0
    		
    		// Forward scan from the current hour to 23 for the first hour whose bit differs.
    		// Example: at hour 10, with bits 1 for 10..13 and 0 at 14, the result is 14. If
    		// nothing differs up to 23, the position is 0.
    		for(int k = nowTime; k < presetTime; k++) {
    			 
    			if(nowSetTime != bitSetTimeArr.get(k)) {
    				initPosition = k;
    				break;
    			}
    			if(k == 23) {
    				initPosition = 0;
    			}
    		}
    		
    		// A 0 position rescans hours 0 up to the current hour - 1. Example: at hour 22, with
    		// bits set only for 0..4 and 20..23, the forward scan fails and the rescan stops at 5.
    		// A differing bit exists whenever this branch runs, so one of the scans finds it.
    		if(initPosition == 0) {
    			for(int j = 0; j < initPosition + nowTime; j++) {
    				
    				if(nowSetTime != bitSetTimeArr.get(j)) {
    					secondPosition = j;
    					initPosition = secondPosition;
    					break;
    				}
    			}
    		}
    		
    		String nowProgram;
    		
    		// When the current hour is off, the off-program label is used; when on, the on-program
    		// label. Either way it is followed by the next change hour padded to two digits, e.g.
    		// "05:00".
    		if(nowSetTime == 0) {
    			nowProgram = String.format("%s %02d:00", getString(R.string.status_off_program), initPosition);	// 예약설정 시작 시간
    		} else {
    			nowProgram = String.format("%s %02d:00", getString(R.string.status_on_program), initPosition);  // 예약해제 시작 시간
    		}
        	txt_program.setText(nowProgram);	//프로그램 표시(turnON,OFF,시간)
    	}
    	
    	// modeState picks one of five layouts below: 0x1, 0x2, 0x3, 0x4 or anything else.
    	byte modeState = homeState.modeState;

		txt_labelTitle.setText(R.string.now_inside_temp);

		if(modeState == 0x1)		//전원꺼짐 상태에서 선택부분
		{
			// modeState 0x1: overlay shown, all controls disabled, and power marked off so the
			// power button offers to turn it on. The label resets to a gray "10.0" with no margin
			// and progress 0.
			layout_hiddenwindow.setVisibility(View.VISIBLE);

			btn_Help.setEnabled(false);
		    btn_InsideTemp.setEnabled(false);
		    btn_OndolTemp.setEnabled(false);
		    btn_Save.setEnabled(false);
		    btn_Plus.setEnabled(false);
		    btn_Minus.setEnabled(false);
		    vertical_SeekBar.setEnabled(false);
			
			bPowerFg = false;

			txt_labelTitle.setText(R.string.now_inside_temp);
			btn_Power.setBackgroundResource(R.drawable.remotecontrol_power_btn_default);
        	btn_GoOut.setBackgroundResource(R.drawable.remotecontrol_goout_btn_default);
        	btn_Power.invalidate();
			btn_GoOut.invalidate();
			
			bHeatFg = 0;
			btn_InsideTemp.setBackgroundResource(R.drawable.remoteheat_insidetemp_btn_default);
			btn_InsideTemp.invalidate();
			btn_OndolTemp.setBackgroundResource(R.drawable.remoteheat_ondoltemp_btn_default);
			btn_OndolTemp.invalidate();
			
			txt_insideTemp.setTextColor(getResources().getColor(R.color.gray));
			txt_insideTemp.invalidate();
			
			vertical_SeekBar.setMax(slideMax);
			vertical_SeekBar.setProgress(0);
	    	vertical_SeekBar.invalidate();	    	

	    	txt_setHeatBallTemp.setText("10.0");
	    	txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.gray));
	    	txt_setHeatBallTemp.setVisibility(View.VISIBLE);
	    	ViewGroup.MarginLayoutParams param2 =  new ViewGroup.MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
	    	param2.setMargins(0, 0, 0, 0);
	    	txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(param2));
	    	txt_setHeatBallTemp.invalidate();	

			Img_balloon.setVisibility(View.INVISIBLE);
			Img_balloon.invalidate();

			txt_setHeatTemp.setVisibility(View.INVISIBLE);
			txt_setHeatTemp.invalidate();
	    
		}
		else if(modeState == 0x2)		// 외출 상태에서 선택 부분
		{
			// Same disabled layout as 0x1, but power stays marked on and go-out is marked on, so
			// the go-out button offers to turn it off.
			layout_hiddenwindow.setVisibility(View.VISIBLE);
			
			btn_Help.setEnabled(false);
		    btn_InsideTemp.setEnabled(false);
		    btn_OndolTemp.setEnabled(false);
		    btn_Save.setEnabled(false);
		    btn_Plus.setEnabled(false);
		    btn_Minus.setEnabled(false);
		    vertical_SeekBar.setEnabled(false);
			
			bGoOutFg = true;

			txt_labelTitle.setText(R.string.now_inside_temp);
			btn_GoOut.setBackgroundResource(R.drawable.remotecontrol_goout_btn_press);
			btn_Power.setBackgroundResource(R.drawable.remotecontrol_power_btn_press);
			btn_GoOut.invalidate();
			btn_Power.invalidate();
			
			bHeatFg = 0;
			btn_InsideTemp.setBackgroundResource(R.drawable.remoteheat_insidetemp_btn_default);
			btn_InsideTemp.invalidate();
			btn_OndolTemp.setBackgroundResource(R.drawable.remoteheat_ondoltemp_btn_default);
			btn_OndolTemp.invalidate();
			
			txt_insideTemp.setTextColor(getResources().getColor(R.color.gray));
			txt_insideTemp.invalidate();
			
			vertical_SeekBar.setMax(slideMax);
			vertical_SeekBar.setProgress(0);
	    	vertical_SeekBar.invalidate();
	    	
	    	txt_setHeatBallTemp.setText("10.0");
	    	txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.gray));
	    	txt_setHeatBallTemp.setVisibility(View.VISIBLE);
	    	ViewGroup.MarginLayoutParams param2 =  new ViewGroup.MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
	    	param2.setMargins(0, 0, 0, 0);
	    	txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(param2));
	    	txt_setHeatBallTemp.invalidate();
	    
			Img_balloon.setVisibility(View.INVISIBLE);
			Img_balloon.invalidate();

			txt_setHeatTemp.setVisibility(View.INVISIBLE);
			txt_setHeatTemp.invalidate();
			
		}
		else if(modeState == 0x3)
		{
			// modeState 0x3 selects inside mode, drawn exactly as the inside button draws it, from
			// heatSetTemp clamped to the inside range.
			layout_hiddenwindow.setVisibility(View.INVISIBLE);
			
			btn_Help.setEnabled(true);
		    btn_InsideTemp.setEnabled(true);
		    btn_OndolTemp.setEnabled(true);
		    btn_Save.setEnabled(true);
		    btn_Plus.setEnabled(true);
		    btn_Minus.setEnabled(true);
		    vertical_SeekBar.setEnabled(true);
		    
			bHeatFg = 1;
			btn_InsideTemp.setBackgroundResource(R.drawable.remoteheat_insidetemp_btn_press);
			btn_InsideTemp.invalidate();
			btn_OndolTemp.setBackgroundResource(R.drawable.remoteheat_ondoltemp_btn_default);
			btn_OndolTemp.invalidate();
			
			txt_insideTemp.setTextColor(getResources().getColor(R.color.black));
			txt_insideTemp.invalidate();
			vertical_SeekBar.setMax(slideMax);

			txt_labelTitle.setText(R.string.now_inside_temp);
			txt_labelTitle.invalidate();
			
			int temp = homeState.heatSetTemp;
			int tempFlag = temp % 2;

			if(temp > insideMax) {
				temp = insideMax;
				
			}
			
			if(temp < insideMin) {
				temp = insideMin;
			}
			
			int middle = (insideMax - insideMin) / 2;
			
			vertical_SeekBar.setProgress((temp /2) - (insideMin / 2));
			vertical_SeekBar.invalidate();

			int barSize = vertical_SeekBar.getMeasuredHeight();
	    	txt_setHeatBallTemp.setVisibility(View.VISIBLE);
	    	ViewGroup.MarginLayoutParams param2 =  new ViewGroup.MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
	    	param2.setMargins(0, 0, 0, (temp /2 - insideMin / 2)*((vertical_SeekBar.getMeasuredHeight() - tempSlideVal) / slideMax));
	    	txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(param2));
	    	txt_setHeatBallTemp.invalidate();
	    	
			if(tempFlag == 0) {
				txt_setHeatBallTemp.setText(Integer.toString(temp /2) + ".0");
				txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
				txt_setHeatBallTemp.invalidate();
			}
			else {
				txt_setHeatBallTemp.setText(Integer.toString(temp / 2) + ".5");
				txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
				txt_setHeatBallTemp.invalidate();
			}
			
			Img_balloon.setVisibility(View.INVISIBLE);
			Img_balloon.invalidate();

			txt_setHeatTemp.setVisibility(View.INVISIBLE);
			txt_setHeatTemp.invalidate();
		}
		else if(modeState == 0x4) {
			// modeState 0x4 selects ondol mode 2 or 3 by boiler model type. The hex set point is
			// clamped before its progress and margin are computed, as in the ondol button.
			layout_hiddenwindow.setVisibility(View.INVISIBLE);
			
			btn_Help.setEnabled(true);
		    btn_InsideTemp.setEnabled(true);
		    btn_OndolTemp.setEnabled(true);
		    btn_Save.setEnabled(true);
		    btn_Plus.setEnabled(true);
		    btn_Minus.setEnabled(true);
		    vertical_SeekBar.setEnabled(true);
			
			if(homeState.boilerModelType == 1) {
				bHeatFg = 2;
			}
			else {
				bHeatFg = 3;
			}
			btn_InsideTemp.setBackgroundResource(R.drawable.remoteheat_insidetemp_btn_default);
			btn_InsideTemp.invalidate();
			btn_OndolTemp.setBackgroundResource(R.drawable.remoteheat_ondoltemp_btn_press);
			btn_OndolTemp.invalidate();
			
			txt_insideTemp.setTextColor(getResources().getColor(R.color.black));
			txt_insideTemp.invalidate();
			vertical_SeekBar.setMax(slideMax);
			txt_labelTitle.setText(R.string.now_ondol_setting_temp);
			txt_labelTitle.invalidate();

			String zoneTemp = homeState.ondolSetTemp;					// 온돌온도
			int tempFlag2 = Integer.parseInt(zoneTemp,16) % 2;			// tempFlag2 = 0 or 1
			int temp2 = Integer.parseInt(zoneTemp,16);

			if(temp2 > ondolMax) {
				temp2 = ondolMax;
			}
			
			if(temp2 < ondolMin) {
				temp2 = ondolMin;
			}	
			
			if(bHeatFg == 2) {
				
                vertical_SeekBar.setProgress((temp2 / 2) - (ondolMin /2));
				vertical_SeekBar.invalidate();

	        	txt_setHeatBallTemp.setVisibility(View.VISIBLE);
		    	ViewGroup.MarginLayoutParams param2 =  new ViewGroup.MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
		    	param2.setMargins(0, 0, 0, (temp2 / 2 - ondolMin / 2)*((vertical_SeekBar.getMeasuredHeight() - tempSlideVal) / slideMax));
		    	txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(param2));
		    	txt_setHeatBallTemp.invalidate();
		    	
				if(tempFlag2 == 0) {
					txt_setHeatBallTemp.setText(Integer.toString(temp2 / 2) + ".0");
					txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
					txt_setHeatBallTemp.invalidate();
				}
				else {
					txt_setHeatBallTemp.setText(Integer.toString(temp2 / 2) + ".5");
					txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
					txt_setHeatBallTemp.invalidate();
				}
			}
			
			if(bHeatFg == 3) {
                vertical_SeekBar.setProgress((temp2 / 2) - (ondolMin / 2));
				vertical_SeekBar.invalidate();

				txt_setHeatBallTemp.setVisibility(View.VISIBLE);
		    	ViewGroup.MarginLayoutParams param2 =  new ViewGroup.MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
		    	param2.setMargins(0, 0, 0, (temp2 / 2 - ondolMin / 2)*((vertical_SeekBar.getMeasuredHeight() - tempSlideVal) / slideMax));
		    	txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(param2));
		    	txt_setHeatBallTemp.invalidate();
			
				if(tempFlag2 == 0) {
					txt_setHeatBallTemp.setText(Integer.toString(temp2 / 2) + ".0");
					txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
					txt_setHeatBallTemp.invalidate();
				}
				else {
					txt_setHeatBallTemp.setText(Integer.toString(temp2 / 2) + ".5");
					txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.black));
					txt_setHeatBallTemp.invalidate();
				}
			}
			
			Img_balloon.setVisibility(View.INVISIBLE);
			Img_balloon.invalidate();

			txt_setHeatTemp.setVisibility(View.INVISIBLE);
			txt_setHeatTemp.invalidate();
			
		}
		else {
			
			// Any other modeState enables the controls with no mode selected, progress 0 and a
			// gray "10.0" label. The overlay stays hidden as set at the top.
			btn_Help.setEnabled(true);
            btn_InsideTemp.setEnabled(true);
            btn_OndolTemp.setEnabled(true);
            btn_Save.setEnabled(true);
            btn_Plus.setEnabled(true);
            btn_Minus.setEnabled(true);
            vertical_SeekBar.setEnabled(true);
            
            Img_Operate.setVisibility(View.INVISIBLE);				
			Img_Operate.invalidate();
			
			bHeatFg = 0;
			btn_InsideTemp.setBackgroundResource(R.drawable.remoteheat_insidetemp_btn_default);
			btn_InsideTemp.invalidate();
			btn_OndolTemp.setBackgroundResource(R.drawable.remoteheat_ondoltemp_btn_default);
			btn_OndolTemp.invalidate();
			
			vertical_SeekBar.setProgress(0);
	    	vertical_SeekBar.invalidate();
	    	
	    	txt_setHeatBallTemp.setText("10.0");
	    	txt_setHeatBallTemp.setTextColor(getResources().getColor(R.color.gray));
	    	txt_setHeatBallTemp.setVisibility(View.VISIBLE);
	    	ViewGroup.MarginLayoutParams param2 =  new ViewGroup.MarginLayoutParams(txt_setHeatBallTemp.getLayoutParams());
	    	param2.setMargins(0, 0, 0, 0);
	    	txt_setHeatBallTemp.setLayoutParams(new LinearLayout.LayoutParams(param2));
	    	txt_setHeatBallTemp.invalidate();
	    
			txt_insideTemp.setTextColor(getResources().getColor(R.color.gray));
			txt_insideTemp.invalidate();
			
			Img_balloon.setVisibility(View.INVISIBLE);
			Img_balloon.invalidate();
			txt_setHeatTemp.setVisibility(View.INVISIBLE);
			txt_setHeatTemp.invalidate();
		}

		
		// The big temperature shows the clamped ondol set point for 0x4 and the measured inside
		// temperature otherwise. In both cases bit 0x80 of operateMode shows Img_Operate.
		if(modeState == 0x4)	//온돌모드
		{
						
			byte operateMode = homeState.operateMode;
			boolean powerFg     = ((operateMode & 0x1) != 0);         
			boolean goOutFg     = ((operateMode & 0x2) != 0);
			boolean hotwaterFg  = ((operateMode & 0x4) != 0);
			boolean heatFg      = ((operateMode & 0x8) != 0);
			boolean pipeFg      = ((operateMode & 0x10) != 0);
			boolean pipeAntiFg  = ((operateMode & 0x20) != 0);
			boolean calciferFg  = ((operateMode & 0x40) != 0);
			boolean failFg      = ((operateMode & 0x80) != 0);

			if(failFg == true) {
				Img_Operate.setVisibility(View.VISIBLE);				
				Img_Operate.invalidate();
			}
			else {
				Img_Operate.setVisibility(View.INVISIBLE);
				Img_Operate.invalidate();
			}

			String tempOndol = homeState.ondolSetTemp;
			int tempOndolInt = Integer.parseInt(tempOndol,16);
			
			if(tempOndolInt > ondolMax)
				tempOndolInt = ondolMax;
			if(tempOndolInt < ondolMin)
				tempOndolInt = ondolMin;
			if(tempOndolInt%2==0){
				txt_insideTemp.setText(Integer.toString(tempOndolInt / 2) + ".0");
				txt_insideTemp.invalidate();
			}else{
				txt_insideTemp.setText(Integer.toString(tempOndolInt / 2) + ".5");
				txt_insideTemp.invalidate();
			}
		}
		else{
			byte operateMode = homeState.operateMode;
				
			boolean powerFg     = ((operateMode & 0x1) != 0);         
			boolean goOutFg     = ((operateMode & 0x2) != 0);
			boolean hotwaterFg  = ((operateMode & 0x4) != 0);
			boolean heatFg      = ((operateMode & 0x8) != 0);
			boolean pipeFg      = ((operateMode & 0x10) != 0);
			boolean pipeAntiFg  = ((operateMode & 0x20) != 0);
			boolean calciferFg  = ((operateMode & 0x40) != 0);
			boolean failFg      = ((operateMode & 0x80) != 0);
				
			if(failFg == true) {
				Img_Operate.setVisibility(View.VISIBLE);				
				Img_Operate.invalidate();
			}
			else {
				Img_Operate.setVisibility(View.INVISIBLE);
				Img_Operate.invalidate();
			}
			
			int tempInside = homeState.insideTemp;	//실내현재온도
			
			if(tempInside % 2 == 0) {
				txt_insideTemp.setText(Integer.toString(tempInside / 2) + ".0");
				txt_insideTemp.invalidate();
			}
			else {
				txt_insideTemp.setText(Integer.toString(tempInside / 2) + ".5");
				txt_insideTemp.invalidate();
			}
		}
	}
	
	// 제어 중 ProgressDialog를 띄우는 함수
	public void StartProgressDialog() {
		// Reuses the dialog from onCreate with a control title. It stays up until the dialog-close
		// broadcast or onDestroy.
		pDialog.setTitle(R.string.control_heatting);
        pDialog.setMessage(getResources().getString(R.string.remote_dialog_text));
    	pDialog.setIndeterminate(false);
    	pDialog.setCancelable(true);
    	pDialog.show();
	}

	public void EndProgressDialog()
	{
		// The check lets this run when no dialog is showing, as in onDestroy.
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}
	
	/**
	 * Main-thread handler for myRunnable. It is built as a field initializer, so it exists before
	 * onCreate's listeners post to it.
	 */
	Handler myHandler = new Handler();

	// 설정 풍선을 숨김
	Runnable myRunnable = new Runnable(){
			// Hides the balloon and its copy of the value but leaves the label beside the slider
			// visible. After the timer, that label alone shows the set point.
			public void run() {
		    	Img_balloon.setVisibility(View.INVISIBLE);
				Img_balloon.invalidate();
		    	
		    	txt_setHeatTemp.setVisibility(View.INVISIBLE);
				txt_setHeatTemp.invalidate();
			}
		};

	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate, then closes the progress dialog if it is still
		// showing.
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
		int what = msg.what;
	} 

	public void registerReceiver() {
		// The five app-wide actions this screen reacts to. The filter is registered in onCreate
		// and removed in onDestroy.
		IntentFilter appfilter = new IntentFilter();
		appfilter.addAction("com.n_SmartTok.appfinish");
		appfilter.addAction("com.n_SmartTok.appmainreturn");
		appfilter.addAction("com.n_SmartTok.appgatewayreturn");
		appfilter.addAction("com.n_SmartTok.appdialogclose");
		appfilter.addAction("com.n_SmartTok.appheat");
		registerReceiver( appReceiver, new IntentFilter( appfilter ) );    	
	}
	
    /**
     * Receiver for app-wide actions. The finish and return actions close this screen, the heat
     * action redraws it, and dialog close dismisses the progress dialog.
     */
    public final BroadcastReceiver appReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
        
            //앱 관련 액션 리시버 처리
            if(action.equals("com.n_SmartTok.appfinish"))	{
            	finish();
            }
            else if(action.equals("com.n_SmartTok.appmainreturn")) {
            	finish();
            }
            else if(action.equals("com.n_SmartTok.appgatewayreturn")) {
            	finish();
            }
            else if(action.equals("com.n_SmartTok.appheat")) {
            	// Passes the stored field, so this redraw reuses the last state rather than new
            	// data.
            	refreshState ( homeState );
            }
            else if(action.equals("com.n_SmartTok.appdialogclose")) {
            	// refreshState sends this same action at its start, so each refresh also ends any
            	// pending control dialog here.
            	if(pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                    Log.d("test", "[ =========== ACTION_APP_DIALOGCLOSE ============= ]");
                }
            }
        }
    };
    
	/**
	 * Back key: the first press shows a toast, arms mFlag and returns false. A second press within
	 * two seconds broadcasts app finish and closes the screen. The home branch also falls through
	 * to the back check and then to default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the home key, a logout post with the stored user id is started on a worker thread and
		// the other screens are told to finish. Any failure is only printed.
		if(keyCode == KeyEvent.KEYCODE_HOME){	//홈버튼 처리
			try {
				// The id is URL-encoded as form data. An encoding failure lands in the catch,
				// which skips the post but not the finish below.
				final String postData = "UserID="+URLEncoder.encode(hashMap.get("id").toString(), "UTF-8");				
				// The post runs on its own thread, and its result is discarded.
				new Thread(new Runnable() { public void run() { excutePost(MainApplication.SERVER_URL + "mobile_logout.asp",postData); } }).start();
				Log.e("Logout","logout!!");
			} catch (Exception e) {
				e.printStackTrace();
			}
			sendBroadcast(new Intent("com.n_SmartTok.appfinish"));
			finish();
		}
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(!mFlag){
				Toast.makeText(RemoteHeat.this, R.string.exit_back_button_twice, Toast.LENGTH_SHORT).show();
				mFlag=true;
				// Message 0 after 2 s clears mFlag through mHandler, which ends the double-press
				// window.
				mHandler.sendEmptyMessageDelayed(0, 2000);
				return false;
			}else{
				sendBroadcast(new Intent("com.n_SmartTok.appfinish"));
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
    
	/**
	 * Reads the "LoginData" preferences. Missing entries become "F" for the two flags and the
	 * literal string "null" for the rest, so the map never holds a null value for these keys.
	 */
	public HashMap loadLoginData() {
		HashMap<String, String> data = new HashMap<String, String>();
		SharedPreferences sharef = getSharedPreferences("LoginData", Context.MODE_PRIVATE);
		data.put("autoLogin", sharef.getString("autoLogin", "F"));
		data.put("loginState", sharef.getString("loginState", "F"));
		data.put("id", sharef.getString("id", "null"));
		data.put("pw", sharef.getString("pw", "null"));
		data.put("encodingUserid", sharef.getString("encodingUserid", "null"));
		return data;
	}
	
	/**
	 * Sends a form-encoded POST and returns the body with each line followed by '\r', or null on
	 * any exception. The connection is wrapped by Firebase Performance instrumentation and
	 * disconnected in finally.
	 */
	public static String excutePost(String targetURL,String urlParameters){
		URL url;
		HttpURLConnection connection = null;
		
		try {
			 //Create connection
			url = new URL(targetURL);
			connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
					
			// The length comes from getBytes in the platform default charset, while writeBytes
			// below writes only the low byte of each char. The two agree only for ASCII text such
			// as URL-encoded data.
			connection.setRequestProperty("Content-Length", "" + Integer.toString(urlParameters.getBytes().length));
			connection.setRequestProperty("Content-Language", "UTF-8");
			
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);
		
			 //Send request
			DataOutputStream wr = new DataOutputStream (connection.getOutputStream ());
			wr.writeBytes (urlParameters);
			wr.flush ();
			wr.close ();
		
			 //Get Response	
			InputStream is = connection.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			String line;
			StringBuffer response = new StringBuffer(); 
			// readLine strips line terminators, and each one comes back as a single '\r', so the
			// result is never empty-line separated by '\n'.
			while((line = rd.readLine()) != null) {
				response.append(line);
				response.append('\r');
			}
					
			rd.close();
			return response.toString();
					
		} catch (Exception e) {
			
			e.printStackTrace();
			return null;
			
		} finally {
		  	if(connection != null) {
		  		connection.disconnect(); 
		  	}
		}	
	}
}
