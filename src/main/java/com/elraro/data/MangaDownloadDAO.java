/*
 * Manages the manga_download table, one row per book_id, holding the book's content and a status.
 * createMangaDownload checks getMangaDownloadByBookId before inserting, so a book is stored once.
 * updateStatus and deleteRow then address rows by that book_id. Reads map rows into
 * MangaDownloadDb through cursorToObject, and every method uses the static database opened by the
 * constructor through IDatabaseConnection.
 */
package com.elraro.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.elraro.entry.MangaDownloadDb;

import java.util.ArrayList;
import java.util.List;

// Manage download list
public class MangaDownloadDAO {

	private String[] allColumnMangaDownload = { "_id",
			"book_id", "book_content",
			"status" };

	public MangaDownloadDAO(Context pContext) {
		IDatabaseConnection.createDBInstance(pContext);
	}

	/**
	 * getManagaId supplies book_id and getManagaDetail supplies book_content. Returns the row id,
	 * or -1 when the book is already listed or an exception is raised.
	 */
	public long createMangaDownload(MangaDownloadDb pobj) {
		long insertId = -1;
		try {
			MangaDownloadDb srcObj = this.getMangaDownloadByBookId(pobj
					.getManagaId());
			if (srcObj == null) {
				ContentValues values = new ContentValues();
				values.put("book_id", pobj.getManagaId());
				values.put("book_content",
						pobj.getManagaDetail());
				values.put("status", pobj.getStatus());
				insertId = IDatabaseConnection.database.insert(
						"manga_download", null, values);
			}
		} catch (Exception ex) {
		}
		return insertId;
	}

	/**
	 * Deletes the book's rows by book_id; errors are ignored.
	 */
	public void deleteRow(long bookId) {
		try {
			System.out.println("Comment deleted with id: " + bookId);
			IDatabaseConnection.database.delete(
					"manga_download",
					"book_id" + " = " + bookId, null);
		} catch (Exception ex) {
		}
	}

	public void deleteAllRecord() {
		try {
			IDatabaseConnection.database.delete(
					"manga_download", null, null);
		} catch (Exception ex) {
		}
	}

	/**
	 * Counts all rows in one query; returns 0 when it fails.
	 */
	public int getTotalRow() {
		int totalRow = 0;
		try {
			String selectQuery = "SELECT Count(*) as RowCount FROM manga_download";
			Cursor cursor = IDatabaseConnection.database.rawQuery(selectQuery,
					null);
			cursor.moveToFirst();
			totalRow = cursor.getInt(0);
			cursor.close();
		} catch (Exception ex) {
		}
		return totalRow;
	}

	/**
	 * Here status is keyed by book_id, so only the row for that book changes.
	 */
	public void updateStatus(int bookId, int statusUpdate) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("status", statusUpdate);
			IDatabaseConnection.database.update(
					"manga_download", cv,
					"book_id" + "=?",
					new String[] { Integer.toString(bookId) });
		} catch (Exception ex) {
			System.out.println("Error update status book id: " + bookId);
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the first row for the book, or null; query errors reach the caller.
	 */
	public MangaDownloadDb getMangaDownloadByBookId(int bookId) {
		MangaDownloadDb temp = null;
		Cursor cursor = IDatabaseConnection.database.query(
				"manga_download", allColumnMangaDownload,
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
	 * When a failure occurs after some rows are read, those rows are returned and the error is
	 * logged.
	 */
	public List<MangaDownloadDb> getAllMangaDownload() {
		List<MangaDownloadDb> lst = new ArrayList<MangaDownloadDb>();
		try {
			Cursor cursor = IDatabaseConnection.database.query(
					"manga_download",
					allColumnMangaDownload, null, null, null, null, null);

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				MangaDownloadDb temp = cursorToObject(cursor);
				lst.add(temp);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception ex) {
			Log.d("MangaDownloadDb", ex.toString());
			Log.d("MangaDownloadDb", ex.getMessage());
			System.out.println(ex.getMessage());
		}
		return lst;
	}

	/**
	 * Copies the four columns of allColumnMangaDownload by name; book_content is read as a string
	 * into the managa detail field.
	 */
	private MangaDownloadDb cursorToObject(Cursor cursor) {
		MangaDownloadDb temp = new MangaDownloadDb();

		temp.setColumId(cursor.getInt(cursor
				.getColumnIndex("_id")));
		temp.setManagaId((cursor.getInt(cursor
				.getColumnIndex("book_id"))));
		temp.setManagaDetail((cursor.getString(cursor
				.getColumnIndex("book_content"))));
		temp.setStatus((cursor.getInt(cursor
				.getColumnIndex("status"))));

		return temp;
	}
}
