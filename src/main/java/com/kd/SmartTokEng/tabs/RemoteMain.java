/*
 * Runs the remote-control screen for one gateway. It hosts the heat, reserve, hot water and
 * settings tabs, keeps one socket open to the server and turns each state report into a tab
 * refresh. onCreate registers the tabs, then a timer starts receive_thread. That thread logs in
 * with the stored id and the first gateway, reads raw bytes and parses them into the shared
 * homeState. A valid report sets the loading flags, stores the gateway id and messages
 * socketHandler, whose dialogRunner on the main thread checks for errors and picks a tab from
 * homeState.modeState and nCurrentModeState. submitOperateMode sends command packets on the same
 * socket, stamped with that gateway id, and finishControl closes the screen, reached directly or
 * through broadcasts this activity also receives itself.
 */
package com.kd.SmartTokEng.tabs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.kd.SmartTokEng.MainApplication;
import com.kd.SmartTokEng.R;
import com.kd.SmartTokEng.common.EncodeUtil;
import com.kd.SmartTokEng.common.NwUtil;
import com.kd.SmartTokEng.socket.HomeState;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Tab host activity that also serves as the click listener for the four bottom buttons wired in
 * onCreate.
 */
public class RemoteMain extends TabActivity implements View.OnClickListener
{	
	/* 전역 변수 */
	public MainApplication m_App = null;
	
	/**
	 * Assigned to this instance in onCreate; being static, it can be reached without holding a
	 * reference to the activity.
	 */
	static public  Context remoteMainContext = null;
	
	/**
	 * Only the heat, reserve, hot water and settings buttons are looked up in onCreate; the
	 * reserve and setting sub-screens are registered against those same buttons.
	 */
	private LinearLayout heatTabBtn = null;
	private LinearLayout reserveTabBtn = null;
	private LinearLayout reserveRepeatTabBtn = null;
	private LinearLayout reserveCircleTabBtn = null;
	private LinearLayout hotwaterTabBtn = null;
	private LinearLayout settingTabBtn = null;
	private LinearLayout settingHeatTabBtn = null;
	private LinearLayout settingLoginTabBtn = null;
	private LinearLayout settingVersionTabBtn = null;
	private ImageView heatTabBtnImg = null;
	private ImageView reserveTabBtnImg = null;
	private ImageView hotwaterTabBtnImg = null;
	private ImageView settingTabBtnImg = null;
	
	/* Dialog */
	private ProgressDialog pDialog;
	/**
	 * Both are set in onCreate and changed only by the receive thread when a valid state arrives;
	 * dialogRunner keeps polling while isLoading is true.
	 */
	private boolean isLoading;
	private boolean isLoadingComplete;

	/* 서버 소켓 */
	Socket socket = null;
	
	/**
	 * Set by submitOperateMode and cleared by dialogRunner, which uses it to decide whether
	 * setTime holds a pending command start time.
	 */
	private boolean setStatus=false;
	
	/**
	 * Milliseconds at which the last command packet was sent; dialogRunner subtracts it from the
	 * current time to fill homeState.milisecond.
	 */
	private long setTime;
	

	/* Reset Timer */
	private boolean bCheckedStatus;
	/**
	 * Counts timer ticks that passed with no data read; the runnable gives up once it reaches 2.
	 */
	private int countStatus;
	   
	/**
	 * Created on the main thread in onCreate, but the receive thread removes the pending runnable
	 * and sets this field to null on its first read.
	 */
	private Handler mTimerHandler;
	private Runnable mTimeRunnable;

    
	/**
	 * A Thread can be started only once, so postSoketConnect checks isAlive first, and
	 * finishSocket replaces this object so a new connection can be started.
	 */
	private receive_thread receive_thread = new receive_thread();
	
	// 수신데이터 처리
	private NwUtil util;
	private EncodeUtil eutil;
	
	public String encoding="UTF8";
        
	// 서버 접속 정보
	String ip;
	/**
	 * Copied from MainApplication's constants in onCreate, before the timer starts the thread that
	 * connects with them.
	 */
	int port;

	/**
	 * Created by the receive thread once connected. bw carries the login line, while later reads
	 * and command writes use the socket's raw streams directly.
	 */
	BufferedWriter bw = null;
	BufferedReader br = null;
	BufferedInputStream in = null;
	
	/**
	 * One object shared by both threads: the receive thread overwrites it through setState, and
	 * the main thread reads it and hands the same reference to the tab screens.
	 */
	public HomeState homeState;

	/**
	 * dialogRunner sets this to null when it finishes, so socketHandler creates a new one before
	 * posting the runner again.
	 */
	private Handler dialogHandler = new Handler();

	private int errorType=-1;
	
	/**
	 * Login preferences loaded in onCreate; the receive thread reads its "id" entry to build the
	 * login line.
	 */
	static public HashMap hashMap;

	/**
	 * Replaced in onCreate by the intent's "gatewayArray" extra; only element 0 is used, as the
	 * gateway named in the login line.
	 */
	ArrayList<String> gatewayArray=new ArrayList<String>();
	
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_main);

		// The receiver is registered first so that the finish and dialog broadcasts sent later in
		// this class are already handled; onDestroy unregisters it.
		registerReceiver();

		remoteMainContext = this;
		// The preference values are read once here; changes made later are not seen until the
		// activity is created again.
		hashMap = loadLoginData();

		pDialog = new ProgressDialog(this);

		// Starting with isLoading true keeps dialogRunner re-posting itself every second until the
		// receive thread reports a valid state.
		isLoading = true;
		isLoadingComplete = false;
		
		Intent intent=getIntent();
		gatewayArray=intent.getStringArrayListExtra("gatewayArray");

		util=new NwUtil(this);
		eutil=new EncodeUtil();
        
        homeState = new HomeState();
		bCheckedStatus = false;
		countStatus = 0;

		ip = MainApplication.SERVER_IP;
		port = MainApplication.SERVER_PORT;
		
		m_App = (MainApplication)getApplication();
		// The tab host is stored in the application so that m_App.SetTab can switch the content to
		// the classes registered below.
		m_App.mTabHost = getTabHost();
		
		heatTabBtn = (LinearLayout)findViewById(R.id.heat_tab_btn);
		reserveTabBtn = (LinearLayout)findViewById(R.id.reserve_tab_btn);
		hotwaterTabBtn = (LinearLayout)findViewById(R.id.hotwater_tab_btn);
		settingTabBtn = (LinearLayout)findViewById(R.id.setting_tab_btn);

		heatTabBtnImg = (ImageView)findViewById(R.id.heat_btn_img);
		reserveTabBtnImg = (ImageView)findViewById(R.id.reserve_btn_img);
		hotwaterTabBtnImg = (ImageView)findViewById(R.id.hotwater_btn_img);
		settingTabBtnImg = (ImageView)findViewById(R.id.setting_btn_img);
		
		// Each listener is attached only if the layout provided the view, but releaseTabBtns and
		// the click handlers later use all four buttons without such a check.
		if(heatTabBtn != null)
			heatTabBtn.setOnClickListener(this);
		if(reserveTabBtn != null)
			reserveTabBtn.setOnClickListener(this);
		if(hotwaterTabBtn != null)
			hotwaterTabBtn.setOnClickListener(this);
		if(settingTabBtn != null)
			settingTabBtn.setOnClickListener(this);
		
		// Maps each tab key to its activity class and to the bottom button that owns it; the three
		// reserve keys share reserveTabBtn and the four setting keys share settingTabBtn.
		m_App.m_enumCls.put("remote_heat_bak", new MainApplication.TAB("remote_heat_bak", RemoteHeat.class, heatTabBtn));
		m_App.m_enumCls.put("remote_reserve", new MainApplication.TAB("remote_reserve", RemoteReserve.class, reserveTabBtn));
		m_App.m_enumCls.put("remote_reserve_repeat", new MainApplication.TAB("remote_reserve_repeat", RemoteReserveRepeat.class, reserveTabBtn));
		m_App.m_enumCls.put("remote_reserve_circle", new MainApplication.TAB("remote_reserve_circle", RemoteReserveCircle.class, reserveTabBtn));
		m_App.m_enumCls.put("remote_hotwater", new MainApplication.TAB("remote_hotwater", RemoteHotwater.class, hotwaterTabBtn));
		m_App.m_enumCls.put("remote_setting", new MainApplication.TAB("remote_setting", RemoteSetting.class, settingTabBtn));
		m_App.m_enumCls.put("remote_setting_heat", new MainApplication.TAB("remote_setting_heat", RemoteSettingHeat.class, settingTabBtn));
		m_App.m_enumCls.put("remote_setting_login", new MainApplication.TAB("remote_setting_login", RemoteSettingLogin.class, settingTabBtn));
		m_App.m_enumCls.put("remote_setting_version", new MainApplication.TAB("remote_setting_version", RemoteSettingVersion.class, settingTabBtn));
		
		// Opens the heat screen first; the loop after this sets each tab widget child's height to
		// 0, so only the custom bottom buttons switch tabs.
		m_App.SetTab("remote_heat_bak", null, 0);

		// 탭 위젯 숨김
		for(int i=0; i<m_App.mTabHost.getTabWidget().getChildCount(); i++)
			m_App.mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height = 0;

		//Start timer and timer handler
		mTimeRunnable = new Runnable() 
		{
			// Worked trace: the first run comes right after onCreate, so countStatus becomes 1,
			// the runnable is queued again for 10 s and the thread starts. If no bytes arrive by
			// the second run, countStatus becomes 2 and the screen closes with a gateway-return
			// broadcast.
			public void run()
			{
				// The receive thread sets bCheckedStatus on its first read, so a run that was
				// already queued does nothing once data has arrived.
				if(bCheckedStatus == false)  // 패킷이 수신되었을때 정지
				{
					countStatus = countStatus+1;
					// Only one reconnect attempt is made; when the limit is reached,
					// postSoketConnect is not called again.
					if(countStatus >= 2)  // 두 번째 시도까지 수신받지 못하면 Return
					{
						Log.d("test", "Time out");
					
						Intent intent = new Intent("com.n_SmartTok.appgatewayreturn");
						sendBroadcast(intent);
						finishControl();
					}
					else
					{
						Log.d("test", "try");
						// Re-posting here is what makes the second check happen; without it the
						// timeout path would never run. It comes before the connection starts,
						// because the receive thread nulls mTimerHandler on the first frame.
						mTimerHandler.postDelayed(mTimeRunnable, 10 * 1000);  // 10초 Timer
						postSoketConnect();  // Reconnecting to Gateway
					}
				}
			}
		};
		mTimerHandler = new Handler();
		// post rather than postDelayed, so the first check and the connection start run as soon as
		// the main thread is free.
		mTimerHandler.post(mTimeRunnable);
	}
	
	/**
	 * Called from the receive thread when the socket read times out; the apptimeout broadcast goes
	 * out before the socket is closed and the activity finished.
	 */
	public void limitRemoteControl()  //Limit remote control.
	{
		sendBroadcast(new Intent("com.n_SmartTok.apptimeout"));
		finishControl();
	}
  	
  	/**
  	 * isAlive is false both before the first start and after the thread has ended, and start on a
  	 * thread that has already ended throws IllegalThreadStateException.
  	 */
  	public void postSoketConnect()
  	{
		if(!receive_thread.isAlive()  )
			receive_thread.start();
  	}
	/**
	 * Returns the live shared object, so callers see later updates written by the receive thread.
	 */
	public HomeState getHomeStateData()
	{
		return homeState;
	}
	/**
	 * The appdialogclose broadcast comes back to this activity's own receiver, which dismisses
	 * pDialog. interrupt does not unblock a pending socket read; closing the socket does, and the
	 * receive thread's IOException branch then calls finishControl again.
	 */
	public void finishControl()
	{
		sendBroadcast(new Intent("com.n_SmartTok.appdialogclose"));
	       
		try 
        {
        	if(receive_thread != null)
        	{
        		receive_thread.interrupt();
        	}
        			   
        	if(socket != null)
        		socket.close();
        			   

        	finish();
        } 
        catch (IOException e) 
        {
			e.printStackTrace();
		}
	}	

	/**
	 * Closes the connection without finishing the activity, and swaps in a fresh, unstarted
	 * receive_thread so that postSoketConnect can connect again.
	 */
	public void finishSocket()
	{
		try 
        {
        	if(receive_thread != null)
        	{
        		receive_thread.interrupt();
        		receive_thread = null;
        		receive_thread = new receive_thread();
        	}
        			   
        	if(socket != null)
        		socket.close();
        			   
         
        } 
        catch (IOException e) 
        {
			e.printStackTrace();
		}
	}
	
	/**
	 * Decoded bitmaps cannot be drawn on, so a mutable ARGB_8888 copy is made. The text is drawn
	 * at x 0 with its baseline at half the height: for an 80 px bitmap the baseline is y 40, so 20
	 * px text sits in the upper half.
	 */
	public BitmapDrawable writeOnDrawable(int drawableId, String text)
	{

	   Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableId).copy(Bitmap.Config.ARGB_8888, true);

	   Paint paint = new Paint();
	   paint.setStyle(Paint.Style.FILL);
	   paint.setColor(Color.BLACK);
	   paint.setTextSize(20);

	   Canvas canvas = new Canvas(bm);
	   canvas.drawText(text, 0, bm.getHeight()/2, paint);

	   return new BitmapDrawable(bm);
	}
	
 	/* App Main Event */
	protected void onDestroy() 
	{
		super.onDestroy();
		// Unregistered before finishControl, so the appdialogclose broadcast sent during teardown
		// is no longer delivered to this activity.
		unregisterReceiver(appReceiver); // 리시버 등록 해제
		
		finishControl();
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

	public void onMessage(Message msg)
	{
	    switch (msg.what) 
		{
			
		}  
	}
	
	
	// Tab Activity Event
    /*----------------------------------------------------------------------*/
	public void registerReceiver()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.n_SmartTok.appfinish");
		filter.addAction("com.n_SmartTok.appmainreturn");
		filter.addAction("com.n_SmartTok.appgatewayreturn");
		filter.addAction("com.n_SmartTok.appdialogclose");
		filter.addAction("com.n_SmartTok.reserveinfo");
		
		// The filter is copied, and its five actions include broadcasts that this class sends
		// itself, such as appgatewayreturn and appdialogclose.
		registerReceiver(appReceiver, new IntentFilter(filter));
		
	}
 
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /*----------------------------------------------------------------------*/

	
	public final BroadcastReceiver appReceiver = new BroadcastReceiver()
	{
		// Runs on the main thread. The finish, main-return and gateway-return actions all end in
		// finishControl, so a sendBroadcast of appgatewayreturn followed by a direct finishControl
		// closes twice.
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();							
			
			if(action.equals("com.n_SmartTok.appfinish")) 
			{
				finishControl();
			}
			
			else if(action.equals("com.n_SmartTok.appmainreturn")) 
			{
				finishControl();
			}
        	
			else if(action.equals("com.n_SmartTok.appgatewayreturn")) 
			{
				finishControl();
			}
        	else if(action.equals("com.n_SmartTok.appdialogclose")) 
			{
				if( pDialog != null && pDialog.isShowing())
				{
					pDialog.dismiss();
					Log.d("test","[ BroadCast : \u5a9b\uacf9\uae86\ufffd\ubfc9\ufffd\uaf4c \ufffd\uc7fe\ufffd\ub596\u8adb\uc3c6\ufffd broad \u6fe1\ufffd \ufffd\ub58e\ufffd\uc520\ufffd\ube23\u6fe1\uc493\ub807 \ufffd\uc823\u5ac4\ufffd ]");
				}
			}
        	else if(action.equals("com.n_SmartTok.reserveinfo"))
        	{
        		// Only when swRev differs from SWVer_11 is the state passed to the
        		// RemoteReserveCircle instance through its static context, followed by a refresh
        		// broadcast to that screen.
        		if(homeState.swRev!=MainApplication.SWVer_11)
        		{
        			((RemoteReserveCircle) RemoteReserveCircle.remoteReserveContext).SetHomeState(homeState);
				
        		Intent intent2 = new Intent("com.n_SmartTok.appreservecircle");
				sendBroadcast(intent2);
        		}
        	}
	    }

	};

	/**
	 * Each button sets nCurrentModeState, switches the tab, lights only its own button, pushes
	 * homeState to that screen, broadcasts a refresh and may toast the current mode. Which
	 * modeState values get a toast differs per tab: the heat tab skips 0x03 and 0x04, and the
	 * reserve tab skips 0x05 and 0x06.
	 */
	public void onClick(View v) 
	{
		if (v.equals(heatTabBtn))
		{
			nCurrentModeState = 0;
			m_App.SetTab("remote_heat_bak", null, 1);
			releaseTabBtns();
			heatTabBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_bg_on));
			
			((RemoteHeat) RemoteHeat.remoteHeatContext).refreshState(homeState);
			sendBroadcast(new Intent("com.n_SmartTok.appheat"));
			
      		if(homeState.modeState == 0x01)
      			Toast.makeText(this, R.string.status_now_power_off, Toast.LENGTH_SHORT).show();
      		else if(homeState.modeState == 0x02)
      			Toast.makeText(this, R.string.status_now_goout, Toast.LENGTH_SHORT).show();
      		else if(homeState.modeState == 0x03)
      			;
      		else if(homeState.modeState == 0x04)
      			;
      		else if(homeState.modeState == 0x05)
      			Toast.makeText(this, R.string.status_now_repeat_resv, Toast.LENGTH_SHORT).show();
      		else if(homeState.modeState == 0x06)
      			Toast.makeText(this, R.string.status_now_24hr_resv, Toast.LENGTH_SHORT).show();
      		else if(homeState.modeState == 0x08)
      			Toast.makeText(this, R.string.status_now_hotwater_only, Toast.LENGTH_SHORT).show();
		}
		
		if (v.equals(reserveTabBtn))
		{
			nCurrentModeState = 1;
			// When swRev equals SWVer_11 the reserve button opens the circle screen; otherwise it
			// opens the plain reserve screen.
			if(homeState.swRev==MainApplication.SWVer_11)
			{
				m_App.SetTab("remote_reserve_circle", null, 2);
				releaseTabBtns();
				reserveTabBtn.setBackgroundResource(R.drawable.bottom_bg_on);
				
				((RemoteReserveCircle) RemoteReserveCircle.remoteReserveContext).refreshState(homeState);
				sendBroadcast(new Intent("com.n_SmartTok.appreservecircle"));
			}
			else
			{
				m_App.SetTab("remote_reserve", null, 2);
				releaseTabBtns();
				reserveTabBtn.setBackgroundResource(R.drawable.bottom_bg_on);

				((RemoteReserve) RemoteReserve.remoteReserveContext).refreshState(homeState);
				sendBroadcast(new Intent("com.n_SmartTok.appreserve"));
			}
	
			if(homeState.modeState == 0x01)
				Toast.makeText(this, R.string.status_now_power_off, Toast.LENGTH_SHORT).show();
			else if(homeState.modeState == 0x02)
				Toast.makeText(this, R.string.status_now_goout, Toast.LENGTH_SHORT).show();
			else if(homeState.modeState == 0x03)
				Toast.makeText(this, R.string.status_now_inside_heatting, Toast.LENGTH_SHORT).show();
			else if(homeState.modeState == 0x04)
				Toast.makeText(this, R.string.status_now_ondol_heatting, Toast.LENGTH_SHORT).show();
			else if(homeState.modeState == 0x05)
				;
			else if(homeState.modeState == 0x06)
				;
			else if(homeState.modeState == 0x08)
				Toast.makeText(this, R.string.status_now_hotwater_only, Toast.LENGTH_SHORT).show();
		}
		
		if (v.equals(hotwaterTabBtn))
		{
			// optionUseFg is the hex text of the frame's one option byte; bit 0x20 is the bath option.
			int nOptionUseFG = Integer.parseInt(homeState.optionUseFg, 16);
			
			int sw_bath = 0;
			
			if((nOptionUseFG & 0x20) != 0)
				sw_bath = 1;
			else
				sw_bath = 0;
			
			if(sw_bath == 0)
			{
				nCurrentModeState = 2;
				m_App.SetTab("remote_hotwater", null, 3);
				releaseTabBtns();
				hotwaterTabBtn.setBackgroundResource(R.drawable.bottom_bg_on);
				
				((RemoteHotwater) RemoteHotwater.remoteHotwaterContext).refreshState(homeState);
				sendBroadcast(new Intent("com.n_SmartTok.apphotwater"));
				
				if(homeState.modeState == 0x01)
					Toast.makeText(this, R.string.status_now_power_off, Toast.LENGTH_SHORT).show();
				else if(homeState.modeState == 0x02)
					Toast.makeText(this, R.string.status_now_goout, Toast.LENGTH_SHORT).show();
				else if(homeState.modeState == 0x03)
					Toast.makeText(this, R.string.status_now_inside_heatting, Toast.LENGTH_SHORT).show();
				else if(homeState.modeState == 0x04)
					Toast.makeText(this, R.string.status_now_ondol_heatting, Toast.LENGTH_SHORT).show();
				else if(homeState.modeState == 0x05)
					Toast.makeText(this, R.string.status_now_repeat_resv, Toast.LENGTH_SHORT).show();
				else if(homeState.modeState == 0x06)
					Toast.makeText(this, R.string.status_now_24hr_resv, Toast.LENGTH_SHORT).show();
			}
			else
			{
				// With the bath bit set, the hot water tab is not opened and nCurrentModeState
				// stays as it was.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.not_support_function);
				builder.setTitle(R.string.notice);
				builder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() 
				{ 
					public void onClick(DialogInterface dialog, int whichButton) 
					{ 
						dialog.dismiss();
					}
				});

				AlertDialog alert = builder.create();
				alert.show(); 
			}
		}
		
		if (v.equals(settingTabBtn))
		{
			nCurrentModeState = 3;
			m_App.SetTab("remote_setting", null, 4);
			releaseTabBtns();
			settingTabBtn.setBackgroundResource(R.drawable.bottom_bg_on);
			
			((RemoteSetting) RemoteSetting.remoteSettingContext).SetHomeState(homeState);
			sendBroadcast(new Intent("com.n_SmartTok.appsettingheat"));
		}
	}	

	/**
	 * Turns all four buttons off; each caller then turns on just the button for the tab it opened.
	 */
	public void releaseTabBtns()
	{
		heatTabBtn.setBackgroundResource(R.drawable.bottom_bg_off);
		reserveTabBtn.setBackgroundResource(R.drawable.bottom_bg_off);
		hotwaterTabBtn.setBackgroundResource(R.drawable.bottom_bg_off);
		settingTabBtn.setBackgroundResource(R.drawable.bottom_bg_off);
	}

	/**
	 * Index of the last chosen tab: 0 heat, 1 reserve, 2 hot water, 3 settings. dialogRunner reads
	 * it for modeState 0x01 and 0x02 to stay on that tab.
	 */
	int nCurrentModeState=0;
	
	/**
	 * Set to 1 when the read loop finds no socket and back to 0 after every read.
	 */
	public int errorCode = 0;//전송 Error code
	/**
	 * Hex text of the last read shorter than 200 bytes; written by the receive thread, read by
	 * dialogRunner, and null until the first such read.
	 */
	private String Recv_data = null;
	/**
	 * Built during construction on the main thread, so handleMessage runs there. Each valid state
	 * read sends what 0, which shows the dialog and runs dialogRunner once for that report.
	 */
	Handler socketHandler = new Handler(){
		public void handleMessage(Message msg){
		    switch (msg.what) {
			case 0 :
				pDialog.setTitle(getResources().getString(R.string.remote_title));
				pDialog.setMessage(getResources().getString(R.string.remote_dialog_text));
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(true);
				pDialog.show();
				if (dialogHandler == null) {
				    dialogHandler = new Handler();
				}
				dialogHandler.post(dialogRunner);
				break;
			}
		   
		}
	};
	
	private Runnable dialogRunner = new Runnable() 
	{
		public void run() 
		{
			// While isLoading is true, the runner only re-posts itself every second at the end of
			// this method.
			if (isLoading == false) {
			    if (isLoadingComplete == true) {
			    	// A read whose hex text equals either exact string is reported as a
			    	// communication error and closes the screen. The checks do not return, so the
			    	// steps below still run.
			    	if(Recv_data.equals("444444444400000000000000000000"))
			    	{
						Toast.makeText(RemoteMain.this, R.string.error_network_communication, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent("com.n_SmartTok.appgatewayreturn");
						sendBroadcast(intent);
						finishControl();
			    	}
			    	if(Recv_data.equals("04040404040404040404"))
			    	{
						Toast.makeText(RemoteMain.this, R.string.error_network_communication, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent("com.n_SmartTok.appgatewayreturn");
						sendBroadcast(intent);
						finishControl();
			    	}
			    	
					// After an error broadcast, closing is delayed by 500 ms; processing of this
					// report continues meanwhile.
					if(homeState.isErrorApper())
					{
						Intent intent = new Intent("com.n_SmartTok.apperrorappear");
				    	intent.putExtra("errorcode", homeState.Errordescription());
				    	sendBroadcast(intent);
				    	// Closes 500 ms later, without blocking the main thread, so the error
				    	// broadcast can be handled first.
				    	socketHandler.postDelayed(new Runnable() { public void run() { finishControl(); } }, 500);
					}
					
					// A report with no rooms closes the screen; otherwise the dialog is dismissed
					// and the tab is chosen from the report.
					if(homeState.roomCnt < 1)
					{
						Intent intent = new Intent("com.n_SmartTok.appgatewayreturn");
						sendBroadcast(intent);
						finishControl();
					}
					else
					{
						if(pDialog != null)
						{
							if(pDialog.isShowing())
							{
								pDialog.dismiss();
								Log.d("test","[ dialogRunner : \u5a9b\uacf9\uae86\ufffd\uc45d\u6fe1\ufffd \ufffd\uc520\ufffd\ub8de\ufffd\ube2f\uf9ce\ub301\uaf4c \ufffd\ub58e\ufffd\uc520\ufffd\ube23\u6fe1\uc493\ub807 \u91ab\ub085\uc9ba ]");
							}
						}
						
						// Worked example: a command sent at 1000 ms and a report handled at 1350
						// ms give milisecond 350. Without a pending command, milisecond keeps its
						// old value.
						if(setStatus==true) {
							homeState.milisecond = System.currentTimeMillis() - setTime;
							setTime = 0;
							setStatus=false;
						}
						else {
							setTime = 0;
							setStatus=false;
						}
						
						Log.e("Time Check","!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!Time : " + homeState.milisecond);
						
					    // Modes 0x01 and 0x02 keep the current tab. 0x03 and 0x04 open heat. 0x05
					    // and 0x06 open heat when swRev equals SWVer_11 and reserve otherwise.
					    // 0x08 depends on the bath bit, and any other value closes the screen.
					    switch (homeState.modeState) 
					    {
						    case 0x01:
						    case 0x02:
						    	if(nCurrentModeState == 0) { 
						    		nCurrentModeState = 0;
							        m_App.SetTab("remote_heat_bak", null, 0);	
							        releaseTabBtns();
							        heatTabBtn.setBackgroundResource(R.drawable.bottom_bg_on);
									
							        ((RemoteHeat) RemoteHeat.remoteHeatContext).refreshState(homeState);
		    		    			Intent intent = new Intent("com.n_SmartTok.appheat");
		    		    			sendBroadcast(intent);
						    	}
						    	else if(nCurrentModeState == 1) {  
						    		nCurrentModeState = 1;
						    		if(homeState.swRev==MainApplication.SWVer_11)
						    		{
						    			m_App.SetTab("remote_reserve_circle", null, 1);	
						    			releaseTabBtns();	
						    			reserveTabBtn.setBackgroundResource(R.drawable.bottom_bg_on);

		    			    			((RemoteReserveCircle) RemoteReserveCircle.remoteReserveContext).SetHomeState(homeState);
		 
			    		    			Intent intent = new Intent("com.n_SmartTok.appreservecircle");
			    		    			sendBroadcast(intent);
						    		}
						    		else
						    		{
						    			m_App.SetTab("remote_reserve", null, 1);	
						    			releaseTabBtns();	
						    			reserveTabBtn.setBackgroundResource(R.drawable.bottom_bg_on);

		    			    			((RemoteReserve) RemoteReserve.remoteReserveContext).SetHomeState(homeState);
		 
			    		    			Intent intent = new Intent("com.n_SmartTok.appreserve");
			    		    			sendBroadcast(intent);
						    		}
							    }						    		
						    	else if(nCurrentModeState == 2) { 
						    		nCurrentModeState = 2;
						    		m_App.SetTab("remote_hotwater", null, 2);		    	
							    	releaseTabBtns();	
							    	hotwaterTabBtn.setBackgroundResource(R.drawable.bottom_bg_on);
		 
									((RemoteHotwater) RemoteHotwater.remoteHotwaterContext).refreshState(homeState);
		    		    			Intent intent = new Intent("com.n_SmartTok.apphotwater");
		    		    			sendBroadcast(intent);
							    }						    		
						    	else if(nCurrentModeState == 3) {  
						    		nCurrentModeState = 3;
						    		m_App.SetTab("remote_setting", null, 3);							        
							        releaseTabBtns();	
							        settingTabBtn.setBackgroundResource(R.drawable.bottom_bg_on);
		 
									((RemoteSetting) RemoteSetting.remoteSettingContext).SetHomeState(homeState);
		    		    			Intent intent = new Intent("com.n_SmartTok.appsettingheat");
		    		    			sendBroadcast(intent);

							    }
							    break;
						    case 0x03:
						    case 0x04:
						    {
						    	nCurrentModeState = 0;
						        m_App.SetTab("remote_heat_bak", null, 1);	
						        releaseTabBtns();
						        heatTabBtn.setBackgroundResource(R.drawable.bottom_bg_on);
								
						        ((RemoteHeat) RemoteHeat.remoteHeatContext).refreshState(homeState);
	    		    			Intent intent = new Intent("com.n_SmartTok.appheat");
	    		    			sendBroadcast(intent);
						    }
						    	break;
						    case 0x05:
						    	if(homeState.swRev == MainApplication.SWVer_11)
					    		{
					    			nCurrentModeState = 0;
						    		m_App.SetTab("remote_heat_bak", null, 1);	
						    		releaseTabBtns();
							        heatTabBtn.setBackgroundResource(R.drawable.bottom_bg_on);
									
							        ((RemoteHeat) RemoteHeat.remoteHeatContext).refreshState(homeState);
		    		    			Intent intent = new Intent("com.n_SmartTok.appheat");
		    		    			sendBroadcast(intent);
					    		}
					    		else
					    		{					    		
				    		        nCurrentModeState = 1;
					    			m_App.SetTab("remote_reserve", null, 1);	
					    			releaseTabBtns();	
					    			reserveTabBtn.setBackgroundResource(R.drawable.bottom_bg_on);
			
					    			((RemoteReserve) RemoteReserve.remoteReserveContext).SetHomeState(homeState);
					 
						    		Intent intent = new Intent("com.n_SmartTok.appreserve");
						    		sendBroadcast(intent);
					    		}						    	
						    	break;
						    case 0x06:
						    	if(homeState.swRev == MainApplication.SWVer_11)
					    		{
					    			nCurrentModeState = 0;
						    		m_App.SetTab("remote_heat_bak", null, 1);	
						    		releaseTabBtns();	
							        heatTabBtn.setBackgroundResource(R.drawable.bottom_bg_on);
									
							        ((RemoteHeat) RemoteHeat.remoteHeatContext).refreshState(homeState);
		    		    			Intent intent = new Intent("com.n_SmartTok.appheat");
		    		    			sendBroadcast(intent);
					    		}
					    		else
					    		{
					    			nCurrentModeState = 1;
					    			m_App.SetTab("remote_reserve", null, 1);	
					    			releaseTabBtns();	
					    			reserveTabBtn.setBackgroundResource(R.drawable.bottom_bg_on);

					    			((RemoteReserve) RemoteReserve.remoteReserveContext).SetHomeState(homeState);
					 
						    		Intent intent = new Intent("com.n_SmartTok.appreserve");
						    		sendBroadcast(intent);
					    		}
						    	break;
						    case 0x08:
						    {
						    	// Same bit test as the hot water button: bit 0x20 of the option
						    	// byte optionUseFg decides between hot water and heat tab.
						    	int nOptionUseFG = Integer.parseInt(homeState.optionUseFg, 16);
						    	// 욕조 옵션 비트가 없으면 온수 탭, 있으면 난방 탭
						    	if((nOptionUseFG & 0x20) == 0)
						    	{
						    		nCurrentModeState = 2;
				    				m_App.SetTab("remote_hotwater", null, 3);	
				    				releaseTabBtns();
						        	hotwaterTabBtn.setBackgroundResource(R.drawable.bottom_bg_on);
								
						        	((RemoteHotwater) RemoteHotwater.remoteHotwaterContext).refreshState(homeState);
	    		    				Intent intent = new Intent("com.n_SmartTok.apphotwater");
	    		    				sendBroadcast(intent);
						    	}
						    	else
						    	{
						    		nCurrentModeState = 0;
						    		m_App.SetTab("remote_heat_bak", null, 1);	
						    		releaseTabBtns();
						    		heatTabBtn.setBackgroundResource(R.drawable.bottom_bg_on);

						    		((RemoteHeat) RemoteHeat.remoteHeatContext).refreshState(homeState);
						    		Intent intent = new Intent("com.n_SmartTok.appheat");
						    		sendBroadcast(intent);
						    	}
						    }
						    	break;
						    // An unknown mode, 0x07 included, ends the screen with a network-issue
						    // toast.
						    default:
						    	Toast.makeText(RemoteMain.this, R.string.error_network_issue, Toast.LENGTH_SHORT).show();
								finishControl();
								finish();
						    	break;
					    }
					}
				} 
		        	
		        else {
		        	Toast.makeText(RemoteMain.this, R.string.error_network_issue, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent("com.n_SmartTok.appgatewayreturn");
					sendBroadcast(intent);
					finishControl();
				}
			    // Stops the polling and drops the handler; the next what 0 message creates a new
			    // one.
			    dialogHandler.removeCallbacks(dialogRunner);
	            dialogHandler = null;
			} else {
			    dialogHandler.postDelayed(dialogRunner, 1000);
			}
		}
	};
	
	/**
	 * First 8 bytes of the last valid state read, copied by the receive thread; submitOperateMode
	 * puts them in bytes 4 to 11 of every command.
	 */
	private byte Gateway_id[] = new byte[8];
	/**
	 * Inner class, so it reads and writes the activity's socket, streams, flags, homeState and
	 * Gateway_id directly.
	 */
	private class receive_thread extends Thread
	{
	    /**
	     * Reused for every read; only the first size bytes of the buffer belong to the latest
	     * read.
	     */
	    private byte byte_data[] = new byte[1024]; 
	    private int size =0 ;
	    
		public void run(){

			String data;
			
			// Three parts joined with '$', e.g. id "abc" and gateway "g1" give "abc$iPhone1.0$g1";
			// a missing id gives the text "null" from loadLoginData.
			data=hashMap.get("id") + "$iPhone1.0$"+gatewayArray.get(0);
			
		   //[서버접속]
			System.out.println("[client]\ufffd\uaf4c\u8e30\ufffd \ufffd\ubff0\u5bc3\ufffd \ufffd\uaf66\u6028\ufffd...");
			try
			{
				socket = new Socket(ip,port);
				    socket.setSoTimeout(540000); //9분간 응답없으면 disconnect
				    bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
					br = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));//로그인패킷 정보수신헤더설정					
				   //[로그인 패킷 정보 전송]
					bw.write(data);			
					// The login line ends with a line separator and is flushed so it is sent
					// before the first read blocks.
					bw.newLine();
					bw.flush();
					System.out.println("[client]\ufffd\ub732\ufffd\uc520\ufffd\uaf63 \ufffd\uc7fe\ufffd\ub11a : " + data);					
			  } 
			
			  catch (Exception e) 
			  {
					// If the Socket constructor failed, socket is still null, so the loop's first
					// pass takes the null branch and ends the thread.
					System.out.println(e.getMessage());
					Intent intent = new Intent("com.n_SmartTok.appgatewayreturn");
					sendBroadcast(intent);
					finishControl();
			  }
			
			  Log.d("test","\ufffd\ub2d4\ufffd\ub58a\ufffd\ubc90\ufffd\uc805\ufffd\ubc76 ("+ receive_thread.getId()+")\ufffd\ub586\ufffd\uc609");
			  while(true) {
				  try 
				  {
					  if(socket == null)
					  {
						  errorCode = 1;
						  Intent intent = new Intent("com.n_SmartTok.appgatewayreturn");
						  sendBroadcast(intent);
						  finishControl();
						  break;
					  }

					  // Blocks until bytes arrive, the timeout passes or the socket is closed, and
					  // returns -1 when the server ends the stream.
					  size = socket.getInputStream().read(byte_data);
					  errorCode = 0;
					  
					  Log.d("test", "Data received: Timer cancel");
					  // Any read, even one returning -1, stops the 10 s connect timer.
					  bCheckedStatus = true;									  
					  if( mTimerHandler != null)
					  {
						  mTimerHandler.removeCallbacks(mTimeRunnable);
						  mTimerHandler = null;
					  }

					  if(size < 0)
					  {   // 스트림 종료
						  break;
					  }
					  // Reads of 200 bytes or more are skipped, and a report split across reads is
					  // parsed piece by piece.
					  if(size < 200) {
						  
						  Recv_data =EncodeUtil.hexStringFromCharacter(byte_data, 0, size);  // 16진수 문자형으로 편집
						  
						  // The loading flags are set before the message is sent, so dialogRunner
						  // sees isLoading false when it runs.
						  if(homeState.setState(byte_data) == true &&  homeState.isAvailable())
							{
								isLoading = false;
								isLoadingComplete = true;
								
								for(int i=0;i<8;i++)
									Gateway_id[i] = byte_data[i];

								socketHandler.sendEmptyMessage(0);
							}
					  }
				  } catch (SocketTimeoutException e) {
					  	// limitRemoteControl reaches finishControl, which interrupts this same
					  	// thread, so the isInterrupted check below ends the loop.
					  	limitRemoteControl();//9분 응답없으면 접속끊김
						if(Thread.currentThread().isInterrupted())
						{
							break;
						}
				  } catch(UnsupportedEncodingException e)
				 {
					Intent intent = new Intent("com.n_SmartTok.appgatewayreturn");
					sendBroadcast(intent);
					finishControl();
					break;
				 } catch(IOException e) {
					Intent intent = new Intent("com.n_SmartTok.appgatewayreturn");
					sendBroadcast(intent);
					finishControl();
					break;
				 }
			    } //end while
			    Log.d("test","\ufffd\ub2d4\ufffd\ub58a\ufffd\ubc90\ufffd\uc805\ufffd\ubc76("+receive_thread.getId() +") \u91ab\ub085\uc9ba");
				// Runs after every break, so finishControl may repeat a close already done inside
				// the loop.
				finishControl();
		}//end run
	}//end thread
	
	// 운전 모드 설정 패킷 전송
	public void submitOperateMode(byte operateMode1, byte operateMode2, byte operateMode3, byte operateMode4, byte operateMode5, byte operateMode6)
	{
		// Fixed 19-byte layout: bytes 0 to 3 are a constant header, 4 to 11 the gateway id, 12 is
		// 0x01, and 13 to 18 the six mode arguments in order.
		byte[] modePacket = new byte[19];
		modePacket[0] = 0x00; 
    	modePacket[1] = (byte) 0x83; 
    	modePacket[2] = (byte) 0x15;
    	modePacket[3] = 0x00;

    	modePacket[4] = Gateway_id[0];
    	modePacket[5] = Gateway_id[1];
    	modePacket[6] = Gateway_id[2];
    	modePacket[7] = Gateway_id[3];
    	modePacket[8] = Gateway_id[4];
    	modePacket[9] = Gateway_id[5];
    	modePacket[10] = Gateway_id[6];
    	modePacket[11] = Gateway_id[7];
    	
    	modePacket[12] = 0x01;
    	
    	modePacket[13] = operateMode1;
    	modePacket[14] = operateMode2;
    	modePacket[15] = operateMode3;
    	modePacket[16] = operateMode4;
    	modePacket[17] = operateMode5;
    	modePacket[18] = operateMode6;

    	// Stamped before the write so the round-trip time covers the send. The bytes go straight
    	// to the socket stream on the calling thread, not through bw.
    	setTime = System.currentTimeMillis();
		setStatus=true;
    	
    	try 
    	{
			socket.getOutputStream().write(modePacket);
		}
    	catch (IOException e)
		{
			e.printStackTrace();
			System.out.println(e.getMessage());
			sendBroadcast(new Intent("com.n_SmartTok.appgatewayreturn"));
			finishControl();
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_HOME)
		{
			// appfinish is also handled by this activity's own receiver, which calls
			// finishControl; the key is then passed on to the default handling.
			sendBroadcast(new Intent("com.n_SmartTok.appfinish"));
			finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Reads five keys from the private "LoginData" preferences; missing flags default to "F", and
	 * missing texts default to the literal string "null", not to null.
	 */
	public HashMap loadLoginData()
	{
		HashMap hashMap = new HashMap();
		SharedPreferences pref = getSharedPreferences("LoginData", MODE_PRIVATE);
		hashMap.put("autoLogin", pref.getString("autoLogin", "F"));
		hashMap.put("loginState", pref.getString("loginState", "F"));
		hashMap.put("id", pref.getString("id", "null"));
		hashMap.put("pw", pref.getString("pw", "null"));
		hashMap.put("encodingUserid", pref.getString("encodingUserid", "null"));
		
		return hashMap;
	}
}
