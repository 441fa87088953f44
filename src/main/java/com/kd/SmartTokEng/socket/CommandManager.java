package com.kd.SmartTokEng.socket;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Socket;

/**
 * Sends control commands to the gateway at ip:port.
 */
public class CommandManager {
	Command cmd = new Command();
	
	// 게이트웨이에 명령 동작 상태를 전달할 때, 해당 명령에 맞는 데이터값
	byte CMD_OPERATEMODE_POWEROFF		= 0x01;	// 1) 전원제어: OFF = 0x01
	byte CMD_OPERATEMODE_POWERON		= 0x02;	// 2) 전원제어: ON  = 0x02
	byte CMD_OPERATEMODE_GOOUTOFF		= 0x03;	// 3) 외출모드: OFF = 0x03
	byte CMD_OPERATEMODE_GOOUTON		= 0x04;	// 4) 외출모드: ON  = 0x04
	byte CMD_OPERATEMODE_INSIDEHEAT	= 0x05;	// 5) 실내 난방: ON = 0x05
	byte CMD_OPERATEMODE_ONDOLHEAT		= 0x06;	// 6) 온돌 난방: ON    = 0x06
	byte CMD_OPERATEMODE_REPEATRESERVE	= 0x07;	// 7) 반복 예약      = 0x07
	byte CMD_OPERATEMODE_CIRCLERESERVE	= 0x08;	// 8) 순환 예약      = 0x08
	byte CMD_OPERATEMODE_SIMPLERESERVE	= 0x09;	// 9) 간편 예약      = 0x09
	byte CMD_OPERATEMODE_HOTWATERON	= 0x0A;	//10) 온수 ON        = 0x0A
	byte CMD_OPERATEMODE_HOTWATEROFF	= 0x0B;	//11) 온수 OFF       = 0x0B
	byte CMD_OPERATEMODE_WATERSETTEMP	= 0x0C;	//12) 온수 설정온도  = 0x0C
	byte CMD_OPERATEMODE_QUICKHOTWATER = 0x0D; //13) 빠른 온수      = 0x0D
	byte CMD_OPERATEMODE_HEATTYPE		= 0x0E;	//14) 난방방식 설정  = 0x0E

	
	public CommandManager initWithGatewayID(String gatewayID, BufferedWriter outStream) {
		
		cmd.initWithGatewayID(gatewayID);
		


		oStream = outStream;
		
		return this;
	}
	
	public void setOutputStream(BufferedWriter outStream) {
		//OutputStream 등록
		oStream = outStream;
	}
	
	public void setGatewayID(String gatewayID) {
		if (cmd == null) {
			cmd = new Command().initWithGatewayID(gatewayID);
		}
		else {
			cmd.setGatewayID(gatewayID);
		}
	}
	
	public Socket socket = null;
	public String ip = "gateway-host.example";
	public int port = 6001;
	
	BufferedWriter	oStream;
	
	/**
	 * Opens a new socket on every call, writes one fixed line and closes the socket.
	 */
	public void submitPowerOFF(int cmdData, String triggerID) {
		try {
			socket = new Socket(ip, port);
			oStream = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
			oStream.write("52831500001ec00cb8eb103801010100000000");
			oStream.newLine();
			// The flush is required because BufferedWriter holds the data until its buffer fills.
			oStream.flush();
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			try { if (socket != null) socket.close(); } catch (IOException e) {}
		}
	}
}
