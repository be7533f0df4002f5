/*
 * Carries one book_chapter row between database code and its callers as plain fields with
 * accessors; nothing is checked or derived here, so the 0/2 status values and the JSON in
 * chapterPage hold only as far as the code setting them keeps them.
 */
package com.elraro.entry;

/**
 * A row of book_chapter: a downloaded chapter. chapterPage holds the chapter's
 * ChapterReaderResponse as JSON; status is 0 while downloading and 2 when done.
 */
public class BookChapterDb {

	/**
	 * The row's own key, separate from bookId and chapterId; it can be set, but this class offers
	 * no getter for it.
	 */
	private int columnId;
	private int bookId;
	private int chapterId;
	private int chapterIndex;
	private String chapterPage;
	private String name;
	private String subTitle;
	/**
	 * An int defaults to 0, so a freshly built object reads as still downloading until
	 * setStatus(2) is called.
	 */
	private int status;

	public void setColumnId(int columnId) {
		this.columnId = columnId;
	}

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public int getChapterId() {
		return chapterId;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public String getChapterPage() {
		return chapterPage;
	}

	public void setChapterPage(String chapterPage) {
		this.chapterPage = chapterPage;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
