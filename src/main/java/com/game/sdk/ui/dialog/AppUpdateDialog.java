/*
 * Shows an update dialog that downloads a new APK on a background thread, lets the user pause and
 * resume, then opens the system package installer. The update button's label acts as the state:
 * onClick reads it to choose start, pause, resume or install. The worker Runnable streams bytes
 * into a ".dl" temp file and posts a message to the main-thread Handler after each chunk so
 * progress can be drawn. Progress (URL, byte counts, paths) is saved as JSON in SharedPreferences
 * after every chunk, and getData reloads it on resume so a Range request continues from the saved
 * offset. setAppUpdateData supplies the URL and resets the counters, so it must be called before
 * the first start.
 */
package com.game.sdk.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新提示框
 */
public class AppUpdateDialog extends Dialog implements android.view.View.OnClickListener {

	private Context mContext;
	private Button updateBtn;
	private View appIcon;
	private TextView gameNameTxt;
	private TextView processTxt;
	private SeekBar downloadProcess;
	private View currentProcessLayout;
	private View currentVersionLayout;
	private String appName = "";
	/**
	 * Folder under external storage; makePath uses the cache directory instead when external
	 * storage is not mounted.
	 */
	private static final String FOLDER_PATH = "/demoapp/";
	/**
	 * Returned by getMemoryCacheSize while mMemoryCacheSize is 0, for example before getData has
	 * loaded a saved value.
	 */
	private static final int DEFAULT_MEMORY_CACHE_SIZE = 100;
	/**
	 * Taken from Content-Length only when still zero; mLoadedByteLength is advanced only by
	 * writeCache and serves as the resume offset.
	 */
	private long mTotalByteLength;
	private long mLoadedByteLength;
	/**
	 * Prefix only; init appends the app label and ".apk", so a label "Foo" gives "demoappFoo.apk",
	 * which run uses as the file name on a fresh start.
	 */
	private String downfile = "demoapp";
	private File mTargetFile;
	private String mTempFilePath;
	private String mFilePath;
	private String mFileName;
	private int mMemoryCacheSize;
	private HttpURLConnection mConnection;
	private FileOutputStream mOutputStream;
	private ByteArrayOutputStream mByteOutput;
	/**
	 * Read by the worker loop on every chunk; clearing it ends that loop after the current read.
	 */
	private boolean mIsDownloading = false;
	private String downloadUrl = "";
	private String appVersionName;

	public AppUpdateDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	private void init(Context ctx) {
		mContext = ctx;
		Resources r = ctx.getResources();
		// The layout and views are resolved by name in the host package, so the dialog uses the
		// host app's resources rather than a compiled R class.
		int layout_id = r.getIdentifier("dialog_game_update", "layout", ctx.getPackageName());
		this.setContentView(layout_id);
		// Back presses and outside touches do not close the dialog.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		initWidget();

		PackageManager packageManager = ctx.getPackageManager();
		appName = ctx.getApplicationInfo().loadLabel(packageManager).toString();
		gameNameTxt.setText(appName);
		downfile = downfile + appName + ".apk";
		PackageInfo packageInfo;
		try {

			packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
			appVersionName = packageInfo.versionName;
			// A null or empty version becomes "" so the progress text shows no "null"; if the
			// lookup throws, the field stays null.
			if (appVersionName == null || appVersionName.length() <= 0) {
				appVersionName = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initWidget() {
		updateBtn = (Button) findViewById(getContext().getResources().getIdentifier("updateBtn", "id", getContext().getPackageName()));
		appIcon = findViewById(getContext().getResources().getIdentifier("appIcon", "id", getContext().getPackageName()));
		currentProcessLayout = findViewById(getContext().getResources().getIdentifier("currentProcessLayout", "id", getContext().getPackageName()));
		currentVersionLayout = findViewById(getContext().getResources().getIdentifier("currentVersionLayout", "id", getContext().getPackageName()));
		gameNameTxt = (TextView) findViewById(getContext().getResources().getIdentifier("gameNameTxt", "id", getContext().getPackageName()));
		processTxt = (TextView) findViewById(getContext().getResources().getIdentifier("processTxt", "id", getContext().getPackageName()));
		downloadProcess = (SeekBar) findViewById(getContext().getResources().getIdentifier("downloadProcess", "id", getContext().getPackageName()));
		updateBtn.setOnClickListener(this);
		PackageManager packageManager = mContext.getPackageManager();
		String appName = mContext.getApplicationInfo().loadLabel(packageManager).toString();
		gameNameTxt.setText(appName);
		Drawable icon = mContext.getApplicationInfo().loadIcon(mContext.getPackageManager());
		// The launcher icon is shown as the view's background.
		appIcon.setBackgroundDrawable(icon);
	}

	@Override
	public void onClick(View v) {
		// The button text is the only download state: update now, pause, continue download,
		// install now.
		String btnTxt = updateBtn.getText().toString();
		if (v.getId() == updateBtn.getId()) {
			if (btnTxt.equals("立即更新")) {
				currentVersionLayout.setVisibility(View.GONE);
				currentProcessLayout.setVisibility(View.VISIBLE);
				updateBtn.setText("暂停");
				//开始下载
				mIsDownloading = true;
				new Thread(runnable).start();
			} else if (btnTxt.equals("暂停")) {
				//暂停
				mIsDownloading = false;
				updateBtn.setText("继续下载");
			} else if (btnTxt.equals("继续下载")) {
				updateBtn.setText("暂停");
				mIsDownloading = true;
				// Reloads the saved offset before the new thread starts, so run takes its Range
				// branch and appends to the temp file.
				getData();
				new Thread(runnable).start();
			} else if (btnTxt.equals("立即安装")) {
				Intent intentIntall = new Intent(Intent.ACTION_VIEW);
				intentIntall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// mFilePath is the final name that writeCache renames the temp file to once all
				// bytes are counted.
				intentIntall.setDataAndType(Uri.fromFile(new File(mFilePath)), "application/vnd.android.package-archive");
				mContext.startActivity(intentIntall);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Integer percent, e.g. 5,242,880 of 20,971,520 bytes gives 25.
			int progress = Double.valueOf(mLoadedByteLength * 1.0 / mTotalByteLength * 100).intValue();
			float progressd = mLoadedByteLength / (float) (1024 * 1024);
			DecimalFormat decimalFormat=new DecimalFormat("0.00");
			// Rounds to two decimals by formatting and re-parsing, e.g. 5,242,880 bytes gives 5.0
			// (MB).
			double progressStr=Double.parseDouble(decimalFormat.format(progressd));
			double total = mTotalByteLength / (float) (1024 * 1024);
			DecimalFormat decimalFormat2=new DecimalFormat("0.00");
			double totalStr=Double.parseDouble(decimalFormat2.format(total));
			String processtxt = progressStr + "M/" + totalStr + "M" + "(" + appVersionName + ")";
			processTxt.setText(processtxt);
			// The thumb bitmap is decoded on each message only to obtain half its width, used as
			// the margin for the offset cases below.
			Bitmap bmp= BitmapFactory.decodeResource(mContext.getResources(), getContext().getResources().getIdentifier("thumb1", "drawable", getContext().getPackageName()));
			int width=bmp.getWidth();
			width = width/2;
			// 下载完成时启动安装（仅一次），否则按进度调整滑块偏移，使其不超出进度条两端
			if (progress == 100 && !updateBtn.getText().toString().equals("立即安装")) {
				Intent intentIntall = new Intent(Intent.ACTION_VIEW);
				intentIntall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentIntall.setDataAndType(Uri.fromFile(new File(mFilePath)), "application/vnd.android.package-archive");
				mContext.startActivity(intentIntall);
				updateBtn.setText("立即安装");
				
			}else if(progress >= 0 && progress <=width){
				// With width 20, progress 5 gives offset 10 and progress 15 gives offset 15.
				downloadProcess.setThumbOffset(progress<width/2?progress*2:progress);
				downloadProcess.invalidate();
			}else if(progress >= (100-width)){
				// With width 20, progress 90 gives offset 100 - 90 - 2 = 8.
				downloadProcess.setThumbOffset(100-progress-2);
				downloadProcess.invalidate();
			}else{
				downloadProcess.setThumbOffset(width);
				downloadProcess.invalidate();
			}
			downloadProcess.setProgress(progress);
		};
	};

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {

			try {

				// Runs on its own thread; the URL comes from setAppUpdateData or from getData on
				// resume.
				URL url = new URL(downloadUrl);
				mConnection = (HttpURLConnection) url.openConnection();
				mConnection.setUseCaches(false);
				if (mLoadedByteLength > 0) {
					// Asks the server to send only the remaining bytes, e.g. "bytes=1048576-"
					// after 1 MiB.
					mConnection.setRequestProperty("Range", "bytes=" + mLoadedByteLength + "-");
				} else {
					mFileName = downfile;
					String folderPath = getFilePath().substring(0, getFilePath().lastIndexOf("/"));
					Log.v("appdownload folderPath", folderPath);
					File directory = new File(folderPath);
					if (directory.exists() && directory.isDirectory()) {

						String path = getFilePath();
						String file = getFilePath().substring(path.lastIndexOf("/") + 1);
						Log.v("appdownload file", "file:" + file);
						// Passes bare file names to Context.deleteFile, which acts on the app's
						// private files directory.
						mContext.deleteFile(file);
						// The temp path shares the final path's folder prefix, so the same index
						// strips it.
						String file1 = getTempFilePath().substring(path.lastIndexOf("/") + 1);
						Log.v("appdownload file1", "file1:" + file1);
						mContext.deleteFile(file1);
					} else {

						directory.mkdirs();
					}

				}
				mTargetFile = new File(getTempFilePath());
				mConnection.connect();
				int bufferSize = 2 * 1024;
				BufferedInputStream inputStream = new BufferedInputStream(mConnection.getInputStream(), bufferSize);
				if (mTotalByteLength == 0) {
					// On resume Content-Length would be only the remaining range, so keeping the
					// saved total keeps the percentages correct.
					mTotalByteLength = mConnection.getContentLength();
				}
				if (!mTargetFile.exists()) {
					mTargetFile.createNewFile();
				} else {
					Log.v("appdownload mTargetFile", "is exists:" + mTargetFile);
				}
				// Opened in append mode so resumed bytes follow the ones already on disk.
				mOutputStream = new FileOutputStream(mTargetFile, true);
				mByteOutput = new ByteArrayOutputStream();
				byte[] buffer = new byte[bufferSize];
				int offset = 0;
				// The read comes before the flag check, so a chunk read after a pause is dropped
				// uncounted and the saved offset still matches the file.
				while ((offset = inputStream.read(buffer)) != -1 && mIsDownloading) {
					mByteOutput.write(buffer, 0, offset);
					writeCache();
					// Each chunk is written and counted before the UI message and the save, so
					// both see the new offset.
					handler.sendEmptyMessage(0);
					saveData();
				}

				mOutputStream.close();
				mByteOutput.close();
				inputStream.close();
			} catch (MalformedURLException e) {
				// Failures are only printed; the button keeps its current label.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	};

	public void setAppUpdateData(String dld, String size) {
		downloadUrl = dld;
		// Lifts all StrictMode checks for the calling thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		// The size is shown as passed in, labelled in MB.
		String processtxt = "0.0K/" + size + "M" + "(" + appVersionName + ")";
		processTxt.setText(processtxt);
		// Zeroing and saving the counters, then deleting the old temp file, makes the next start
		// take the fresh-download branch from byte 0.
		mLoadedByteLength = 0;
		mTotalByteLength = 0;
		saveData();
		File file = new File(getTempFilePath());
		if (file.exists()) {
			file.delete();
		}

	}

	/**
	 * 获取断点数据
	 **/
	private void getData() {
		// Null when nothing was saved, leaving the fields as they are; missing keys read as 0 or
		// "".
		String string = mContext.getSharedPreferences("downloadTool", 0).getString("downloadTool", null);
		if (string != null) {
			try {
				JSONObject jsonObject = new JSONObject(string);
				downloadUrl = jsonObject.optString("targetURL");
				mLoadedByteLength = jsonObject.optLong("loadedByteLength");
				mTotalByteLength = jsonObject.optLong("totalByteLength");
				mMemoryCacheSize = jsonObject.optInt("memoryCacheSize");
				mFilePath = jsonObject.optString("filePath");
				mFileName = jsonObject.optString("fileName");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/** 
	* 获取内存缓存大小 
	*/
	public int getMemoryCacheSize() {
		return mMemoryCacheSize == 0 ? DEFAULT_MEMORY_CACHE_SIZE : mMemoryCacheSize;
	}

	public String getFilePath() {
		if (mFilePath == null) {
			// Built once on first call; because setAppUpdateData already calls getTempFilePath,
			// the path is usually fixed here before run assigns mFileName.
			setFilePath(makePath(mContext, FOLDER_PATH, getFileName()));
		}
		return mFilePath;
	}

	public JSONObject getJsonObject() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("targetURL", downloadUrl);
			jsonObj.put("loadedByteLength", mLoadedByteLength);
			jsonObj.put("totalByteLength", mTotalByteLength);
			jsonObj.put("memoryCacheSize", getMemoryCacheSize());
			// These keys must match the ones getData reads back.
			jsonObj.put("filePath", getFilePath());
			jsonObj.put("fileName", getFileName());
		} catch (JSONException e) {
			e.printStackTrace();
			// Null is returned when any put fails.
			jsonObj = null;
		}
		return jsonObj;
	}

	public String getFileName() {
		if (mFileName == null) {
			PackageManager packageManager = mContext.getPackageManager();
			// Fallback name is the app label plus ".apk", without the "demoapp" prefix.
			mFileName = mContext.getApplicationInfo().loadLabel(packageManager).toString();
			mFileName += ".apk";
		}
		return mFileName;
	}

	public static String makePath(Context context, String filePath, String fileName) {
		File baseFile = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// FOLDER_PATH is appended only on external storage; the cache-directory branch uses
			// that directory directly.
			baseFile = new File(Environment.getExternalStorageDirectory(), filePath);
		} else {
			baseFile = context.getApplicationContext().getCacheDir();
		}

		if (!baseFile.exists() || !baseFile.isDirectory()) {
			baseFile.mkdirs();
		}

		StringBuilder sb = new StringBuilder(baseFile.getAbsolutePath());
		// Ensures exactly one separator before the file name.
		if (!sb.toString().endsWith("/")) {
			sb.append("/");
		}
		sb.append(fileName);
		return sb.toString();
	}

	public void setFilePath(String filePath) {
		mFilePath = filePath;
	}

	/** 
	* 写入缓存 
	*/
	private synchronized void writeCache() {
		// Flushes the in-memory chunk to the temp file, counts its size, then empties the buffer
		// for the next chunk.
		if (mByteOutput != null && mByteOutput.size() > 0 && mOutputStream != null) {
			try {
				mByteOutput.writeTo(mOutputStream);
				mLoadedByteLength += mByteOutput.size();
				mByteOutput.reset();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (mLoadedByteLength >= mTotalByteLength) { //当文件下载完成之后，将临时文件名改成正常的
			mTargetFile.renameTo(new File(getFilePath()));
		}
	}

	/** 
	* 获取临时文件路径 
	*/
	public String getTempFilePath() {
		if (mTempFilePath == null) {
			// Temp path is the final path plus ".dl", e.g. "Foo.apk.dl".
			setTempFilePath(getFilePath() + ".dl");
		}
		return mTempFilePath;
	}

	/** 
	* 设置临时文件路径 
	*  
	* @param tempFilePath 临时文件路径
	*/
	public void setTempFilePath(String tempFilePath) {
		mTempFilePath = tempFilePath;
	}

	private void saveData() {
		JSONObject jsonObject = getJsonObject();

		SharedPreferences sp = mContext.getSharedPreferences("downloadTool", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("downloadTool", jsonObject.toString());
		// commit writes synchronously; it runs on the worker thread after every chunk.
		editor.commit();
	}
}
