/*
 * Keeps a back stack of screen ids for the branch tab, 0 for the branch list and 1 for the branch
 * screen. onCreate opens the list when there are several branches, or opens the only branch
 * directly. Child screens push their id with setBack, and goBack either restarts the screen
 * beneath the top or switches to tab 0.
 */
package com.cyverio.gfpropertysales;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.ArrayList;

public class BranchActivityGroup extends TabGroupActivity {
	
	ArrayList<Integer> backList;
	Branch mCurrentBranch;
	MainActivity mMainActivity;
	ArrayList<Integer> mBackList;
	Context cxt = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.cxt = this;
		backList = new ArrayList<Integer>();
		
		mMainActivity = (MainActivity)getParent(); 
		mBackList = new ArrayList<Integer>();
		
		if (mMainActivity.getBranches().size() > 1)
			this.startChildActivity("BranchListActivity", new Intent(BranchActivityGroup.this,BranchListActivity.class),AnimationType.None);			
		else if (mMainActivity.getBranches().size() == 1){
			mCurrentBranch = mMainActivity.getBranches().get(0);
			this.startChildActivity("BranchActivity", new Intent(BranchActivityGroup.this,BranchActivity.class),AnimationType.None);
		}
	}

	public Branch getCurrentBranch() {
		return mCurrentBranch;
	}

	public void setCurrentBranch(Branch mCurrentBranch) {
		this.mCurrentBranch = mCurrentBranch;
	}

	public void setBack(int screenId) {
		
		// Pushes on an empty stack, or when the id differs from the top and there is more than one
		// branch, so a restarted screen whose id is already on top is not added twice.
		if (mBackList.size() == 0 || (mBackList.get(mBackList.size() - 1) != screenId && mMainActivity.getBranches().size() > 1))
			mBackList.add(screenId);		
	}
	
	public void goBack(){
		AnimationType animType = AnimationType.None;
		// An empty stack (no branches, so no screen), a top id of 0 (the list) or a single branch
		// leaves the group for tab 0. Otherwise the current screen is popped and the one beneath it
		// is restarted.
		if (mBackList.isEmpty() || mBackList.get(mBackList.size() - 1) == 0 || mMainActivity.getBranches().size() == 1)
			GoToTabOne();
		else{
			mBackList.remove(mBackList.size() - 1);
			
			// Example: the stack [0, 1] becomes [0], so the list restarts, and its setBack(0)
			// finds 0 on top and adds nothing.
			switch(mBackList.get(mBackList.size() - 1)){
				case 0:
					this.startChildActivity("BranchListActivity", new Intent(BranchActivityGroup.this,BranchListActivity.class),animType);
					break;
				case 1:
					this.startChildActivity("BranchActivity",new Intent(BranchActivityGroup.this,BranchActivity.class),animType);
					break;			
			}
		}			
	}
	
	public void GoToTabOne(){	
		mMainActivity.getTabHost().setCurrentTab(0);
		
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event)  
	{  
		    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 
		        goBack();
		    } 
		// Returns false even after back has been handled, so the key is reported as unconsumed.
		return false;  
	} 
    @Override
    public void onBackPressed(){
    	//so that back is disabled for the group.
    }  
}
