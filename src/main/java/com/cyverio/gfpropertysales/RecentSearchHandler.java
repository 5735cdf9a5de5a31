/*
 * Builds a list of saved search filters from a SAX parse. startDocument creates the result list
 * and text buffer, and startElement opens a fresh filter at each search tag. characters collects
 * text, and endElement turns it into the field named by the closing tag, then appends the filter
 * when search closes. The buffer is shared by all elements and emptied after every closing tag, so
 * each field sees only the text written since the previous close.
 */
package com.cyverio.gfpropertysales;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RecentSearchHandler extends DefaultHandler {
	private ArrayList<SearchFilterProperties> searches;
	private SearchFilterProperties currentSearch;
	private StringBuilder builder;
	
	/**
	 * Null until startDocument has run; after a parse, holds the searches in document order.
	 */
	public ArrayList<SearchFilterProperties> getSearches(){
		return this.searches;
	}
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Text for one element may arrive over several calls, so it is appended rather than
		// assigned.
		builder.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		if (this.searches != null){
			if (localName.equalsIgnoreCase("lat")) {
				// Tags match case-insensitively. Newlines are stripped and the text trimmed
				// because the buffer also holds the indentation written before the tag. A
				// non-numeric value throws NumberFormatException out of the parse.
				currentSearch.setLat(Double.parseDouble(builder.toString().replace("\n", "").trim()));
			}
			else if (localName.equalsIgnoreCase("listingtype")) {
				currentSearch.setListingType(Integer.parseInt(builder.toString().replace("\n", "").trim()));
			}
			else if (localName.equalsIgnoreCase("location")) {
				currentSearch.setLocation(builder.toString().replace("\n", "").trim());
			}
			else if (localName.equalsIgnoreCase("lon")) {
				currentSearch.setLon(Double.parseDouble(builder.toString().replace("\n", "").trim()));
			}
			else if (localName.equalsIgnoreCase("maxbedrooms")) {
				currentSearch.setMaxBedrooms(Integer.parseInt(builder.toString().replace("\n", "").trim()));
			}
			else if (localName.equalsIgnoreCase("maxprice")) {
				currentSearch.setMaxPrice(Integer.parseInt(builder.toString().replace("\n", "").trim()));
			}
			else if (localName.equalsIgnoreCase("minbedrooms")) {
				currentSearch.setMinBedrooms(Integer.parseInt(builder.toString().replace("\n", "").trim()));
			}
			else if (localName.equalsIgnoreCase("minprice")) {
				currentSearch.setMinPrice(Integer.parseInt(builder.toString().replace("\n", "").trim()));
			}
			else if (localName.equalsIgnoreCase("propertytype")) {
				currentSearch.setPropertyType(Integer.parseInt(builder.toString().replace("\n", "").trim()));
			}
			else if (localName.equalsIgnoreCase("radius")) {
				currentSearch.setRadius(Integer.parseInt(builder.toString().replace("\n", "").trim()));
			}
			// Checked outside the field chain, so a filter is added once its closing tag is seen,
			// whatever fields it received; absent fields keep the values a new
			// SearchFilterProperties starts with.
			if (localName.equalsIgnoreCase("search"))
				searches.add(currentSearch);
			builder.setLength(0);
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		searches = new ArrayList<SearchFilterProperties>();
		builder = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase("search"))
			currentSearch = new SearchFilterProperties();
	}
}
