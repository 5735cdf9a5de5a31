/*
 * Lists the named branches taken from MainActivity as rows. Tapping a row stores that branch in
 * the parent BranchActivityGroup and starts the branch screen there. Both the top bar's back
 * button and the hardware back key lead to the group's goBack, and setting up the bar registers
 * this screen in the group's back stack.
 */
package com.cyverio.gfpropertysales;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class BranchListActivity extends Activity implements INavigationBar{

	ListView mOptionsListView;
	ArrayList<Branch> mBranches;
	MainActivity mMainActivity;
		
	BranchActivityGroup mBranchActivityGroup;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.simplelist);
        
        getMainActivity();
        
        mBranchActivityGroup = (BranchActivityGroup) getParent();
        
        // Both setups need the two fields set above: setupTopBar calls setBack on the group, the
        // row listener uses the group, and setupBranchList reads the branches from MainActivity.
        setupTopBar();		
		setupBranchList();
		
    }
	
	/**
	 * Follows getParent up to the outermost activity and casts it to MainActivity, so the lookup
	 * works however deeply this screen is nested.
	 */
	private void getMainActivity(){
		Activity mainActivity = this;		
		while (mainActivity.getParent() != null)
			mainActivity = mainActivity.getParent();
		
		mMainActivity = (MainActivity)mainActivity; 	        
	}

	private void setupBranchList() {
		
		mBranches = mMainActivity.getBranches();
		
		ArrayList<String> options = new ArrayList<String>();		
		final ArrayList<Branch> listed = new ArrayList<Branch>();
    	// Branches whose name is empty are left out of the list; listed keeps the rows' branches.
    	for (int i = 0 ; i < mBranches.size(); i++){
    		if (mBranches.get(i).getName().length() > 0){
    			options.add(mBranches.get(i).getName());
    			listed.add(mBranches.get(i));
    		}
    	}
    	
		OptionsAdapter adapter = new OptionsAdapter(this,R.layout.option_list_item, options);		
				
    	mOptionsListView = (ListView)findViewById(R.id.options_listview);
    	mOptionsListView.setAdapter(adapter);
    	mOptionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){    			
    		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	    		
	    		
    			// listed and options grow together, so a row position indexes the same branch. For
    			// names ["A", "", "C"] the rows are A and C, and position 1 selects C.
    			mBranchActivityGroup.setCurrentBranch(listed.get(position));
	    		mBranchActivityGroup.startChildActivity("BranchActivity", new Intent(getApplicationContext(),BranchActivity.class),TabGroupActivity.AnimationType.None);		    	
    		}
    		
    	});
	}
	
	public class OptionsAdapter extends ArrayAdapter<String>{

		Context context;
		 int layoutResourceId;   
		 ArrayList<String> options = null;        
		    
		 public OptionsAdapter(Context context, int layoutResourceId, ArrayList<String> options) {        	
			 super(context, layoutResourceId, options);
			 this.layoutResourceId = layoutResourceId;        
			 this.context = context;        
			 this.options = options;        	   
		 }  
		 
		@Override  
	    public View getView(int position, View convertView, ViewGroup parent) { 		
		         
	        // Builds each row by inflating layoutResourceId and writing the option at that
	        // position into txtTitle; the context must be an Activity for this cast to hold.
	        LayoutInflater inflater = ((Activity) context).getLayoutInflater();        
	        View row = inflater.inflate(layoutResourceId, parent, false);
	        TextView txtViewName = (TextView)row.findViewById(R.id.txtTitle);        
	        String option = options.get(position);
	        
	        txtViewName.setText(option);		                 
	       
	        return row;   
	   } 		
	}			

	public void setupTopBar() {
		
		//Setup the back button
		Button backButton = (Button)findViewById(R.id.Back_Button);
		
		backButton.setOnClickListener(this.BackButtonListener);
		
		//Set the title
		((TextView)findViewById(R.id.title_text)).setText("Contact");
		
		// Registers the list as screen 0, the id for which the group's goBack restarts
		// BranchListActivity.
		mBranchActivityGroup.setBack(0);
	}
	
	private View.OnClickListener BackButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			
			mBranchActivityGroup.goBack();
			
		}
	};
	@Override
	public void onBackPressed(){
		//so that back is disabled for the group.
	}	  	
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event)  
	{  
		boolean r = false;
		// Back with no repeat clicks the top bar's back button, so the key and the button share
		// one listener; repeated back presses and every other key go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 
			//just find the button and perform click, for custom onclick events.			
			Button b = (Button)findViewById(R.id.Back_Button);
		    b.performClick();		    
		} else {	
			r = super.onKeyDown(keyCode, event);
		}
		return r;
	}

	@Override
	public void SetupFavouritesButtons() {
		
		
	}	
	
	@Override
	public void ShowHideRightButtons(int Fvuis, int ShrVis, int EmlVis,int PhoneVis){
		
	}
}
