/*
 * Plain mutable bean carrying a manga id, source id and chapter id, plus chapter name, subtitle,
 * manga name and chapter index. It is the argument that OnCompleteChapterDownload.finishDownload
 * receives, so the listener sees whatever fields were set before that call. Unset ints read 0 and
 * unset strings null, and no setter checks its value.
 */
package com.elraro.entry;

public class DownloadResEntry {

	private int mangaId;
	private int sourceId;

	// chapter
	private int chapterId;
	private String chapterName;
	private String subTitle;
	private String mangaName;
	private int chapterIndex;

	public int getMangaId() {
		return mangaId;
	}

	public void setMangaId(int mangaId) {
		this.mangaId = mangaId;
	}

	public int getSourceId() {
		return sourceId;
	}

	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}

	public int getChapterId() {
		return chapterId;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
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

	public String getMangaName() {
		return mangaName;
	}

	public void setMangaName(String mangaName) {
		this.mangaName = mangaName;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

}
