/*
 * Defines the SQLite schema of the elraro.db database: the table and column name constants that
 * the DAO classes build their queries from, the CREATE TABLE statements, and the SQLiteOpenHelper
 * callbacks that run them. The framework calls onCreate once, when the database file does not
 * exist yet. It calls onUpgrade when the stored version is lower than DATABASE_VERSION. onUpgrade
 * drops all seven tables and rebuilds them through onCreate, so every stored row is lost.
 */
package com.elraro.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Manage sqlite database in Elraro app
 */
public class MySQLiteHelper extends SQLiteOpenHelper {
	
	/**
	 * Table names, shared with the DAOs; MangaDownloadingDAO, MangaRecentDAO and ReadingLogDAO
	 * each work on one of these tables.
	 */
	public static final String TABLE_BOOK_CHAPTER = "book_chapter";
	public static final String TABLE_BOOK_FAVORITE = "book_favorite";
	public static final String TABLE_MANGA_DOWNLOAD = "manga_download";
	public static final String TABLE_MANGA_RECENT = "manga_recent";
	public static final String TABLE_READING_LOG = "reading_log";
	public static final String TABLE_MANGA_DOWNLOADING = "manga_downloading";
	public static final String TABLE_CHAPTER_DOWNLOADING = "chapter_downloading";

	/**
	 * Column names are shared across tables rather than defined per table; every table uses
	 * COLUMN_ID as an autoincrement primary key.
	 */
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_BOOK_ID = "book_id";
	public static final String COLUMN_CHAPTER_ID = "chapter_id";
	public static final String COLUMN_CHAPTER_INDEX = "chapter_index";
	public static final String COLUMN_CHAPTER_NAME = "chapter_name";
	public static final String COLUMN_CHAPTER_SUB = "chapter_sub";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_BOOK_CONTENT = "book_content";
	public static final String COLUMN_RECENT_DATE = "read_date";
	public static final String COLUMN_CHAPTER_PAGE = "chapter_page";
	public static final String COLUMN_PAGE_RECENT_INDEX = "page_index";
	/**
	 * Resolves to the same name as COLUMN_PAGE_RECENT_INDEX, so both constants address the
	 * page_index column in manga_recent and in chapter_downloading.
	 */
	public static final String COLUMN_PAGE_DOWNLOADED_INDEX = "page_index";
	public static final String COLUMN_CHAPTER_TOTAL_PAGE = "total_page";
	public static final String COLUMN_SOURCE_ID = "source_id";
	public static final String COLUMN_BOOK_NAME = "book_name";
	public static final String COLUMN_BOOK_AUTHOR = "author";
	public static final String COLUMN_IMAGE_PATH = "image_path";
	public static final String COLUMN_CHAPTER_COUNT = "chapter_count";
	public static final String COLUMN_CHAPTER_RECENT_ID = "chapter_recent_id";
	/**
	 * Same value as COLUMN_SOURCE_ID, so MangaDownloadingDAO writes with one constant and reads
	 * with the other, and both reach the same source_id column.
	 */
	public static final String COLUMN_CHAPTER_SOURCE_ID = "source_id";

	private static final String DATABASE_NAME = "elraro.db";
	/**
	 * Raising this number makes onUpgrade run on existing installs, which wipes every table.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * chapter_sub and source_id are the only columns here that accept null.
	 */
	private static final String CREATE_TABLE_BOOK_CHAPTER = "create table "
			+ TABLE_BOOK_CHAPTER + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + COLUMN_BOOK_ID
			+ " integer not null, " + COLUMN_CHAPTER_ID
			+ " integer not null, " + COLUMN_CHAPTER_INDEX
			+ " integer not null, " + COLUMN_CHAPTER_NAME
			+ " text not null, " + COLUMN_CHAPTER_SUB + " text, "
			+ COLUMN_CHAPTER_PAGE + " text not null, " + COLUMN_STATUS
			+ " integer not null,"
			+ COLUMN_CHAPTER_SOURCE_ID + " integer);";

	private static final String CREATE_TABLE_FAVORITE = "create table "
			+ TABLE_BOOK_FAVORITE + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + COLUMN_BOOK_ID
			+ " integer not null, " + COLUMN_BOOK_CONTENT + " text not null, "
			+ COLUMN_STATUS + " integer not null);";

	private static final String CREATE_TABLE_MANGA_DOWNLOAD = "create table "
			+ TABLE_MANGA_DOWNLOAD + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + COLUMN_BOOK_ID
			+ " integer not null, " + COLUMN_BOOK_CONTENT + " text not null, "
			+ COLUMN_STATUS + " integer not null);";

	/**
	 * read_date is declared datetime, but MangaRecentDAO stores Date.getTime() milliseconds and
	 * reads them back with getLong. status is nullable, so createMangaRecent can insert without
	 * setting it.
	 */
	private static final String CREATE_TABLE_MANGA_RECENT = "create table "
			+ TABLE_MANGA_RECENT + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + COLUMN_BOOK_ID
			+ " integer not null, " + COLUMN_BOOK_CONTENT + " text not null, "
			+ COLUMN_RECENT_DATE + " datetime not null, "
			+ COLUMN_PAGE_RECENT_INDEX + " integer not null, "
			+ COLUMN_CHAPTER_RECENT_ID + " integer not null, "
			+ COLUMN_STATUS + " integer);";

	private static final String CREATE_TABLE_READING_LOG = "create table "
			+ TABLE_READING_LOG + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + COLUMN_BOOK_ID
			+ " integer not null, " + COLUMN_CHAPTER_ID
			+ " integer not null, " + COLUMN_STATUS + " integer not null);";

	/**
	 * Every column is not null. An insert that leaves a field null makes SQLiteDatabase.insert
	 * return -1, and createMangaDownloading then returns -1 as well.
	 */
	private static final String CREATE_TABLE_MANGA_DOWNLOADING = "create table "
			+ TABLE_MANGA_DOWNLOADING + "(" + COLUMN_ID + " integer primary key autoincrement, "
			+ COLUMN_BOOK_ID + " integer not null, " + COLUMN_BOOK_NAME + " text not null, "
			+ COLUMN_BOOK_AUTHOR + " text not null, " + COLUMN_CHAPTER_SOURCE_ID + " integer not null, "
			+ COLUMN_IMAGE_PATH +" text not null, "+ COLUMN_CHAPTER_COUNT + " integer not null, "
			+ COLUMN_STATUS + " integer not null);";

	/**
	 * page_index and total_page must be set on insert; chapter_sub and chapter_index may be left
	 * null.
	 */
	private static final String CREATE_TABLE_CHAPTER_DOWNLOADING = "create table "
			+ TABLE_CHAPTER_DOWNLOADING + "(" + COLUMN_ID + " integer primary key autoincrement, "
			+ COLUMN_BOOK_ID + " integer not null, " + COLUMN_CHAPTER_ID + " integer not null, "
			+ COLUMN_SOURCE_ID + " integer not null, " + COLUMN_CHAPTER_NAME + " text not null, "
			+ COLUMN_CHAPTER_SUB +" text, "
			+ COLUMN_PAGE_DOWNLOADED_INDEX + " integer not null, "
			+ COLUMN_CHAPTER_TOTAL_PAGE + " integer not null, "
			+ COLUMN_CHAPTER_INDEX + " integer, " + COLUMN_STATUS
			+ " integer not null);";

	/* provide MySQLiteHelper object
	 * @param context context of application
	 */
	public MySQLiteHelper(Context context) {
		// A null cursor factory gives the default cursors; the name and version decide which file
		// is opened and whether onCreate or onUpgrade runs.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Runs only on a fresh database. A table added to this list reaches existing installs only
		// if DATABASE_VERSION is raised.
		database.execSQL(CREATE_TABLE_BOOK_CHAPTER);
		database.execSQL(CREATE_TABLE_FAVORITE);
		database.execSQL(CREATE_TABLE_MANGA_DOWNLOAD);
		database.execSQL(CREATE_TABLE_MANGA_RECENT);
		database.execSQL(CREATE_TABLE_READING_LOG);
		database.execSQL(CREATE_TABLE_MANGA_DOWNLOADING);
		database.execSQL(CREATE_TABLE_CHAPTER_DOWNLOADING);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(MySQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// IF EXISTS keeps the upgrade from failing when a table is already missing. oldVersion is
		// not used, so every upgrade rebuilds the full schema.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOK_CHAPTER);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOK_FAVORITE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MANGA_DOWNLOAD);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MANGA_RECENT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_READING_LOG);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MANGA_DOWNLOADING);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHAPTER_DOWNLOADING);
		// Rebuilds all tables empty with the current CREATE statements.
		onCreate(db);
	}

}
