package com.elraro.event;

/**
 * Callback that receives a chapter id, a page index and the page total.
 */
public interface OnCompletePageDownload {
	public void onCompletePageDownload(int chapterId, int pageIndex,
			int totalPage);
}
