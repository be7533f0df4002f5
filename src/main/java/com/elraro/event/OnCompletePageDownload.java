package com.elraro.event;

/**
 * Callback that receives a process id, a page index and the page total.
 */
public interface OnCompletePageDownload {
	public void onCompletePageDownload(int processId, int pageIndex,
			int totalPage);
}
