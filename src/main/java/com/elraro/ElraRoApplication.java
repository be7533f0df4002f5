package com.elraro;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for classes that get no context passed in, such as
 * ChaperDownloadingDAO. The manifest must name this class, or getContext returns null.
 */
public class ElraRoApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
