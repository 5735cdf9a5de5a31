/*
 * Stores the favourites list as one XML string and reads it back. WriteXml serializes every
 * listing as a favourite element with thirteen child tags under a favourites root and commits the
 * text to default shared preferences. GetXml reads that same preference and parses it with SAX
 * through FavouritesHandler. Both build the preference key from the app_name_clean string resource
 * plus a fixed suffix, so they find the same value only while the two keys match. Read failures
 * give an empty list, and write failures are reported to the caller as a Message.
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

public class FavouritesSerializer {

	/**
	 * Only used to name an external file, favourites_<name>.xml, in the branches guarded by
	 * extStorageAvailable.
	 */
	String mFavouritesFilename;
	/**
	 * Supplies the application context for shared preferences and the string resource used in the
	 * key.
	 */
	Context mContext;

	public FavouritesSerializer(String favouritesFilename, Context context)
	{
		mFavouritesFilename = favouritesFilename;
		mContext = context;
	}

	
	/**
	 * Every path returns a list: stored favourites when present, otherwise an empty list,
	 * including after a checked parser or IO error, which is only printed.
	 */
	public ArrayList<Listing> GetXml() {
	
		try
		{
			
			String state = Environment.getExternalStorageState();
	
			if (Environment.MEDIA_MOUNTED.equals(state))
			{		
				// External storage is not used; favourites are always kept in shared preferences.
			}
			boolean extStorageAvailable = false;
			
			
			// The parser is built before the branch, so a parser configuration error returns an
			// empty list even when nothing is stored.
			SAXParserFactory saxPF = SAXParserFactory.newInstance();
			SAXParser saxP = saxPF.newSAXParser();
			XMLReader xmlR = saxP.getXMLReader();
		
			if (extStorageAvailable)
			{
				String Filepath = Environment.getExternalStorageDirectory() + "/estate/favourites_" + mFavouritesFilename + ".xml";
				
				File file = new File(Filepath);
				
				FavouritesHandler fh = new FavouritesHandler();
				xmlR.setContentHandler(fh);
				
			    // Parse the favourites file.
			    InputStreamReader iss = new InputStreamReader(new FileInputStream(file));
			    xmlR.parse(new InputSource(iss));
			    
			    return fh.getFavourites(); 
			}
			else
			{
				SharedPreferences appSharedPrefs = PreferenceManager
						.getDefaultSharedPreferences(mContext.getApplicationContext());
				// Must stay identical to the key built in WriteXml, or saved favourites will not
				// be found.
				String storeKey = mContext.getString(R.string.app_name_clean) + "_gorilla_fave";
				
				// A missing key yields the default, so a user with nothing saved gets an empty
				// list without any parsing.
				String faves = appSharedPrefs.getString(storeKey, "");
				
				FavouritesHandler fh = new FavouritesHandler();
				
				if (faves.length() > 0)
				{
					xmlR.setContentHandler(fh);
			    
				    // Parse the stored favourites xml.
				    xmlR.parse(new InputSource(new StringReader(faves)));
				    return fh.getFavourites(); 
				}
				else
				{
					return new ArrayList<Listing>();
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
		
		return new ArrayList<Listing>();
	}
	
	/**
	 * Replaces the whole stored value with the given list, so callers pass the complete set of
	 * favourites, not just changes.
	 */
	public void WriteXml(ArrayList<Listing> listings, Handler messageHandler) {
		// Writes the favourites as XML into shared preferences
		
		File folder = null;
		  
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state))
		{		
			// External storage is not used; favourites are always kept in shared preferences.
		}
		boolean extStorageAvailable = false;
		
		if (extStorageAvailable)
		{
			folder = new File(Environment.getExternalStorageDirectory(), "estate");
		}
		
		
		XmlSerializer serializer = Xml.newSerializer();
		FileOutputStream fileos = null;
		StringWriter writer = null;
		// we have to bind the new file with a FileOutputStream
		
		if (extStorageAvailable)
		{
			if (!folder.exists())//check if folder exists in external SD card or not
			folder.mkdirs(); //If not exists then create folder
			
			File newxmlfile = new File(folder, "favourites_" + mFavouritesFilename + ".xml");
			try{
				if(!newxmlfile.exists()){
					newxmlfile.createNewFile();
				}
			}catch(IOException e){
				Log.e("IOException","exception in createNewFile() method");
			}
					
			
			try{
				fileos = new FileOutputStream(newxmlfile);
			}catch(FileNotFoundException e){
				Log.e("FileNotFoundException","can't create FileOutputStream");
				
			    Message msg = Message.obtain();
			    msg.setTarget(messageHandler);
			    Bundle bundle = new Bundle();
			    bundle.putString("message", e.toString());
			    msg.setData(bundle);
			    msg.sendToTarget();
				
			}
	
		}
		// we set the FileOutputStream as output for the serializer, using UTF-8 encoding
		
		try {
			
			if (extStorageAvailable)
			{
				serializer.setOutput(fileos, "UTF-8");
			}
			else
			{
				writer = new StringWriter();
				// In-memory output needs no encoding; the text is stored as a Java string.
				serializer.setOutput(writer);
			}
		
			// Write <?xml declaration with encoding (if encoding not null) and standalone flag (if standalone not null)
			serializer.startDocument(null, Boolean.valueOf(true));
			// set indentation option
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			// start a tag called "favourites"
			serializer.startTag(null, "favourites");
			
			// Listings are written in list order, so an index in the stored list matches the same
			// index after GetXml reloads it.
			for(int i = 0; i<listings.size(); i++){
				Listing listing = listings.get(i);
								
				String listtype = listing.getListType();
				int bedrooms = listing.getBedrooms();
				String propertytype = listing.getPropertyType();
				String displayaddress = listing.getDisplayAddress();
				String currencysymbol = listing.getCurrencySymbol();
				int price = listing.getPrice();
				String thumbnail = listing.getThumbnailURL();
				String distancefromorigin = listing.getDistanceFromOrigin();
				String uid = listing.getUniquePropertyID();
				String status = listing.getStatus();
				String pricequalifier = listing.getPriceQualifier();
				Double lon = listing.getLongitude();
				Double lat = listing.getLatitude();
						
				
				serializer.startTag(null, "favourite");
				
				serializer.startTag(null, "listtype");
				// set some text for inside the tag:
				serializer.text(listtype);
				// close the tag
				serializer.endTag(null, "listtype");
			
				serializer.startTag(null, "bedrooms");
				// Numbers are written as their string form, e.g. 3 bedrooms as "3" and a latitude
				// of 51.5 as "51.5".
				serializer.text(bedrooms+"");
				serializer.endTag(null, "bedrooms");
				
				serializer.startTag(null, "propertytype");
				serializer.text(propertytype);
				serializer.endTag(null, "propertytype");
				
				serializer.startTag(null, "displayaddress");
				serializer.text(displayaddress);
				serializer.endTag(null, "displayaddress");
				
				serializer.startTag(null, "currencysymbol");
				serializer.text(currencysymbol);
				serializer.endTag(null, "currencysymbol");
				
				serializer.startTag(null, "price");
				serializer.text(price+"");
				serializer.endTag(null, "price");
							
				serializer.startTag(null, "thumbnail");
				serializer.text(thumbnail);
				serializer.endTag(null, "thumbnail");
				
				serializer.startTag(null, "distancefromorigin");
				serializer.text(distancefromorigin);
				serializer.endTag(null, "distancefromorigin");
				
				serializer.startTag(null, "uid");
				serializer.text(uid);
				serializer.endTag(null, "uid");
				
				serializer.startTag(null, "status");
				serializer.text(status);
				serializer.endTag(null, "status");
				
				serializer.startTag(null, "pricequalifier");
				serializer.text(pricequalifier);
				serializer.endTag(null, "pricequalifier");
				
				serializer.startTag(null, "lon");
				serializer.text(lon+"");
				serializer.endTag(null, "lon");
				
				serializer.startTag(null, "lat");
				serializer.text(lat+"");
				serializer.endTag(null, "lat");
				
				serializer.endTag(null, "favourite");
			}
			// Closing the root and ending the document must come before flush, or the writer would
			// hold an incomplete XML string.
			serializer.endTag(null, "favourites");
			serializer.endDocument();
			// write xml data into the output
			serializer.flush();
			//finally we close the file stream or store the xml
			if (extStorageAvailable)
			{
				fileos.close();
			}
			else
			{
				SharedPreferences appSharedPrefs = PreferenceManager
						.getDefaultSharedPreferences(mContext.getApplicationContext());
				String storeKey = mContext.getString(R.string.app_name_clean) + "_gorilla_fave";
				SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
				// Only reached after the whole document is serialized, so an exception part way
				// through leaves the previously stored favourites untouched.
				prefsEditor.putString(storeKey, writer.toString());
				// commit writes the preferences synchronously, so the new list is saved before
				// WriteXml returns.
				prefsEditor.commit();
			}
			
		}catch(Exception e){
			Log.e("Exception","error occurred while creating xml file");
			
		    // Any failure in building or storing the XML is passed to messageHandler as a Message
		    // whose data holds the exception text under "message".
		    Message msg = Message.obtain();
		    msg.setTarget(messageHandler);
		    Bundle bundle = new Bundle();
		    bundle.putString("message", e.toString());
		    msg.setData(bundle);
		    msg.sendToTarget();
			
		}
		
	}

}
