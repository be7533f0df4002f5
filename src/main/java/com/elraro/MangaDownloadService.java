package com.elraro;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.elraro.data.BookChapterDAO;
import com.elraro.data.ChaperDownloadingDAO;
import com.elraro.data.MangaDownloadingDAO;
import com.elraro.entry.BookChapterDb;
import com.elraro.entry.ChapterDowloadingDb;
import com.elraro.entry.DownloadResEntry;
import com.elraro.event.OnCompleteChapterDownload;
import com.elraro.event.OnCompletePageDownload;
import com.elraro.util.ReadingPageDownloadChapterAsync;

/**
 * Downloads the queued chapters of chapter_downloading one at a time, recording the progress there.
 */
public class MangaDownloadService extends Service implements OnCompletePageDownload, OnCompleteChapterDownload {

	/** A chapter is being fetched; a restart then lets that chain go on instead of starting another. */
	private static boolean isDownloading = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!isDownloading) {
			downloadNext();
		}
		return START_NOT_STICKY;
	}

	private synchronized void downloadNext() {
		ChaperDownloadingDAO dao = new ChaperDownloadingDAO();
		for (ChapterDowloadingDb chapter : dao.getAllChapterDownloading()) {
			if (chapter.getStatus() != 2) {
				DownloadResEntry entry = new DownloadResEntry();
				entry.setMangaId(chapter.getMangaId());
				entry.setSourceId(chapter.getSourceId());
				entry.setChapterId(chapter.getChapterId());
				entry.setChapterName(chapter.getChapterName());
				entry.setSubTitle(chapter.getSubTitle());
				entry.setChapterIndex(chapter.getChapterIndex());
				entry.setMangaName(new MangaDownloadingDAO(this).getMangaDownloadByBookId(chapter.getMangaId()).getMangaName());
				dao.updateStatus(chapter.getChapterId(), 1);
				isDownloading = true;
				ReadingPageDownloadChapterAsync.startDownload(this, entry);
				return;
			}
		}
		isDownloading = false;
		stopSelf();
	}

	@Override
	public void onCompletePageDownload(int chapterId, int pageIndex, int totalPage) {
		ChaperDownloadingDAO dao = new ChaperDownloadingDAO();
		dao.updateChapterTotalPages(chapterId, totalPage);
		dao.updatePageDownloadedIndex(chapterId, pageIndex);
	}

	/**
	 * A chapter that did not reach status 2 in book_chapter goes back to the queue and the service
	 * stops; the next start tries it again.
	 */
	@Override
	public void finishDownload(DownloadResEntry downloadEntry) {
		BookChapterDb bookChapter = new BookChapterDAO(this).getBookChapterByChapterId(downloadEntry.getChapterId());
		if (bookChapter != null && bookChapter.getStatus() == 2) {
			new ChaperDownloadingDAO().updateStatus(downloadEntry.getChapterId(), 2);
			downloadNext();
		} else {
			new ChaperDownloadingDAO().updateStatus(downloadEntry.getChapterId(), 0);
			isDownloading = false;
			stopSelf();
		}
	}
}
