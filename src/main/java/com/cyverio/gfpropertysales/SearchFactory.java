/*
 * Builds JSON requests for a remote property web service, posts them through
 * HttpJsonClient.SendHttpPost and turns the "d" object in each reply into Listing objects.
 * searchListings first stores its filter, state and filter-list arguments in fields, because the
 * private key helpers read those fields to turn list positions into request values. Search results
 * are appended to mListings, and the total count is kept in totalResults. getListingDetails fills
 * in the Listing it is given, and the static processFavourites builds a new list. A null reply or
 * a JSONException makes these calls return null or false.
 */
package com.cyverio.gfpropertysales;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFactory {
	
	/**
	 * Set only by a successful searchListings call, from the reply's PropertyCount.
	 */
	int totalResults = 0;
	public int getTotalResults() {
		return totalResults;
	}
	public int getCurrentPage() {
		return currentPage;
	}
	public int getTotalPages() {
		return totalPages;
	}

	int currentPage = 0;
	int totalPages = 0;
	private SearchFilterProperties mSearchFilterProperties;
	
	public SearchFilterProperties getSearchFilterProperties() {
		return mSearchFilterProperties;
	}
	public void setSearchFilterProperties(SearchFilterProperties mSearchFilterProperties) {
		this.mSearchFilterProperties = mSearchFilterProperties;
	}
	
	private SearchStateProperties mSearchStateProperties;
	public SearchStateProperties getSearchStateProperties() {
		return mSearchStateProperties;
	}
	public void setSearchStateProperties(SearchStateProperties mSearchStateProperties) {
		this.mSearchStateProperties = mSearchStateProperties;
	}
	
	/**
	 * createListings only appends to this list, so successive searches on one instance add to
	 * earlier results instead of replacing them.
	 */
	private ArrayList<Listing> mListings = new ArrayList<Listing>(); 
	public ArrayList<Listing> getListings() {
		return mListings;
	}
	public void setListings(ArrayList<Listing> mListings) {
		this.mListings = mListings;
	}
	
	/**
	 * Replaced by the lists passed to searchListings before any key lookup reads it.
	 */
	private FilterLists mFilterLists = new FilterLists();
	
	
	/**
	 * Sends the device id, the app instance id and the listing's UniquePropertyID, then fills the
	 * same Listing object from the reply and returns it. A JSONException during parsing returns
	 * null, but fields set before the failure stay on the passed listing.
	 */
	public Listing getListingDetails(Listing listing, String baseUrl, int deviceId, int appId)
	{
		 Listing listingDetails = null;
	    JSONObject jsonObjSend = new JSONObject();

	    try {
	        JSONObject oMessageIn = new JSONObject();
	        jsonObjSend.putOpt("oMessageIn", oMessageIn);
	        oMessageIn.put("__type", "Gorilla_WebServices.ServiceMessages.mGetFullPropertyDetailsIn");
	        
	        oMessageIn.put("DeviceID", deviceId);
	        oMessageIn.put("AppInstanceID", appId);
	       
	        oMessageIn.put("UniquePropertyID", listing.getUniquePropertyID());

	        // Send it off
	        JSONObject jsonObjRecv = HttpJsonClient.SendHttpPost(baseUrl + 
	        		"GetFullPropertyDetails", jsonObjSend);
	        if (jsonObjRecv != null) {
	            JSONObject wrapperJsonObj = jsonObjRecv.getJSONObject("d");

	            // The success flag is read but does not gate parsing of the details
	            ((Boolean) wrapperJsonObj.get("Successful")).booleanValue();
	            listingDetails = getFullListingDetails(wrapperJsonObj,listing);
	        }
	        else
	        {
	        	listingDetails = null;
	        }
	    } catch (JSONException e) {
	        e.printStackTrace();
	        listingDetails = null;
	    }
		
		return listingDetails;
		
				
	}
	
	private Listing getFullListingDetails(JSONObject wrapperJsonObj, Listing listing) throws JSONException 
	{
		// The casts need exact JSON types. A JSON null or a wrong numeric type throws
		// ClassCastException, which the caller's JSONException handler does not catch.
		listing.setSummary((String) wrapperJsonObj.get("Summary"));
		listing.setDescription((String) wrapperJsonObj.get("Description"));
		listing.setBathrooms((Integer)wrapperJsonObj.get("Bathrooms"));
		listing.setBranchId((Integer)wrapperJsonObj.get("BranchID"));
		
		listing.setSummary((String)wrapperJsonObj.get("Summary"));


		JSONArray imageArr = wrapperJsonObj.getJSONArray("ImageURLs");
    	JSONArray floorArr = wrapperJsonObj.getJSONArray("FloorPlanURLS");
    	JSONArray epcArr = wrapperJsonObj.getJSONArray("EPCUrls");
    	ArrayList<String> ImagesList = new ArrayList<String>();
    	//CHECKSTYLE:OFF
    	for(int i=0; i < imageArr.length();i++) {
    		// Image entries that read as the text "null" are dropped, so JSON nulls leave no empty
    		// slot in the list.
    		if(!imageArr.getString(i).equals("null"))
    		{
    			ImagesList.add(imageArr.getString(i));
    		}
    	}
    	//CHECKSTYLE:ON
    	listing.setImageURLs(ImagesList);
    	
    	ArrayList<String> floorPlans = new ArrayList<String>();
    	//CHECKSTYLE:OFF
    	for(int i= 0; i < floorArr.length(); i++)
    	{
    			// Each floor plan with a non-empty URL and Type, neither equal to the text "null",
    			// is stored as one string in the form "[Type]URL". For example Type "PDF" and URL
    			// "a/b" become "[PDF]a/b".
    			if(!floorArr.isNull(i) )
    			{
	        			JSONObject floorPlanJsonObj = floorArr.getJSONObject(i);
	        			if(floorPlanJsonObj != null)
	        			{
	        				String tUrl = floorPlanJsonObj.getString("URL");
	        				String tType = floorPlanJsonObj.getString("Type");
	        				if(!tUrl.equals("") && !tUrl.equals("null") && !tType.equals("") && !tType.equals("null")) 
	        				{
	        					String floorPlan = "[" + tType + "]" + tUrl ;
	        					floorPlans.add(floorPlan);
	        				}
	        			}
    			}
    		}
    	//CHECKSTYLE:ON
    	
    	listing.setFloorPlanURLS(floorPlans);
    	ArrayList<String> epcs = new ArrayList<String>();
    	//CHECKSTYLE:OFF
    	for(int i= 0; i < epcArr.length(); i++)
    	{
    			// EPC entries use the same "[Type]URL" form and the same filtering as floor plans.
    			if(!epcArr.isNull(i) )
    			{
	        			JSONObject epcJsonObj = epcArr.getJSONObject(i);
	        			if(epcJsonObj != null)
	        			{
	        				String tUrl = epcJsonObj.getString("URL");
	        				String tType = epcJsonObj.getString("Type");
	        				if(!tUrl.equals("") && !tUrl.equals("null") && !tType.equals("") && !tType.equals("null")) 
	        				{
	        					String epcUrl = "[" + tType + "]" + tUrl ;
	        					epcs.add(epcUrl);
	        				}
	        			}
    			}
    		}
    	//CHECKSTYLE:ON
    	
    	listing.setEpcUrls(epcs);

		
		listing.setListType((String) wrapperJsonObj.get("ListType"));
		listing.setBedrooms((Integer)wrapperJsonObj.get("Bedrooms"));
		listing.setPropertyType((String) wrapperJsonObj.get("PropertyType"));
		listing.setDisplayAddress((String) wrapperJsonObj.get("DisplayAddress"));
		listing.setPrice((Integer) wrapperJsonObj.get("Price"));
		listing.setStatus((String) wrapperJsonObj.get("Status"));
		listing.setPriceQualifier((String) wrapperJsonObj.get("PriceQualifier"));
		listing.setLongitude( (Double) wrapperJsonObj.get("Longitude"));
		listing.setLatitude( (Double) wrapperJsonObj.get("Latitude"));
		
		
		return listing;
	}
	/**
	 * Returns true only when a reply arrives and its Successful flag is true. The arguments are
	 * stored first because the key helpers called below read these fields.
	 */
	public boolean searchListings(SearchFilterProperties searchFilterProperties, 
			SearchStateProperties searchStateProperties, FilterLists FilterLists, 
			String baseUrl, int deviceId, int appId)
	{
		  boolean searchSuccessful = false;
		mSearchFilterProperties = searchFilterProperties;
		 mSearchStateProperties = searchStateProperties;
		 mFilterLists = FilterLists;
		
		
	    JSONObject jsonObjSend = new JSONObject();

	    try {
	        JSONObject oMessageIn = new JSONObject();
	        jsonObjSend.putOpt("oMessageIn", oMessageIn);
	        oMessageIn.put("__type", "Gorilla_WebServices.ServiceMessages.mSearchPropertiesIn");
	        
	        oMessageIn.put("DeviceID", deviceId);
	        oMessageIn.put("AppInstanceID", appId);
	       
	        oMessageIn.put("Longitude", mSearchFilterProperties.getLon());
	        oMessageIn.put("Latitude", mSearchFilterProperties.getLat());
	        // The radius is sent doubled, so a radius of 5 is sent as 10.
	        oMessageIn.put("RadiusInMiles", mSearchFilterProperties.getRadius() * 2);
	     
	        // The listing type is sent one higher, so 0 is sent as 1. Listing type 0 also selects
	        // the sale price lists in the price helpers.
	        oMessageIn.put("TransType", mSearchFilterProperties.getListingType() + 1);
	        oMessageIn.put("PropertyType", getPropertyTypeKey());
	        // The helpers return 0 for position -1, so -1 appears here only when the key stored at
	        // the chosen position is itself -1. Putting null then leaves that key out of the
	        // request.
	        int minBeds = getMinBedsKey();
	        if(minBeds == -1)
	        {oMessageIn.put("MinBeds", null); }
	        else
	        {oMessageIn.put("MinBeds", minBeds); }	      
	        
	        int maxBeds = getMaxBedsKey();
	        if(maxBeds == -1)
	        {oMessageIn.put("MaxBeds", null); }
	        else 
	        {oMessageIn.put("MaxBeds", maxBeds); }
	        
	        int minPrice = getMinPriceKey();
	        if(minPrice == -1)
	        {oMessageIn.put("MinPrice", null); }
	        else
	        {oMessageIn.put("MinPrice", minPrice); }	        

	        int maxPrice = getMaxPriceKey();
	        if(maxPrice == -1)
	        {oMessageIn.put("MaxPrice", null);}
	        else 
	        {oMessageIn.put("MaxPrice", maxPrice); }
	        
	        oMessageIn.put("SortOrder", mSearchStateProperties.getSortorder());
	        oMessageIn.put("Page", mSearchStateProperties.getCurrentPage());

	        // Send it off
	        JSONObject jsonObjRecv = HttpJsonClient.SendHttpPost(baseUrl + 
	        		"SearchProperties", jsonObjSend);
	        if (jsonObjRecv != null) {
	            JSONObject wrapperJsonObj = jsonObjRecv.getJSONObject("d");

	          
	            // A reply without Successful throws JSONException, which makes the method return
	            // false.
	            Boolean response = (Boolean) wrapperJsonObj.get("Successful");
	            if(response)
	            {
	            	// PropertyCount is the total across all pages, while ReturnedCount below is
	            	// the number of entries in this reply's Properties array.
	            	this.totalResults = (Integer) wrapperJsonObj.get("PropertyCount");
	            	
	            	JSONArray array = wrapperJsonObj.getJSONArray("Properties");
	            	createListings(array, (Integer)wrapperJsonObj.get("ReturnedCount"));
	            	searchSuccessful = true;
	            }
	        }
	       
	    } catch (JSONException e) {
	        e.printStackTrace();
	        searchSuccessful = false;
	    }
	    return searchSuccessful;
	}
	
	/**
	 * Reads exactly count entries instead of array.length(); a count larger than the array throws
	 * JSONException. Backslashes in thumbnail URLs become forward slashes, so "img\a.jpg" becomes
	 * "img/a.jpg". The distance is kept as text whatever its JSON type.
	 */
	private void createListings(JSONArray array, int count) throws JSONException {
		for (int i = 0 ; i < count; i++)
		{
			Listing listing = new Listing();
			JSONObject propertyJsonObj = array.getJSONObject(i);
			listing.setListType((String) propertyJsonObj.get("ListType"));
			listing.setBedrooms((Integer)propertyJsonObj.get("Bedrooms"));
			listing.setPropertyType((String) propertyJsonObj.get("PropertyType"));
			listing.setDisplayAddress((String) propertyJsonObj.get("DisplayAddress"));
			listing.setCurrencySymbol((String) propertyJsonObj.get("CurrencySymbol"));
			listing.setPrice((Integer) propertyJsonObj.get("Price"));
			listing.setThumbnailURL(propertyJsonObj.getString("ThumbnailURL").replace("\\", "/"));
			listing.setDistanceFromOrigin(propertyJsonObj.get("DistanceFromOrigin").toString());
			listing.setUniquePropertyID((String) propertyJsonObj.get("UniquePropertyID"));
			listing.setStatus((String) propertyJsonObj.get("Status"));
			listing.setPriceQualifier((String) propertyJsonObj.get("PriceQualifier"));
			listing.setLongitude( (Double) propertyJsonObj.get("Longitude"));
			listing.setLatitude( (Double) propertyJsonObj.get("Latitude"));
			mListings.add(listing);
		}
	}
	
	
	/**
	 * Sends the given ids as a JSON array under PropertyId and returns the listings in reply
	 * order. The result is null on a missing reply, an unsuccessful reply or a JSONException, and
	 * an empty list when every entry is deleted.
	 */
	public static ArrayList<Listing> processFavourites(ArrayList<String> listingIds, String baseUrl, int deviceId, int appId)
	{
		ArrayList<Listing> listings = new ArrayList<Listing>();
		 
		    JSONObject jsonObjSend = new JSONObject();

		    try {
		    	
		    	JSONArray ids = new JSONArray();
		    	//CHECKSTYLE:OFF
		    	for(int i = 0;  i < listingIds.size(); i++)
		    	{
		    		ids.put(listingIds.get(i));
		    	}
		    	//CHECKSTYLE:ON
		        JSONObject oMessageIn = new JSONObject();
		        jsonObjSend.putOpt("oMessageIn", oMessageIn);
		        oMessageIn.put("__type", "Gorilla_WebServices.ServiceMessages.mGetFavouritePropertiesIn");
		        
		        oMessageIn.put("DeviceID", deviceId);
		        oMessageIn.put("AppInstanceID", appId);
		       
		       
		        oMessageIn.put("PropertyId", ids);

		        // Send it off
		        JSONObject jsonObjRecv = HttpJsonClient.SendHttpPost(baseUrl + 
		        		"GetFavouriteProperties", jsonObjSend);
		        if (jsonObjRecv != null) {
		            JSONObject wrapperJsonObj = jsonObjRecv.getJSONObject("d");

		          
		            Boolean response = (Boolean) wrapperJsonObj.get("Successful");
		            if(response)
		            {
		            	JSONArray array = wrapperJsonObj.getJSONArray("FavoriteProperties");
		            	//CHECKSTYLE:OFF
		            	for(int i= 0 ; i < array.length(); i++)
		            	{
		            		JSONObject item = array.getJSONObject(i);
		            		// Skips a deleted entry and goes on with the rest. For [kept, deleted,
		            		// kept], two listings are returned.
		            		if(item.getBoolean("Deleted")){ continue;}
		            		Listing listing = new Listing();
		        			listing.setBedrooms((Integer)item.get("Bedrooms"));
		        			listing.setPropertyType((String) item.get("PropertyType"));
		        			listing.setDisplayAddress((String) item.get("DisplayAddress"));
		        			listing.setCurrencySymbol((String) item.get("CurrencySymbol"));
		        			listing.setPrice((Integer) item.get("Price"));
		        			String tURL = item.getString("ThumbnailURL").replace("\\", "/");
		        			// A thumbnail URL that starts with a query string is prefixed with a
		        			// fixed base address.
		        			if(tURL.startsWith("?")) { tURL = "http://wstest.example/GI.ASPX" + tURL; }
		        			listing.setThumbnailURL(tURL);
		        			
		        			// In this reply the property id comes from the "Id" key, not from
		        			// UniquePropertyID.
		        			listing.setUniquePropertyID((String) item.get("Id"));
		        			listing.setStatus((String) item.get("Status"));
		        			listing.setPriceQualifier((String) item.get("PriceQualifier"));
		        			listings.add(listing);
		            	}
		            	//CHECKSTYLE:ON
		            
		            }
		            else {
		            	listings = null;
		            }
		        }
		        else {
		        	listings = null;
		        }
		       
		    } catch (JSONException e) {
		        e.printStackTrace();
		        listings = null;
		       
		    }
		   
		return listings;
	}
private int getMinPriceKey() {
		
	int minPrice = 0;
		// Listing type 0 reads the sale price lists, and any other value reads the rent price
		// lists.
		if(mSearchFilterProperties.getListingType() == 0)
		{
			minPrice = getLinkedHashMapKeyFromIndex(mFilterLists.getSalePricesMin(), mSearchFilterProperties.getMinPrice());	
		}
		else
		{
			minPrice = getLinkedHashMapKeyFromIndex(mFilterLists.getRentPricesMin(), mSearchFilterProperties.getMinPrice());
			
		}
		
		return minPrice;

	}
	
	private int getMaxPriceKey() {
		int maxPrice = 0;
		if(mSearchFilterProperties.getListingType() == 0)
		{
			maxPrice = getLinkedHashMapKeyFromIndex(mFilterLists.getSalePricesMax(), mSearchFilterProperties.getMaxPrice());
		}
		else
		{
			maxPrice = getLinkedHashMapKeyFromIndex(mFilterLists.getRentPricesMax(), mSearchFilterProperties.getMaxPrice());
		}
		
		return maxPrice;
	}	

	private int getMaxBedsKey() {
		return getLinkedHashMapKeyFromIndex(mFilterLists.getMaxBedrooms(), mSearchFilterProperties.getMaxBedrooms());
	}
	
	private int getPropertyTypeKey() {
		return getLinkedHashMapKeyFromIndex(mFilterLists.getPropertyTypes(), mSearchFilterProperties.getPropertyType());
	}
	
	private int getMinBedsKey() {
		return getLinkedHashMapKeyFromIndex(mFilterLists.getMinBedrooms(), mSearchFilterProperties.getMinBedrooms());
	}

	/**
	 * index is a position in the map's insertion order, not a map key, and -1 yields 0. For keys 0,
	 * 2, 3 inserted in that order, position 1 yields 2. A position past the end throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int getLinkedHashMapKeyFromIndex(LinkedHashMap<Integer,String> hashMap, int index)
	{
		int tempKey;
		// Any other negative position also throws ArrayIndexOutOfBoundsException.
		if (index == -1) { tempKey = 0;}
		else
		{
			tempKey = (Integer) hashMap.keySet().toArray()[index];
		}
		
		return tempKey;
	}

}
