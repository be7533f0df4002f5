/*
 * Keeps one book_favorite row per book_id: createBookFavorite inserts only when
 * getBookFavoriteByBookId finds nothing, and deleteRow removes rows by the same key. Reads map
 * each row into a BookFavoriteDb through cursorToObject, while getCountFavorites counts the table
 * directly with SQL. Every method works on the static database that the constructor opens through
 * IDatabaseConnection.
 */
package com.elraro.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elraro.entry.BookFavoriteDb;

import java.util.ArrayList;
import java.util.List;

public class BookFavoriteDAO {
	
	private String[] allColumnBookFavorite = { "_id",
			"book_id","book_content",
			"status" };

	public BookFavoriteDAO(Context pContext) {
		IDatabaseConnection.createDBInstance(pContext);
	}

	
	/**
	 * Returns the inserted row id, or -1 when this book is already a favorite or an exception is
	 * raised.
	 */
	public long createBookFavorite(BookFavoriteDb pobj) {
		long insertId = -1;
		try {
			BookFavoriteDb srcObj = this.getBookFavoriteByBookId(pobj.getBookId());
			if (srcObj == null) {
				ContentValues values = new ContentValues();
				values.put("book_id", pobj.getBookId());
				values.put("book_content", pobj.getBookContent());
				values.put("status", pobj.getStatus());
				insertId = IDatabaseConnection.database.insert(
						"book_favorite", null, values);
			}
		} catch (Exception ex) {
		}
		return insertId;
	}

	
	/**
	 * Deletes the favorite rows for this book_id; errors are ignored.
	 */
	public void deleteRow(long bookId) {
		try {
			System.out.println("Comment deleted with id: " + bookId);
			IDatabaseConnection.database.delete(
					"book_favorite", "book_id"
							+ " = " + bookId, null);
		} catch (Exception ex) {
		}
	}


	/**
	 * A count query always yields one row, so getInt(0) reads the count. On any exception, 0 is
	 * returned.
	 */
	public int getCountFavorites(){
		int totalRow = 0;
		try {
			String selectQuery = "select count(*) as NumRow from book_favorite";
			Cursor cursor = IDatabaseConnection.database.rawQuery(selectQuery, null);
			cursor.moveToFirst();
			totalRow = cursor.getInt(0);
			cursor.close();
		} catch (Exception ex) {
		}
		return totalRow;
	}
	
	public void deleteAllRecord() {
		try {
			IDatabaseConnection.database.delete(
					"book_favorite", null, null);
		} catch (Exception ex) {
		}
	}

		
	/**
	 * Returns the first row for this book, or null; query errors are not caught here.
	 */
	public BookFavoriteDb getBookFavoriteByBookId(int bookId) {
		BookFavoriteDb temp = null;
		Cursor cursor = IDatabaseConnection.database.query(
				"book_favorite", allColumnBookFavorite,
				"book_id" + "=?",
				new String[] { Integer.toString(bookId) }, null, null, null);

		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			temp = cursorToObject(cursor);
			cursor.moveToNext();
		}
		cursor.close();
		return temp;
	}

	
	/**
	 * Reads every favorite row with no filter; an empty table gives an empty list.
	 */
	public List<BookFavoriteDb> getAllBookFavorite() {
		List<BookFavoriteDb> lst = new ArrayList<BookFavoriteDb>();
		Cursor cursor = IDatabaseConnection.database.query(
				"book_favorite", allColumnBookFavorite, null, null,
				null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			BookFavoriteDb temp = cursorToObject(cursor);
			lst.add(temp);
			cursor.moveToNext();
		}
		cursor.close();
		return lst;
	}


	private BookFavoriteDb cursorToObject(Cursor cursor) {
		BookFavoriteDb temp = new BookFavoriteDb();
		temp.setColumId(cursor.getInt(cursor
				.getColumnIndex("_id")));
		temp.setBookId((cursor.getInt(cursor
				.getColumnIndex("book_id"))));
		temp.setBookContent((cursor.getString(cursor
				.getColumnIndex("book_content"))));
		temp.setStatus((cursor.getInt(cursor
				.getColumnIndex("status"))));
		
		return temp;
	}

}
