package com.elraro.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.elraro.R;
import com.elraro.data.lazyloading.ImageLoader;
import com.elraro.entry.CatalogEntry;
import com.elraro.util.ApplicationParams;
import com.elraro.util.Def;
import com.elraro.util.StringMatcher;
import com.elraro.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows tempList, the caller's own list, which filtering clears and refills on the UI thread.
 * catalogEntries is a copy taken here, and every filter pass reads from it. Also serves a
 * fast-scroll section index: alphabetic for type 0, by thousands of r for any other type.
 */
public class CatalogListViewAdapter extends ArrayAdapter<CatalogEntry> implements Filterable, SectionIndexer {
	public boolean isShowNumber = false;
	boolean isRefreshLayout = false;
	private boolean isCancelFilter = false;
	private int mSectionType = 0;
	public List<CatalogEntry> tempList;
	List<CatalogEntry> catalogEntries;
	List<Integer> listSection = new ArrayList<Integer>();
	List<String> listAlphabetSection = new ArrayList<String>();
	public ImageLoader imageLoader;
	private final Activity context;
	private CatalogFilter filter;

	public CatalogListViewAdapter(Activity context, List<CatalogEntry> catalogEntries, int sectionType) {
		super(context, R.layout.catalog_item, catalogEntries);

		this.context = context;

		this.tempList = catalogEntries;
		// This is a separate copy, so clearing tempList during filtering does not lose the
		// entries.
		this.catalogEntries = new ArrayList<CatalogEntry>();
		this.catalogEntries.addAll(tempList);

		imageLoader = new ImageLoader(context.getApplicationContext(), true);
		filter = new CatalogFilter();

		mSectionType = sectionType;

		// Sections are built from the unfiltered copy, here and again by setSectionType.
		createSection();
	}

	public List<CatalogEntry> getCatalogEntries() {
		return tempList;
	}

	static class ViewHolder {
		public TextView tv_titile;
		public TextView tv_author;
		public TextView tv_published;
		public TextView tv_date;
		public TextView tv_total_chapter;
		public ImageView img_thumb;
		public ImageView imgLock;
	}

	private void createSection() {
		if (mSectionType == 0) {
			// "#" sorts before digits and letters, so it stays at index 0 after sorting.
			// getPositionForSection treats that index as the digit section.
			listAlphabetSection.add("#");
			for (int i = 0; i < catalogEntries.size(); i++) {
				// Takes the first non-space character, upper-cased. A name that is empty after
				// removing spaces makes substring throw.
				String strChar = catalogEntries.get(i).n.replace(" ", "").substring(0, 1).toUpperCase();

				if (!Def.SPECIAL_CHAR.contains(strChar)) {
					if (!checkExist(strChar)) {
						listAlphabetSection.add(strChar);
					}
				}
			}

			Collections.sort(listAlphabetSection);
		} else {
			// All r values under 1000 share one section, labelled by the smallest of them; larger
			// values group by thousand. Example: r 250, 700, 1200, 1999, 3050 gives [250, 1000,
			// 3000]. With no r below 1000, the starting 1000 is added unless a bucket holds it.
			int min = 1000;

			for (int i = 0; i < catalogEntries.size(); i++) {
				int k = catalogEntries.get(i).r / 1000;

				if (k > 0) {
					k = k * 1000;

					if (!isExist(k, listSection)) {
						listSection.add(k);
					}
				} else {
					if (min > catalogEntries.get(i).r) {
						min = catalogEntries.get(i).r;
					}
				}
			}

			if (!isExist(min, listSection)) {
				listSection.add(min);
			}

			Collections.sort(listSection);
		}
	}

	private boolean checkExist(String strChar) {
		boolean ret = false;

		for (int i = 0; i < listAlphabetSection.size(); i++) {
			if (strChar.equals(listAlphabetSection.get(i))) {
				ret = true;

				break;
			}
		}

		return ret;
	}

	private boolean isExist(int k, List<Integer> list) {
		boolean ret = false;

		for (int i = 0; i < list.size(); i++) {
			if (k == list.get(i)) {
				ret = true;

				break;
			}
		}

		return ret;
	}

	public void setSectionType(int sectionType) {
		this.mSectionType = sectionType;
		listSection.clear();
		listAlphabetSection.clear();
		createSection();
	}

	public void setCancelFilter(boolean isCancel) {
		isCancelFilter = isCancel;
	}

	@Override
	public int getCount() {
		return tempList != null ? tempList.size() : 0;
	}

	@Override
	public CatalogEntry getItem(int position) {
		return tempList != null ? tempList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Filter.filter delivers publishResults on the calling thread, so posting to the UI thread
	 * keeps the list's refill and notifyDataSetChanged there. Exceptions are dropped.
	 */
	public void filter(final String charText) {
		try {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						filter.filter(charText);
					} catch (Exception e) {

					}
				}
			});
		} catch (Exception e) {

		}
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	@SuppressWarnings("unused")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;

		try {
			if (rowView == null) {
				LayoutInflater inflater = context.getLayoutInflater();
				rowView = inflater.inflate(R.layout.catalog_item, null);
				// configure view holder
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.tv_titile = (TextView) rowView.findViewById(R.id.tv_titile);
				viewHolder.tv_author = (TextView) rowView.findViewById(R.id.tv_author);
				viewHolder.tv_published = (TextView) rowView.findViewById(R.id.tv_published);
				viewHolder.tv_total_chapter = (TextView) rowView.findViewById(R.id.tv_total_chapter);
				viewHolder.img_thumb = (ImageView) rowView.findViewById(R.id.img_thumb);
				viewHolder.tv_date = (TextView) rowView.findViewById(R.id.tv_date);
				viewHolder.imgLock = (ImageView) rowView.findViewById(R.id.imgLock);
				rowView.setTag(viewHolder);
			}

			// fill data
			holder = (ViewHolder) rowView.getTag();
		} catch (Exception e) {
			return null;
		}

		try {
			// Rows are recycled, so the placeholder is reset before the new image loads.
			holder.img_thumb.setImageResource(R.drawable.catalog_loading_thumb);

			String name = tempList.get(position).n;

			if (isShowNumber) {
				name = tempList.get(position).r + ". " + name;
			}

			// The number prefix is added first, so it is upper-cased with the name and counts
			// toward the 60-character limit.
			name = name.toUpperCase();

			holder.tv_titile.setText(name);

			if (name.length() > 60) {
				holder.tv_titile.setText(name.subSequence(0, 60) + "...");
			}

			// Only the first author is shown; an empty author list shows none.
			try {
				holder.tv_author.setText(tempList.get(position).a.get(0).n);
			} catch (Exception ex) {
				holder.tv_author.setText("");
			}
			holder.tv_total_chapter.setText(Integer.toString(tempList.get(position).t));
			imageLoader.DisplayImage(tempList.get(position).c, holder.img_thumb);
			holder.tv_published.setText(ApplicationParams.selectedSource.name);

			// A recycled row may still show the date of the entry it showed before.
			holder.tv_date.setVisibility(View.GONE);
			try {
				if (tempList.get(position).modified != null) {
					String date = Util.millisToLongDHMS(tempList.get(position).modified);

					if (date != null) {
						holder.tv_date.setVisibility(View.VISIBLE);
						holder.tv_date.setText(date + " ago");
					}
				}
			} catch (Exception ex) {

			}

			if (tempList.get(position).l == 1) {
				holder.imgLock.setVisibility(View.VISIBLE);
			} else {
				holder.imgLock.setVisibility(View.GONE);
			}
		} catch (Exception e) {

		}

		return rowView;
	}

	/**
	 * Type 0 searches from the requested section back toward 0 and returns the first item whose
	 * first character matches. Section 0 matches any leading digit 0-9, and a letter with no items
	 * lands on the nearest earlier section that has one. For other types, section 0 finds the
	 * first r below 1000 and higher sections find the first item in the same thousand. Returns 0
	 * when nothing matches.
	 */
	@Override
	public int getPositionForSection(int section) {
		if (mSectionType == 0) {
			for (int i = section; i >= 0; i--) {
				for (int j = 0; j < getCount(); j++) {
					if (i == 0) {
						for (int k = 0; k <= 9; k++) {
							try {
								if (StringMatcher.match(String.valueOf(getItem(j).n.charAt(0)), String.valueOf(k))) {
									return j;
								}
							} catch (Exception ex) {

							}
						}
					} else {
						try {
							if (StringMatcher.match(String.valueOf(getItem(j).n.charAt(0)),
									String.valueOf(listAlphabetSection.get(i)))) {

								return j;
							}
						} catch (Exception ex) {

						}
					}
				}
			}
		} else {
			for (int i = 0; i < getCount(); i++) {
				if (section == 0) {
					if (getItem(i).r < 1000) {
						return i;
					}
				} else {
					try {
						int k = getItem(i).r / 1000;

						if (k > 0) {
							k = k * 1000;

							// Index 0 always holds the sub-1000 value because every bucket is at
							// least 1000, so sections above 0 are always thousand buckets.
							if (k == listSection.get(section)) {
								return i;
							}
						}
					} catch (Exception ex) {

					}
				}
			}
		}

		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Always 0; the position-to-section mapping is not tracked.
		return 0;
	}

	@Override
	public Object[] getSections() {
		if (mSectionType == 0) {
			String[] sections = new String[listAlphabetSection.size()];

			for (int i = 0; i < listAlphabetSection.size(); i++) {
				sections[i] = String.valueOf(listAlphabetSection.get(i));
			}

			return sections;
		} else {
			String[] sections = new String[listSection.size()];

			for (int i = 0; i < listSection.size(); i++) {
				if (listSection.get(i) >= 1000) {
					// Buckets show as thousands, e.g. 3000 becomes "3k". The sub-1000 entry shows
					// its plain number, e.g. "250".
					sections[i] = String.valueOf(listSection.get(i) / 1000) + "k";
				} else {
					sections[i] = String.valueOf(listSection.get(i));
				}
			}

			return sections;
		}
	}

	/**
	 * performFiltering, on the filter's worker thread, returns the matches in the results;
	 * publishResults, on the UI thread, puts them into the adapter's list and notifies.
	 */
	private class CatalogFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			final FilterResults oReturn = new FilterResults();

			try {
				// A null constraint throws here and the catch logs it. The query, names and first
				// authors are lowercased and stripped of spaces.
				String temtext = constraint.toString().toLowerCase().replace(" ", "");

				final List<CatalogEntry> temp = new ArrayList<CatalogEntry>();

				if (temtext == null || temtext.length() == 0) {
					temp.addAll(catalogEntries);
				} else {
					for (CatalogEntry catalog : catalogEntries) {
						String name = "";
						String author = "";

						if (!isCancelFilter) {
							try {
								if (catalog.n != null) {
									name = catalog.n.toLowerCase().replace(" ", "");
								} else {
									name = "";
								}
							} catch (Exception ex) {

							}

							try {
								if (catalog.a != null) {
									author = catalog.a.get(0).n.toLowerCase().replace(" ", "");
								} else {
									author = "";
								}
							} catch (Exception ex) {

							}

							if (name.contains(temtext) || author.contains(temtext)) {
								temp.add(catalog);
							}
						}
					}
				}

				// When isCancelFilter is set, publishResults leaves the list as it is.
				oReturn.values = temp;
			} catch (Exception ex) {
				System.out.println(ex.getMessage());
				ex.printStackTrace();
			}

			return oReturn;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			try {
				if (!isCancelFilter && results.values != null) {
					tempList.clear();
					tempList.addAll((List<CatalogEntry>) results.values);
					notifyDataSetChanged();
				}
			} catch (Exception ex) {

			}
		}
	}
}
