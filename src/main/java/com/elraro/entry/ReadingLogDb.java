/*
 * Holds one reading_log row as three plain ints; a new object has status 0, Reading, until
 * setStatus changes it.
 */
package com.elraro.entry;

/**
 * A row of reading_log. status: 0 Reading, 1 Read.
 */
public class ReadingLogDb {

	private int bookId;
	private int chapterId;
	private int status;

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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
