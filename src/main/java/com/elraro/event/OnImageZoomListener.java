/*
 * Single-method callback; onImageZoom receives one boolean from its caller.
 */
package com.elraro.event;

public interface OnImageZoomListener {
	public void onImageZoom(boolean isZoom);
}
