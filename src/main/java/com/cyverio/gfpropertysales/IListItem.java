/*
 * Lets a list entry be marked as tappable and report that state.
 */
package com.cyverio.gfpropertysales;

public interface IListItem {

	void setClickable(boolean isClickable);
	
	public boolean isClickable();
}
