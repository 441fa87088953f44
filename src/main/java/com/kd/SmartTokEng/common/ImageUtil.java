/*
 * Downloads an image from the server base address into a local cache folder unless a file with
 * that name already exists. It records a completion flag and an error code that a caller can poll
 * afterwards. deleteAllImages clears the folder by deleting each listed entry.
 */
package com.kd.SmartTokEng.common;

import android.os.Environment;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

/*******
 * 기	능	: 이미지 리소스 설정 유틸
 *******/
public class ImageUtil {

    public static String HOME_PATH				= "http://mobile.storefront.example";
    public static String IMAGE_PATH				= Environment.getExternalStorageDirectory().toString() + "/Android/data/com.kd.SmartTokEng/imgCache/";


    public static String M_MAIN_IMG_NAME = "m_main.jpg";
    public static String MAIN_IMG_NAME         	= "main.jpg";

    public static String M_DETAIL_IMG_NAME		= "m_detail.png";
    public static String CPDP_IMG_NAME         	= "cpDp.jpg";

    public static int TYPE_SMALL_IMAGE	= 1;
    public static int TYPE_BIG_IMAGE	= 2;

    /**
     * Polled by callers: isComplete turns true at the end of either path, and errorType 1 means
     * the download failed.
     */
    private boolean isComplete		= false;	//작업완료 여부
    private int		errorType		= 0;		//에러코드

    /*******
     * 파라미터 : imgName : 이미지 이름, url : 받아올 주소
     * @ 기	능	: 캐시에 없는 이미지를 서버에서 받아 imgName 으로 저장한다.
     *******/
    public void setImage(String imgName, String url) {
		/* 작업 시작시, 설정 초기화 */
        setComplete(false);
        // Resetting both flags lets a poll see a fresh run. A file already in the cache skips the
        // download entirely, so a stale image stays until it is deleted.
        setErrorType(0);

        Log.d("test", "setImg : " +IMAGE_PATH + imgName + "/" + url);

        File dirFicon = new File(IMAGE_PATH);
        dirFicon.mkdirs();
        File createFicon = new File(IMAGE_PATH + imgName);

        if (!createFicon.exists()) {
            try {
				/* 1. 서버 이미지 대응 */
                URL imageUrl = new URL(HOME_PATH + url);
                // url is appended directly to HOME_PATH, which has no trailing slash, so url must
                // begin with one.
                URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(imageUrl.openConnection());
                connection.connect();

                // 이미지 데이터를 바이트로 받아온다.
                InputStream is = connection.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                ByteArrayBuffer baf = new ByteArrayBuffer(50);
                int current = 0;
                // Reads one byte at a time into a growable buffer that starts at 50 bytes, so the
                // whole image is held in memory before it is written.
                while ((current = bis.read()) != -1) {
                    baf.append((byte) current);
                }

                // 받아온 이미지를 캐시 폴더에 저장
                FileOutputStream fos = new FileOutputStream(createFicon.getPath());
                fos.write(baf.toByteArray());
                fos.close();

            } catch (Exception e) {
                // On any error a partly written file is removed, so the next call retries instead
                // of finding a broken cache hit.
                setErrorType(1);
                createFicon.delete();
                setComplete(true);
                return;
            }
        }

        setComplete(true);
    }

    public boolean isComplete() {
        return isComplete;
    }

    public void setComplete(boolean isComplete) {
        this.isComplete = isComplete;
    }


    public int getErrorType() {
        return errorType;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    /**
     *	imageCache 폴더에 저장 된 사진들을 삭제한다.
     */
    public void deleteAllImages() {
        // mkdirs ensures the folder exists, and the null check in the loop covers a failed
        // listing.
        File dirFicon = new File(IMAGE_PATH);
        dirFicon.mkdirs();
        String[] fileNames = dirFicon.list();
        File delFile = null;

        for (int i = 0; fileNames != null && i < fileNames.length; i++) {
            delFile = new File(IMAGE_PATH + fileNames[i]);

            if (delFile.exists()) {
                Log.d("test", "delete : "+delFile.delete());
            }
        }
    }
}
