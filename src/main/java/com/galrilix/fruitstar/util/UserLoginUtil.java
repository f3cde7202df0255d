/*
 * Offers app-wide login helpers: a lazily created shared instance holds an application context,
 * reports whether the stored cookies belong to a guest, and starts the login or main screen from
 * outside any activity.
 */
package com.galrilix.fruitstar.util;

import android.content.Context;
import android.content.Intent;

import com.galrilix.api.net.PersistentCookieStore;
import com.galrilix.fruitstar.activity.LoginActivity;
import com.galrilix.fruitstar.activity.MainActivity;

public class UserLoginUtil {

	private Context mContext;
	private static UserLoginUtil mUserLoginUtil;

	private static Object s_lock = new Object();

	/**
	 * Lazy singleton: only the first caller's application context is kept for the life of the
	 * process, and later contexts are ignored.
	 */
	public static UserLoginUtil get(Context context) {
		if (mUserLoginUtil == null) {
			synchronized (s_lock) {
				if (mUserLoginUtil == null) {
					mUserLoginUtil = new UserLoginUtil(context);

				}
			}
		}
		return mUserLoginUtil;
	}

	/**
	 * The constructor is also public, so separate instances can exist beside the shared one; each
	 * keeps only the application context.
	 */
	public UserLoginUtil(Context context) {
		mContext = context.getApplicationContext();
	}

	public boolean hasLogin() {
		return !PersistentCookieStore.get(mContext).isGuest();
	}

	public void toLogin() {
		Intent loginIntent = new Intent(mContext, LoginActivity.class);
		// NEW_TASK is required because the intent starts from an application context, not an
		// activity.
		loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(loginIntent);
	}

	public void toMain() {
		Intent loginIntent = new Intent(mContext, MainActivity.class);
		// With CLEAR_TOP, an existing MainActivity is brought forward and the screens above it are
		// finished.
		loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(loginIntent);
	}

}
