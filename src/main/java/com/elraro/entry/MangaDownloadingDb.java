/*
 * Carries one manga_downloading row as plain fields with accessors; nothing is validated or
 * computed, so every value is exactly what the caller last set.
 */
package com.elraro.entry;

/**
 * A row of manga_downloading: a manga with chapters queued for download.
 */
public class MangaDownloadingDb {

	/**
	 * The row's own key; it can be set, but this class offers no getter for it.
	 */
	private int columId;
	private int mangaId;
	private String mangaName;
	private String author;
	private String imagePath;
	private int chapterCount;
	private int status;
	/**
	 * Kept with mangaId because the same manga id is paired with a source id here and in
	 * ChapterDowloadingDb.
	 */
	private int sourceId;

	public void setColumId(int columId) {
		this.columId = columId;
	}

	public int getMangaId() {
		return mangaId;
	}

	public void setMangaId(int mangaId) {
		this.mangaId = mangaId;
	}

	public String getMangaName() {
		return mangaName;
	}

	public void setMangaName(String mangaName) {
		this.mangaName = mangaName;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public int getChapterCount() {
		return chapterCount;
	}

	public void setChapterCount(int chapterCount) {
		this.chapterCount = chapterCount;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getSourceId() {
		return sourceId;
	}

	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}

}
