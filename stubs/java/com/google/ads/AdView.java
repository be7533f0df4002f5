package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Stand-in for the legacy AdMob SDK's banner view, which is not part of this build. It shows no
 * ad.
 */
public class AdView extends RelativeLayout {

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Does nothing. */
	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
