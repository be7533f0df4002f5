package com.google.ads;

/**
 * Stand-in for the legacy AdMob SDK's ad request, which is not part of this build.
 */
public class AdRequest {

	public AdRequest() {
	}
}
