/*
 * Single-method callback; onProcess receives one int, named percent, from its caller.
 */
package com.elraro.event;

public interface OnManagerDownloadProcess {
	public void onProcess(int percent);
}
