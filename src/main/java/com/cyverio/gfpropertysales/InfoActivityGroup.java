/*
 * Hosts the Info tab's screens as child activities of a tab group, opening with the info list. The
 * hardware back key returns to the list from any other child screen, and from the list it switches
 * the parent's tab host to the first tab.
 */
package com.cyverio.gfpropertysales;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.ArrayList;

public class InfoActivityGroup extends TabGroupActivity {

	Context cxt = null;
	
	/**
	 * Stack of back markers. SetBack appends a value only when it differs from the last one, so
	 * calling SetBack(-1) twice leaves [-1].
	 */
	ArrayList<Integer> backList;
	
	MainActivity mMainActivity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		cxt = this;
		backList = new ArrayList<Integer>();
		
		// Requires this group to be hosted directly by MainActivity; otherwise the cast throws.
		mMainActivity = (MainActivity) getParent();
		SetBack(-1);
		
        startChildActivity("FavouritesActivity", new Intent(this, InfoListActivity.class), AnimationType.None);
	}
	
	public void SetBack(int backShown) {
		if(backList.size() == 0 || backList.get(backList.size()-1) != backShown)
			backList.add(backShown);
	}
	
	public void GoBack() {
		
		// The short class name is relative to the app package, hence the leading dot in the
		// comparison below.
		String currentActivityClassName = this.getCurrentActivity().getComponentName().getShortClassName();
		if(!currentActivityClassName.equals(".InfoListActivity")) {
			
			startChildActivity("InfoListActivity", new Intent(this, InfoListActivity.class), AnimationType.None);
			
		} else GoToTabOne();
	}
	
	public void GoToTabOne() {
		mMainActivity.getTabHost().setCurrentTab(0);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			
			GoBack();
			
			return false;
		}
		
		return false;
	}
	
	@Override
   public void onBackPressed() {
      return;
   }
}
