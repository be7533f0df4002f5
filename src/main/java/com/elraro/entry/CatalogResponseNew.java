/*
 * Gson wrapper whose "update" object is parsed as a CatalogResponse.
 */
package com.elraro.entry;

import com.google.gson.annotations.SerializedName;

public class CatalogResponseNew {

	@SerializedName("update")
	public CatalogResponse response;

}
