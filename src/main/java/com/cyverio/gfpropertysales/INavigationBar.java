/*
 * Contract for screens with a top bar: set the bar up, toggle its buttons, handle back and
 * favourites.
 */
package com.cyverio.gfpropertysales;

import android.view.KeyEvent;

public interface INavigationBar {
	
	public void setupTopBar();
	
	public void ShowHideRightButtons(int Favourites, int customLeftOne, int customRightOne, int customRightTwo);
	
	public boolean onKeyDown(int keyCode, KeyEvent event);
	
	public void SetupFavouritesButtons();
	
	public void onBackPressed();

}
