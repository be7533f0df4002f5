package com.elraro.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.elraro.entry.RecentMangaDb;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * CRUD manga recent database
 *
 */
public class MangaRecentDAO {

	/**
	 * Projection for every query in this class. cursorToObject reads each of these columns by
	 * name, so all of them must stay listed.
	 */
	private String[] allColumnRecentManga = { MySQLiteHelper.COLUMN_ID,
			MySQLiteHelper.COLUMN_BOOK_ID, MySQLiteHelper.COLUMN_BOOK_CONTENT,
			MySQLiteHelper.COLUMN_RECENT_DATE,
			MySQLiteHelper.COLUMN_CHAPTER_RECENT_ID,
			MySQLiteHelper.COLUMN_PAGE_RECENT_INDEX };
	
	/* provide instance of database
	 * @param context application context
	 */
	public MangaRecentDAO(Context context) {
		IDatabaseConnection.createDBInstance(context);
	}

	/* create manga recent if not exixting
	 * @param mangaRecentDb info for recent manga
	 * @return long column id
	 */
	public long createMangaRecent(RecentMangaDb mangaRecentDb) {
		// default insertId is -1
		long insertId = -1;
		// Inserts only when no row has this book id. It returns -1 for an existing row or for any
		// exception, and the exception is dropped. getReadDate() must not be null, or the call
		// also ends as -1.
		try {
			// get existing manga recent bookId
			RecentMangaDb mangaRecent = getMangaRecentByBookId(mangaRecentDb
					.getMangaId());
			// NULL is not exiting
			if (mangaRecent == null) {
				// Set value to save database
				ContentValues values = new ContentValues();
				values.put(MySQLiteHelper.COLUMN_BOOK_ID,
						mangaRecentDb.getMangaId());
				values.put(MySQLiteHelper.COLUMN_BOOK_CONTENT,
						mangaRecentDb.getMangaDetail());
				// Stored as milliseconds since the epoch in the datetime column. cursorToObject
				// reads it back with getLong, so 86400000 becomes one day past the epoch.
				values.put(MySQLiteHelper.COLUMN_RECENT_DATE, mangaRecentDb
						.getReadDate().getTime());
				values.put(MySQLiteHelper.COLUMN_CHAPTER_RECENT_ID,
						mangaRecentDb.getChapterRecentId());
				values.put(MySQLiteHelper.COLUMN_PAGE_RECENT_INDEX,
						mangaRecentDb.getPageRecentIndex());
				insertId = IDatabaseConnection.database.insert(
						MySQLiteHelper.TABLE_MANGA_RECENT, null, values);
			}

		} catch (Exception e) {
		}
		return insertId;
	}
	
	/* delete single row by bookId
	 * @param bookId id of book in source
	 */
	public void deleteRow(long bookId) {
		try {
			System.out.println("Comment deleted with id: " + bookId);
			// bookId is a long, so the clause reads like "book_id = 42". Every row with that book
			// id is removed.
			IDatabaseConnection.database.delete(MySQLiteHelper.TABLE_MANGA_RECENT, MySQLiteHelper.COLUMN_BOOK_ID
					+ " = " + bookId, null);
		} catch (Exception e) {

		}
	}
	
	/* delete all row in recent database 
	 */
	public void deleteAllRecord() {
		try {
			IDatabaseConnection.database.delete(MySQLiteHelper.TABLE_MANGA_RECENT, null, null);
		} catch (Exception e) {
		}
	}
	
	/*
	 * return total number of row 
	 * @return int total number of rows
	 */
	public int getTotalRow() {
		int total = 0;
		try {
			// Stays 0 when the query fails.
			Cursor cursor = IDatabaseConnection.database.rawQuery(
					"SELECT Count(*) as RowCount FROM " + MySQLiteHelper.TABLE_MANGA_RECENT, null);
			cursor.moveToFirst();
			total = cursor.getInt(0);
			cursor.close();
		} catch (Exception e) {
		}
		return total;
	}
	
	/* update status of manga recent 
	 * @param bookId id of book in source
	 * @param status status of recent book
	 */
	public void updateStatus(int bookId, int status) {
		try {
			// Set value to save database
			ContentValues values = new ContentValues();
			values.put(MySQLiteHelper.COLUMN_STATUS, status);
			IDatabaseConnection.database.update(MySQLiteHelper.TABLE_MANGA_RECENT, values,
					MySQLiteHelper.COLUMN_BOOK_ID + "=?",
					new String[] { Integer.toString(bookId) });
		} catch (Exception e) {
			System.out.println("Error update status book id: " + bookId);
			e.printStackTrace();
		}
	}
	
	/* update manga recent
	 * @param mangaRecentDb info of update book
	 */
	public void updateRecentManga(RecentMangaDb mangaRecentDb) {
		// Rewrites chapter, page and read date of every row with this book id, and leaves book
		// content unchanged. When no row exists, nothing is inserted, so createMangaRecent has to
		// run first.
		try {
			// Set value to save database
			ContentValues values = new ContentValues();
			values.put(MySQLiteHelper.COLUMN_CHAPTER_RECENT_ID,
					mangaRecentDb.getChapterRecentId());
			values.put(MySQLiteHelper.COLUMN_PAGE_RECENT_INDEX,
					mangaRecentDb.getPageRecentIndex());
			values.put(MySQLiteHelper.COLUMN_RECENT_DATE, mangaRecentDb
					.getReadDate().getTime());
			IDatabaseConnection.database.update(MySQLiteHelper.TABLE_MANGA_RECENT, values,
					MySQLiteHelper.COLUMN_BOOK_ID + "=?",
					new String[] { Integer.toString(mangaRecentDb.getMangaId()) });
		} catch (Exception e) {
			System.out.println("Error update status book id: "
					+ mangaRecentDb.getMangaId());
			e.printStackTrace();
		}
	}

	/* return manga recent info
	 * @param bookId id of book in source
	 * @return RecentMangaDb recent of book in source
	 */
	public RecentMangaDb getMangaRecentByBookId(int bookId) {
		// This is not wrapped in try, so a database error reaches the caller, including
		// createMangaRecent. Only the first matching row is returned, or null when there is none.
		RecentMangaDb mangaRecentDb = null;
		// query object
		Cursor cursor = IDatabaseConnection.database.query(MySQLiteHelper.TABLE_MANGA_RECENT,
				allColumnRecentManga, MySQLiteHelper.COLUMN_BOOK_ID + "=?",
				new String[] { Integer.toString(bookId) }, null, null, null);
		// move to stand by
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			mangaRecentDb = cursorToObject(cursor);
			cursor.moveToNext();
		}
		cursor.close();
		return mangaRecentDb;
	}
	
	/* return all manga which in recent table 
	 * @return List<RecentMangaDb> list of all recent object
	 */
	public List<RecentMangaDb> getAllRecentManga() {
		List<RecentMangaDb> mangaRecents = new ArrayList<RecentMangaDb>();
		// No orderBy is given, so rows come in SQLite's order, not by read date. An empty table
		// gives an empty list.
		try {
			// get result of querry
			Cursor cursor = IDatabaseConnection.database.query(MySQLiteHelper.TABLE_MANGA_RECENT,
					allColumnRecentManga, null, null, null, null, null);
			// move to stand by
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				RecentMangaDb mangaRecentDb = cursorToObject(cursor);
				mangaRecents.add(mangaRecentDb);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			Log.d("MangaDownloadDb", e.toString());
			Log.d("MangaDownloadDb", e.getMessage());
			System.out.println(e.getMessage());
		}

		return mangaRecents;
	}
	
	/* convert cursor to recent manga object
	 * @param cursor cursor are used to convert
	 * @return RecentMangaDb object from cursor
	 */
	private RecentMangaDb cursorToObject(Cursor cursor) {
		// There is no try here, so a missing column or bad value throws up to the caller.
		RecentMangaDb mangaRecentDb = new RecentMangaDb();
		mangaRecentDb.setColumnId(cursor.getInt(cursor
				.getColumnIndex(MySQLiteHelper.COLUMN_ID)));
		mangaRecentDb.setMangaId(cursor.getInt(cursor
				.getColumnIndex(MySQLiteHelper.COLUMN_BOOK_ID)));
		mangaRecentDb.setMangaDetail(cursor.getString(cursor
				.getColumnIndex(MySQLiteHelper.COLUMN_BOOK_CONTENT)));
		mangaRecentDb.setChapterRecentId(cursor.getInt(cursor
				.getColumnIndex(MySQLiteHelper.COLUMN_CHAPTER_RECENT_ID)));
		mangaRecentDb.setPageRecentIndex(cursor.getInt(cursor
				.getColumnIndex(MySQLiteHelper.COLUMN_PAGE_RECENT_INDEX)));
		long date = cursor.getLong(cursor
				.getColumnIndex(MySQLiteHelper.COLUMN_RECENT_DATE));
		Date resultdate = new Date(date);
		mangaRecentDb.setReadDate(resultdate);
		return mangaRecentDb;
	}
}
