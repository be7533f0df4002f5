package com.elraro.util;

/**
 * The content server's addresses and the names of the cache files.
 * The server is one setting, the system property "elraro.server", and defaults to this machine.
 */
public class DefUrl {

	public static final String SERVER = System.getProperty("elraro.server", "http://localhost:8089");

	/** The server without its scheme; the per-source hosts are "http://s" + id + "." + this. */
	public static final String SERVER_HOST = SERVER.substring(SERVER.indexOf("//") + 2);

	public static final String URL_SOURCE_GET = SERVER + "/source.json";

	public static final String URL_CATALOG_GET_ALL = SERVER + "/catalog/";
	public static final String URL_CATALOG_GET_RANK = SERVER + "/catalog/";
	public static final String URL_CATALOG_GET_NEW = SERVER + "/new/";

	public static final String URL_BOOK_DETAIL_GET = SERVER + "/manga/";
	public static final String URL_BOOK_DETAIL_GET_SEPERATOR = SERVER_HOST + "/manga/";

	public static final String URL_CHAPTER_READER = SERVER + "/chapter/";
	public static final String URL_CHAPTER_READER_SEPERATOR = SERVER_HOST + "/chapter/";

	public static final String FILE_CACHE_CATALOG_GET_ALL = "catalog_all_";
	public static final String FILE_CACHE_CATALOG_GET_RANK = "catalog_rank_";
	public static final String FILE_CACHE_CATALOG_GET_UPDATE = "catalog_update_";
	public static final String FILE_CACHE_SOURCES = "sources";
	public static final String FILE_CACHE_SELECTED_SOURCE = "selected_source";
}
