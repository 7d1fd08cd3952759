/*
 * Persists JSON objects as text files named after a given name plus ".txt" in a miterex_game_sdk
 * folder at the root of external storage, and reads or deletes them by the same name. Writing
 * needs the storage mounted read-write, while reading also accepts a read-only mount. saveData and
 * getData swallow their failures, so callers see only a missing file or a null result.
 */
package com.miterex.sdk.internal.storage;

import android.os.Environment;

import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

import org.json.JSONObject;

public class ExternalStorageHelper {

	/**
	 * The trailing slash lets deleteFile append name plus ".txt" straight onto the store path.
	 */
	public static final String FOLDER_ROOT_NAME = "/miterex_game_sdk/";
	private static ExternalStorageHelper externalStorageHelper = null;
	public static ExternalStorageHelper getInstance() {
		if (externalStorageHelper == null){
			return  new ExternalStorageHelper();
		}
		return externalStorageHelper;
	}
	public  ExternalStorageHelper init(){
		return  this;
	}

	private boolean isAvailable() {
	   	String state = Environment.getExternalStorageState();
	    	if (Environment.MEDIA_MOUNTED.equals(state) ||
	                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	    		return true;
	    	}
    		return false;
	 }
	private boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state) ||
				Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}
	private String getStorePath(){
		return Environment.getExternalStorageDirectory().getPath() + FOLDER_ROOT_NAME;
	}

	private boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	public void saveData(JSONObject object, String name){
		try {
			if (isAvailable() && isExternalStorageWritable()){
				if (object!=null && (object == null || !Utils.isEmpty(object.toString()) )){
					File dir = new File(getStorePath());
					// mkdir creates only this last folder and does nothing if it already exists;
					// the write that follows overwrites any earlier file of the same name.
					dir.mkdir();
					File file = new File(dir, name+".txt");
					try (FileOutputStream outStream = new FileOutputStream(file)) {
						outStream.write(object.toString().getBytes());
					}
				}
			}
		}catch (Exception exp){
			exp .printStackTrace();
		}
	}
	public JSONObject getData(String name){
		JSONObject result = null;
		try {
			if (isExternalStorageReadable()){
				File sdcard = new File(getStorePath());
				File file = new File(sdcard,name+".txt");
				StringBuilder text = new StringBuilder();
				try (BufferedReader br = new BufferedReader(new FileReader(file))) {
					String line;
					// Lines are joined without separators, which JSON tolerates since newlines
					// between tokens are only whitespace; a missing file or bad JSON leaves result
					// null.
					while ((line = br.readLine())!=null){
						text.append(line);
					}
				}
				result = new JSONObject(text.toString()) ;
			}
		}catch (Exception exp){
			MiteRexSDKDebug.logMessage(exp.getMessage());
		}
		return result;
	}
	public boolean deleteFile(String name){
		File file = new File(getStorePath()+name+".txt");
		// Returns false when the file did not exist or could not be removed.
		return file.delete();
	}
}
