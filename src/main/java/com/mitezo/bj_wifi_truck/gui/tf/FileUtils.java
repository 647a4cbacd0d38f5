/*
 * Static, stateless helpers for the file browser. They format times and sizes, put directories
 * before files, open a local file in another app by MIME type, supply the download folder and pull
 * out a file's extension.
 */
package com.mitezo.bj_wifi_truck.gui.tf;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.mitezo.bj_wifi_truck.R;
import com.mitezo.casa.utils.StringUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileUtils {
	private final static String TAG = FileUtils.class.getSimpleName();
	
	public static String getFileTime(long filetime) {
		// Formats milliseconds since the epoch in the device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String ftime = formatter.format(new Date(filetime));
		return ftime;
	}

	/**
	 * Chooses the unit by thresholds of 1024: 500 gives "500 B", and 1536 gives 1536/1024 = 1.5,
	 * shown as "1.50 K".
	 */
	public static String getFileSize(long filesize) {
		DecimalFormat df = new DecimalFormat("#.00");
		
		StringBuffer mstrbuf = new StringBuffer();
		if (filesize < 1024) {
			mstrbuf.append(filesize);
			mstrbuf.append(" B");

		} else if (filesize < 1048576) {
			mstrbuf.append(df.format(filesize /  1024.0));
			mstrbuf.append(" K");
		} else if (filesize < 1073741824) {
			mstrbuf.append(df.format(filesize /  1048576.0));
			mstrbuf.append(" M");
		} else {
			mstrbuf.append(df.format(filesize / 1073741824.0));
			mstrbuf.append(" G");
		}
		return mstrbuf.toString();
	}
	
	/**
	 * Two passes build a new list, directories first and then the rest, each in input order:
	 * [a.txt, dir1, b.txt, dir2] becomes [dir1, dir2, a.txt, b.txt].
	 */
	public static List<WrapFile> sortDirFirst(List<WrapFile> wrapFiles){
		List<WrapFile> list = new ArrayList<WrapFile>();
		for(WrapFile wf:wrapFiles){
			if(wf.isDirectory()){
				list.add(wf);
			}
		}
		for(WrapFile wf:wrapFiles){
			if(!wf.isDirectory()){
				list.add(wf);
			}
		}
		return list;
	}
	
	public static void openFileFrom3thApp(Context context,File file){
		try {
			Intent intent = new Intent();
			// The new-task flag lets a context that is not an activity start the viewer.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String type = Constant.getMIMEType(file.getName());
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), type);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, context.getResources().getString(R.string.intent_failed), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Returns huihe/tmp under external storage, creating it when absent, or null when storage is
	 * not mounted.
	 */
	public static File getDownloadTmpDir(){
		File tmpFolder = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String sysRoot = Environment.getExternalStorageDirectory().getPath();
			String tmpFolderPath = sysRoot + "/huihe/tmp/";
			tmpFolder = new File(tmpFolderPath);
			if (!tmpFolder.exists()){
				tmpFolder.mkdirs();
			}
		}
		return tmpFolder;
	}
	
	public static String getFileType(String name){
		String fileType = "";
		if(StringUtil.isEmpty(name)){
			return fileType;
		}
		// Takes the text after the last dot: "a.tar.gz" gives "gz", and both a name with no dot
		// and "name." give "".
		int indexDot = name.lastIndexOf(".");
		if(-1 != indexDot){
			fileType = name.substring(indexDot + 1,name.length());
		}
		return fileType;
	}
}
