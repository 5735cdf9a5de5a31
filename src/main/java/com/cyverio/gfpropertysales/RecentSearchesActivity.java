/*
 * Lists the recent searches and relaunches one when it is tapped, running inside a
 * SearchActivityGroup that supplies the lookup lists and back navigation. Each onResume wires the
 * back button and starts a background task that reads the stored searches into the searches field.
 * When the task completes, it shows a status line and binds the list. Rows turn stored indices
 * into text by position in the group's filter lists.
 */
package com.cyverio.gfpropertysales;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class RecentSearchesActivity extends Activity implements INavigationBar {
	Context mContext;
	/**
	 * Set in each onCreate.
	 */
	private LayoutInflater inflater;
	SearchActivityGroup mParentActivityGroup;
	RecentSearchSerializer mRecentSearchSerializer;
	FilterLists mFilterLists;
	/**
	 * Written on the background thread by SetupList and read on the UI thread in onPostExecute;
	 * AsyncTask orders the two, so the list is complete before binding.
	 */
	ArrayList<SearchFilterProperties> searches;

	private View.OnClickListener BackButtonListener = new View.OnClickListener() {
		public void onClick(View view) {
			mParentActivityGroup.goBack();
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recentsearch_layout);
		
		mContext = this.getApplicationContext();
		this.inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The cast means this activity must be started inside a SearchActivityGroup, or onCreate
		// throws ClassCastException.
		mParentActivityGroup = (SearchActivityGroup) this.getParent();
		// The app_name_clean string is passed as the file-name argument; the serializer also
		// builds its preferences key from that same string.
		mRecentSearchSerializer = new RecentSearchSerializer(getString(R.string.app_name_clean), mContext);
		mFilterLists = mParentActivityGroup.getFilterLists();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.setupTopBar();

		mParentActivityGroup.setBack(6);
		
		// load the stored searches in the background
		new SetupListTask().execute(new Integer[] {});
	}
	
	public ArrayList<SearchFilterProperties> GetRecentSearches() {
		return mRecentSearchSerializer.GetXml();
	}
	
	private void SetupList() {
		searches = GetRecentSearches(); 
	}
	
	/**
	 * Returns the value at the given position in insertion order, ignoring the keys, with -1
	 * meaning no selection; for example, values "A", "B", "C" with index 2 give "C". An index at
	 * or past the size throws ArrayIndexOutOfBoundsException.
	 */
	private String getLinkedHashMapValueFromIndex(LinkedHashMap<Integer, String> keyPairs, int index){
		return index == -1 ? "" : keyPairs.values().toArray()[index].toString();
	}

	public class UserItemAdapter extends ArrayAdapter<SearchFilterProperties> {
		private ArrayList<SearchFilterProperties> searches;

		public UserItemAdapter(Context context, int textViewResourceId,
				ArrayList<SearchFilterProperties> searches) {
			super(context, textViewResourceId, searches);
			this.searches = searches;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = inflater.inflate(R.layout.recentsearchitem, null);
			}
			SearchFilterProperties search = searches.get(position);
			if (search != null) {
				TextView placenamelabel = (TextView) v
						.findViewById(R.id.placenamelabel);
				TextView propertylabel = (TextView) v
						.findViewById(R.id.propertylabel);
				TextView pricelabel = (TextView) v.findViewById(R.id.pricelabel);
				TextView bedslabel = (TextView) v.findViewById(R.id.bedslabel);

				String minSalePrice = "" + getLinkedHashMapValueFromIndex(mFilterLists.getSalePricesMin(), search.getMinPrice());
				String maxSalePrice = "" + getLinkedHashMapValueFromIndex(mFilterLists.getSalePricesMax(), search.getMaxPrice());
				String minRentPrice = "" + getLinkedHashMapValueFromIndex(mFilterLists.getRentPricesMin(), search.getMinPrice());
				String maxRentPrice = "" + getLinkedHashMapValueFromIndex(mFilterLists.getRentPricesMax(), search.getMaxPrice());
				
				// Radius is doubled for display, so a stored radius of 5 shows as "within 10
				// miles".
				placenamelabel.setText(getLinkedHashMapValueFromIndex(mFilterLists.getListingTypes(), search.getListingType()) + " in " + search.getLocation() + " within " + search.getRadius()*2 + " miles");
				propertylabel.setText("Property Type: " + getLinkedHashMapValueFromIndex(mFilterLists.getPropertyTypes(), search.getPropertyType()));
				
				// Listing type 0 selects the sale price lists and any other value the rent lists;
				// both pairs were looked up above regardless of which one is shown.
				pricelabel.setText("Price: " + (search.getListingType() == 0 ? minSalePrice : minRentPrice) + " - " + (search.getListingType() == 0 ? maxSalePrice : maxRentPrice));
				
				String minBeds = mFilterLists.getMinBedrooms().get(search.getMinBedrooms());
				// The maximum is looked up with maxBedrooms minus one while the minimum uses its
				// value as is, so a stored maximum of 3 reads entry 2.
				minBeds = minBeds + " - " + mFilterLists.getMaxBedrooms().get(search.getMaxBedrooms() - 1);
				bedslabel.setText("Bedrooms: " + minBeds);
			}
			return v;
		}
	}

	private class SetupListTask extends AsyncTask<Integer, Integer, Void> {
		@Override
		protected Void doInBackground(Integer... params) {
			try {
				// Exceptions are logged and swallowed; if the load throws on the first run,
				// searches stays null and the size call in onPostExecute fails into that method's
				// own catch.
				SetupList();
			} catch (Exception e) {
				Log.e("Background Error", "", e);
			}
			return null;
		}

		protected void onProgressUpdate(Integer... progress) {
		}

		protected void onPostExecute(Void result) {
			try {
				TextView t = (TextView) findViewById(R.id.TextStatus);
				t.setVisibility(View.VISIBLE);
				
				if (searches.size() == 0) {
					t.setText("No Recent Searches");
				} else {
					t.setText("Select a Search Below:");
				}
				
				ListView listView = (ListView) findViewById(R.id.ListViewId);
				listView.setAdapter(new UserItemAdapter(RecentSearchesActivity.this,
						R.layout.searchresult_item, searches));
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {										
						// The click position indexes the same list the adapter was given, so the
						// search launched is the one shown in the row.
						mParentActivityGroup.launchRecentSearch(searches.get(position));
					}					
				});
				
				listView.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				Log.e("PostExecute Error", "", e);
			}
		}
	}
	
	@Override
	public void SetupFavouritesButtons() {
	}

	@Override
	public void ShowHideRightButtons(int faveVis, int customOneLeftVis,
			int customOneRightVis, int customTwoRightVis) {
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        boolean handled = false;
        // Only the first back-key event is handled here; key repeats fall through to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                Button backButton = (Button) findViewById(R.id.Back_Button);
                backButton.performClick();
                handled = true;         
        }       
        return handled || super.onKeyDown(keyCode, event);
    }
	
	@Override
	public void onBackPressed(){
		Button backButton = (Button) findViewById(R.id.Back_Button);
        backButton.performClick();
	}

	@Override
	public void setupTopBar() {
		Button backButton = (Button) findViewById(R.id.Back_Button);
		backButton.setOnClickListener(BackButtonListener);
	}
}
