/*
 * Plain mutable bean with getters and setters for columId, a book id, a content string and a
 * status. Nothing is validated: ints read 0 and the string null until set.
 */
package com.elraro.entry;

public class BookFavoriteDb {

	private int columId;
	private int bookId;
	private String bookContent;
	private int status;

	public int getColumId() {
		return columId;
	}

	public void setColumId(int columId) {
		this.columId = columId;
	}

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public String getBookContent() {
		return bookContent;
	}

	public void setBookContent(String bookContent) {
		this.bookContent = bookContent;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
