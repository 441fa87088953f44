/*
 * Byte-to-hex helpers plus a reversible keyed scrambling scheme. The key is reduced to its MD5 hex
 * text, which is cycled and XORed over the data, and the result travels as Base64 text. encData
 * and decData wrap KeyED in opposite directions, using ISO-8859-1 as a one-char-per-byte bridge.
 */
package com.kd.SmartTokEng.common;

import android.util.Log;

import biz.source_code.base64Coder.Base64Coder;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncodeUtil {

    /**
     * Emits two lowercase hex digits for each byte from offset up to offset plus byteCount; for
     * example, byte -1 masks to 255 and gives ff, and byte 10 gives a, padded to 0a.
     */
    public static String hexStringFromCharacter(byte[] in, int offset, int byteCount) {

        StringBuffer sb = new StringBuffer();

        for (int i = offset; i < offset + byteCount; i++) {
            String temp = Integer.toHexString(0xff & in[i]);

            if (temp.length() == 1) {
                sb.append('0');
            }
            sb.append(temp);
        }

        return sb.toString();
    }

    public static String hexStringFromCharacter(byte in) {

        StringBuffer sb = new StringBuffer();
        String temp = Integer.toHexString(0xff & in);

        if (temp.length() == 1) {
            sb.append('0');
        }
        sb.append(temp);

        return sb.toString();
    }

    /**
     * The result is 32 lowercase hex characters. The input is encoded with the platform default
     * charset, and an empty string comes back if MD5 is unavailable.
     */
    public static String MD5(String str) {
        StringBuffer sb = new StringBuffer();
        try
        {
            MessageDigest md =
                    MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            byte[] byteData = md.digest();
            for (int i = 0; i < byteData.length; i++) {
                String tmp = Integer.toHexString(0xff & byteData[i]);
                if (tmp.length() == 1) {
                    sb.append('0');
                }
                sb.append(tmp);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public static byte[] KeyED(String cmd, String Key)
    {
        String resultKey = MD5(Key);

        byte[] VarKey = resultKey.getBytes();
        byte[] VarCmd = cmd.getBytes(StandardCharsets.ISO_8859_1);
        int KeyLen = VarKey.length;

        int CmdLen = VarCmd.length;

        // Data is cut to at most 4094 bytes, so longer input loses its tail.
        if(CmdLen>4094)
        {
            CmdLen = 4094;
        }
        byte[] Result = new byte[CmdLen];
        int KeyIndex = 0;

        for(int i = 0;i<CmdLen;i++)
        {
            if(KeyIndex == KeyLen)
                KeyIndex = 0;

            byte v1 = VarCmd[i];
            byte v2 = VarKey[KeyIndex];
            // A data byte equal to its key byte passes through unchanged instead of becoming zero.
            // Otherwise it is XORed, e.g. 0x41 with key byte 0x30 gives 0x71.
            if(v1 ==v2)
            {
                Result[i] = v1;
            }
            else
            {
                Result[i] = (byte) (v1^v2);
            }
            KeyIndex++;
        }
        return Result;
    }

    public static String encData(String cmd,String Key)
    {
        String pstr= "";
        try
        {
            // Decoding UTF-8 bytes as ISO-8859-1 gives one char per byte, so KeyED's ISO-8859-1
            // getBytes recovers the exact UTF-8 bytes.
            byte[] Result1 = KeyED(new String(cmd.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1),Key);
            pstr = new String(Base64Coder.encode(Result1));
        }
        catch(IllegalArgumentException e)
        {
            Log.e("ERROR",e.getMessage()); // parsing fail~
        }

        return pstr;
    }

    public static String decData(String cmd,String Key)
    {
        String pstr= "";

        try
        {
            // Reverse path: Base64 to bytes, bytes to ISO-8859-1 chars, XOR again with the same
            // key, then read the result as UTF-8. Invalid Base64 input yields an empty string.
            byte[] Result1 = KeyED(new String(Base64Coder.decode(cmd), StandardCharsets.ISO_8859_1),Key);
            pstr = new String(Result1, StandardCharsets.UTF_8);

        }
        catch(IllegalArgumentException e)
        {
            Log.e("ERROR",e.getMessage()); // parsing fail~
        }

        return pstr;
    }

}
