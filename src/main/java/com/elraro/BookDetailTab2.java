/*
 * Lists the chapters of ApplicationParams.selectedManga and opens ReaderViewPager at the tapped
 * chapter. initData picks its source from the IsLibrary intent extra: either the manga's in-memory
 * chapter list or the downloaded chapters from BookChapterDAO, sorted by Util.sortChapter in both
 * cases. It runs from onCreateView and again on every onResume. In library mode the fragment
 * registers with BookDetail as its OnLibraryEditListener, so the activity can switch the adapter
 * into edit mode and start deleting the selected chapters. That deletion runs on a background task
 * and then reloads the list, or closes the activity when no downloaded chapter remains.
 */
package com.elraro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elraro.data.BookChapterDAO;
import com.elraro.data.ChaperDownloadingDAO;
import com.elraro.data.MangaDownloadDAO;
import com.elraro.entry.ChapterEntry;
import com.elraro.ui.ChapterListViewAdapter;
import com.elraro.ui.OnLibraryEditListener;
import com.elraro.util.ApplicationParams;
import com.elraro.util.FileUtil;
import com.elraro.util.Util;

import java.io.File;
import java.util.List;

public class BookDetailTab2 extends Fragment implements
		AdapterView.OnItemClickListener,OnLibraryEditListener {

	ListView listChapter;
	ChapterListViewAdapter adapter = null;

	/**
	 * Created only by initData in library mode; the delete task depends on initData having run in
	 * that mode.
	 */
	BookChapterDAO bookChapterDAO = null;

	/**
	 * The sorted list shown by the adapter; library mode looks up the tapped row in it.
	 */
	List<ChapterEntry> chapters;

	public static BookDetailTab2 newInstance(Bundle args) {
		BookDetailTab2 f = new BookDetailTab2();

		args.putInt("index", 1);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.book_detail_tab2, container,
				false);
		listChapter = (ListView) view.findViewById(R.id.list_chapter);
		listChapter.setFastScrollEnabled(true);
		initData();
		// Registration reads the static BookDetail.isLibrary, while initData reads the IsLibrary
		// intent extra to choose its source.
		if(BookDetail.isLibrary){
			((BookDetail)getActivity()).setLibraryEditListener(this);
		}
		return view;
	}

	/**
	 * Each call builds a new adapter from freshly fetched and sorted chapters and resets the
	 * list's adapter and click listener.
	 */
	public void initData() {
		try {
			if (ApplicationParams.selectedManga != null) {
				if (!getActivity().getIntent().getBooleanExtra("IsLibrary",
						false)) {
					
					chapters = ApplicationParams.selectedManga.chapters;
					chapters = Util.sortChapter(chapters);
					
					adapter = new ChapterListViewAdapter(getActivity(),
							chapters);
				} else {
					bookChapterDAO = new BookChapterDAO(getActivity());
					chapters = bookChapterDAO
							.getAllChapterDownloadByBookId(ApplicationParams.selectedManga.id);
					
					 chapters = Util.sortChapter(chapters);
					
					adapter = new ChapterListViewAdapter(getActivity(),
							chapters);
				}
				
				listChapter.setAdapter(adapter);
				listChapter.setOnItemClickListener(this);
			}
		} catch (Exception ex) {
			
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		if (ApplicationParams.selectedManga != null) {
			// Start reading with position information.
			Intent intent = new Intent(getActivity(), ReaderViewPager.class);
		
			intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			boolean isLibrary = getActivity().getIntent().getBooleanExtra(
					"IsLibrary", false);
			int totalChapter = ApplicationParams.selectedManga.chapters.size();
			// Outside library mode the index counts from the end: with 20 chapters, position 0
			// gives 19 and position 19 gives 0.
			int chapterIndex = (totalChapter - 1)-position;
			
			
			
			if(isLibrary){
				// A downloaded list may hold only some chapters, so the stored chapterIndex is
				// used instead of the arithmetic above.
				chapterIndex = chapters.get(position).chapterIndex;
			}
			
			intent.putExtra("ChapterIndex", chapterIndex);

			// Put total Chapter.
			intent.putExtra("TotalChapter",
					ApplicationParams.selectedManga.chapters.size());
			getActivity().startActivity(intent);

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the adapter on every resume, replacing the one built in onCreateView; edit mode
		// set on the old adapter does not carry over.
		initData();
	}
	
	@Override
	public void onOpenEditMode() {
		// notifyDataSetChanged redraws the rows so the adapter's edit-mode layout shows at once.
		adapter.setEditMode(true);
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onDeleteSelected() {
		DeleteMangaDownloadAsyncTask deleteMangaDownloadAsyncTask = new DeleteMangaDownloadAsyncTask();
		deleteMangaDownloadAsyncTask.execute();
	}
	/**
	 * Shows a progress dialog, deletes the adapter's selected chapters off the UI thread, and then
	 * refreshes the list on the UI thread.
	 */
	private class DeleteMangaDownloadAsyncTask extends
			AsyncTask<Void, Void, Void> {
		ProgressDialog mProgressDialog;

		@Override
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();
			doShowData();
		}

		private void doShowData() {
			try {
				
				
				// Queries the DAO again after deletion; an empty result means the manga has no
				// downloaded chapters left.
				List<ChapterEntry> list = bookChapterDAO.getAllChapterDownloadByBookId(ApplicationParams.selectedManga.id);
				if(list.size()==0){
					MangaDownloadDAO mangaDownloadDAO = new MangaDownloadDAO(getActivity());
					mangaDownloadDAO.deleteRow(ApplicationParams.selectedManga.id);
					// With the download row deleted and nothing left to list, the detail activity
					// is closed.
					getActivity().finish();
				}else{
					initData();
				}
				
				
			} catch (Exception ex) {

			}
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(getActivity(), "",
					"Removing data...");
		}

		@Override
		protected Void doInBackground(Void... params) {
			doDeleteData();
			return null;
		}

		private void doDeleteData() {
			try {
				ChaperDownloadingDAO chaperDownloadingDAO =new ChaperDownloadingDAO();
				// For each selected chapter the downloading row, the chapter folder and the
				// chapter row are removed in that order. The folder path is
				// "/<name>_<mangaId>/Chapter_<index>_<chapterId>", so name Foo, id 7, index 3 and
				// chapter id 42 give "/Foo_7/Chapter_3_42".
				for (int i = 0; i < adapter.getSelectedChapter().size(); i++) {
					String bookFolder = "/" + ApplicationParams.selectedManga.name + "_"
							+ Integer.toString(ApplicationParams.selectedManga.id);
					int chapterIndex = adapter.getSelectedChapter().get(i).getIndex();
					bookFolder += "/Chapter_" + Integer.toString(chapterIndex) + "_"+Integer.toString(adapter.getSelectedChapter().get(i).getId()); 
					
					chaperDownloadingDAO.deleteRow(adapter.getSelectedChapter().get(i).getId());

					System.out.println("bookFolder" + bookFolder);

					File fileCache = null;

					// With external storage mounted the folder is resolved through
					// Util.getBookCacheDir; otherwise it is resolved under the app's internal
					// cache directory.
					if (Environment.getExternalStorageState().equals(
							android.os.Environment.MEDIA_MOUNTED))
						fileCache = Util.getBookCacheDir(bookFolder);
					else
						fileCache = new File(getActivity().getCacheDir(), bookFolder);
					// The inner try lets the chapter row below be deleted even if removing the
					// folder throws.
					try {
						FileUtil.deleteDirectory(fileCache);
					} catch (Exception ex) {

					}

					bookChapterDAO.deleteRow(adapter.getSelectedChapter().get(i).getId());

				}

			} catch (Exception ex) {
				// An exception caught here ends the loop, so any selected chapters after the
				// failing one stay in place.
				System.out.println(ex.getMessage());
				ex.printStackTrace();
			}
		}

	}

}
