/*
 * Decides once per process whether the default display counts as an all-screen device by dividing
 * the long side of its real size by the short side, then caches the answer in two static flags so
 * later calls skip the measurement.
 */
package com.galrilix.fruitstar.util;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

/**
 * 检测异形屏幕
 * 
 */
public class CheckAllScreenDevice {

	private volatile static boolean mHasCheckAllScreen;
	private volatile static boolean mIsAllScreenDevice;

	/**
	 * 获取是否异形屏
	 *
	 * @param context
	 * @return true 异性 false 正常
	 */
	public static boolean isAllScreenDevice(Context context) {
		if (mHasCheckAllScreen) {
			return mIsAllScreenDevice;
		}
		// The checked flag is set before measuring, so an early false for old API levels or a
		// missing window manager is cached too.
		mHasCheckAllScreen = true;
		mIsAllScreenDevice = false;
		// 低于 API 21的，都不会是异形屏
		if (Build.VERSION.SDK_INT < 21) {
			return false;
		}

		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (windowManager != null) {
			Display display = windowManager.getDefaultDisplay();
			Point point = new Point();
			float width = 0f, height = 0f;
			display.getRealSize(point);
			if (point.x < point.y) {
				width = point.x;
				height = point.y;
			} else {
				width = point.y;
				height = point.x;
			}
			// For example, 1080x2160 gives 2.0 and counts, while 1080x1920 gives about 1.78 and
			// does not.
			if (height / width >= 1.97f) {

				mIsAllScreenDevice = true;
			}
		}

		return mIsAllScreenDevice;
	}

}
