/*
 * Tracks chapters being downloaded in the chapter_downloading table, one row per chapter_id.
 * createChapterDownloading inserts a row only after getChapterDownloading finds none for that
 * chapter. The download's progress is then kept by updatePageDownloadedIndex,
 * updateChapterTotalPages and updateStatus, each keyed by chapter_id. Rows can be removed by
 * chapter, by book or all at once, and read back singly or as lists mapped through cursorToObject.
 * The constructor takes its context from ElraRoApplication rather than from the caller, and opens
 * the shared database through IDatabaseConnection.
 */
package com.elraro.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.elraro.ElraRoApplication;
import com.elraro.entry.ChapterDowloadingDb;

import java.util.ArrayList;
import java.util.List;

// Manage download list
public class ChaperDownloadingDAO {

	/**
	 * Columns read into ChapterDowloadingDb. The set covers each column written by
	 * createChapterDownloading, so a row read back holds every stored field plus _id.
	 */
	private String[] allColumnChapterDownloadding = {"_id",
			"book_id", "chapter_id",
			"chapter_name", "page_index",
			"total_page", "chapter_index",
			"source_id", "chapter_sub",
			"status" };

	/**
	 * Application context kept for the life of this object; here it is used only to open the
	 * database.
	 */
	private Context mContext = null;

	public ChaperDownloadingDAO() {
		this.mContext = ElraRoApplication.getContext();
		IDatabaseConnection.createDBInstance(this.mContext);
	}

	/**
	 * The entity's manga id goes to book_id and its downloaded index goes to page_index. Returns
	 * the new row id, or -1 when the chapter already has a row or an exception occurs, in which
	 * case the error is printed.
	 */
	public long createChapterDownloading(ChapterDowloadingDb pobj) {
		long insertId = -1;
		try {
			ChapterDowloadingDb srcObj = this
					.getChapterDownloading(pobj.getChapterId());
			if (srcObj == null) {
				ContentValues values = new ContentValues();
				values.put("book_id", pobj.getMangaId());
				values.put("chapter_id",
						pobj.getChapterId());
				values.put("chapter_name",
						pobj.getChapterName());
				values.put("page_index",
						pobj.getDownloadedIndex());
				values.put("total_page", pobj.getTotalPage());
				values.put("chapter_sub",
						pobj.getSubTitle());
				values.put("status", pobj.getStatus());
				values.put("chapter_index",
						pobj.getChapterIndex());
				values.put("source_id",
						pobj.getSourceId());
				insertId = IDatabaseConnection.database.insert(
						"chapter_downloading", null, values);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("Add chapterdownloading: " + ex.getMessage());
		}
		return insertId;
	}

	/**
	 * Deletes every downloading row for this chapter_id; errors are ignored.
	 */
	public void deleteRow(long chapterId) {
		try {
			System.out.println("Comment deleted with id: " + chapterId);
			IDatabaseConnection.database.delete(
					"chapter_downloading",
					"chapter_id" + " = " + chapterId, null);
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Stores the download progress in page_index on every row of this chapter; errors are ignored
	 * without output.
	 */
	public void updatePageDownloadedIndex(int chapterId, int pageDownloadedIdex) {
		try {
			System.out.println("Update download index : "+pageDownloadedIdex);
			ContentValues cv = new ContentValues();
			cv.put("page_index", pageDownloadedIdex);
			IDatabaseConnection.database.update(
					"chapter_downloading", cv,
					"chapter_id" + "=?",
					new String[] { Integer.toString(chapterId) });
		} catch (Exception ex) {

		}
	}

	/**
	 * Deletes every downloading row that belongs to the book, whatever its status.
	 */
	public void deleteChapterByBook(long bookId) {
		try {
			System.out.println("Comment deleted with id: " + bookId);
			IDatabaseConnection.database.delete(
					"chapter_downloading",
					"book_id" + " = " + bookId, null);
		} catch (Exception ex) {
		}
	}

	public void deleteAllRecord() {
		try {
			IDatabaseConnection.database.delete(
					"chapter_downloading", null, null);
		} catch (Exception ex) {
		}
	}

	/**
	 * Counts all rows regardless of status; returns 0 if the query fails.
	 */
	public int getTotalRow() {
		int totalRow = 0;
		try {
			String selectQuery = "SELECT Count(*) as RowCount FROM chapter_downloading";
			Cursor cursor = IDatabaseConnection.database.rawQuery(selectQuery,
					null);
			cursor.moveToFirst();
			totalRow = cursor.getInt(0);
			cursor.close();
		} catch (Exception ex) {
		}
		return totalRow;
	}

	public void updateStatus(int chapterId, int statusUpdate) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("status", statusUpdate);
			IDatabaseConnection.database.update(
					"chapter_downloading", cv,
					"chapter_id" + "=?",
					new String[] { Integer.toString(chapterId) });
		} catch (Exception ex) {
			System.out.println("Error update chapterId: " + chapterId);
			ex.printStackTrace();
		}
	}
	
	/**
	 * Records the chapter's page count in total_page, alongside the page_index progress kept by
	 * updatePageDownloadedIndex.
	 */
	public void updateChapterTotalPages(int chapterId,int totalPages) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("total_page", totalPages);
			IDatabaseConnection.database.update(
					"chapter_downloading", cv,
					"chapter_id" + "=?",
					new String[] { Integer.toString(chapterId) });
		} catch (Exception ex) {
			System.out.println("Error update totalPage: " + totalPages);
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the first row for this chapter, or null. An exception while reading the row is
	 * swallowed and null is returned, but a failing query is thrown to the caller.
	 */
	public ChapterDowloadingDb getChapterDownloading(int chapterId) {
		ChapterDowloadingDb temp = null;
		Cursor cursor = IDatabaseConnection.database.query(
				"chapter_downloading",
				allColumnChapterDownloadding, "chapter_id"
						+ "=?", new String[] { Integer.toString(chapterId) },
				null, null, null);

		cursor.moveToFirst();
		try {
			if (!cursor.isAfterLast()) {
				temp = cursorToObject(cursor);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception ex) {
		}
		return temp;
	}

	/**
	 * Here the book id is written into the selection text instead of being bound as an argument.
	 * If mapping a row throws, the rows read so far are returned.
	 */
	public List<ChapterDowloadingDb> getChapterDownloadingByBookId(int bookId) {
		List<ChapterDowloadingDb> chaps = new ArrayList<ChapterDowloadingDb>();
		Cursor cursor = IDatabaseConnection.database.query(
				"chapter_downloading",
				allColumnChapterDownloadding, "book_id"
						+ "=" + Integer.toString(bookId), null, null, null,
				null);

		cursor.moveToFirst();
		try {
			while (!cursor.isAfterLast()) {
				ChapterDowloadingDb temp = cursorToObject(cursor);
				chaps.add(temp);
				cursor.moveToNext();
			}
			cursor.close();
			return chaps;
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
		return chaps;
	}

	/**
	 * The query and the reading share one try, so any failure returns the rows added before it and
	 * logs the error.
	 */
	public List<ChapterDowloadingDb> getAllChapterDownloading() {
		List<ChapterDowloadingDb> lst = new ArrayList<ChapterDowloadingDb>();
		try {
			Cursor cursor = IDatabaseConnection.database.query(
					"chapter_downloading",
					allColumnChapterDownloadding, null, null, null, null, null);

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ChapterDowloadingDb temp = cursorToObject(cursor);
				lst.add(temp);	
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception ex) {
			Log.d("ChapterDownloadDb", ex.toString());
			Log.d("ChapterDownloadDb", ex.getMessage());
			System.out.println(ex.getMessage());
		}
		return lst;
	}

	/**
	 * Looks up each column by name, so the order of allColumnChapterDownloadding does not matter.
	 * book_id and page_index land in mangaId and downloadedIndex.
	 */
	private ChapterDowloadingDb cursorToObject(Cursor cursor) {
		ChapterDowloadingDb temp = new ChapterDowloadingDb();

		temp.setColumId(cursor.getInt(cursor
				.getColumnIndex("_id")));
		temp.setMangaId((cursor.getInt(cursor
				.getColumnIndex("book_id"))));
		temp.setChapterId((cursor.getInt(cursor
				.getColumnIndex("chapter_id"))));
		temp.setSourceId((cursor.getInt(cursor
				.getColumnIndex("source_id"))));
		temp.setChapterName((cursor.getString(cursor
				.getColumnIndex("chapter_name"))));
		temp.setSubTitle((cursor.getString(cursor
				.getColumnIndex("chapter_sub"))));
		temp.setDownloadedIndex((cursor.getInt(cursor
				.getColumnIndex("page_index"))));
		temp.setTotalPage((cursor.getInt(cursor
				.getColumnIndex("total_page"))));
		temp.setStatus((cursor.getInt(cursor
				.getColumnIndex("status"))));
		temp.setChapterIndex((cursor.getInt(cursor
				.getColumnIndex("chapter_index"))));
		return temp;
	}

}
