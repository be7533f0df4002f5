/*
 * Single-method callback; finishDownload receives the caller's DownloadResEntry.
 */
package com.elraro.event;

import com.elraro.entry.DownloadResEntry;

public interface OnCompleteChapterDownload {
	public void finishDownload(DownloadResEntry downloadEntry);
}
