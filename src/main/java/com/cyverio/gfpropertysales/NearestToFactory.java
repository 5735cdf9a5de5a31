/*
 * Searches a Places web service near given coordinates and turns each JSON result into a Place,
 * then fills in extra details for one Place on request. Search maps the caller's category to the
 * query: "doctor" becomes the types "health|doctor", "airport" becomes a name search with no
 * types, and any other value is passed through as the types. Search stores the category in
 * placeType, and the result loop reads it to drop non-doctor health results. Each Place keeps the
 * service's reference string, and getPlaceDetails needs it to request rating, website and phone.
 */
package com.cyverio.gfpropertysales;

import android.util.Log;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class NearestToFactory
{    
	int totalResults = 0;
	int currentPage = 0;
	int totalPages = 0;
    private PlaceType placeType;
    final String googleKey = "YOUR_GOOGLE_API_KEY";
    private String placesUrl;
    
	enum PlaceType
	{
		Standard,
		Airport,
		Doctor
	}
	
	public NearestToFactory (String placesUrl)
	{
		this.placesUrl = placesUrl;
	}

	public ArrayList<Place> Search (String lonIn, String latIn, String type) throws UnsupportedEncodingException 
	{
		// Starts as the caller's category. Only the doctor and airport branches below replace it.
		String types = type;
		String name = "";
		
		if (type.equals("doctor"))
		{
			placeType = PlaceType.Doctor;
			// The pipe joins two type tags. URLEncoder later turns this into "health%7Cdoctor" in
			// the query.
			types = "health|doctor";
		}
		else if (type.equals("airport"))
		{
			placeType = PlaceType.Airport;
			// Airports are matched by name, so types is cleared and the name parameter carries the
			// term.
			name = "airport";
			types = "";
		}
		else
			placeType = PlaceType.Standard;
		
		String searchUrl = placesUrl + "search/json?";
		searchUrl += "key=" + googleKey;
		// The service expects latitude first, while this method takes longitude as its first
		// argument.
		searchUrl += "&location=" + latIn + "," + lonIn;
		// Fixed search radius of 4000, which the Places API reads as metres.
		searchUrl += "&radius=4000";
		searchUrl += "&types=" + URLEncoder.encode(types, "UTF-8");
		searchUrl += "&name=" + name;
		searchUrl += "&sensor=true";

		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet (searchUrl);
		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		
		String response = null;
		try {
			// BasicResponseHandler returns the response body as a String. If the request fails,
			// the stack trace is printed and response stays null.
			response = client.execute (get, responseHandler);
		} catch (Exception e){
			e.printStackTrace();
		}
		
		JSONObject responseJson = null;
		JSONParser parser = new JSONParser();
		StringReader myStringReader = new StringReader(response);
		
		try
		{
		     responseJson = (JSONObject)parser.parse(myStringReader);
		}
		catch(Exception e)
		{
			Log.v("TEST", "Exception: " + e.getMessage());
		}
		
		JSONArray results = null;
		
		try{
			results = (JSONArray)responseJson.get("results");
		}catch (Exception e){Log.v("TEST", "Exception: " + e.getMessage());}
		
		ArrayList<Place> places = new ArrayList<Place>();
		
		// Each element of the results array becomes one Place, unless the doctor filter below
		// skips it.
		for (Object o : results)
		{
			JSONObject p = (JSONObject)o;
			Place place = new Place();				 			
			
			// Doctor searches skip results that belong to other health-related categories
			if (placeType.equals(PlaceType.Doctor) && p.get("types") != null)
			{
				JSONArray typesArray = (JSONArray)p.get("types");
				
				 // Any one of these tags drops the result. For example, a result tagged
				 // ["doctor","hospital"] is skipped.
				 if (typesArray.contains("veterinary_care") ||
					 typesArray.contains("hospital") ||
					 typesArray.contains("pharmacy") ||
					 typesArray.contains("store") ||
					 typesArray.contains("spa") ||
					 typesArray.contains("spa") ||
					 typesArray.contains("dentist") ||
					 typesArray.contains("gym") ||
					 typesArray.contains("physiotherapist"))
					 continue;
			}
				
			// Each field is copied only when its key is present, so a missing key leaves that
			// Place property at its default.
			if (p.get("id") != null)
				place.setId (p.get("id").toString());
			
			if (p.get("icon") != null){
				place.setIcon (p.get("icon").toString());
				Log.d("ICON", place.getIcon());}
							
			if (p.get("vicinity") != null)
				place.setFormattedAddress (p.get("vicinity").toString());
			
			if (p.get("name") != null)
				place.setName (p.get("name").toString());
			
			if (p.get("reference") != null)
				place.setRef(p.get("reference").toString());
			
			if (p.get("geometry") != null)
			{
				JSONObject geoItem = (JSONObject)p.get("geometry");
				
				if (geoItem.get("location") != null)
				{
					JSONObject latlon = (JSONObject)geoItem.get("location");
					
					// The presence of lng is the only check here. lat is then read unchecked, and
					// both are stored as strings.
					if (latlon.get("lng") != null){
						place.setLon(latlon.get("lng").toString());
						place.setLat(latlon.get("lat").toString());
					}
				}
			}
			
			places.add(place);
		}
		
		return places;
	}
	
	/**
	 * Adds rating, website and phone to the given Place and returns that same instance. Needs the
	 * reference stored by Search. Returns null when the details cannot be had.
	 */
	public Place getPlaceDetails (Place inPlace)
	{
		// Uses the reference that Search stored with setRef.
		String url = placesUrl + "details/json?reference=" + inPlace.getRef();
		url += "&sensor=true&key=" + googleKey;
		
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		
		String response = null;
		try {
			response = client.execute (get, responseHandler);
		} catch (Exception e){e.printStackTrace(); return null;}
		
		JSONObject responseJson = null;	
		JSONParser parser = new JSONParser();
		StringReader myStringReader = new StringReader(response);
		
		try
		{
		     responseJson = (JSONObject)parser.parse(myStringReader);
		}
		catch(Exception e){Log.v("JSONERROR", "Exception: " + e.getMessage());}
		
		JSONObject item = null;
		
		try{
			item = (JSONObject)responseJson.get("result");
		}catch (Exception e){Log.v("JSONERROR", "Exception: " + e.getMessage());}
		
		// An unreadable reply, or one without a result (an unknown reference), has no details.
		if (item == null)
			return null;
		
		// As in Search, each detail is set only when present, so a missing rating leaves the
		// Place's earlier value unchanged.
		if (item.get("rating") != null)
			 inPlace.setRating(item.get("rating").toString());
		
		if (item.get("website") != null)
			inPlace.setWebsite (item.get("website").toString());
		
		if (item.get("formatted_phone_number") != null)
			inPlace.setFormattedPhoneNumber (item.get("formatted_phone_number").toString());
		
		return inPlace;		
	}
}
