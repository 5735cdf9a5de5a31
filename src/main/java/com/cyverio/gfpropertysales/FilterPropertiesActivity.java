/*
 * Lets the user edit a working copy of the search filter held by the parent SearchActivityGroup.
 * The controls are a radius slider, minimum and maximum rows for price and bedrooms, and a
 * property-type button, and each row or button opens a single-choice dialog over the parent's
 * FilterLists. Every stored choice is a position in one of those ordered maps, which
 * getLinkedHasMapValueFromIndex turns back into display text. onCreate fetches the lists and the
 * filter copy, and onResume rebuilds every control from that copy and wires the top bar. Edits
 * stay in the copy until Apply hands it to the parent and resets the paging state.
 */
package com.cyverio.gfpropertysales;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class FilterPropertiesActivity extends Activity implements INavigationBar{
	
	/**
	 * Working copy that every control writes into; it reaches the parent only in
	 * ApplyButtonListener.
	 */
	SearchFilterProperties mSearchFilterProperties; //needed here
	/**
	 * Host group, also used as the Context for every AlertDialog.Builder here.
	 */
	SearchActivityGroup mParentActivityGroup; //needed here
	
	/**
	 * Ordered display lists; the positions in these maps are the values stored in
	 * mSearchFilterProperties.
	 */
	FilterLists mFilterLists; //for setup
	
	UIButton mPropertyTypeButton;
	UITableView mPriceTableView;
	UITableView mBedroomsTableView;
	
	Context mCxt;
	
	/**
	 * Edits go to the object returned by clone(), and the parent receives it only when Apply is
	 * pressed.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_list);	
        mCxt = this;
        
        //get the parent activity
        mParentActivityGroup = (SearchActivityGroup)this.getParent();
        
        //get the filter lists
        mFilterLists = mParentActivityGroup.getFilterLists();  
        
        //get the filter properties
        mSearchFilterProperties = mParentActivityGroup.getSearchFilterProperties().clone();
    }

	@Override
	protected void onResume() {
		super.onResume();

		// Controls are rebuilt from the working copy on every resume; the table setups clear their
		// rows first, so rows are not added twice.
		setupControlProperties();
		setupTopBar();
		
		mParentActivityGroup.setBack(8);
	}
	
	private void setupControlProperties(){
		setupRadiusSeekBar();
		setupPriceTable();
		setupBedroomsTable();
		setupPropertyTypeButton();
	}
	
	private void setupRadiusSeekBar(){
		SeekBar radiusSeekBar = (SeekBar) findViewById(R.id.radius_slider);
		// The listener updates the label and also writes the radius into the working copy, so
		// every change is stored, including the initial setProgress below; progress 0 is replaced
		// by 1, so the stored radius is at least 1.
		radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			
			@Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (progress == 0){ //you cant go to zero :)
					seekBar.setProgress(1);
					updateRadiusText(1);
					mSearchFilterProperties.setRadius(1);
				}
				else{
					updateRadiusText(progress);
					mSearchFilterProperties.setRadius(progress);
				}
            }
			
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            
            private void updateRadiusText(int progress){
            	TextView radiusTextView = (TextView) findViewById(R.id.radius_details_label);
            	// The label shows double the progress, so progress 5 reads "(10 miles)".
            	radiusTextView.setText("(" + progress * 2 + " miles)");
            }
            
		});
		
		// Runs after the listener is attached, so the saved radius fills in the label; a saved 0
		// is raised to 1 here.
		radiusSeekBar.setProgress(mSearchFilterProperties.getRadius());
	}
	
	private void setupPriceTable(){
		mPriceTableView = (UITableView) this.findViewById(R.id.price_tableview);
        // Clearing keeps this method safe to rerun, which the price dialog does after pushing the
        // other bound.
        mPriceTableView.clear();
		PriceClickListener priceClickListener = new PriceClickListener();
		mPriceTableView.setClickListener(priceClickListener);
		
		// Listing type 0 reads the sale lists and type 1 reads the rent lists; any other value
		// commits an empty table.
		if (mSearchFilterProperties.getListingType() == 0){
	        mPriceTableView.addBasicItem("Minimum Price", 
	        							 getLinkedHasMapValueFromIndex(mFilterLists.getSalePricesMin(), mSearchFilterProperties.getMinPrice()));
	        mPriceTableView.addBasicItem("Maximum Price", 
						 				 getLinkedHasMapValueFromIndex(mFilterLists.getSalePricesMax(), mSearchFilterProperties.getMaxPrice()));
		}
		else if (mSearchFilterProperties.getListingType() == 1){
	        mPriceTableView.addBasicItem("Minimum Price", 
								 		 getLinkedHasMapValueFromIndex(mFilterLists.getRentPricesMin(), mSearchFilterProperties.getMinPrice()));
	        mPriceTableView.addBasicItem("Maximum Price", 
				 						 getLinkedHasMapValueFromIndex(mFilterLists.getRentPricesMax(), mSearchFilterProperties.getMaxPrice()));
		}
        mPriceTableView.commit();
	}
	
	private class PriceClickListener implements UITableView.ClickListener{
		
		@Override
		public void onClick(TextView textView, int id)
		{
			// Ids 0 and 1 open the minimum and maximum lists; here any listing type other than 0
			// takes the rent lists.
			if (id == 0){
				ArrayList<String> openValueList = null;
				
				if (mSearchFilterProperties.listingType == 0){
					openValueList = getNameValuesFromMap(mFilterLists.getSalePricesMin());
				}
				else{
					openValueList = getNameValuesFromMap(mFilterLists.getRentPricesMin());
				}
					
				// The stored position is passed as the checked item, so the dialog opens on the
				// current choice.
				openPriceDialog("Minimum Price", openValueList, mSearchFilterProperties.getMinPrice(), textView, FilterPropertiesActivity.PriceLevelType.Minimum);
			}
			else if (id == 1){
				ArrayList<String> openValueList = null;
										
				if (mSearchFilterProperties.listingType == 0){
					openValueList = getNameValuesFromMap(mFilterLists.getSalePricesMax());
				}
				else{
					openValueList = getNameValuesFromMap(mFilterLists.getRentPricesMax());
				}
					
				openPriceDialog("Maximum Price", openValueList, mSearchFilterProperties.getMaxPrice(), textView, FilterPropertiesActivity.PriceLevelType.Maximum);
			}
		}
	}
	
	private void setupBedroomsTable(){
		mBedroomsTableView = (UITableView) this.findViewById(R.id.bedrooms_tableview);
        mBedroomsTableView.clear();
		BedroomsClickListener bedromsClickListener = new BedroomsClickListener();
		mBedroomsTableView.setClickListener(bedromsClickListener);
		
        // Bedroom rows use the same lists whatever the listing type.
        mBedroomsTableView.addBasicItem("Minimum Bedrooms", 
				 						getLinkedHasMapValueFromIndex(mFilterLists.getMinBedrooms(), mSearchFilterProperties.getMinBedrooms()));
        mBedroomsTableView.addBasicItem("Maximum Bedrooms", 
				 						getLinkedHasMapValueFromIndex(mFilterLists.getMaxBedrooms(), mSearchFilterProperties.getMaxBedrooms()));
        mBedroomsTableView.commit();
	}
		
	private class BedroomsClickListener implements UITableView.ClickListener{
		
		@Override
		public void onClick(TextView textView, int id)
		{
			if (id == 0){
				ArrayList<String> openValueList = getNameValuesFromMap(mFilterLists.getMinBedrooms());
				openBedroomsDialog("Minimum Bedrooms",  openValueList, mSearchFilterProperties.getMinBedrooms(), textView, BedroomLevelType.Minimum);
			}
			else if (id == 1){
				ArrayList<String> openValueList = getNameValuesFromMap(mFilterLists.getMaxBedrooms());
				openBedroomsDialog("Maximum Bedrooms",  openValueList, mSearchFilterProperties.getMaxBedrooms(), textView, BedroomLevelType.Maximum);
			}
		}
	}
		
	private void setupPropertyTypeButton(){
		mPropertyTypeButton = (UIButton) findViewById(R.id.property_type_uibutton);
		TextView view = (TextView)mPropertyTypeButton.findViewById(R.id.title);
		// The button title is the display text at the stored property-type position.
		view.setText(getLinkedHasMapValueFromIndex(mFilterLists.getPropertyTypes(), mSearchFilterProperties.getPropertyType()));
		
		PropertyTypeClickListener propertyTypeClickListener = new PropertyTypeClickListener();
		mPropertyTypeButton.addClickListener(propertyTypeClickListener);
	}
	
	
	public class PropertyTypeClickListener implements UIButton.ClickListener{
		
		@Override
		public void onClick(TextView view) {
			openPropertyTypeDialog(
					"Property Type",
					getNameValuesFromMap(mFilterLists.getPropertyTypes()), 
					mSearchFilterProperties.getPropertyType(), 
					view);
		}	
	}
	
	public enum PriceLevelType{
		Minimum,
		Maximum
	}
	
	/**
	 * Stores the chosen list position, not a price key. Min and max are compared by position, so
	 * both lists must be aligned. Picking min 5 while max is 3 raises max to 5; picking max 2
	 * while min is 4 lowers min to 2. Position 0 never pushes the other bound, and a maximum at
	 * position 0 (No Maximum) is never pushed.
	 */
	private void openPriceDialog(String dialogTitle, ArrayList<String> values, int checkedItem, final TextView view, final PriceLevelType priceLevelType)
	{
		final ArrayList<String> options = values; 
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mParentActivityGroup);
		builder.setTitle(dialogTitle);

		builder.setSingleChoiceItems(values.toArray(new CharSequence[values.size()]), checkedItem, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// The tapped row's text is set directly, and the table is rebuilt only when the
				// other bound was pushed, so that row shows its new value too.
				view.setText(options.get(item));
				if (PriceLevelType.Minimum.equals(priceLevelType)){
					mSearchFilterProperties.setMinPrice(item);
					
					int maxp = mSearchFilterProperties.getMaxPrice();
					if ((maxp < item) && (maxp > 0)){
						mSearchFilterProperties.setMaxPrice(item);
						setupPriceTable();
					}
				}
				else {
					mSearchFilterProperties.setMaxPrice(item);
					
					int minp = mSearchFilterProperties.getMinPrice();
					if ((minp > item) && (item > 0)){
						mSearchFilterProperties.setMinPrice(item);
						setupPriceTable();
					}
				}
				
				dialog.dismiss();
			}
		});
		
		
		
		builder.show();
	}
	
	public enum BedroomLevelType{
		Minimum,
		Maximum
	}
	
	private void openBedroomsDialog(String dialogTitle, ArrayList<String> values, int checkedItem, final TextView view, final BedroomLevelType bedroomLevelType)
	{
		// Bedroom choices are stored as positions with no adjustment of the other bound.
		final ArrayList<String> options = values; 
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mParentActivityGroup);
		builder.setTitle(dialogTitle);

		builder.setSingleChoiceItems(values.toArray(new CharSequence[values.size()]), checkedItem, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				view.setText(options.get(item));
				if (BedroomLevelType.Minimum.equals(bedroomLevelType)){
					mSearchFilterProperties.setMinBedrooms(item);
				}
				else {
					mSearchFilterProperties.setMaxBedrooms(item);
				}
				
				dialog.dismiss();
			}
		});
		
		builder.show();
	}
	
	
	private void openPropertyTypeDialog(String dialogTitle, ArrayList<String> values, int checkedItem, final TextView view)
	{
		final ArrayList<String> options = values; 
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mParentActivityGroup);
		builder.setTitle(dialogTitle);

		builder.setSingleChoiceItems(values.toArray(new CharSequence[values.size()]), checkedItem, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				view.setText(options.get(item));
				mSearchFilterProperties.setPropertyType(item);
				dialog.dismiss();
			}
		});
		builder.show();
	}
		
	/**
	 * Values come back in the map's insertion order, so dialog position i matches index i in
	 * getLinkedHasMapValueFromIndex and the position stored in the filter.
	 */
	private ArrayList<String> getNameValuesFromMap(LinkedHashMap<Integer, String> keyPairs)
	{
		ArrayList<String> values = new ArrayList<String>();
		
		Collection<String> strings = keyPairs.values();
        Iterator<String> itr = strings.iterator();
        
		while (itr.hasNext()) 
		{
			String displayValue =  itr.next();
			
			values.add(displayValue.toString());
		}
		
		return values;
	}
	
	private String getLinkedHasMapValueFromIndex(LinkedHashMap<Integer, String> keyPairs, int index)
	{
		// An index of -1 gives an empty string, and index 2 gives the third value inserted; any
		// other index outside the map throws ArrayIndexOutOfBoundsException.
		return (index == -1)?"":keyPairs.values().toArray()[index].toString();
	}
	
	private String getLinkedHasMapKeyFromIndex(LinkedHashMap<Integer, String> keyPairs, int index)
	{
		return (index == -1)?"":keyPairs.keySet().toArray()[index].toString();
	}
	
	
	// Nav bar
	
	@Override
	public void ShowHideRightButtons(int faveVis, int customOneLeftVis, int customOneRightVis, int customTwoRightVis) {
		
		// Only the customOneRightVis argument is applied; the other buttons keep their current
		// visibility.
		Button customOneRight = (Button) findViewById(R.id.custom_one_right_button);
		customOneRight.setVisibility(customOneRightVis);
	}
	
	@Override
	public void setupTopBar()
	{
		ShowHideRightButtons(View.GONE, View.GONE, View.VISIBLE, View.GONE);
		
		Button backButton = (Button) findViewById(R.id.Back_Button);
		backButton.setOnClickListener(BackButtonListener);
			
		// The same right-hand button that ShowHideRightButtons shows becomes the Apply button.
		Button applyButton = (Button) findViewById(R.id.custom_one_right_button);
		applyButton.setOnClickListener(ApplyButtonListener);
		applyButton.setText("Apply");
		
	}

	@Override
	public void SetupFavouritesButtons() {
		
	}
	/**
	 * Back key presses are handled in onKeyDown, which consumes the first press.
	 */
	@Override
	public void onBackPressed() {
		
	}
	
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
	}

	private View.OnClickListener BackButtonListener = new View.OnClickListener() 
    {
	    public void onClick(View v) 
	    {
	    	mParentActivityGroup.goBack();
	    }
	};
	
	/**
	 * Hands the working copy to the parent, empties its listings, and resets the search state to
	 * page 1, position 0 and zero totals, so results for the old filter are not kept; then it
	 * returns.
	 */
	private View.OnClickListener ApplyButtonListener = new View.OnClickListener() 
    {
	    public void onClick(View v) 
	    {
	    	//Do the work
	    	mParentActivityGroup.setSearchFilterProperties(mSearchFilterProperties);
	    	mParentActivityGroup.setListings(new ArrayList<Listing>());
	    	mParentActivityGroup.getSearchStateProperties().setCurrentPage(1);
	    	mParentActivityGroup.getSearchStateProperties().setCurrentPosition(0);
	    	mParentActivityGroup.getSearchStateProperties().setResults(0);
	    	mParentActivityGroup.getSearchStateProperties().setTop(0);
	    	mParentActivityGroup.getSearchStateProperties().setTotalPages(0);
	    	mParentActivityGroup.getSearchStateProperties().setTotalResults(0);
	    	
	    	mParentActivityGroup.goBack();
	    }
	};
	
	public void EnableSplitButtons() {}
	
	public void DisableSplitButtons() {}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Only the first event of a held Back key becomes a Back_Button click and is consumed;
		// repeats and other keys get the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) 
	    {
			Button button = (Button) findViewById(R.id.Back_Button);
			button.performClick();
			return true;
	    }
		return super.onKeyDown(keyCode, event);
	}
}
