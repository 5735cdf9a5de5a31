/*
 * Turns a place name into latitude and longitude on a background thread, limited to the UK by a
 * suffix on the name. It asks the platform Geocoder first and, only if that throws IOException,
 * queries the HTTP geocoding service and parses its JSON. The result goes to uiHandler, while text
 * notices go to the static updateHandler. Each call overwrites updateHandler, so overlapping calls
 * send their notices to the last caller's handler.
 */
package com.cyverio.gfpropertysales;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultGeocode {
	
	static Handler updateHandler;

public static void getGeoCodeFromLocation(final String locationName, final Context context, final Handler uiHandler, Handler updateHandlerIn){
		
	updateHandler = updateHandlerIn;
		Thread t = new Thread() {
			
	        public void run() {
	        	Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);
				
				Double lon = new Double(0.);
				Double lat = new Double(0.);
				
				 try {
					 // restrain search to Great Britain
					 List<Address> results = geocoder.getFromLocationName(locationName + ",UK", 10);
						// Only the first of up to 10 matches is used; the finally block picks up
						// its coordinates after the return.
						if( results != null && results.size() > 0 ){
						Address address = results.get(0);
						lon = address.getLongitude();
						lat = address.getLatitude();
						if(lon == null || lat == null) HandleMessage("Location not found, please try again",true);
						return;
						}
						else {
							HandleMessage("Address not found",true);				
							return;
							
						}
						
				 }
				 catch (IOException e) {
				 // fall back to the HTTP geocoding service
					try {
						// The list holds longitude at index 0 and latitude at index 1, as
						// getGeoCodeFromLocationHttp builds it.
						ArrayList<Double> loc = getGeoCodeFromLocationHttp(locationName + ", UK" );					
						lon = loc.get(0);
						lat = loc.get(1);
						if(lon == null || lat == null) HandleMessage("Location not found, please try again",true);
					} catch (ClientProtocolException e1) {
						// Each failure of the HTTP fallback leaves lon at 0 and reports the
						// connection as unavailable, and that includes a JSON reply with no
						// results.
						Log.e("default geocode error", "Impossible to connect to Geocoder", e);
						HandleMessage("Connection Unavailable", true);
						
					} catch (IOException e1) {
						Log.e("default geocode error", "Impossible to connect to Geocoder", e);
						HandleMessage("Connection Unavailable", true);
						
					} catch (JSONException e1) {
						Log.e("default geocode error", "Impossible to connect to Geocoder", e);
						HandleMessage("Connection Unavailable", true);
						
					}
				 }
				 finally {
					 // Runs on every path, including the early returns, so uiHandler always gets
					 // exactly one message: what 1 with the coordinates, or what 0 when longitude
					 // is still zero. Each path that leaves it zero has already sent its warning.
					 Message m = Message.obtain();
		        	 m.setTarget(uiHandler);
		        	 if(lon != 0.){
		        		 m.what = 1;
		        		 Bundle bundle = new Bundle();
		        		 bundle.putDouble("lat", lat);
		     			 bundle.putDouble("lon", lon);     			 
		     			 m.setData(bundle);		     			 
		        	 }
		        	 else{
		        		 m.what = 0;
		        	 }
	                 
	                 m.sendToTarget();	                
					 }
	        }
		};
		
		t.start();
	}

//==========================================================================================

public static ArrayList<Double> getGeoCodeFromLocationHttp(String locationName) throws ClientProtocolException, IOException, JSONException {
	Double lon = new Double(0.);
	Double lat = new Double(0.);
	
	HttpGet httpGet = new HttpGet("http://maps.google.com/maps/api/geocode/json?address=" 
			+ URLEncoder.encode(locationName) + "&sensor=false");
	
	HttpClient client = new DefaultHttpClient();

	HttpResponse response= null;
	StringBuilder stringBuilder = new StringBuilder();
	
	response = client.execute(httpGet);
	HttpEntity entity = response.getEntity();
	InputStream stream = entity.getContent();
	
	
	int b;
	// Reads the body one byte at a time, appending each byte as a char, until read returns -1 at
	// the end of the stream.
	while ((b = stream.read()) != -1) {
		stringBuilder.append((char) b);
	}
	stream.close();
	client.getConnectionManager().shutdown();
	JSONObject jsonObject = new JSONObject();
	jsonObject = new JSONObject(stringBuilder.toString());
	
		// Takes geometry.location from the first entry of results; an empty or missing results
		// array throws JSONException to the caller.
		lon = ((JSONArray)jsonObject.get("results")).getJSONObject(0)
			.getJSONObject("geometry").getJSONObject("location")
			.getDouble("lng");

		lat = ((JSONArray)jsonObject.get("results")).getJSONObject(0)
			.getJSONObject("geometry").getJSONObject("location")
			.getDouble("lat");
	
	// The order is longitude then latitude, which callers read by index.
	ArrayList<Double> loc = new ArrayList<Double>();
	loc.add(lon);
	loc.add(lat);
	return loc;
	
};

	/**
	 * Sends a notice to updateHandler as a Bundle, with the text under "message" and the flag
	 * under "iswarning"; every call in this class passes true.
	 */
	private static void HandleMessage(String s, boolean isWarning){
	
	Message m = Message.obtain();
	m.setTarget(updateHandler);
	Bundle bundle = new Bundle();
	
	bundle.putString("message", s);
	bundle.putBoolean("iswarning", isWarning);
	
	m.setData(bundle);    			
	m.sendToTarget();	
	
	}
}
