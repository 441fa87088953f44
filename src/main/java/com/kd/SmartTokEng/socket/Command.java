/*
 * Builds a binary gateway command packet: a 4-byte header, the gateway ID from offset 4, a command
 * count at offset 12, and 6-byte entries from offset 13. initWithGatewayID or clearCommand resets
 * the state, addCommand appends entries, and makePacket copies the result into a caller's buffer.
 */
package com.kd.SmartTokEng.socket;

public class Command {
	public byte seq; 
	public byte cmd; 
	public byte dataLength; 
	public byte[] gatewayID = new byte[8]; 

	public byte cmdCnt; 
	public byte[] mutableData = new byte[256]; 

	public Command initWithGatewayID(String gatewayID) {
        
        this.seq = 0x00;
        this.cmd = (byte) 0x83;
        this.dataLength = 0x0F + 0x00; 
        this.gatewayID = gatewayID.getBytes();
        this.cmdCnt = 0x00; 

        // seq,cmd 헤더 부분과 gatewayID를 붙여줌  
        mutableData[0] = this.seq;
        mutableData[1] = this.cmd;
        mutableData[2] = this.dataLength;
        mutableData[3] = 0;
        
        System.arraycopy( this.gatewayID, 0, mutableData, 4, this.gatewayID.length);
        
 		return this;
 	}
 	
 	public void setGatewayID(String gatewayID) {
 		this.gatewayID = gatewayID.getBytes();
 	}
 	
	public byte dataLength() {
        return this.dataLength;
	}

	public byte commandCount() {
        return this.cmdCnt;
	}
	
	public void clearCommand() {

        this.seq = 0x00;
        this.cmd = (byte) 0x83;
        this.dataLength = 0x0F;               //0x0F는 seq~command cnt 까지 부분의 길이
        this.cmdCnt = 0x00; //초기화
	
        this.mutableData = new byte[256];
	}


	public void addCommand(byte[] commandBytes) {

        // After two entries, dataLength is 0x0F + 12 = 27. The second entry fills
        // mutableData[19..24], because cmdCnt is raised before the index is computed.
        dataLength += 0x06 + 0x00; //명령 추가됨(6바이트 만큼 증가)
        cmdCnt += 0x01 + 0x00; //명령 하나 더 추가됨
 	
 		for(int i = 0; i < 6; i++)
 		{
 			this.mutableData[13 + (cmdCnt - 1) * 6 + i] = commandBytes[i];
 		}
 	

	}

 	
 	public void makePacket(byte[] packet) {
 		
 		packet[0] = this.seq;
 		packet[1] = this.cmd;
 		packet[2] = this.dataLength;
 		packet[3] = 0;
 		
		System.arraycopy( gatewayID, 0, packet, 4, gatewayID.length);
		
 		packet[12] = this.cmdCnt;
 		// The header is written from the fields, so only mutableData from offset 13 is needed.
 		// packet must hold 13 + cmdCnt * 6 bytes.
 		System.arraycopy( mutableData, 13, packet, 13, this.cmdCnt * 6);
	}

}
