package com.elraro.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.elraro.entry.MangaDownloadingDb;

import java.util.ArrayList;
import java.util.List;

/**
 * Database CRUD for Manga Downloading
 * Used for heare Save Manga downloading Info
 *
 */
public class MangaDownloadingDAO {

	/**
	 * Projection for every query in this class. cursorToObject looks each of these columns up by
	 * name, so a column missing here makes getColumnIndex return -1 for it. COLUMN_SOURCE_ID and
	 * COLUMN_CHAPTER_SOURCE_ID are both "source_id", so listing one covers both.
	 */
	private String[] allColumnMangaDownloadding = {MySQLiteHelper.COLUMN_ID,
			MySQLiteHelper.COLUMN_BOOK_ID, MySQLiteHelper.COLUMN_BOOK_NAME,
			MySQLiteHelper.COLUMN_IMAGE_PATH, MySQLiteHelper.COLUMN_BOOK_AUTHOR,
			MySQLiteHelper.COLUMN_SOURCE_ID, MySQLiteHelper.COLUMN_CHAPTER_COUNT,
			MySQLiteHelper.COLUMN_STATUS};
	
	/* provide instance of database
	 * @param context application context
	 */
	public MangaDownloadingDAO(Context context){
		IDatabaseConnection.createDBInstance(context);
	}
	
	/* create manga download instance
	 * @param mangaDownloadingDb given info
	 * @return columId if compleded
	 */
	public long createMangaDownloading(MangaDownloadingDb mangaDownloadingDb){
		//set default oK = -1
		long insertId = -1;
		// Returns -1 when a row for this book id already exists, and also when the lookup or the
		// insert throws. Otherwise it returns the new _id. The lookup before the insert is what
		// keeps one row per book id, because the table has no unique constraint.
		try{
			//get existing record for this book
			MangaDownloadingDb mangaDownloadDb = getMangaDownloadByBookId(mangaDownloadingDb.getMangaId());
			//NULL if item is not existing
			if (mangaDownloadDb == null) {
				
				// Set value to save database
				ContentValues values = new ContentValues();
				values.put(MySQLiteHelper.COLUMN_BOOK_ID,
						mangaDownloadingDb.getMangaId());
				values.put(MySQLiteHelper.COLUMN_BOOK_NAME,
						mangaDownloadingDb.getMangaName());
				values.put(MySQLiteHelper.COLUMN_BOOK_AUTHOR,
						mangaDownloadingDb.getAuthor());
				values.put(MySQLiteHelper.COLUMN_IMAGE_PATH,
						mangaDownloadingDb.getImagePath());
				values.put(MySQLiteHelper.COLUMN_CHAPTER_COUNT,
						mangaDownloadingDb.getChapterCount());
				values
						.put(MySQLiteHelper.COLUMN_STATUS,
								mangaDownloadingDb.getStatus());
				values.put(MySQLiteHelper.COLUMN_SOURCE_ID,
						mangaDownloadingDb.getSourceId());
				// Every column except _id is declared not null. A null name, author or image path
				// makes insert fail and return -1.
				insertId = IDatabaseConnection.database.insert(MySQLiteHelper.TABLE_MANGA_DOWNLOADING, null,
						values);
			}
		} catch (Exception e) {
			e.printStackTrace();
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
			IDatabaseConnection.database.delete(MySQLiteHelper.TABLE_MANGA_DOWNLOADING, MySQLiteHelper.COLUMN_BOOK_ID
					+ " = " + bookId, null);
		} catch (Exception e) {

		}
	}
	
	/*
	 * delete all row in table manga downloading
	 */
	public void deleteAllRecord() {
		try {
			IDatabaseConnection.database.delete(MySQLiteHelper.TABLE_MANGA_DOWNLOADING, null, null);
		} catch (Exception e) {
		}
	}
	
	/* return number of rows in table MANGA DOWNLOADING
	 * @return int number of rows
	 */
	public int getTotalRow() {
		int total = 0;
		try {
			// Stays 0 when the query fails.
			Cursor cursor = IDatabaseConnection.database.rawQuery(
					"SELECT Count(*) as RowCount FROM " + MySQLiteHelper.TABLE_MANGA_DOWNLOADING, null);
			cursor.moveToFirst();
			total = cursor.getInt(0);
			cursor.close();
		} catch (Exception e) {
		}
		return total;
	}
	
	/* update status of manga downloading
	 * @param bookId id of book in source
	 * @param status new status of the download
	 */
	public void updateStatus(int bookId, int status){
		try {
			// Set value to save database
			ContentValues values = new ContentValues();
			values.put(MySQLiteHelper.COLUMN_STATUS, status);
			// Updates every row with this book id. When no row matches, nothing changes and no
			// error is reported.
			IDatabaseConnection.database.update(MySQLiteHelper.TABLE_MANGA_DOWNLOADING, values,
					MySQLiteHelper.COLUMN_BOOK_ID + "=?",
					new String[] { Integer.toString(bookId) });
		} catch (Exception e) {
			System.out.println("Error update status book id: " + bookId);
			e.printStackTrace();
		}
	}
	
	/* get manga downloading info by bookId
	 * @param  bookId id of book in source
	 * @return MangaDownloadingDb downloading info associate bookId
	 */
	public MangaDownloadingDb getMangaDownloadByBookId(int bookId){
		// This is not wrapped in try, so a database error reaches the caller, including
		// createMangaDownloading. Only the first matching row is returned, or null when there is
		// none.
		MangaDownloadingDb mangaDownloadingDb = null;
		//get downloading record of this book
		Cursor cursor = IDatabaseConnection.database.query(MySQLiteHelper.TABLE_MANGA_DOWNLOADING,
				allColumnMangaDownloadding, MySQLiteHelper.COLUMN_BOOK_ID+"=?", new String[] {Integer.toString(bookId) }, null, null, null);
		//move to standby
		cursor.moveToFirst();
		//get value if exited
		if(!cursor.isAfterLast()){
			mangaDownloadingDb = cursorToObject(cursor);
			cursor.moveToNext();
		}
		//end
		cursor.close();
		return mangaDownloadingDb;
	}
	
	/* get all Waiting and downloading
	 * @return List<MangaDownloadDb> list of book is downloading
	 */
	public List<MangaDownloadingDb> getAllMangaDownloading() {
		List<MangaDownloadingDb> mangaDownloadings = new ArrayList<MangaDownloadingDb>();
		try{
			//get all rows
			Cursor cursor = IDatabaseConnection.database.query(MySQLiteHelper.TABLE_MANGA_DOWNLOADING,
					allColumnMangaDownloadding, null, null, null, null, null);
			//move to stand by
			cursor.moveToFirst();
			// An empty table gives an empty list. On an exception, the rows read so far are kept.
			while(!cursor.isAfterLast()){
				MangaDownloadingDb mangaDownloadingDb = cursorToObject(cursor);
				mangaDownloadings.add(mangaDownloadingDb);
				cursor.moveToNext();
			}
			//end
			cursor.close();
		}catch (Exception e) {
			Log.d("MangaDownloadDb", e.toString());
			Log.d("MangaDownloadDb", e.getMessage());
			System.out.println(e.getMessage());
		}
		return mangaDownloadings;
	}
	
	/* convert cursor to MangaDownloadDb
	 * @param cursor cursor object
	 * @return MangaDownloadDb entry object
	 */
	private MangaDownloadingDb cursorToObject(Cursor cursor) {
		MangaDownloadingDb mangaDownloadDb = null;
		try {
			// If a lookup throws partway, the partly filled object is still returned rather than
			// null. Fields after the failing one keep their defaults.
			mangaDownloadDb = new MangaDownloadingDb();
			mangaDownloadDb.setColumId(cursor.getInt(cursor
					.getColumnIndex(MySQLiteHelper.COLUMN_ID)));
			mangaDownloadDb.setMangaId(cursor.getInt(cursor
					.getColumnIndex(MySQLiteHelper.COLUMN_BOOK_ID)));
			mangaDownloadDb.setChapterCount(cursor.getInt(cursor
					.getColumnIndex(MySQLiteHelper.COLUMN_CHAPTER_COUNT)));
			mangaDownloadDb.setImagePath(cursor.getString(cursor
					.getColumnIndex(MySQLiteHelper.COLUMN_IMAGE_PATH)));
			mangaDownloadDb.setMangaName(cursor.getString(cursor
					.getColumnIndex(MySQLiteHelper.COLUMN_BOOK_NAME)));
			mangaDownloadDb.setAuthor(cursor.getString(cursor
					.getColumnIndex(MySQLiteHelper.COLUMN_BOOK_AUTHOR)));
			mangaDownloadDb.setStatus(cursor.getInt(cursor
					.getColumnIndex(MySQLiteHelper.COLUMN_STATUS)));
			// COLUMN_CHAPTER_SOURCE_ID is the same "source_id" name that createMangaDownloading
			// writes through COLUMN_SOURCE_ID.
			mangaDownloadDb.setSourceId(cursor.getInt(cursor
					.getColumnIndex(MySQLiteHelper.COLUMN_CHAPTER_SOURCE_ID)));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return mangaDownloadDb;
	}

}
