/*
 * Plain mutable bean pairing a manga id and its detail string with a chapter id, a page index and
 * a read date. setReadDate stores the caller's Date reference and the getter returns that same
 * object, so changing that Date later changes this value too. Unset ints read 0; the string and
 * the date read null.
 */
package com.elraro.entry;

import java.util.Date;

public class RecentMangaDb {

	private int columnId;
	private int mangaId;
	private String mangaDetail;
	private int chapterRecentId;
	private int pageRecentIndex;
	private Date readDate;

	public int getColumnId() {
		return columnId;
	}

	public void setColumnId(int columnId) {
		this.columnId = columnId;
	}

	public int getMangaId() {
		return mangaId;
	}

	public void setMangaId(int mangaId) {
		this.mangaId = mangaId;
	}

	public String getMangaDetail() {
		return mangaDetail;
	}

	public void setMangaDetail(String mangaDetail) {
		this.mangaDetail = mangaDetail;
	}

	public int getChapterRecentId() {
		return chapterRecentId;
	}

	public void setChapterRecentId(int chapterRecentId) {
		this.chapterRecentId = chapterRecentId;
	}

	public int getPageRecentIndex() {
		return pageRecentIndex;
	}

	public void setPageRecentIndex(int pageRecentIndex) {
		this.pageRecentIndex = pageRecentIndex;
	}

	public Date getReadDate() {
		return readDate;
	}

	public void setReadDate(Date readDate) {
		this.readDate = readDate;
	}

}
