/*
 * Stores and reads rows of the book_chapter table through the shared database handle that
 * IDatabaseConnection opens when this class is constructed. Inserts go through createBookChapter,
 * which first looks the chapter up by chapter_id, so a chapter is stored only once. Status changes
 * and deletes then use that same chapter_id as their key. Single-row reads map into BookChapterDb,
 * while the per-book listing keeps only status 2 rows and maps them into ChapterEntry through a
 * separate column set.
 */
package com.elraro.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elraro.entry.BookChapterDb;
import com.elraro.entry.ChapterEntry;

import java.util.ArrayList;
import java.util.List;

// Manage download list
public class BookChapterDAO {

	/**
	 * Columns read by getBookChapterByChapterId. chapter_name and chapter_sub are written on
	 * insert but are not in this set, so cursorToObject does not fill them.
	 */
	private String[] allColumnBookChapters = { "_id",
			"book_id", "chapter_id",
			"chapter_index",
			"chapter_page", "status", };

	/**
	 * Columns for the downloaded-chapter listing; cursorToObjectView reads chapter_id,
	 * chapter_name, chapter_sub and chapter_index from them.
	 */
	private String[] allColumnBookChapterDownloadViews = {
			"_id", "book_id",
			"chapter_id", "chapter_sub",
			"chapter_index",
			"chapter_name", "status", };

	public BookChapterDAO(Context pContext) {
		IDatabaseConnection.createDBInstance(pContext);
	}

	/**
	 * Returns the new row id, or -1 when a row with the same chapter_id already exists or the
	 * lookup or insert throws. For example, a second call for chapter 42 leaves the stored row
	 * untouched and returns -1.
	 */
	public long createBookChapter(BookChapterDb pobj) {
		long insertId = -1;
		try {
			BookChapterDb srcObj = this
					.getBookChapterByChapterId(pobj.getChapterId());
			if (srcObj == null) {
				ContentValues values = new ContentValues();
				values.put("book_id", pobj.getBookId());
				values.put("chapter_id", pobj.getChapterId());
				values.put("chapter_index",
						pobj.getChapterIndex());
				values.put("chapter_page",
						pobj.getChapterPage());
				values.put("chapter_name", pobj.getName());
				values.put("chapter_sub", pobj.getSubTitle());
				values.put("status", pobj.getStatus());
				insertId = IDatabaseConnection.database.insert(
						"book_chapter", null, values);
			}
		} catch (Exception ex) {
		}
		return insertId;
	}

	/**
	 * Removes every row whose chapter_id equals the argument. The count printed afterwards is 0
	 * when none matched, and errors are only printed.
	 */
	public void deleteRow(long chapterId) {
		try {
			System.out.println("Comment deleted with id: " + chapterId);
			int delete = IDatabaseConnection.database.delete(
					"book_chapter",
					"chapter_id" + " = " + chapterId, null);
			System.out.println("DeleteChapter: " + Integer.toString(delete));
		} catch (Exception ex) {
			System.out.println("DeleteChapter: Error");
		}
	}

	public void deleteAllRecord() {
		try {
			IDatabaseConnection.database.delete(
					"book_chapter", null, null);
		} catch (Exception ex) {
		}
	}

	/**
	 * Overwrites status on all rows with this chapter_id; when no row matches, nothing changes and
	 * nothing is reported.
	 */
	public void updateStatus(int chapterId, int statusUpdate) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("status", statusUpdate);
			IDatabaseConnection.database.update(
					"book_chapter", cv,
					"chapter_id" + "=?",
					new String[] { Integer.toString(chapterId) });
		} catch (Exception ex) {
			System.out.println("Error update status book chapter id: "
					+ chapterId);
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the first matching row, or null when none match. Unlike the writers, this method has
	 * no try, so a failing query reaches the caller.
	 */
	public BookChapterDb getBookChapterByChapterId(int chapterId) {
		BookChapterDb temp = null;
		Cursor cursor = IDatabaseConnection.database.query(
				"book_chapter", allColumnBookChapters,
				"chapter_id" + "=?",
				new String[] { Integer.toString(chapterId) }, null, null, null);

		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			temp = cursorToObject(cursor);
			cursor.moveToNext();
		}
		cursor.close();
		return temp;
	}

	/**
	 * Builds a new list on each call; a book with no status 2 rows gives an empty list.
	 */
	public List<ChapterEntry> getAllChapterDownloadByBookId(int bookId) {
		List<ChapterEntry> chaps = new ArrayList<ChapterEntry>();
		// status 2: chapter downloaded
		Cursor cursor = IDatabaseConnection.database.query(
				"book_chapter",
				allColumnBookChapterDownloadViews,
				"book_id" + "=?" + " AND " + "status" + "=?"
				, new String[] { Integer.toString(bookId), Integer.toString(2) }, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ChapterEntry chapterEntry = cursorToObjectView(cursor);
			chaps.add(chapterEntry);
			cursor.moveToNext();
		}
		cursor.close();

		return chaps;

	}

	/**
	 * Fills only the fields that the listing needs; the _id, book_id and status columns are
	 * fetched but not copied.
	 */
	private ChapterEntry cursorToObjectView(Cursor cursor) {
		ChapterEntry temp = new ChapterEntry();

		temp.i = cursor.getInt(cursor.getColumnIndex("chapter_id"));
		temp.name = (cursor.getString(cursor.getColumnIndex("chapter_name")));
		temp.s = (cursor.getString(cursor.getColumnIndex("chapter_sub")));
		temp.chapterIndex = cursor.getInt(cursor.getColumnIndex("chapter_index"));
		return temp;
	}

	private BookChapterDb cursorToObject(Cursor cursor) {
		BookChapterDb temp = new BookChapterDb();

		temp.setColumnId(cursor.getInt(cursor
				.getColumnIndex("_id")));
		temp.setBookId((cursor.getInt(cursor
				.getColumnIndex("book_id"))));
		temp.setChapterId((cursor.getInt(cursor
				.getColumnIndex("chapter_id"))));
		temp.setChapterIndex((cursor.getInt(cursor
				.getColumnIndex("chapter_index"))));
		temp.setChapterPage((cursor.getString(cursor
				.getColumnIndex("chapter_page"))));
		temp.setStatus((cursor.getInt(cursor
				.getColumnIndex("status"))));
		return temp;
	}

}
