/*
 * Gson wrapper mapping the JSON array "mangas" to CatalogEntry objects.
 */
package com.elraro.entry;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CatalogResponse {

	@SerializedName("mangas")
	public List<CatalogEntry> results;

}
