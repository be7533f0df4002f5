/*
 * No-argument callback both adapters here fire after a checkbox edits selectedId.
 */
package com.elraro.event;

public interface OnItemClickSelected {
	public void onItemClickSelected();
}
