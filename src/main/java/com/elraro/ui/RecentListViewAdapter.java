/*
 * Shows recently read items as rows built from string maps. Each row has a popup leading to a
 * detail view or the reader, and an edit mode with check boxes. The maps live in tempList, which
 * is also the base adapter's list; filter rebuilds it from the catalogHashEntries snapshot on the
 * UI thread. A row tap stores the row's CatalogIndex in selectedIndex and opens the popup.
 * viewDetail and viewRead then index catalogEntries and listData with that value and publish the
 * choice through ApplicationParams before starting the next activity. In edit mode the checked
 * rows are kept in selectedId by manga_id, and the listener is told of every change.
 */
package com.elraro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elraro.BookDetail;
import com.elraro.R;
import com.elraro.ReaderViewPager;
import com.elraro.data.lazyloading.ImageLoader;
import com.elraro.entry.CatalogEntry;
import com.elraro.entry.IdEntry;
import com.elraro.entry.MangaDetailEntry;
import com.elraro.entry.RecentMangaDb;
import com.elraro.event.OnItemClickSelected;
import com.elraro.util.ApplicationParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecentListViewAdapter extends ArrayAdapter<HashMap<String, String>> {
    private final Activity context;
    private final List<MangaDetailEntry> catalogEntries;
    public ImageLoader imageLoader;
    /**
     * Read each time a row is built, so switching between popups and check boxes shows only once
     * the rows are rebuilt.
     */
    public boolean isEdit = false;
    /**
     * Public list of checked ids, emptied whenever a row is built outside edit mode.
     */
    public List<IdEntry> selectedId = new ArrayList<IdEntry>();
    private LayoutInflater inflaterPopup;
    /**
     * Replaced on every getView call, so the popup opened by any tap shows the view made for the
     * most recently built row. Every such view routes to the same viewDetail and viewRead.
     */
    private View popupView;
    /**
     * Created on a row tap. viewDetail and viewRead dismiss it, so they are meant to run only from
     * that popup.
     */
    private PopupWindow pw;
    private List<HashMap<String, String>> tempList;
    private List<HashMap<String, String>> catalogHashEntries;
    private List<RecentMangaDb> listData;
    private OnItemClickSelected itemClickSelected;
    /**
     * Index into both catalogEntries and listData, taken from the tapped row's CatalogIndex.
     */
    private int selectedIndex = 0;
    private LinearLayout btnViewDetail, btnViewReader;
    View.OnClickListener viewDetailClick = new View.OnClickListener() {
        public void onClick(View v) {
            viewDetail(v);
        }
    };
    View.OnClickListener viewReaderClick = new View.OnClickListener() {
        public void onClick(View v) {
            viewRead(v);
        }
    };
    /**
     * Busy flag for FilterAsyncTask. It is set in the background step and cleared after the
     * redraw, so a second task waits in 100 ms steps until the first has shown its data.
     */
    boolean isRefreshLayout = false;
    /**
     * tempList is the same list given to super, so filtering clears and refills the base adapter's
     * data too. catalogHashEntries is a copy made here; later caller changes to results do
     * not reach it.
     */
    public RecentListViewAdapter(Activity context, List<MangaDetailEntry> catalogEntries, List<RecentMangaDb> listData, List<HashMap<String, String>> results) {
        super(context, R.layout.recent_item, results);
        this.context = context;
        this.catalogEntries = catalogEntries;
        tempList = results;
        catalogHashEntries = new ArrayList<HashMap<String, String>>();
        catalogHashEntries.addAll(tempList);

        this.listData = listData;
        imageLoader = new ImageLoader(context.getApplicationContext(), true);
    }

    /**
     * Clearing is followed by a redraw so the check boxes are rebuilt against the empty selection.
     */
    public void cleanSelectedId() {
        selectedId.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Counts the filtered list rather than the snapshot, so entries dropped by filter vanish
        // from the view.
        return tempList.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return tempList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row and a new popup view are inflated on each call; convertView is not reused.
        View rowView = context.getLayoutInflater().inflate(R.layout.recent_item, null);
        TextView tv_titile = (TextView) rowView.findViewById(R.id.tv_titile);
        TextView tv_author = (TextView) rowView.findViewById(R.id.tv_author);
        TextView tv_total_chapter = (TextView) rowView.findViewById(R.id.tv_total_chapter);
        TextView tvReadDate = (TextView) rowView.findViewById(R.id.tvReadDate);
        ImageView img_thumb = (ImageView) rowView.findViewById(R.id.img_thumb);
        CheckBox chkSelected = (CheckBox) rowView.findViewById(R.id.chkSelected);

        final ImageView bottom_item_list = (ImageView) rowView.findViewById(R.id.bottom_item_list);

        inflaterPopup = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflaterPopup.inflate(R.layout.menu_recent, null, false);

        btnViewDetail = (LinearLayout) popupView.findViewById(R.id.btnViewDetail);
        btnViewReader = (LinearLayout) popupView.findViewById(R.id.btnViewReader);
        btnViewDetail.setOnClickListener(viewDetailClick);
        btnViewReader.setOnClickListener(viewReaderClick);

        // Only outside edit mode does a tap open the popup; in edit mode the row gets no click
        // listener.
        if (!isEdit) {
            bottom_item_list.setVisibility(View.VISIBLE);
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A missing or non-numeric CatalogIndex leaves selectedIndex at its
                        // previous value.
                        selectedIndex = Integer.parseInt(tempList.get(position).get("CatalogIndex"));
                    } catch (Exception e1) {

                    }
                    pw = new PopupWindow(context);
                    pw.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.white_color));
                    pw.setTouchable(true);
                    pw.setFocusable(true);
                    pw.setOutsideTouchable(true);
                    // Touches outside the popup close it and are consumed.
                    pw.setTouchInterceptor(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {


                            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                                pw.dismiss();
                                return true;
                            }
                            return false;
                        }
                    });

                    pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                    pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    pw.setOutsideTouchable(false);
                    pw.setContentView(popupView);
                    Display display = context.getWindowManager().getDefaultDisplay();
                    int m[] = new int[2];


                    // m[1] receives the top edge of the arrow image in window coordinates.
                    bottom_item_list.getLocationInWindow(m);
                    // open the popup above the row when it would run off the bottom of the screen
                    if (m[1] + 150 > display.getHeight()) {
                        // On a 1280px display, an arrow at y=1200 gives 1350 > 1280, so the popup
                        // opens 160px higher; at y=1000 it opens straight below.
                        int distance = -160;


                        // When the arrow itself already lies below the display height, an offset
                        // of 1 is used instead.
                        if (m[1] > display.getHeight()) {
                            distance = 1;
                        }
                        pw.showAsDropDown(bottom_item_list, 0, distance);
                    } else {

                        pw.showAsDropDown(bottom_item_list, 0, 0);
                    }
                }
            });
        }

        // Any exception while filling the row, such as a null name or a non-numeric manga_id, is
        // swallowed and the row is returned partly filled.
        try {
            String name = tempList.get(position).get("name");
            name = name.toUpperCase();

            tv_titile.setText(name);
            // Titles over 60 characters are cut to 60 and given "...", so a 75-character title
            // shows as 63 characters.
            if (name.length() > 60)
                tv_titile.setText(name.subSequence(0, 60) + "...");
            tv_author.setText(tempList.get(position).get("author"));
            tv_total_chapter.setText(tempList.get(position).get("total_chapter"));
            imageLoader.DisplayImage(tempList.get(position).get("cover"), img_thumb);

            tvReadDate.setText(tempList.get(position).get("read_date"));

            if (isEdit) {
                chkSelected.setVisibility(View.VISIBLE);
            } else {
                chkSelected.setVisibility(View.GONE);
                chkSelected.setChecked(isEdit);
                // Outside edit mode the selection is emptied here, so leaving edit mode drops
                // every checked id once rows are rebuilt.
                selectedId.clear();
            }
            // check if exist in selected
            for (int i = 0; i < selectedId.size(); i++) {
                if (Integer.parseInt(tempList.get(position).get("manga_id")) == selectedId.get(i).getId()) {
                    chkSelected.setChecked(true);
                    break;
                }
            }
            // The listener is attached after the restore loop, so the setChecked(true) there does
            // not add a second copy of the id.
            chkSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    IdEntry idEntry = new IdEntry();
                    // The row map's manga_id, as in the restore check: after a search the row
                    // position no longer indexes catalogEntries.
                    idEntry.setId(Integer.parseInt(tempList.get(position).get("manga_id")));
                    // Unchecking removes only the first entry with that id.
                    if (isChecked == false) {
                        for (int i = 0; i < selectedId.size(); i++) {
                            if (selectedId.get(i).getId() == idEntry.getId()) {
                                selectedId.remove(i);
                                break;
                            }
                        }
                    } else {
                        // Checking appends the id without looking for an existing copy.
                        selectedId.add(idEntry);
                    }

                    if (itemClickSelected != null)
                        itemClickSelected.onItemClickSelected();
                }
            });
        } catch (Exception ex) {

        }
        return rowView;
    }

    /**
     * Reads the entry at selectedIndex from the last row tap, so catalogEntries must cover that
     * index or the get call throws.
     */
    private void viewDetail(View v) {
        pw.dismiss();
        if (catalogEntries != null) {
            CatalogEntry catalog = new CatalogEntry();
            catalog.c = catalogEntries.get(selectedIndex).cover;
            catalog.i = catalogEntries.get(selectedIndex).id;
            catalog.t = catalogEntries.get(selectedIndex).num_chapter;
            catalog.a = catalogEntries.get(selectedIndex).author;
            catalog.n = catalogEntries.get(selectedIndex).name;
            catalog.g = catalogEntries.get(selectedIndex).genre;

            // The entry travels to BookDetail through these static fields; the intent itself
            // carries only the IsRecent flag.
            ApplicationParams.selectedManga = catalogEntries.get(selectedIndex);
            ApplicationParams.selectedCatalog = catalog;
            Intent intent = new Intent(context, BookDetail.class);
            intent.putExtra("IsRecent", true);
            context.startActivity(intent);
        }
    }

    private void viewRead(View v) {
        pw.dismiss();
        if (listData != null) {
            // The same selectedIndex is used to read catalogEntries and listData, so both lists
            // must hold the same item at that position.
            ApplicationParams.selectedManga = catalogEntries.get(selectedIndex);
            Intent intent = new Intent(context, ReaderViewPager.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

            int index = 0;
            // Finds the chapter whose i equals the saved recent chapter id, falling back to 0 when
            // none matches. With chapter ids 10, 11 and 12 and a saved id of 12, ChapterIndex is
            // 2.
            for (int i = 0; i < catalogEntries.get(selectedIndex).chapters.size(); i++) {
                if (ApplicationParams.selectedManga.chapters.get(i).i == listData.get(selectedIndex).getChapterRecentId()) {
                    index = i;
                    break;
                }
            }
            intent.putExtra("ChapterIndex", index);
            intent.putExtra("PageRecentIndex", listData.get(selectedIndex).getPageRecentIndex());
            intent.putExtra("TotalChapter", ApplicationParams.selectedManga.chapters.size());
            context.startActivity(intent);
        }
    }

    public void setOnItemClickSelected(OnItemClickSelected itemClickSelected) {
        this.itemClickSelected = itemClickSelected;
    }

    /**
     * The rebuild and the notifyDataSetChanged call both run on the UI thread, so the list changes
     * and the redraw happen together.
     */
    public void filter(final String charText) {
        try {
            context.runOnUiThread(new Runnable() {
                                      @Override
                                      public void run() {
                                          // Spaces are removed from the query, the name and the
                                          // author before matching, so the query "jo hn" matches
                                          // the author "John".
                                          String temtext = charText.replace(" ", "").toLowerCase();
                                          tempList.clear();
                                          // An empty or all-space query restores every entry from
                                          // the snapshot.
                                          if (temtext.length() == 0) {
                                              tempList.addAll(catalogHashEntries);
                                          } else {
                                              for (HashMap<String, String> catalog : catalogHashEntries) {
                                                  String name = catalog.get("name");
                                                  name = name.toLowerCase().replace(" ", "");

                                                  String author = catalog.get("author");
                                                  author = author.toLowerCase().replace(" ", "");

                                                  if (name.contains(temtext) || author.contains(temtext)) {
                                                      tempList.add(catalog);
                                                  }
                                              }
                                          }

                                          RecentListViewAdapter.this.notifyDataSetChanged();
                                      }
                                  }
            );
        } catch (Exception ex) {
        }
    }

    /**
     * Background form of filter: doInBackground rebuilds tempList and onPostExecute redraws it,
     * with isRefreshLayout making tasks run one after another.
     */
    private class FilterAsyncTask extends AsyncTask<String, Void, Void> {
        protected void onPreExecute() {

        }

        protected Void doInBackground(String... args) {
            doLoadData(args[0]);
            return null;
        }

        protected void onPostExecute(Void result) {
            doShowData();
        }

        private void doLoadData(String charText) {
            // Sleeps in 100 ms steps while another task holds the flag.
            while (isRefreshLayout) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
            }
            isRefreshLayout = true;
            String temtext = charText.replace(" ", "");
            tempList.clear();
            if (temtext.length() == 0) {
                tempList.addAll(catalogHashEntries);
            } else {
                for (HashMap<String, String> catalog : catalogHashEntries) {
                    String name = catalog.get("name");
                    name = name.toLowerCase().replace(" ", "");

                    String author = catalog.get("author");
                    author = author.toLowerCase().replace(" ", "");

                    if (name.contains(temtext) || author.contains(temtext)) {
                        tempList.add(catalog);
                    }
                }
            }
        }

        private void doShowData() {
            try {
                RecentListViewAdapter.this.notifyDataSetChanged();
                // The flag is cleared only after the redraw call, which releases any waiting task.
                isRefreshLayout = false;
            } catch (Exception e) {
            }
        }
    }
}
