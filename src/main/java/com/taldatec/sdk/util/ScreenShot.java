/*
 * Draws an account and its password as text over the SDK background drawable on a fixed 480x240
 * bitmap, then writes the bitmap as a PNG into the shared Pictures directory. shoot does all of
 * this in one call and reports only whether the PNG was written.
 */
package com.taldatec.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 账号截图：注册成功后把账号和密码画成一张图片，保存到相册目录，方便玩家找回
 */
public class ScreenShot {

	private static final String TAG = "lk_sdk";

	private static final int WIDTH = 480;
	private static final int HEIGHT = 240;

	/**
	 * 生成账号截图并保存
	 * @param context 上下文
	 * @param fileName 图片文件名（.png）
	 * @param uid 账号
	 * @param pwd 密码
	 * @return true:保存成功
	 */
	public static boolean shoot(Context context, String fileName, String uid, String pwd) {
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		int bgId = ResourceManager.getResId(context, "drawable", "lk_sdk_save_account_bg");
		Drawable bg = context.getResources().getDrawable(bgId);
		// The drawable is stretched over the whole bitmap whatever its own size.
		bg.setBounds(0, 0, WIDTH, HEIGHT);
		bg.draw(canvas);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(28);
		// Coordinates are text baselines in bitmap pixels: 28px text at y 70 and 120, then a 20px
		// hint at y 190, all starting 30px from the left. Long values are cut off at the 480px
		// edge rather than wrapped.
		canvas.drawText(ResourceManager.getStringValue(context, "lk_sdk_save_account_label") + uid, 30, 70, paint);
		canvas.drawText(ResourceManager.getStringValue(context, "lk_sdk_save_passwrod_label") + pwd, 30, 120, paint);
		paint.setTextSize(20);
		canvas.drawText(ResourceManager.getStringValue(context, "lk_sdk_save_account_hint"), 30, 190, paint);

		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The result of mkdirs is ignored; if the directory cannot be created, opening the file
		// fails and shoot returns false.
		dir.mkdirs();
		// An existing file with this name is overwritten.
		File file = new File(dir, fileName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			Log.i(TAG, "account screenshot:" + file.getAbsolutePath() + ":" + saved);
			return saved;
		} catch (IOException e) {
			Log.w(TAG, "account screenshot failed:" + e.getMessage());
			return false;
		} finally {
			// Recycling in the finally frees the pixels on every path, so the bitmap cannot be
			// used after this point.
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
