/*
 * Downloads a chapter's page images on a background thread and records the chapter in the local
 * database. startDownload starts the thread. The thread fetches the chapter's JSON page list from
 * a URL chosen by source id, parses it with Gson, and stores it as a book chapter row before any
 * image is fetched. downloadChapter then walks the pages in order, writing each image into a
 * per-chapter folder and skipping files that already exist, and finally sets the chapter's status
 * to 2. If the Context implements the page or chapter completion interfaces, it is notified from
 * the worker thread.
 */
package com.elraro.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.elraro.data.BookChapterDAO;
import com.elraro.data.JSONfunctions;
import com.elraro.data.MangaDownloadDAO;
import com.elraro.entry.BookChapterDb;
import com.elraro.entry.ChapterReaderResponse;
import com.elraro.entry.DownloadResEntry;
import com.elraro.entry.MangaDownloadDb;
import com.elraro.entry.MangaResponse;
import com.elraro.entry.Pager;
import com.elraro.event.OnCompleteChapterDownload;
import com.elraro.event.OnCompletePageDownload;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.URL;
import java.util.List;

public class ReadingPageDownloadChapterAsync {
	
	public static void startDownload(final Context context, final DownloadResEntry downloadResEntry) {
		// The work runs off the calling thread, so both listener callbacks arrive on this worker
		// thread, not on the caller's thread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					repareDownload(context,downloadResEntry);
				} catch (Exception e) {
				}
				// finishDownload is called even when fetching or parsing the chapter failed,
				// because the exception above is discarded.
				if (context instanceof OnCompleteChapterDownload) {
					((OnCompleteChapterDownload) context).finishDownload(downloadResEntry);
				}
			}
		});
		thread.start();
	}
	
	private static void repareDownload(Context context, DownloadResEntry downloadResEntry) throws IOException {
		int sourceId = downloadResEntry.getSourceId();
		String chapterSource = "";
		switch (sourceId) {
		case 0:
		case 1:
		case 3:
		case 4:
		case 5:
		case 10:		
		case 11:
		case 14:		
		case 17:	
			chapterSource = DefUrl.URL_CHAPTER_READER + downloadResEntry.getChapterId() + ".json";
			break;
		default:
			chapterSource = "http://s" + sourceId + "."+ DefUrl.URL_CHAPTER_READER_SEPERATOR + downloadResEntry.getChapterId() + ".json";
			break;
		}

		
		InputStream chapterStream = JSONfunctions.getJSONInputStreamfromURLMethodGet(chapterSource);
		Gson gson = new Gson();
		InputStreamReader inputStreamReader = new InputStreamReader(chapterStream);
		ChapterReaderResponse chapterReaderResponse = gson.fromJson(inputStreamReader, ChapterReaderResponse.class);
		inputStreamReader.close();
		
		// The folder is relative, e.g. manga "Title" with id 5, chapter index 3 and chapter id 42
		// gives "/Title_5/Chapter_3_42"; the manga name is inserted as is.
		String bookChapterFolder = "/";
		bookChapterFolder += downloadResEntry.getMangaName() + "_" + Integer.toString(downloadResEntry.getMangaId());
		bookChapterFolder += "/Chapter_" + Integer.toString(downloadResEntry.getChapterIndex()) + "_" + Integer.toString(downloadResEntry.getChapterId());
		
		// The row is written before any image, so a chapter whose pages all fail still has a
		// stored page list.
		saveChapterDownloadToDb(chapterReaderResponse, context, downloadResEntry);

		System.out.println("Current Chapter:  "+Integer.toString(downloadResEntry.getChapterId()) + " of book: " + downloadResEntry.getChapterName());
		System.out.println("Chapter Link: "+chapterSource);
		// Failures here are only logged, so startDownload still reports the chapter finished.
		try {			
			downloadChapter(context, chapterReaderResponse.chapterPager.page,bookChapterFolder,downloadResEntry);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("Dowload chapter "+downloadResEntry.getChapterId(), e.getMessage());
			
		}
	}
	
	private static void saveChapterDownloadToDb(ChapterReaderResponse chapterReaderResponse,Context context, DownloadResEntry downloadResEntry){
		// Stays 0 when the chapter id is not in the stored list or the stored detail can't be read
		// or parsed.
		int chapterIndex = 0;
		try {
			MangaDownloadDAO mangaDownloadDAO = new MangaDownloadDAO(context);
			MangaDownloadDb mangaDownloadDb = mangaDownloadDAO.getMangaDownloadByBookId(downloadResEntry.getMangaId());
			Gson gson = new Gson();
			MangaResponse mangaResponse = gson.fromJson(mangaDownloadDb.getManagaDetail(), MangaResponse.class);			
			// The index is the chapter's position in the saved manga detail list, matched on the
			// entry's i field.
			for (int i = 0;i<mangaResponse.mangaDetail.chapters.size();i++) {
				if (downloadResEntry.getChapterId() == mangaResponse.mangaDetail.chapters.get(i).i) {
					chapterIndex = i;
					break;
				}
			}
		} catch (Exception e) {

		}
					
		try {
			Gson gson = new Gson();					
			String chapterJson = gson.toJson(chapterReaderResponse);
			System.out.println("chapterJson saved: " + chapterJson);
			
			BookChapterDb bookChapterDb = new BookChapterDb();
			bookChapterDb.setChapterPage(chapterJson);
			bookChapterDb.setName(downloadResEntry.getChapterName());
			bookChapterDb.setSubTitle(downloadResEntry.getSubTitle());
			bookChapterDb.setBookId(downloadResEntry.getMangaId());
			bookChapterDb.setChapterId(downloadResEntry.getChapterId());
			bookChapterDb.setChapterIndex(chapterIndex);
			// Status starts at 0 here; downloadChapter sets it to 2 after its page loop.
			bookChapterDb.setStatus(0);
			BookChapterDAO bookChapterDAO = new BookChapterDAO(context);
			bookChapterDAO.createBookChapter(bookChapterDb);
		} catch (Exception e) {
		}
	}
	
	private static void downloadChapter(Context context, List<Pager> pages,String chapterFolder, DownloadResEntry downloadResEntry) {
		
		// Rejects a folder whose path has a ".." segment before anything is created on disk.
		if (hasParentSegment(chapterFolder)) {
			throw new IllegalArgumentException("Invalid chapter folder: " + chapterFolder);
		}
		int current = 0;
		int rows = pages.size();
		int retryCount = 0;
		File cache;
		// Without mounted external storage, the chapter folder goes under the app cache dir.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cache = Util.getBookCacheDir(chapterFolder);
		} else {
			cache = new File(context.getCacheDir(), chapterFolder);
		}
        if (!cache.exists()) 
           cache.mkdirs();
        while(current < rows){
        	// give up on a page after more than three failed attempts
        	if (retryCount > 3) {
				current++;
				retryCount = 0;
			} else {
				try {
					System.out.println(pages.get(current).u);
					// The local name is the last URL segment, so two pages whose URLs end the same
					// way map to one file.
					String fpath = getFileName(pages.get(current).u);
					
					File myFile = new File(cache, fpath);
					URL imageUrl;
					InputStream inputStream;
					try {
						 imageUrl = new URL(pages.get(current).u);	
						 // An existing file counts as already downloaded, and the page is passed
						 // over without a page callback.
						 if (myFile.exists()) {
							 current ++;
							 continue;
						}
						inputStream = new BufferedInputStream(imageUrl.openStream(), 512);
						myFile.createNewFile();
					    
			            if(inputStream == null){
			            	continue;
			            }
					} catch (ConnectException ce) {
						throw new Exception("Error"+"network"+ce.getMessage());
					}			  

		            OutputStream outputStream = null;
		              
		            byte data[] = new byte[8192];
		            int count;
		            // An error while writing or reading deletes the file and counts as a failed
		            // attempt, so the page is fetched again.
		            try {
		            	outputStream = new FileOutputStream(myFile);
		            	while ((count = inputStream.read(data, 0, data.length)) != -1) {
		                    outputStream.write(data, 0, count); 
		                }
		            	outputStream.flush();
					} catch (Exception e) {
						myFile.delete();
						throw e;
					} finally {
						if (outputStream != null)
							outputStream.close();
						inputStream.close();
					}
		            
		            // Only a fully written page advances the loop and resets the retry counter.
		            current ++;
					retryCount = 0;				
					// Reports the zero-based index of the page just saved and the total page
					// count, e.g. 0 and 20 for the first of 20 pages.
					if (context instanceof OnCompletePageDownload) {
						((OnCompletePageDownload) context).onCompletePageDownload(downloadResEntry.getChapterId(), current - 1, rows);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("Dowload file", e.toString());
					// Any failure retries the same page; after the fourth failure the check at the
					// top of the loop moves on to the next page.
					retryCount++;
					
				}
			}
        }
        // Runs once the loop ends, whether every page was saved or some were skipped after failed
        // attempts.
        updateChapterDownloadStatus(context,downloadResEntry.getChapterId(),2);
	}
	
	private static void updateChapterDownloadStatus(Context context,int chapterId,int status){
		BookChapterDAO bookChapterDAO = new BookChapterDAO(context);
		bookChapterDAO.updateStatus(chapterId, status);
	}
	private static boolean hasParentSegment(String path) {
		// Only whole segments equal to ".." count: "/a/../b" is true, while "a..b" is false, and
		// the empty segment from a leading "/" is ignored.
		for (String segment : path.split("/")) {
			if (segment.equals("..")) {
				return true;
			}
		}
		return false;
	}
	private static String  getFileName(String wholePath){
		
	
		int start = wholePath.lastIndexOf('/');
	    int end = wholePath.length(); 
	    return wholePath.substring(start + 1, end);
	}
}
