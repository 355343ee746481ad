/*
 * A pull-to-refresh list view that fetches pages of featured games on a background connection
 * thread, parses each JSON reply on the handler's thread and appends the games to its adapter.
 * Construction starts the first fetch, and pulling from the end asks for the next page. The page
 * offset comes from how many non-empty replies have arrived so far. The listener passes raw
 * replies to mHandler, which is the only code that writes mList and the page counter. Tapping a
 * row's button checks storage, asks for confirmation, then opens a progress dialog that is given
 * the download URL.
 */
package com.taldatec.sdk.platform;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.sdk.listener.LKFetchBoutiqueListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.taldatec.sdk.util.ConnectContent;
import com.taldatec.sdk.util.ConnectThread;
import com.taldatec.sdk.util.PublicToolUtil;
import com.taldatec.sdk.util.ResourceManager;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LKSDKCustomBoutique extends PullToRefreshListView {

	private static final String TAG = "lk_sdk";
	/**
	 * Codes the listener posts to mHandler. Only the success code has a case there, so a failure
	 * just ends the refresh indicator.
	 */
	private static final int FETCH_BOUTIQUE_SUCCESS = 1;
	private static final int FETCH_BOUTIQUE_FAILED = 2;

	private DisplayImageOptions options;
	private MyAdapter mBoutiqueAdapter = null;
	private List<BotiqueInforBean> mList = new ArrayList<BotiqueInforBean>();
	/**
	 * Counts replies that held at least one game, not games. It is sent as the offset of the next
	 * page, so after two non-empty replies the next request carries offset=2.
	 */
	private int mBotiqueCount = 0;

	public LKSDKCustomBoutique(Context context, AttributeSet attrs) {
		super(context, attrs);
		// mContext must be set before init(), because init() builds the adapter from it. The
		// listener and handler fields already exist at this point because field initializers run
		// before the constructor body.
		mContext = context;
		init();
	}

	public LKSDKCustomBoutique(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private Context mContext;

	/**
	 * Builds the page URL from the boutique base URL plus an offset parameter and starts a new
	 * connection thread. The reply comes back through the same listener as the first fetch, so
	 * each page is appended to mList rather than replacing it.
	 */
	public void onLoadMore() {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("offset", new StringBuilder().append(mBotiqueCount).toString());
		String url = PublicToolUtil.getUrl(ConnectContent.BOUTIQUE_URL, hm).toString();
		ConnectThread cThread = new ConnectThread(ConnectContent.ACTION_USER_BOUTIQUE, url,
				mFetchBoutiqueListener);
		cThread.start();

	}

	private void init() {
		// The first request goes to the base URL with no offset and starts before the adapter
		// exists. When the view is built on the main thread, the reply is handled only after
		// init() returns, so the adapter is set by then.
		ConnectThread cThread = new ConnectThread(ConnectContent.ACTION_USER_BOUTIQUE,
				ConnectContent.BOUTIQUE_URL, mFetchBoutiqueListener);
		cThread.start();
		setPullToRefreshOverScrollEnabled(false);
		// Only a pull from the end of the list triggers a refresh, so the gesture works as
		// load-more.
		setMode(Mode.PULL_FROM_END);
		setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				onLoadMore();

			}
		});
		// Icons are cached on disk and drawn with 20-pixel rounded corners. getDisplayImageOptions
		// hands out these same options.
		options = new DisplayImageOptions.Builder().cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(20)).build();
		mBoutiqueAdapter = new MyAdapter(mContext);
		this.setAdapter(mBoutiqueAdapter);
	}

	public DisplayImageOptions getDisplayImageOptions() {
		return options;
	}

	class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			return (mList == null) ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private ImageLoader imageLoader = ImageLoader.getInstance();
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater
						.inflate(
								ResourceManager
										.lk_sdk_boutique_listview_xml, null);
			}

			// A fresh holder is made on every bind, even for recycled rows, so the row tag always
			// points at the game for this position.
			BoutiqueHolder holder = new BoutiqueHolder();
			holder.mBoutiqueInforBean = mList.get(position);
			convertView.setTag(holder);

			if (holder.mBoutiqueInforBean != null) {

				String gameName = holder.mBoutiqueInforBean.getGameName();
				// Child views are found by tag string, not by id. Each one is null-checked, so a
				// layout missing a view still binds the others.
				TextView gameNameTV = (TextView) convertView
						.findViewWithTag("lk_sdk_game_name_textview");
				if(gameNameTV!=null){
					gameNameTV.setText(gameName);
				}
				
				String gameVersion = holder.mBoutiqueInforBean
						.getGameVersion();
				TextView gameVersionTV = (TextView) convertView
						.findViewWithTag("lk_sdk_game_version_textview");
				if(gameVersionTV!=null){
					gameVersionTV.setText(gameVersion);
				}
				

				String gameSize = holder.mBoutiqueInforBean.getGameSize();
				TextView gameSizeTV = (TextView) convertView
						.findViewWithTag("lk_sdk_game_size_textview");
				if(gameSizeTV!=null){
					gameSizeTV.setText(gameSize);
				}
			

				ImageView gameIcon = (ImageView) convertView
						.findViewWithTag("lk_sdk_game_logo");
				if(gameIcon!=null){
					String iconUrl = holder.mBoutiqueInforBean.getGamePic();
					// An icon is requested only when its URL passes URLUtil.isValidUrl.
					if (URLUtil.isValidUrl(iconUrl)) {
						imageLoader.displayImage(iconUrl, gameIcon, options,
								animateFirstListener);
					}
				}

				Button installBtn = (Button) convertView
						.findViewWithTag("lk_sdk_game_begin_button");
				if(installBtn!=null){
					// The button carries its row's holder as its own tag, so one listener body can
					// tell which game was tapped.
					installBtn.setTag(holder);
					installBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							BoutiqueHolder tHolder = (BoutiqueHolder) v
									.getTag();
							showDownloadDialog(tHolder);
						}
					});
				}

			}
			return convertView;
		}
	}

	private LKFetchBoutiqueListener mFetchBoutiqueListener = new LKFetchBoutiqueListener() {

		@Override
		public void onSuccess(String msg) {

			Log.i(TAG, "输出精品" + msg);

			// Runs on the connection thread. The reply text is handed to mHandler so that parsing
			// and list changes happen on the handler's thread.
			final Message message = new Message();
			message.what = FETCH_BOUTIQUE_SUCCESS;
			message.obj = msg;
			mHandler.sendMessage(message);
		}

		@Override
		public void onFailed(int code) {
			final Message message = new Message();
			message.what = FETCH_BOUTIQUE_FAILED;
			mHandler.sendMessage(message);

		}
	};

	/**
	 * Built without an explicit Looper, so it uses the looper of the thread that constructs this
	 * view.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case FETCH_BOUTIQUE_SUCCESS:
				// jsonAnalysis gives null on a parse error and an empty list for an empty result
				// array. In both cases nothing is appended and the counter stays, so the next pull
				// asks for the same offset again.
				List<BotiqueInforBean> list = jsonAnalysis((String) msg.obj);
				if (list != null && list.size() > 0) {
					for (BotiqueInforBean bean : list) {
						mList.add(bean);
					}
					mBoutiqueAdapter.notifyDataSetChanged();
					mBotiqueCount++;
				}
				break;
			}
			// Runs for success and failure alike, so the pull indicator is always reset.
			onRefreshComplete();
			return false;
		}
	});

	/**
	 * Wraps one game bean and is stored as the tag of both the row and its button.
	 */
	public class BoutiqueHolder {
		public BotiqueInforBean mBoutiqueInforBean;

	}

	/**
	 * Shows a toast and stops when external storage is not mounted, and does nothing for a null
	 * holder. Otherwise it shows the confirmation dialog when the download URL is valid, or an
	 * invalid-URL toast when it is not.
	 */
	public void showDownloadDialog(BoutiqueHolder holder) {

		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(
					getContext(),
					ResourceManager
							.getStringValue(mContext, "lk_sdk_no_sdcard"),
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (holder != null) {
			final String downUrl = holder.mBoutiqueInforBean.getDownUrl();
			if (URLUtil.isValidUrl(downUrl)) {

				showDownloadDialog(holder.mBoutiqueInforBean.getGameName(),
						holder.mBoutiqueInforBean.getGameVersion(),
						holder.mBoutiqueInforBean.getGameSize(), downUrl);
			} else {
				Toast.makeText(
						getContext(),
						ResourceManager.getStringValue(mContext,
								"lk_sdk_illeage_download_url"),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	private void showDownloadDialog(final String gameName,
			final String gameVersion, final String gameSize,
			final String downUrl) {

		// The message joins localized labels with the name, version and size, separated by
		// full-width commas. The dialog is not cancelable, so only its two buttons close it.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		String message = mContext.getResources().getString(
				ResourceManager.lk_sdk_prepare_download)
				+ gameName
				+ "，"
				+ mContext.getResources().getString(
						ResourceManager.lk_sdk_game_versions)
				+ gameVersion
				+ "，"
				+ mContext.getResources().getString(
						ResourceManager.lk_sdk_game_sizes) + gameSize;
		builder.setMessage(message)
				.setTitle(
						mContext.getResources().getString(
								ResourceManager.lk_sdk_game_down_hint))
				.setCancelable(false)
				.setPositiveButton(
						mContext.getResources().getString(
								ResourceManager.lk_sdk_game_down_continue),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								// The confirmation is dismissed before the progress dialog opens,
								// so only one dialog shows at a time.
								showDownloadingDialog(gameName, downUrl,
										gameSize);
							}
						})
				.setNegativeButton(
						mContext.getResources().getString(
								ResourceManager.lk_sdk_cancle),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		builder.create().show();
	}

	private void showDownloadingDialog(String gameName, String downUrl,
			String gameSize) {
		DownLoadProgressDialog downloadingDialog = new DownLoadProgressDialog(
				getContext(), gameName, gameSize, downUrl);
		downloadingDialog.show();
	}

	/**
	 * The set of shown URIs is a static synchronized list shared by every instance in the process.
	 * An image fades in over 500 ms only the first time its URI finishes loading; later binds of
	 * the same URI draw without the fade.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Expects an object whose "result" key holds an array of game objects. A missing key, a wrong
	 * type or bad URL encoding throws, and the catch then drops the whole page by returning null,
	 * including games already parsed.
	 */
	private List<BotiqueInforBean> jsonAnalysis(String jsonString) {
		List<BotiqueInforBean> botiqueInforBeans = new ArrayList<BotiqueInforBean>();
		JSONArray jsonArray;
		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			jsonArray = (JSONArray) jsonObj.get("result");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject gameJson = (JSONObject) jsonArray.get(i);
				BotiqueInforBean botiqueInforBean = new BotiqueInforBean();

				// Name, download URL, company and picture path are URL-decoded as UTF-8, while
				// version, size, description and release date are kept as given. The decoded
				// picture path is appended to a fixed image host prefix to form the icon URL.
				botiqueInforBean.setButtontext(getContext().getResources()
						.getString(ResourceManager.lk_sdk_game_bigin));
				botiqueInforBean.setGameName(URLDecoder.decode(
						gameJson.getString("gameName"), "utf-8"));
				botiqueInforBean.setDownUrl(URLDecoder.decode(
						gameJson.getString("downUrl"), "utf-8"));
				botiqueInforBean.setGameVersion(gameJson.getString("currentVersion"));
				botiqueInforBean.setGameCompany(URLDecoder.decode(
						gameJson.getString("gameCompany"), "utf-8"));
				botiqueInforBean.setGameSize(gameJson.getString("gameSize"));
				botiqueInforBean.setGameDesc(gameJson.getString("gameDesc"));
				botiqueInforBean.setReleaseDate(gameJson.getString("releaseDate"));
				botiqueInforBean.setGamePic("http://img.sdkvendor.example"
						+ URLDecoder.decode(gameJson.getString("gamePic"), "utf-8"));

				Log.i(TAG,
						"下载地址:"
								+ URLDecoder.decode(gameJson.getString("downUrl"),
										"utf-8") + "图片："
								+ URLDecoder.decode(gameJson.getString("gamePic"),
										"utf-8"));
				botiqueInforBeans.add(botiqueInforBean);

			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		Log.i(TAG, "精品游戏数量:" + botiqueInforBeans.size());
		return botiqueInforBeans;
	}

}
