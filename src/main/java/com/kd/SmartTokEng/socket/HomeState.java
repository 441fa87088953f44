/*
 * Decodes one gateway status message into public fields. Each field is read from a fixed offset of
 * the array passed to setState, as listed in the comments beside the fields. Some fields keep the
 * raw byte, and others keep a string from EncodeUtil.hexStringFromCharacter; bytes 27 to 29 are
 * kept in both forms. setState also sets completeFlag and ErrorFlag, which isAvailable and
 * isErrorApper report afterwards.
 */
package com.kd.SmartTokEng.socket;

import com.kd.SmartTokEng.common.EncodeUtil;

public class HomeState {
    public EncodeUtil eutil;
    public String sn; // 0 0 8
    public byte code; // 8 1 8
    public byte hwRev; // 9 1 9
    public byte swRev; // 10 1 A
    public byte netType; // 11 1 B
    public byte controlType; // 12 1 C
    public byte boilerModelType; // 13 1 D
    public byte roomCnt; // 14 1 E
    public byte smsFg; // 15 1 F
    public String errorCode; // 16 2 10,11
    public byte hotwaterSetTemp; // 18 1 12
    public byte heatType; // 19 1 13
    public String optionUseFg; // 20 1 14
    public byte modeState; // 21 1 15
    public byte insideTemp; // 22 1 16
    public byte heatSetTemp; // 23 1 17
    public String ondolSetTemp; // 24 1 18
    public byte repeatReserveSetTime; // 25 1 19
    public byte repeatReserveSetMinute; // 26 1 1A
    public String circleReserveSetTime1; // 27 1 1B
    public String circleReserveSetTime2; // 28 1 1C
    public String circleReserveSetTime3; // 29 1 1D
    public byte byteCircleReserveSetTime1; // 27 1 1B
    public byte byteCircleReserveSetTime2; // 28 1 1C
    public byte byteCircleReserveSetTime3; // 29 1 1D
    public byte simpleReserveSetTime; // 30 1 1E
    public byte simpleReserveSetMinute; // 31 1 1F
    public byte operateMode; // 32 1 20
    public byte tempControlType; // 33 1 21
    public String hotwaterMin; // 34 1 22
    public String hotwaterMax; // 35 1 23
    public String ondolMin; // 36 1 24
    public String ondolMax; // 37 1 25
    public byte insideMin; // 38 1 26
    public byte insideMax; // 39 1 27
    public byte reserve09; // 40 1 28
    public byte reserve10; // 41 1 29
    /**
     * Filled only when controlType is not 0x01. Otherwise it keeps the array from an earlier call,
     * or stays null on the first call.
     */
    public byte[][] roomState; // n : controlType != 1 일 때 42~44, 45~47, 48~50 ...

    public long milisecond;
    public boolean completeFlag;
    public boolean ErrorFlag;
    public boolean setState(byte[] data) {
        eutil = new EncodeUtil();
        boolean parsed = false;
        try {
            // Reading past the end of data throws and is caught below, so data needs at least 42
            // bytes, plus 3 per room when rooms are parsed.
            sn = EncodeUtil.hexStringFromCharacter(data, 0, 8);
            code = data[8];
            hwRev = data[9];
            swRev = data[10];
            netType = data[11];
            controlType = data[12];
            boilerModelType = data[13];
            roomCnt = data[14];
            smsFg = data[15];
            errorCode = EncodeUtil.hexStringFromCharacter(data, 16, 2);
            hotwaterSetTemp = data[18];
            heatType = data[19];
            optionUseFg = EncodeUtil.hexStringFromCharacter(data, 20, 1);
            modeState = data[21];
            insideTemp = data[22];
            heatSetTemp = data[23];
            ondolSetTemp = EncodeUtil.hexStringFromCharacter(data, 24, 1);
            repeatReserveSetTime = data[25];
            repeatReserveSetMinute = data[26];

            circleReserveSetTime1 = EncodeUtil.hexStringFromCharacter(data, 27, 1);
            circleReserveSetTime2 = EncodeUtil.hexStringFromCharacter(data, 28, 1);
            circleReserveSetTime3 = EncodeUtil.hexStringFromCharacter(data, 29, 1);

            byteCircleReserveSetTime1 = data[27];
            byteCircleReserveSetTime2 = data[28];
            byteCircleReserveSetTime3 = data[29];

            simpleReserveSetTime = data[30];
            simpleReserveSetMinute = data[31];
            operateMode = data[32];
            tempControlType = data[33];

            hotwaterMin = EncodeUtil.hexStringFromCharacter(data, 34, 1);
            hotwaterMax = EncodeUtil.hexStringFromCharacter(data, 35, 1);
            ondolMin = EncodeUtil.hexStringFromCharacter(data, 36, 1);
            ondolMax = EncodeUtil.hexStringFromCharacter(data, 37, 1);

            insideMin = data[38];
            insideMax = data[39];
            reserve09 = data[40];
            reserve10 = data[41];
            // The array always has 8 rows, so a roomCnt above 8 throws and the call returns false.
            // For roomCnt 2, rows come from bytes 42–44 and 45–47. A negative roomCnt, which a
            // signed byte allows, leaves every row zero.
            if (controlType != 0x01) {
                roomState = new byte[8][3];
                for (int i = 0; i < roomCnt; i++) {
                    roomState[i][0] = data[42 + i * 3];
                    roomState[i][1] = data[42 + i * 3 + 1];
                    roomState[i][2] = data[42 + i * 3 + 2];
                }
            }
            completeFlag = true;
            parsed = true;
             // Any error string other than "0000" marks the state as an error.
             if(!errorCode.equals("0000"))
             {
				 ErrorFlag =true;
             }else{
			 ErrorFlag =false;
			 }
            return true;

        } catch (Exception e) {
            // Fields assigned before the failure keep their new values; only completeFlag is
            // cleared.
            completeFlag = false;
            return false;
        } catch (Throwable t) {
            // 예외가 아닌 오류는 파싱 완료 여부만 반환
            return parsed;
        }
    }
    /**
     * completeFlag is set by a full parse and cleared when setState catches an Exception.
     */
    public boolean isAvailable() {
        return completeFlag;
    }
    public boolean isErrorApper() {
        return ErrorFlag;
    }
	/**
	 * Returns the two-byte error string as decoded, "0000" meaning no error.
	 */
	public String Errordescription()
	{
		return errorCode;
	}
}
