/*
 * Supplies rows for a list of featured games fetched from the server and offers a download prompt
 * for each row. The constructor starts the fetch; the listener passes the raw JSON to a Handler,
 * which parses it, appends the entries and refreshes the list. Each row view stores its entry
 * under one tag id, so click handlers attached once to a reused view always read the entry
 * currently shown. Tapping a row opens its detail view when the context is a UserCenterActivity.
 * Tapping install asks for confirmation and then shows a DownLoadProgressDialog.
 */
package com.taldatec.sdk.platform.center;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatec.sdk.listener.LKFetchBoutiqueListener;
import com.taldatec.sdk.platform.BotiqueInforBean;
import com.taldatec.sdk.platform.DownLoadProgressDialog;
import com.taldatec.sdk.platform.UserCenterActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.taldatec.sdk.util.ConnectContent;
import com.taldatec.sdk.util.ConnectThread;
import com.taldatec.sdk.util.ResourceManager;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BoutiqueAdapter  extends BaseAdapter {
	/**
	 * Message codes sent from the fetch listener to mHandler; only success has a case, so a failed
	 * fetch leaves the list as it is.
	 */
	private final static int FETCH_BOUTIQUE_SUCCESS=0x001;
	private final static int FETCH_BOUTIQUE_FAILED=0x002;
	private final static String TAG = "boutique";

	private Context mContext;
	/**
	 * Layout id looked up by name at construction; getIdentifier gives 0 when no layout has that
	 * name.
	 */
	private int mLayoutId = 0;
	// 图片加载相关
	private DisplayImageOptions mOptions = null;
	/**
	 * Built without a Looper argument, so it handles messages on the thread that created the
	 * adapter.
	 */
	private Handler mHandler = null;
	/**
	 * Backing list; it is only ever appended to, from the Handler, and never cleared.
	 */
	private List<BotiqueInforBean> mBotiqueInfors = new ArrayList<BotiqueInforBean>();;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	public BoutiqueAdapter(Context context) {
		mContext = context;
		mLayoutId = context.getResources().getIdentifier("lk_sdk_user_center_boutique_item", "layout",
				context.getPackageName());
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch(msg.what){
				case FETCH_BOUTIQUE_SUCCESS:
					// parseBotiques returns null on any parse error, so a bad response adds
					// nothing.
					List<BotiqueInforBean> list = parseBotiques((String) msg.obj);
					if (list != null && list.size() > 0) {
						for (BotiqueInforBean bean : list) {
							mBotiqueInfors.add(bean);
						}
						notifyDataSetChanged();
					}
					break;
				}
				return true;
			}
		});
		// Starts the network fetch; its results reach the list only through mHandler's message
		// queue.
		init();
		mVersionFormatId = mContext.getResources().getIdentifier("lk_sdk_game_version",
				"string", mContext.getPackageName());

		mBoutiqueTagId = mContext.getResources().getIdentifier("lk_boutique_id",
				"id", mContext.getPackageName());
	}
	
	@Override
	public int getCount() {
		int count = mBotiqueInfors.size();
		if(count < 0) {
			count = 0;
		}
		return count;
	}
	
	@Override
	public BotiqueInforBean getItem(int position) {
		BotiqueInforBean bean = null;
		// A position out of range returns null instead of throwing.
		if(position >= 0 && position < getCount()) {
			bean = mBotiqueInfors.get(position);
		}
		return bean;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * String id of the version format and the tag key under which each row stores its entry; both
	 * are resolved by name in the constructor.
	 */
	private int mVersionFormatId;
	private int mBoutiqueTagId;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Wraps the position into the list, for example position 7 with 5 entries shows entry 2;
		// the list must not be empty here.
		BotiqueInforBean info = getItem(position % mBotiqueInfors.size());
		ImageView gameIcon;
		View installBtn;

		// A new view gets its click listeners once; a recycled view keeps its listeners and only
		// gets new tags below.
		if(convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, null);
			installBtn = convertView.findViewWithTag("lk_sdk_game_install");
			installBtn.setOnClickListener(mInstallBtnClickListener);
			gameIcon = (ImageView) convertView.findViewWithTag("lk_sdk_game_logo");
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the entry from the tag set on each bind, so a recycled row opens the
					// entry it shows now.
					BotiqueInforBean info = (BotiqueInforBean)v.getTag(mBoutiqueTagId);
					if(mContext instanceof UserCenterActivity) {
						((UserCenterActivity)mContext).showBoutiqueDetailView(info);
					}
				}
			});
		} else {
			installBtn = convertView.findViewWithTag("lk_sdk_game_install");
			gameIcon = (ImageView) convertView.findViewWithTag("lk_sdk_game_logo");
		}

		// The same entry goes on both the install button and the row, because each listener reads
		// the tag of the view it is attached to.
		installBtn.setTag(mBoutiqueTagId, info);
		Log.d(TAG, "getView view:" + position + ", " + convertView);
		convertView.setTag(mBoutiqueTagId, info);
		TextView gameName = (TextView) convertView.findViewWithTag("lk_sdk_game_name");
		TextView gameVersion = (TextView) convertView.findViewWithTag("lk_sdk_game_version");
		TextView gameSize =(TextView) convertView.findViewWithTag("lk_sdk_game_size");

		if(info != null) {
			gameName.setText(info.getGameName());
			// Inserts the version into a format string resource.
			gameVersion.setText(mContext.getResources().getString(mVersionFormatId, info.getGameVersion()));
			gameSize.setText(info.getGameSize());
			
			String iconUrl = info.getGamePic();
			// Only a URL that URLUtil accepts goes to the image loader; otherwise the icon keeps
			// whatever image the view already had.
			if(URLUtil.isValidUrl(iconUrl)) {
				imageLoader.displayImage(iconUrl, gameIcon, mOptions, mAnimateFirstListener);
			}
		}

		return convertView;
	}

	//开始下载
	public void startDownload(BotiqueInforBean info){
		// A null entry, which getItem returns for positions out of range, does nothing.
		if(info != null) {
			showDownloadDialog(info.getGameName(), info.getGameVersion(), info.getGameSize(), info.getDownUrl());
		}
	}

	//初始化数据
	private void init(){
		ConnectThread cThread = new ConnectThread(ConnectContent.ACTION_USER_BOUTIQUE, ConnectContent.BOUTIQUE_URL,
				mFetchBoutiqueListener);
		cThread.start();
		// Icons are cached on disc and drawn with corners rounded by 20.
		mOptions = new DisplayImageOptions.Builder().cacheOnDisc().displayer(new RoundedBitmapDisplayer(20)).build();
	}

	private View.OnClickListener mInstallBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			BotiqueInforBean info = (BotiqueInforBean) v.getTag(mBoutiqueTagId);
			startDownload(info);
		}
	};

	private LKFetchBoutiqueListener mFetchBoutiqueListener= new LKFetchBoutiqueListener() {

		@Override
		public void onSuccess(String msg) {
			Log.i("boutique", "输出精品" + msg);
			Message message = new Message();
			message.what = FETCH_BOUTIQUE_SUCCESS;
			message.obj = msg;
			// Hands the JSON to mHandler so that parsing and list changes happen on the Handler's
			// thread.
			mHandler.sendMessage(message);
		}

		@Override
		public void onFailed(int code) {
			Message message = new Message();
			message.what = FETCH_BOUTIQUE_FAILED;
			mHandler.sendMessage(message);
		}
	};

	//解析精品游戏
	private List<BotiqueInforBean> parseBotiques(String jsonString) {
		// Expects an object whose "result" array holds one object per game; any missing key, wrong
		// type or bad encoding throws, and the whole parse then returns null, so one bad entry
		// drops all of them.
		List<BotiqueInforBean> botiqueInforBeans = new ArrayList<BotiqueInforBean>();

		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONArray jsonArray = (JSONArray) jsonObject.get("result");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject gameJson = (JSONObject) jsonArray.get(i);
				BotiqueInforBean botiqueInforBean = new BotiqueInforBean();
				// Every entry gets the same button label from resources.
				botiqueInforBean.setButtontext(mContext.getResources().getString(ResourceManager.lk_sdk_game_bigin));
				// Name, download URL, company and picture path are URL-decoded as UTF-8; version,
				// size, description and date are kept as sent.
				botiqueInforBean.setGameName(URLDecoder.decode(gameJson.getString("gameName"), "utf-8"));//title
				botiqueInforBean.setDownUrl(URLDecoder.decode(gameJson.getString("downUrl"),"utf-8"));
				botiqueInforBean.setGameVersion(gameJson.getString("currentVersion"));
				botiqueInforBean.setGameCompany(URLDecoder.decode(gameJson.getString("gameCompany"), "utf-8"));
				botiqueInforBean.setGameSize(gameJson.getString("gameSize"));
				botiqueInforBean.setGameDesc(gameJson.getString("gameDesc"));
				botiqueInforBean.setReleaseDate(gameJson.getString("releaseDate"));
				// The decoded picture path is appended to a fixed image host to form the full icon
				// URL.
				botiqueInforBean.setGamePic("http://img.gamecdn.example"+ URLDecoder.decode(gameJson.getString("gamePic"),"utf-8"));//网络图片
				botiqueInforBeans.add(botiqueInforBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		Log.i("boutique", "精品游戏数量:" + botiqueInforBeans.size());
		return botiqueInforBeans;
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Holds the URIs that have already faded in; it grows by one for each new URI and is never
		 * trimmed.
		 */
		List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only the first finished load of a URI fades in over 500 ms; later loads of the
				// same URI, for example in a recycled row, appear at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// 图像渐入显示
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * One listener shared by every row, so the first-display record covers the whole list.
	 */
	private ImageLoadingListener mAnimateFirstListener = new AnimateFirstDisplayListener();

	//下载提醒.
	private void showDownloadDialog(final String gameName, final String gameVersion,
									final String gameSize, final String downUrl ){
		// 1.创建一个AlertDialog构造器对象
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// 2.设置其提示信息、标题和按钮
		builder.setMessage(this.mContext.getResources().getString(ResourceManager.lk_sdk_prepare_download)+ gameName+"，"+
		this.mContext.getResources().getString(ResourceManager.lk_sdk_game_versions)+ gameVersion+"，"
		+this.mContext.getResources().getString(ResourceManager.lk_sdk_game_sizes)+gameSize).
		setTitle(this.mContext.getResources().getString(ResourceManager.lk_sdk_game_down_hint)).setCancelable(false).
		setPositiveButton(this.mContext.getResources().getString(ResourceManager.lk_sdk_game_down_continue), new DialogInterface.OnClickListener() {
			// Closes the prompt before opening the progress dialog for the same game.
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				showDownloadingDialog(gameName, downUrl, gameSize);
			}
		}).setNegativeButton(this.mContext.getResources().getString(ResourceManager.lk_sdk_cancle), new DialogInterface.OnClickListener() {
			// Cancel only closes the prompt; setCancelable(false) stops the back key from
			// dismissing it.
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		// 3.生成AlertDialog
		AlertDialog alert = builder.create();
		// 4.显示对话框
		alert.show();
	}

	//显示下载条
	private void showDownloadingDialog(final String gameName, final String downUrl, final String gameSize) {
		// Creates and shows a DownLoadProgressDialog for the chosen game, using its name, size and
		// download URL.
		DownLoadProgressDialog downloadingDialog = new DownLoadProgressDialog(mContext, gameName ,gameSize,  downUrl);
		downloadingDialog.show();
	}
}
