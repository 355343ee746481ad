/*
 * Downloads one game file while showing its progress in a dialog. onCreate finds the views, picks
 * the target file and starts a background thread that streams the HTTP body into it. The thread
 * never touches views; it posts progress, done and failed messages to mHandler on the main looper,
 * which updates the bar or dismisses with a toast. Dismissing the dialog runs onStop, which sets
 * mCancelled; the thread checks it before each read, stops and deletes the partial file.
 */
package com.taldatec.sdk.platform;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.sdk.util.ResourceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 精品游戏下载进度框：打开即开始下载游戏文件到应用的下载目录（外部存储的应用目录，没有时为
 * 应用内部目录），显示进度；取消或关闭即停止下载并删除未下完的文件。
 */
public class DownLoadProgressDialog extends Dialog {

	private static final String TAG = "lk_sdk";

	/**
	 * Message codes posted from the download thread to mHandler.
	 */
	private static final int DOWNLOAD_PROGRESS = 1;
	private static final int DOWNLOAD_DONE = 2;
	private static final int DOWNLOAD_FAILED = 3;

	private Context mContext;
	private String mGameName;
	private String mGameSize;
	private String mDownUrl;
	/**
	 * Set in onCreate before the thread starts, so the thread always sees a target file.
	 */
	private File mFile;

	private ProgressBar mProgressBar;
	private TextView mPercentage;
	private TextView mDownInfor;

	/**
	 * Set when the dialog goes away before the download ends; the download thread then stops and
	 * removes the partial file.
	 */
	private volatile boolean mCancelled = false;

	/**
	 * @param context 上下文
	 * @param gameName 游戏名称
	 * @param gameSize 游戏大小（显示用）
	 * @param downUrl 下载地址
	 */
	public DownLoadProgressDialog(Context context, String gameName, String gameSize, String downUrl) {
		super(context, ResourceManager.lk_sdk_dialog_style);
		mContext = context;
		mGameName = gameName;
		mGameSize = gameSize;
		mDownUrl = downUrl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = getLayoutInflater().inflate(
				ResourceManager.getResId(mContext, "layout", "lk_sdk_downloading_progress"), null);
		setContentView(view, new ViewGroup.LayoutParams(
				ResourceManager.lk_sdk_hint_dialog_layout_width,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView title = (TextView) view.findViewWithTag("lk_sdk_download_title");
		title.setText(ResourceManager.getStringValue(mContext, "lk_sdk_downing") + mGameName);
		mProgressBar = (ProgressBar) view.findViewWithTag("lk_sdk_download_progressbar");
		mProgressBar.setMax(100);
		mPercentage = (TextView) view.findViewWithTag("lk_sdk_percentage");
		mDownInfor = (TextView) view.findViewWithTag("lk_sdk_downinfor");
		view.findViewWithTag("lk_sdk_download_cancel").setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
		// Shows 0% and "0K/" plus the size before any data arrives.
		showProgress(0, 0);

		// getExternalFilesDir returns null when external storage is not available; the internal
		// files directory is used instead.
		File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (dir == null) {
			dir = mContext.getFilesDir();
		}
		// The name comes from the URL alone, so a second download of the same address writes to
		// the same file.
		mFile = new File(dir, URLUtil.guessFileName(mDownUrl, null, null));
		// Started only after the views are found, since the progress messages update them.
		startDownload();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dialog.dismiss runs onStop, so both the cancel button and closing the dialog stop the
		// thread; a read already in progress finishes first.
		mCancelled = true;
	}

	private void startDownload() {
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				InputStream is = null;
				OutputStream os = null;
				boolean done = false;
				try {
					conn = (HttpURLConnection) new URL(mDownUrl).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					// Any status other than 200 goes down the failure path: the file is deleted
					// and the failure toast shown.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new IOException("http " + conn.getResponseCode());
					}
					// -1 when the server sends no length; progress then shows 0% with the byte
					// count still growing.
					int total = conn.getContentLength();
					is = conn.getInputStream();
					os = new FileOutputStream(mFile);
					byte[] buffer = new byte[4096];
					int downloaded = 0;
					int lastPercent = -1;
					int len;
					while (!mCancelled && (len = is.read(buffer)) != -1) {
						os.write(buffer, 0, len);
						downloaded += len;
						// One update per whole percent (or per buffer when the length is unknown).
						int percent = total > 0 ? (int) (downloaded * 100L / total) : -1;
						if (percent != lastPercent || total <= 0) {
							lastPercent = percent;
							// arg1 carries the bytes so far and arg2 the total, both read back in
							// showProgress.
							mHandler.sendMessage(mHandler.obtainMessage(DOWNLOAD_PROGRESS,
									downloaded, total));
						}
					}
					// A loop left by cancelling counts as not done, so the partial file is
					// deleted.
					done = !mCancelled;
				} catch (IOException e) {
					Log.d(TAG, "下载失败：" + mDownUrl + "，" + e.getMessage());
				} finally {
					try {
						// Streams and connection are closed before the outcome is reported, so the
						// file is complete or closed before it is deleted.
						if (os != null) {
							os.close();
						}
						if (is != null) {
							is.close();
						}
					} catch (IOException e) {
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
				if (done) {
					Log.i(TAG, "下载完成：" + mFile.getAbsolutePath());
					mHandler.sendEmptyMessage(DOWNLOAD_DONE);
				} else {
					// The failure toast is skipped after a cancel, because the dialog is already
					// gone.
					mFile.delete();
					if (!mCancelled) {
						mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
					}
				}
			}
		}.start();
	}

	private void showProgress(int downloaded, int total) {
		// An unknown length (total at most 0) shows 0%, and this also avoids dividing by zero.
		int percent = total > 0 ? (int) (downloaded * 100L / total) : 0;
		mProgressBar.setProgress(percent);
		mPercentage.setText(percent + "%");
		// Integer division rounds down: 5000 bytes show as "4K".
		mDownInfor.setText(downloaded / 1024 + "K/" + mGameSize);
	}

	/**
	 * Bound to the main looper, so view updates run on the UI thread whichever thread posts.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_PROGRESS:
				showProgress(msg.arg1, msg.arg2);
				break;
			case DOWNLOAD_DONE:
				Toast.makeText(mContext, ResourceManager.getStringValue(mContext, "lk_sdk_down_done")
						+ mGameName, Toast.LENGTH_SHORT).show();
				// dismiss runs onStop and sets mCancelled, which has no effect because the thread
				// has already finished.
				dismiss();
				break;
			case DOWNLOAD_FAILED:
				Toast.makeText(mContext, ResourceManager.getStringValue(mContext,
						"lk_sdk_net_conn_failed"), Toast.LENGTH_SHORT).show();
				dismiss();
				break;
			}
		}
	};
}
