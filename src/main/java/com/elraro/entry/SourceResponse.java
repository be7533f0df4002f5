/*
 * Gson root mapping the "source" array to SourceEntry objects.
 */
package com.elraro.entry;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SourceResponse {

	@SerializedName("source")
	public List<SourceEntry> source;

}
