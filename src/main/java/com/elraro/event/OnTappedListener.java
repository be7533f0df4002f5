/*
 * No-argument single-method callback; onTapped passes no data with the call.
 */
package com.elraro.event;

public interface OnTappedListener {
	public void onTapped();
}
