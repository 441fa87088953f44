/*
 * Lets a user send changed account details (id, password, name, phone, email and a GMT offset) to
 * the server's user-info change endpoint. The form is checked on the main thread, then a worker
 * thread posts it through excutePost while a progress dialog shows. The worker sets volatile flags
 * and an error code, which dialogRunner polls each second on the main thread to show the outcome
 * and close the screen on success. A spinner lists 37 fixed GMT offsets with the current clock in
 * each, preselected by the device's raw offset and rebuilt on every time-tick broadcast. App-wide
 * broadcasts close the screen, and the Home key starts a server logout for the saved id.
 */
package com.kd.SmartTokEng.tabs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.kd.SmartTokEng.MainApplication;
import com.kd.SmartTokEng.R;
import com.kd.SmartTokEng.common.NwUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class RemoteSettingLoginUserChange extends Activity implements View.OnClickListener
{
	private EditText txtUserid;
	private EditText txtUserPasword;
	private EditText txtUserName;
	private EditText txtHp;
	private EditText txtEmail;

	private ArrayAdapter<String> adapterTimeZone;
	private Spinner spTimeZone;
	/**
	 * GMT labels in spinner order; index i here pairs with index i of strSpinner, the clock text
	 * formatted for that zone.
	 */
	private ArrayList<String> arrayGMT;
	private ArrayList<String> strSpinner;
	/**
	 * Spinner position to restore when the adapter is rebuilt on a time tick; onItemSelected keeps
	 * it current.
	 */
	private int selIndex;
	/**
	 * Snapshot of the form taken by postChangeUserData on the main thread and read by PostRunnable
	 * on the worker thread; usertimezone is set only by the spinner listener.
	 */
	private String userid, userpw, username, userhp, useremail, usertimezone, userdeviceid;
	/**
	 * Static copy of the saved login preferences from loadLoginData; the Home-key logout reads its
	 * "id" entry.
	 */
	public static HashMap hashMap;

	private Button close;
	private ImageButton finish;
	private NwUtil util;
	private ProgressDialog dialog;
	private Handler dialogHandler = new Handler();

	/**
	 * Written by the worker and read by the polling runnable, so they are volatile; isLogining
	 * must be cleared last in each worker branch only in the sense that the poll acts on it alone.
	 */
	private volatile boolean isLogining = false;
	private volatile boolean isLoginComplete = false;
	private volatile int errorType = -1;

	/**
	 * Polls once a second on the main thread until the worker clears isLogining, then reports the
	 * result. The flags are volatile fields written by another thread, and this poll is the only
	 * hand-off between the two.
	 */
	private Runnable dialogRunner = new Runnable()
	{
		@Override
		public void run()
		{
			if (!isLogining)
			{
				// 로그인이 완료되면 다이얼로그 제거
				if (dialog != null && dialog.isShowing())
				{
					dialog.dismiss();
					dialog = null;
				}

				if (isLoginComplete)
				{
					// 로그인 성공
					isLogining = false;
					Toast.makeText(RemoteSettingLoginUserChange.this, R.string.complete, Toast.LENGTH_SHORT).show();
					txtUserid.setText("");
					txtUserPasword.setText("");
					txtUserName.setText("");
					txtHp.setText("");
					txtEmail.setText("");
					RemoteSettingLoginUserChange.this.finish();
				}
				else
				{
					// 로그인이 실패 했을 경우
					switch (errorType)
					{
						case 0:
							Toast.makeText(RemoteSettingLoginUserChange.this, R.string.loginMain_error00, Toast.LENGTH_SHORT).show();
							break;
						case 4:
							Toast.makeText(RemoteSettingLoginUserChange.this, R.string.error_login_info_change_id_pw, Toast.LENGTH_SHORT).show();
							break;
						case 201:
							Toast.makeText(RemoteSettingLoginUserChange.this, getResources().getString(R.string.loginMain_error201), Toast.LENGTH_SHORT).show();
							break;
						case 202:
							Toast.makeText(RemoteSettingLoginUserChange.this, getResources().getString(R.string.loginMain_error202), Toast.LENGTH_SHORT).show();
							break;
						case 203:
							Toast.makeText(RemoteSettingLoginUserChange.this, getResources().getString(R.string.loginMain_error203), Toast.LENGTH_SHORT).show();
							break;
						case 999:
							Toast.makeText(RemoteSettingLoginUserChange.this, R.string.sorry_please_again, Toast.LENGTH_SHORT).show();
							break;
					}

				}

				// The handler is dropped after reporting; postChangeUserData creates a new one if
				// it finds it null, so a later submit still polls.
				dialogHandler.removeCallbacks(dialogRunner);
				dialogHandler = null;
			}
			else
			{
				// Still waiting: re-post so the check repeats after one second.
				dialogHandler.postDelayed(dialogRunner, 1000);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_setting_login_userchange);
		registerReceiver();
		util = new NwUtil(this);
		// Loaded before any view is set up, so the Home-key handler always has a map to read; a
		// missing id comes back as the string "null".
		hashMap = loadLoginData();

		finish = (ImageButton) findViewById(R.id.btn_finish);
		finish.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				postChangeUserData();
			}
		});

		txtUserid = (EditText) findViewById(R.id.Edit_UserID);
		txtUserPasword = (EditText) findViewById(R.id.Edit_UserPW);
		txtUserName = (EditText) findViewById(R.id.Edit_UserName);
		txtHp = (EditText) findViewById(R.id.Edit_UserHP);
		txtEmail = (EditText) findViewById(R.id.Edit_UserEmail);
		spTimeZone = (Spinner) findViewById(R.id.spinnerTimezone);

		// Every field starts empty, so nothing from an earlier screen state is resubmitted.
		txtUserid.setText("");
		txtUserPasword.setText("");
		txtUserName.setText("");
		txtHp.setText("");
		txtEmail.setText("");

		// Enter on the last field submits the form the same way as the finish button, and
		// consuming the key stops it from also moving focus.
		txtEmail.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{

				//Enter key Action
				if((event.getAction()==KeyEvent.ACTION_DOWN) && (keyCode==KeyEvent.KEYCODE_ENTER))
				{
					postChangeUserData();
					return true;
				}
				return false;
			}
		});

		close = (Button)findViewById(R.id.Btn_close);
		close.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Returning false lets the touch go on to the click listener below.
				return false;
			}
		});
		close.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				RemoteSettingLoginUserChange.this.finish();
			}

		});


		arrayGMT = new ArrayList<String>();
		strSpinner = new ArrayList<String>();

		arrayGMT.add("GMT-11:00");
		arrayGMT.add("GMT-10:00");
		arrayGMT.add("GMT-09:30");
		arrayGMT.add("GMT-09:00");
		arrayGMT.add("GMT-08:00");
		arrayGMT.add("GMT-07:00");
		arrayGMT.add("GMT-06:00");
		arrayGMT.add("GMT-05:00");
		arrayGMT.add("GMT-04:30");
		arrayGMT.add("GMT-04:00");
		arrayGMT.add("GMT-03:00");
		arrayGMT.add("GMT-02:30");
		arrayGMT.add("GMT-02:00");
		arrayGMT.add("GMT-01:00");
		arrayGMT.add("GMT");
		arrayGMT.add("GMT+01:00");
		arrayGMT.add("GMT+02:00");
		arrayGMT.add("GMT+03:00");
		arrayGMT.add("GMT+04:00");
		arrayGMT.add("GMT+04:30");
		arrayGMT.add("GMT+05:00");
		arrayGMT.add("GMT+05:30");
		arrayGMT.add("GMT+05:45");
		arrayGMT.add("GMT+06:00");
		arrayGMT.add("GMT+06:30");
		arrayGMT.add("GMT+07:00");
		arrayGMT.add("GMT+08:00");
		arrayGMT.add("GMT+08:45");
		arrayGMT.add("GMT+09:00");
		arrayGMT.add("GMT+09:30");
		arrayGMT.add("GMT+10:00");
		arrayGMT.add("GMT+11:00");
		arrayGMT.add("GMT+11:30");
		arrayGMT.add("GMT+12:00");
		arrayGMT.add("GMT+12:45");
		arrayGMT.add("GMT+13:00");
		arrayGMT.add("GMT+14:00");

		// day, month, HH:mm
		SimpleDateFormat spf = new SimpleDateFormat("dd MMMM HH:mm", Locale.UK);

		selIndex = 0;
		GregorianCalendar mcal = (GregorianCalendar) GregorianCalendar.getInstance();
		TimeZone curTimeZone = mcal.getTimeZone();
		for(int i = 0; i < arrayGMT.size(); i++)
		{
			// Java parses custom IDs like "GMT+05:45" as a fixed offset, and "GMT" as zero offset,
			// so each entry gives the current wall time at that offset.
			TimeZone time = TimeZone.getTimeZone(arrayGMT.get(i));
			Calendar cal = Calendar.getInstance(time);
			spf.setCalendar(cal);
			String strtime = spf.format(cal.getTime());
			strSpinner.add(strtime);

			// The labels are all distinct offsets, so at most one matches; a device with a raw
			// offset of +9 hours selects index 28, "GMT+09:00". With no match, selIndex stays 0.
			// Raw offsets leave out daylight saving.
			if(curTimeZone.getRawOffset() == time.getRawOffset())
				selIndex = i;
		}

		adapterTimeZone = new CustomAdapter(this, R.layout.timezone_row, strSpinner, arrayGMT);
		adapterTimeZone.setDropDownViewResource(R.layout.timezone_row);
		spTimeZone.setPrompt(getString(R.string.select_time_zone));
		spTimeZone.setAdapter(adapterTimeZone);
		spTimeZone.setSelection(selIndex);
		spTimeZone.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1, int position, long arg3)
			{
				if(arrayGMT.size() >= position)
				{
					usertimezone = arrayGMT.get(position);
					// The plain "GMT" label is sent in the same signed form as the others.
					if (usertimezone.equals("GMT"))
						usertimezone = "GMT+00:00";

					Log.e("time Zone", usertimezone);
					selIndex = position;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});
	}

	/**
	 * Reads each field fresh from the layout, then checks them in order id, password, name, phone,
	 * email; only the first empty one gets a message and nothing is sent. Whitespace-only text
	 * passes.
	 */
	public void postChangeUserData()
	{
		userid = ((EditText) findViewById(R.id.Edit_UserID)).getText().toString();
		userpw = ((EditText) findViewById(R.id.Edit_UserPW)).getText().toString();
		username = ((EditText) findViewById(R.id.Edit_UserName)).getText().toString();
		userhp = ((EditText) findViewById(R.id.Edit_UserHP)).getText().toString();
		useremail = ((EditText) findViewById(R.id.Edit_UserEmail)).getText().toString();

		if(userid.toString().equalsIgnoreCase(""))
		{
			Toast.makeText(this, R.string.input_id, Toast.LENGTH_SHORT).show();
		}
		else if(userpw.toString().equalsIgnoreCase(""))
		{
			Toast.makeText(this, R.string.input_pw, Toast.LENGTH_SHORT).show();
		}
		else if(username.toString().equalsIgnoreCase(""))
		{
			Toast.makeText(this, R.string.input_name, Toast.LENGTH_SHORT).show();
		}
		else if(userhp.toString().equalsIgnoreCase(""))
		{
			Toast.makeText(this, R.string.input_hp, Toast.LENGTH_SHORT).show();
		}
		else if(useremail.toString().equalsIgnoreCase(""))
		{
			Toast.makeText(this, R.string.input_email, Toast.LENGTH_SHORT).show();
		}else{

			// Flags are reset before the poll is queued and the worker starts, so the first poll
			// cannot report a previous attempt's outcome.
			isLogining = true;
			isLoginComplete = false;
			dialog = new ProgressDialog(RemoteSettingLoginUserChange.this);
			dialog.setTitle(getResources().getString(R.string.remotesetting_login_ChangeInfo_title)); //제목
			dialog.setMessage(getResources().getString(R.string.remotesetting_login_ChangeInfo_dialog_text)); //초기메세지
			dialog.setIndeterminate(true);
			// Cancelling the dialog only hides it; the poll and the worker keep running and the
			// result is still shown.
			dialog.setCancelable(true);
			dialog.show();

			// 핸들러를 초기화 한다.
			if (dialogHandler == null)
				dialogHandler = new Handler();

			// 핸들러 메시지 큐에 등록
			dialogHandler.post(dialogRunner);

			new Thread(new PostRunnable()).start();
		}
	}

	/**
	 * Posts the form and turns the first pipe-separated field of the reply into the flags; for
	 * example a reply line "3|done" arrives as "3|done\r", splits to values[0] "3" and marks
	 * success.
	 */
	private class PostRunnable implements Runnable
	{
		@Override
		public void run()
		{
			try
			{
				InputMethodManager keypad = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				keypad.hideSoftInputFromWindow(txtUserPasword.getWindowToken(), 0);	// 소프트 키보드 숨기기

				String url = MainApplication.SERVER_URL + "mobile_userinfo_change.asp";
				Map<String, String> args = new HashMap<String, String>();

				args.put("userID", userid);
				args.put("userPW", userpw);
				args.put("userName", username);
				args.put("userHP", userhp);
				args.put("userEmail", useremail);
				args.put("userGmt", usertimezone);

				String result = "";

				// Every field is URL-encoded. usertimezone stays null until the spinner reports a
				// selection; encoding it then throws, and the catch reports error 0.
				result = excutePost(url, "userID=" + URLEncoder.encode(args.get("userID"), "UTF-8") + "&userPW=" + URLEncoder.encode(args.get("userPW"), "UTF-8") + "&userName=" + URLEncoder.encode(args.get("userName"), "UTF-8")
						+ "&userHP=" + URLEncoder.encode(args.get("userHP"), "UTF-8") + "&userEmail=" + URLEncoder.encode(args.get("userEmail"), "UTF-8") + "&userGmt=" + URLEncoder.encode(args.get("userGmt"), "UTF-8"));

				// A null reply from excutePost throws here and is handled by the catch below as
				// error 0.
				String[] values = result.split("\\|");

				if(values[0].toString().equalsIgnoreCase("0"))
				{
					errorType = 0;
					isLogining = false;
					isLoginComplete = false;
				}
				else if(values[0].toString().equalsIgnoreCase("3"))
				{
					isLogining = false;		// 정보 변경 성공
					isLoginComplete = true;
				}
				else if(values[0].toString().equalsIgnoreCase("4"))
				{
					errorType = 4;          // 아이디, 패스워드 오류
					isLogining = false;
					isLoginComplete = false;
				}
				else if(values[0].toString().equalsIgnoreCase("201"))
				{
					errorType = 201;
					isLogining = false;
					isLoginComplete = false;
				}
				else if(values[0].toString().equalsIgnoreCase("202"))
				{
					errorType = 202;
					isLogining = false;
					isLoginComplete = false;
				}
				else if(values[0].toString().equalsIgnoreCase("203"))
				{
					errorType = 203;
					isLogining = false;
					isLoginComplete = false;
				}
				else
				{
					errorType = 999;
					isLogining = false;
					isLoginComplete = false;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				errorType = 0;
				isLogining = false;
				isLoginComplete = false;
			}
		}
	}


	@Override
	public void onClick(View v)
	{
	}

	/**
	 * Joins the stream's lines with no separator between them; a read error is printed and the
	 * text read so far is returned.
	 */
	@SuppressWarnings("unused")
	private StringBuilder inputStreamToString(InputStream is)
	{
		String line = "";
		StringBuilder total = new StringBuilder();
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));

		try
		{
			while((line = rd.readLine()) != null)
			{
				total.append(line);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return total;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(appReceiver);
		// A change still in flight must not poll or keep its dialog past this activity.
		if (dialogHandler != null)
			dialogHandler.removeCallbacks(dialogRunner);
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	public void registerReceiver()
	{
		IntentFilter aFilter = new IntentFilter();
		// These app-defined actions let other screens close this one by broadcast.
		aFilter.addAction("com.n_SmartTok.appfinish");	// 앱 종료
		aFilter.addAction("com.n_SmartTok.appmainreturn");
		aFilter.addAction("com.n_SmartTok.appgatewayreturn");
		aFilter.addAction("com.n_SmartTok.appdialogclose");    // 다이얼로그 종료

		// The system sends this once a minute, which drives the clock refresh in the receiver.
		aFilter.addAction(Intent.ACTION_TIME_TICK);        // TIME 변경 알림

		registerReceiver(appReceiver, new IntentFilter(aFilter));
	}

	public final BroadcastReceiver appReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if(action.equals("com.n_SmartTok.appfinish"))
			{
				finish();
			}
			else if(action.equals("com.n_SmartTok.appmainreturn"))
			{
				finish();
			}
			else if(action.equals("com.n_SmartTok.appgatewayreturn"))
			{
				finish();
			}
			else if(action.equals(Intent.ACTION_TIME_TICK))
			{
				// Rebuilds every zone's clock text for the new minute and swaps in a fresh
				// adapter, then restores the spinner to the last chosen position.
				strSpinner = null;
				strSpinner = new ArrayList<String>();

				// day, month, HH:mm
				SimpleDateFormat spf = new SimpleDateFormat("dd MMMM HH:mm", Locale.UK);

				for(int i = 0; i < arrayGMT.size(); i++)
				{
					TimeZone time = TimeZone.getTimeZone(arrayGMT.get(i));
					Calendar cal = Calendar.getInstance(time);
					spf.setCalendar(cal);
					String strtime = spf.format(cal.getTime());
					strSpinner.add(strtime);
				}


				adapterTimeZone = new CustomAdapter(RemoteSettingLoginUserChange.this, R.layout.timezone_row, strSpinner, arrayGMT);
				adapterTimeZone.setDropDownViewResource(R.layout.timezone_row);
				spTimeZone.setPrompt(getString(R.string.select_time_zone));
				spTimeZone.setAdapter(adapterTimeZone);

				// Without this the new adapter would reset the spinner to its first entry.
				spTimeZone.setSelection(selIndex);

			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch(keyCode)
		{
			// The app starts the server logout, then broadcasts appfinish so every activity
			// listening for it closes too. The blocking network call runs on a worker thread. Any
			// failure is only printed, and shutdown goes ahead regardless.
			case KeyEvent.KEYCODE_HOME:
				try
				{
					final String param = "UserID=" + URLEncoder.encode(hashMap.get("id").toString(), "UTF-8");
					new Thread(new Runnable() { public void run() { excutePost(MainApplication.SERVER_URL + "mobile_logout.asp", param); } }).start();
					Log.e("Logout", "logout!!");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				sendBroadcast(new Intent("com.n_SmartTok.appfinish"));
				finish();

				break;
			case KeyEvent.KEYCODE_MENU:
				break;
		}
		// Both handled keys still pass to the default handling.
		return super.onKeyDown(keyCode, event);
	}



	/**
	 * Reads the saved login values with fixed defaults: "F" for the two flags and the string
	 * "null" for id, password and encoded id.
	 */
	public HashMap loadLoginData()
	{
		HashMap result = new HashMap();

		// 저장된 아이디와 비밀번호를 불러온다
		SharedPreferences sp = getSharedPreferences("LoginData", Activity.MODE_PRIVATE);
		result.put("autoLogin", sp.getString("autoLogin", "F"));
		result.put("loginState", sp.getString("loginState", "F"));
		result.put("id", sp.getString("id", "null"));
		result.put("pw", sp.getString("pw", "null"));
		result.put("encodingUserid", sp.getString("encodingUserid", "null"));

		return result;
	}

	/**
	 * Shows two lines per row: list1 supplies the first text (the clock string) and list2 the
	 * second (the GMT label), matched by position.
	 */
	public class CustomAdapter extends ArrayAdapter<String>
	{
		private ArrayList<String> mList1;
		private ArrayList<String> mList2;
		private Context mContext;
		private int mResource;
		private LayoutInflater mInflater;

		public CustomAdapter(Context context, int resource, ArrayList<String> list1, ArrayList<String> list2)
		{
			super(context, resource, list1);

			mContext = context;
			mResource = resource;
			mList1 = list1;
			mList2 = list2;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			String image = mList1.get(position);
			String name = mList2.get(position);

			mResource = R.layout.timezone_row;

			// Reuses a recycled row when the spinner offers one; an empty string leaves that text
			// view unchanged.
			if(convertView == null)
				convertView = mInflater.inflate(R.layout.timezone_row, null);

			if(!image.equals(""))
			{
				TextView imgView = (TextView) convertView.findViewById(R.id.row_text1);
				imgView.setText(image);
			}
			if(!name.equals(""))
			{
				TextView nameView = (TextView) convertView.findViewById(R.id.row_text2);
				nameView.setText(name);
			}

			return convertView;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent)
		{
			return getCustomView(position, convertView, parent);
		}

		/**
		 * Inflates a new row on each call, without reuse, and fills the texts only when both
		 * strings are non-empty.
		 */
		public View getCustomView(int position, View convertView, ViewGroup parent)
		{
			View row = null;
			row = getLayoutInflater().inflate(R.layout.timezone_row, null);
			String image = mList1.get(position);
			String name = mList2.get(position);

			if(!image.equals("") && !name.equals(""))
			{
				ImageView left_icon = (ImageView) row.findViewById(R.id.row_image);
				TextView txtView1 = (TextView) row.findViewById(R.id.row_text1);
				TextView txtView2 = (TextView) row.findViewById(R.id.row_text2);

				txtView1.setText(image);
				txtView2.setText(name);
			}
			return row;
		}
	}

	/**
	 * Returns the reply lines each followed by '\r', or null on any failure, including a non-2xx
	 * status. The connection is always disconnected. The body is written as the default-charset
	 * bytes that Content-Length counts.
	 */
	public static String excutePost(String targetURL, String params)
	{
		HttpURLConnection con = null;

		try
		{
			URL url = new URL(targetURL);
			// Wraps the connection for Firebase Performance Monitoring so the request is traced;
			// the returned object is still used as an HttpURLConnection.
			con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			con.setRequestProperty("Content-Length", "" + Integer.toString(params.getBytes().length));
			con.setRequestProperty("Content-Language", "UTF-8");

			con.setUseCaches(false);
			con.setDoInput(true);
			con.setDoOutput(true);

			//Send request
			DataOutputStream wr = new DataOutputStream(con.getOutputStream());
			wr.write(params.getBytes());
			wr.flush();
			wr.close();

			//Get Response
			InputStream is = con.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));

			String line;
			StringBuffer response = new StringBuffer();

			// readLine strips line endings, so each line gets a '\r' appended to keep the lines
			// apart in the returned text.
			while((line = rd.readLine()) != null)
			{
				response.append(line);
				response.append('\r');
			}
			rd.close();
			return response.toString();

		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			if(con != null)
			{
				con.disconnect();
			}
		}
	}
}
