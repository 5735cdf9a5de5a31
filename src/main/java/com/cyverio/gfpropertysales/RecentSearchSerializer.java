/*
 * Saves and loads the recent searches as one XML document stored under a single string key in the
 * app's default shared preferences. WriteXml serializes each filter as a search element with one
 * child per field and commits the text. GetXml reads the same key back and parses it with
 * RecentSearchHandler. Both methods build the key the same way, so the two must stay in step.
 */
package com.cyverio.gfpropertysales;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

public class RecentSearchSerializer {
	String mRecentsFilename;
	/**
	 * Only its application context is used to reach preferences; it also resolves the app-name
	 * string used in the key.
	 */
	Context mContext;
	
	public RecentSearchSerializer(String recentsFilename, Context context){
		this.mRecentsFilename = recentsFilename;
		this.mContext = context;
	}
	
	/**
	 * Returns an empty list, not null, when nothing is stored or when a parser, SAX or I/O
	 * exception occurs; those are printed and swallowed. A runtime exception from the handler,
	 * such as a malformed number, is not caught here.
	 */
	public ArrayList<SearchFilterProperties> GetXml() {
		
		try {
			
			// the storage state is queried, but recents are always kept in shared preferences
			Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			boolean mExternalStorageAvailable = false;
			
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			SAXParser saxParser = parserFactory.newSAXParser();
			XMLReader reader = saxParser.getXMLReader();
			
			if (mExternalStorageAvailable)
			{
				String filePath = Environment.getExternalStorageDirectory().toString() + "/estate/recent_" + mRecentsFilename + ".xml";
				
				//read the xml file from external storage
				File mFile = new File(filePath);
							
				RecentSearchHandler handler = new RecentSearchHandler();
				reader.setContentHandler(handler);
				reader.parse(new InputSource(new InputStreamReader(new FileInputStream(mFile))));
				
				return handler.getSearches();
			}
			else
			{
		        SharedPreferences appSharedPrefs = PreferenceManager
		                .getDefaultSharedPreferences(mContext.getApplicationContext());
		        // The key is the app_name_clean string plus a fixed suffix, and WriteXml builds
		        // the identical key, so any change must be made in both places.
		        String storeKey = mContext.getString(R.string.app_name_clean) + "_gorilla_recent";
		        // An absent key yields the empty default, which takes the empty-list branch below
		        // instead of parsing.
		        String recents = appSharedPrefs.getString(storeKey, "");
					
				RecentSearchHandler handler = new RecentSearchHandler();
				
				if (recents.length() > 0) {
					reader.setContentHandler(handler);
					reader.parse(new InputSource(new StringReader(recents)));
					
					return handler.getSearches();
				}
				else { //nothing stored yet
					return new ArrayList<SearchFilterProperties>();
				}
			}
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return new ArrayList<SearchFilterProperties>();
	}
	
	/**
	 * Errors go to messageHandler rather than back to the caller: a failure is logged and sent as
	 * a Message whose data bundle holds the exception text under "message". The stored value is
	 * replaced whole, so the list passed in becomes the entire recent history.
	 */
	public void WriteXml(ArrayList<SearchFilterProperties> recentSearches, Handler messageHandler) {

		// the storage state is queried, but recents are always kept in shared preferences
		Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		boolean mExternalStorageAvailable = false;
		
		File folder = null;
		
		if (mExternalStorageAvailable){
			 //get the external directory
			folder = new File(Environment.getExternalStorageDirectory(), "estate");
		}
		
		XmlSerializer serializer = Xml.newSerializer();
		FileOutputStream fileos = null;
		StringWriter writer = null;
		
		if (mExternalStorageAvailable) {			
			//create the dir if necessary
			if (!folder.exists()) {
				folder.mkdirs();
			}
			
			File newxmlfile = new File(folder, "recent_" + mRecentsFilename + ".xml");
			try {
				if(!newxmlfile.exists())
				{
					newxmlfile.createNewFile();
				}
		 	} catch(IOException e) {
		 		Log.e("IOException", "exception in createNewFile() method");
		  	}

		 	try {
		 		fileos = new FileOutputStream(newxmlfile);
		 	} catch (FileNotFoundException e) {
		 		Log.e("FileNotFoundException", "can't create FileOutputStream");
		    	
				//send error message
		 		Message msg = Message.obtain();
	  			msg.setTarget(messageHandler); 
	  	  			
		  		Bundle bundle = new Bundle();
	  			bundle.putString("message", e.toString());
	  			msg.setData(bundle);
	  			msg.sendToTarget();
		 	}
		}
		
		try {
			if (mExternalStorageAvailable) {
				serializer.setOutput(fileos, "UTF-8");
			}
			else
			{
				// serialize into memory for storing in shared preferences
				writer = new StringWriter();
				serializer.setOutput(writer);
			}
			
			// Writes the declaration with no encoding attribute and standalone set to true.
			serializer.startDocument(null, Boolean.valueOf(true));
			// turn on indentation
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			serializer.startTag(null, "searches");
			
			// RecentSearchHandler matches children by tag name, so their order inside a search is
			// free, but the names must match the ones the handler checks.
			for (int i = 0; i < recentSearches.size(); i++) {
				SearchFilterProperties recent = recentSearches.get(i);
				
				serializer.startTag(null, "search");
				
				serializer.startTag(null, "location");
				// Location, lat and lon are converted with toString, so a null value throws here
				// and the write falls into the catch before anything is stored.
				serializer.text(recent.getLocation().toString());
				serializer.endTag(null, "location");
				
				serializer.startTag(null, "lat");
				serializer.text(recent.getLat().toString());
				serializer.endTag(null, "lat");
				
				serializer.startTag(null, "listingtype");
				serializer.text(recent.getListingType() + "");
				serializer.endTag(null, "listingtype");

				serializer.startTag(null, "lon");
				serializer.text(recent.getLon().toString());
				serializer.endTag(null, "lon");

				serializer.startTag(null, "maxbedrooms");
				serializer.text(recent.getMaxBedrooms() + "");
				serializer.endTag(null, "maxbedrooms");

				serializer.startTag(null, "maxprice");
				serializer.text(recent.getMaxPrice() + "");
				serializer.endTag(null, "maxprice");

				serializer.startTag(null, "minbedrooms");
				serializer.text(recent.getMinBedrooms() + "");
				serializer.endTag(null, "minbedrooms");

				serializer.startTag(null, "minprice");
				serializer.text(recent.getMinPrice() + "");
				serializer.endTag(null, "minprice");	

				serializer.startTag(null, "propertytype");
				serializer.text(recent.getPropertyType() + "");
				serializer.endTag(null, "propertytype");	
				
				serializer.startTag(null, "radius");
				serializer.text(recent.getRadius() + "");
				serializer.endTag(null, "radius");
				
				serializer.endTag(null, "search");
			}
			
			serializer.endTag(null, "searches");
			serializer.endDocument();
			// write the xml document to the output
			serializer.flush();
		    
			if (mExternalStorageAvailable) {
				fileos.close();	
			}
			else
			{
				//store result in shared preferences
		        SharedPreferences appSharedPrefs = PreferenceManager
		                .getDefaultSharedPreferences(mContext.getApplicationContext());
		        String storeKey = mContext.getString(R.string.app_name_clean) + "_gorilla_recent";
		        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
		        // The whole indented document, a searches root wrapping one search element per
		        // entry, is stored as a single string.
		        prefsEditor.putString(storeKey, writer.toString());
		        // commit writes synchronously, so a GetXml call made after WriteXml returns sees
		        // the new list.
		        prefsEditor.commit();
			}
		} 
		catch (Exception e) {
			Log.e("Exception", "error occurred while creating xml file");
 			
			//send error message
	 		Message msg = Message.obtain();
  			msg.setTarget(messageHandler); 
  	  			
	  		Bundle bundle = new Bundle();
  			bundle.putString("message", e.toString());
  			msg.setData(bundle);
  			msg.sendToTarget();
		}
	}
}
