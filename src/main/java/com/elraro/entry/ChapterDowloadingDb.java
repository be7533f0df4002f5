/*
 * Carries one chapter_downloading row as plain fields with accessors, with no checks or logic.
 * Progress is read from the pair downloadedIndex and totalPage: with totalPage 20, the last page
 * saved is downloadedIndex 19.
 */
package com.elraro.entry;

/**
 * A row of chapter_downloading. status: 0 queued, 1 downloading, 2 completed;
 * downloadedIndex is the 0-based index of the last page saved.
 */
public class ChapterDowloadingDb {

	/**
	 * The row's own key; it can be set, but this class offers no getter for it.
	 */
	private int columId;
	private int mangaId;
	private int chapterId;
	private int sourceId;
	private String chapterName;
	private String subTitle;
	/**
	 * 0-based, so the number of pages saved is downloadedIndex + 1.
	 */
	private int downloadedIndex;
	private int totalPage;
	/**
	 * Defaults to 0, so a new object reads as queued until setStatus changes it.
	 */
	private int status;
	private int chapterIndex;

	public void setColumId(int columId) {
		this.columId = columId;
	}

	public int getMangaId() {
		return mangaId;
	}

	public void setMangaId(int mangaId) {
		this.mangaId = mangaId;
	}

	public int getChapterId() {
		return chapterId;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}

	public int getSourceId() {
		return sourceId;
	}

	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public int getDownloadedIndex() {
		return downloadedIndex;
	}

	public void setDownloadedIndex(int downloadedIndex) {
		this.downloadedIndex = downloadedIndex;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

}
