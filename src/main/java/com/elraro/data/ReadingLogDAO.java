package com.elraro.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elraro.entry.ReadingLogDb;

/**
 * Quick CRUD in database
 *
 */
public class ReadingLogDAO {

	/**
	 * Projection for getBookChapterByChapterId. cursorToObject reads every column here except _id.
	 */
	private String[] allReadingLogs = { MySQLiteHelper.COLUMN_ID,
			MySQLiteHelper.COLUMN_BOOK_ID, MySQLiteHelper.COLUMN_CHAPTER_ID,
			MySQLiteHelper.COLUMN_STATUS };
	
	/**
	 * A single-column projection, enough for getStatusByChapterId.
	 */
	private String[] statusLog = { MySQLiteHelper.COLUMN_STATUS };
	
	/* provide instance of database
	 * @param context application context
	 */
	public ReadingLogDAO(Context context) {
		IDatabaseConnection.createDBInstance(context);
	}
	
	/* create reading log read-time
	 * @param readingLogDb info of reading log
	 * @return long if complete
	 */
	public long createReadingLog(ReadingLogDb readingLogDb) {
		// The existence check uses chapter id only, so a chapter id already logged is never
		// inserted again, whatever its book id. Returns -1 for an existing row or any exception.
		long insertId = -1;
		try {
			// get existing log
			ReadingLogDb chapterDb = getBookChapterByChapterId(readingLogDb.getChapterId());
			// NULL is not existing
			if (chapterDb == null) {
				// Set value to save database
				ContentValues values = new ContentValues();
				values.put(MySQLiteHelper.COLUMN_BOOK_ID,
						readingLogDb.getBookId());
				values.put(MySQLiteHelper.COLUMN_CHAPTER_ID,
						readingLogDb.getChapterId());
				values.put(MySQLiteHelper.COLUMN_STATUS,
						readingLogDb.getStatus());
				insertId = IDatabaseConnection.database.insert(MySQLiteHelper.TABLE_READING_LOG, null, values);
			}
		} catch (Exception e) {

		}
		return insertId;
	}
	
	/* get chapter by ChapterId
	 * @param chapterId id of chapter in source
	 * @return ReadingLogDb status chapter
	 */
	public ReadingLogDb getBookChapterByChapterId(int chapterId) {
		ReadingLogDb readingLogDb = null;
		// Not wrapped in try, so errors reach the caller. Only the first row for the chapter is
		// returned, or null when there is none.
		Cursor cursor = IDatabaseConnection.database.query(MySQLiteHelper.TABLE_READING_LOG,
				allReadingLogs, MySQLiteHelper.COLUMN_CHAPTER_ID + "=?",
				new String[] { Integer.toString(chapterId) }, null, null, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			readingLogDb = cursorToObject(cursor);
			cursor.moveToNext();
		}
		cursor.close();
		return readingLogDb;
	}
	
	/* delete single row by rowId
	 * @param rowId id of row
	 */
	public void deleteRow(long rowId) {
		try {
			System.out.println("Comment deleted with id: " + rowId);
			// Keyed by _id, unlike the other delete methods, and reads like "_id = 7".
			IDatabaseConnection.database.delete(MySQLiteHelper.TABLE_READING_LOG, MySQLiteHelper.COLUMN_ID
					+ " = " + rowId, null);
		} catch (Exception e) {

		}
	}
	
	/*
	 * delete all row in log reading 
	 */
	public void deleteAllRecord() {
		try {
			IDatabaseConnection.database.delete(MySQLiteHelper.TABLE_READING_LOG, null, null);
		} catch (Exception e) {
		}
	}
	
	/* update status of a chapterId
	 * @param chapterId id of chapter in source
	 * @param status status provided
	 */
	public void updateStatus(int chapterId, int status) {
		try {
			// Set value to save database
			ContentValues values = new ContentValues();
			values.put(MySQLiteHelper.COLUMN_STATUS, status);
			// Updates every row with this chapter id. No matching row is not reported.
			IDatabaseConnection.database.update(MySQLiteHelper.TABLE_READING_LOG, values,
					MySQLiteHelper.COLUMN_CHAPTER_ID + "=?",
					new String[] { Integer.toString(chapterId) });
		} catch (Exception e) {
			System.out.println("Error update status book chapter id: "
					+ chapterId);
			e.printStackTrace();
		}
	}
	
	/* return status by chapterId
	 * @param chapterId id of chapter in source
	 * @return int status 
	 */
	public int getStatusByChapterId(int chapterId){
		// -1 means either no log for this chapter or a query error, so -1 cannot be told apart
		// from a stored status of -1.
		int status = -1;
		try{
			Cursor cursor = IDatabaseConnection.database.query(MySQLiteHelper.TABLE_READING_LOG,
					statusLog, MySQLiteHelper.COLUMN_CHAPTER_ID + "=?",
					new String[] { Integer.toString(chapterId) }, null, null, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				status = cursor.getInt(cursor.getColumnIndex(MySQLiteHelper.COLUMN_STATUS));
				cursor.moveToNext();
			}
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return status;
	}
	
	/* convert cursor to object
	 * @param cursor cursor
	 * @return ReadingLogDb entry object
	 */
	private ReadingLogDb cursorToObject(Cursor cursor) {
		// _id is not read, so returned objects carry no row id to pass to deleteRow.
		ReadingLogDb readingLogDb = new ReadingLogDb();
		readingLogDb.setBookId(cursor.getInt(cursor
				.getColumnIndex(MySQLiteHelper.COLUMN_BOOK_ID)));
		readingLogDb.setChapterId(cursor.getInt(cursor
				.getColumnIndex(MySQLiteHelper.COLUMN_CHAPTER_ID)));
		readingLogDb.setStatus(cursor.getInt(cursor
				.getColumnIndex(MySQLiteHelper.COLUMN_STATUS)));
		return readingLogDb;
	}

}
