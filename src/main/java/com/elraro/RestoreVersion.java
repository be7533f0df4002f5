package com.elraro;

import android.content.Context;
import android.content.SharedPreferences;

import billing.StoreBilling;

import com.elraro.util.ApplicationParams;
import com.elraro.util.Def;

/**
 * Asks the store whether the unlocked version is owned and writes the answer where Catalog reads it.
 */
public class RestoreVersion {

	public static boolean restoreVersion(Context context) {
		boolean isPurchased = StoreBilling.isPurchased();
		SharedPreferences.Editor edit = context.getSharedPreferences(Def.SHARE_REF_NAME, Context.MODE_PRIVATE).edit();
		edit.putBoolean("HAS_USER_PAID", isPurchased);
		if (isPurchased) {
			// the paid version has no limits
			ApplicationParams.maxDownloadItem = Integer.MAX_VALUE;
			ApplicationParams.totalFavoriteItem = Integer.MAX_VALUE;
			ApplicationParams.totalRecentItem = Integer.MAX_VALUE;
			edit.putInt("MaxDownloadItem", Integer.MAX_VALUE);
			edit.putInt("TotalFavoriteItem", Integer.MAX_VALUE);
			edit.putInt("TotalRecentItem", Integer.MAX_VALUE);
		}
		edit.commit();
		return isPurchased;
	}
}
