/*
 * Gson root whose "manga-detail" object is parsed into a MangaDetailEntry.
 */
package com.elraro.entry;

import com.google.gson.annotations.SerializedName;

public class MangaResponse {
	@SerializedName("manga-detail")
	public MangaDetailEntry mangaDetail;
}
