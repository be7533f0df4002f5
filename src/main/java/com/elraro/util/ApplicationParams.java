package com.elraro.util;

import com.elraro.entry.CatalogEntry;
import com.elraro.entry.MangaDetailEntry;
import com.elraro.entry.SourceEntry;
import com.elraro.entry.SourceGenre;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared by the screens for the life of the process. The three limits are overwritten from
 * the preferences when Catalog starts; the values here are the same defaults.
 */
public class ApplicationParams {

	public static SourceEntry selectedSource = null;
	public static CatalogEntry selectedCatalog = null;
	public static MangaDetailEntry selectedManga = null;

	// Null lists are the ones Catalog reads again from the cached files.
	public static List<CatalogEntry> categoryTab1Entries = null;
	public static List<CatalogEntry> categoryTab2Entries = null;
	public static List<CatalogEntry> categoryTab3Entries = null;

	// Never null: callers size and clear it without a check.
	public static List<SourceGenre> genresFilter = new ArrayList<SourceGenre>();
	// 0 All, 1 Completed, 2 On Going
	public static int selectedCatalogStatus = 0;

	// Matched by name, ignoring case, against the source list; no match picks the first source.
	public static String defaultSource = "Elraro English";

	public static int maxDownloadItem = 4;
	public static int totalFavoriteItem = 3;
	public static int totalRecentItem = 3;
	public static int maxFilterItemSelected = 5;
}
