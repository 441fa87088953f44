/*
 * Background thread that runs one prepared HTTP request through a client shared by all instances,
 * reads the whole body as text, and reports the outcome to a Handler as a Bundle. The message is
 * posted from the finally block, so the handler hears back on success and on failure alike; the
 * SUCCESS flag tells the two apart.
 */
package com.kd.SmartTokEng.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.firebase.perf.network.FirebasePerfHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

/**
 * 사용법
 *  String loadURL = "http://www.google.com";
 *	HttpGet request = new HttpGet();
 *  request.setURI(new URI(loadURL));
 *	new HttpThread(mHttpHandler, request).start();
 */
public class HttpThread extends Thread {

	private static HttpClient client;

	private Handler handler;
	private HttpUriRequest request;

	/**
	 * These stay 0 and null if the request fails before a status line arrives, and those are the
	 * values the failure Bundle then carries.
	 */
	private int responseCode;
	private String response;
	private String message;

	public HttpThread(Handler handler, HttpUriRequest request) {
		this.handler = handler;
		this.request = request;
	}

	@Override
	public void run() {

		Bundle param = new Bundle();
		HttpResponse response = null;
        // 공유 HttpClient는 처음 사용할 때 생성 (thread-safe connection manager, shared by concurrent requests)
		synchronized (HttpThread.class) {
			if (client == null) {
				client = new DefaultHttpClient(new ThreadSafeClientConnManager());
			}
		}

		try {
			// The request goes through Firebase performance instrumentation, which wraps the
			// normal HttpClient execute call.
			response = FirebasePerfHttpClient.execute(client, request);
			responseCode = response.getStatusLine().getStatusCode();
			message = response.getStatusLine().getReasonPhrase();

			HttpEntity entity = response.getEntity();

			if (entity != null) {
				InputStream instream = entity.getContent();
				this.response = convertStreamToString(instream);

				instream.close();
			}

			param.putInt("CODE", responseCode);
			param.putString("MESSAGE", message);
			param.putString("RESPONSE", this.response);
			param.putBoolean("SUCCESS", true);

		} catch (Exception e) {
			// The failure Bundle has no RESPONSE key, so readers should check SUCCESS before
			// reading the body.
			param.putInt("CODE", responseCode);
			param.putString("MESSAGE", message);
			param.putBoolean("SUCCESS", false);
		}
        finally {
           try {
               Message msg = handler.obtainMessage();
               msg.setData(param);
               handler.sendMessage(msg);

           this.interrupt();
            }catch (Exception e){
           }




		}
	}

	/**
	 * Shuts down the connection manager of the static client, which affects every instance, not
	 * just this one.
	 */
	public void destroy() {

		if (client != null) {
			client.getConnectionManager().shutdown();
		}
	}

	 public void interrupt() {
		 super.interrupt();
	}

	/**
	 * Reads line by line with the default charset and appends a newline after each line, including
	 * the last. On a read error it returns what was read so far.
	 */
	private static String convertStreamToString(InputStream is) {

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;

		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}
}
