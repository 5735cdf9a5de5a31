/*
 * Turns favourites XML into a list of Listing objects during a SAX parse. startDocument creates
 * the list and a text buffer, startElement begins a new Listing at each favourite tag, and
 * characters collects text. endElement copies the collected text into the matching field and adds
 * the Listing to the list when its favourite tag closes. getFavourites returns the list once
 * parsing is done.
 */
package com.cyverio.gfpropertysales;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FavouritesHandler extends DefaultHandler {
	
	/**
	 * Null until startDocument runs; endElement does nothing while it is null.
	 */
	private ArrayList<Listing> favourites;
	/**
	 * Text seen since the last end tag, cleared at every end tag.
	 */
	private StringBuilder builder;
	private Listing currentFavourite;
	
	public ArrayList<Listing> getFavourites() {
		
		return favourites;
		
	}
	
	@Override 
    public void characters(char[] ch, int start, int length) throws SAXException { 
		
		super.characters(ch, start, length); 
		// SAX may deliver one element's text over several calls, so the pieces are appended rather
		// than assigned.
		builder.append(ch, start, length); 
		
	}
	
	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		
		super.endElement(uri, localName, name);
		
		// Tags are matched case-insensitively by local name; text has newlines removed and is
		// trimmed, so "\n  3\n" under bedrooms sets 3. Text that fails to parse as a number throws
		// NumberFormatException out of the parse.
		if (this.favourites != null) { if (localName.equalsIgnoreCase("listtype")) {
			currentFavourite.setListType(builder.toString().replace("\n", "").trim());		} 
		else if (localName.equalsIgnoreCase("bedrooms")) {
			currentFavourite.setBedrooms(Integer.parseInt(builder.toString().replace("\n", "").trim()));		} 
		else if (localName.equalsIgnoreCase("propertytype")) {
			currentFavourite.setPropertyType(builder.toString().replace("\n", "").trim());		} 
		else if (localName.equalsIgnoreCase("displayaddress")) {
			currentFavourite.setDisplayAddress(builder.toString().replace("\n", "").trim());		} 
		else if (localName.equalsIgnoreCase("currencysymbol")) {
			currentFavourite.setCurrencySymbol(builder.toString().replace("\n", "").trim());		} 
		else if (localName.equalsIgnoreCase("price")) {
			currentFavourite.setPrice(Integer.parseInt(builder.toString().replace("\n", "").trim()));		} 
		else if (localName.equalsIgnoreCase("thumbnail")) {
			currentFavourite.setThumbnailURL(builder.toString().replace("\n", "").trim());		} 
		else if (localName.equalsIgnoreCase("distancefromorigin")) {
			currentFavourite.setDistanceFromOrigin(builder.toString().replace("\n", "").trim());		} 
		else if (localName.equalsIgnoreCase("uid")) {
			currentFavourite.setUniquePropertyID(builder.toString().replace("\n", "").trim());		} 
		else if (localName.equalsIgnoreCase("status")) {
			currentFavourite.setStatus(builder.toString().replace("\n", "").trim());		} 
		else if (localName.equalsIgnoreCase("pricequalifier")) {
			currentFavourite.setPriceQualifier(builder.toString().replace("\n", "").trim());		} 
		else if (localName.equalsIgnoreCase("lon")) {
			currentFavourite.setLongitude(Double.parseDouble(builder.toString().replace("\n", "").trim()));		} 
		else if (localName.equalsIgnoreCase("lat")) {
			currentFavourite.setLatitude(Double.parseDouble(builder.toString().replace("\n", "").trim()));		}
		else if (localName.equalsIgnoreCase("favourite")) {
			// Each closing favourite tag adds the current object; the next opening tag makes a new
			// Listing rather than reusing this one.
			favourites.add(currentFavourite);		} 
		
		// Clearing here keeps one element's text from running into the next.
		builder.setLength(0); }
		
	} 

	@Override
	public void startDocument() throws SAXException {
		
		super.startDocument();
		
		this.favourites = new ArrayList<Listing>();
		this.builder = new StringBuilder();
		
	}
	
	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		
		super.startElement(uri, localName, name, attributes);
		
		// Only this tag creates a Listing; other start tags change nothing.
		if (localName.equalsIgnoreCase("favourite")) {
			this.currentFavourite = new Listing();
		}
		
	}
	
	
}
