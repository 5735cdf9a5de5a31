/*
 * Holds one set of search choices. The search screens read and write it through the getters and
 * setters, or directly, since the fields are package-private. clone gives a separate copy of the
 * whole filter in one call.
 */
package com.cyverio.gfpropertysales;

/**
 * The search's filter. Price, bedroom and property type values are positions in FilterLists' maps,
 * radius is the slider step (half the miles), listingType is 0 for buy and 1 for rent. lat and lon
 * stay null until the location is known.
 */
public class SearchFilterProperties implements Cloneable {
	String location;
	/**
	 * Boxed so that null can mean no coordinates yet; unboxing a null into a double throws a
	 * NullPointerException.
	 */
	Double lat;
	Double lon;
	int radius;
	int listingType;
	int propertyType;
	int minBedrooms;
	int maxBedrooms;
	int minPrice;
	int maxPrice;

	/**
	 * Leaves location, lat and lon null and every number 0, which means position 0 in each list
	 * and listingType 0, buy.
	 */
	public SearchFilterProperties() {}

	/**
	 * Parameters follow the field order: radius and listing type, then property type, then the
	 * bedroom range, then the price range. All are ints, so one passed in the wrong slot still
	 * compiles.
	 */
	public SearchFilterProperties(String location, Double lat, Double lon, int radius, int listingType,
			int propertyType, int minBedrooms, int maxBedrooms, int minPrice, int maxPrice) {
		this.location = location;
		this.lat = lat;
		this.lon = lon;
		this.radius = radius;
		this.listingType = listingType;
		this.propertyType = propertyType;
		this.minBedrooms = minBedrooms;
		this.maxBedrooms = maxBedrooms;
		this.minPrice = minPrice;
		this.maxPrice = maxPrice;
	}

	/**
	 * Every field is a value or an immutable object, so a shallow copy is independent.
	 */
	@Override
	public SearchFilterProperties clone() {
		try {
			return (SearchFilterProperties) super.clone();
		} catch (CloneNotSupportedException e) {
			// super.clone cannot fail because the class implements Cloneable, so this only marks
			// an unreachable path.
			throw new AssertionError(e);
		}
	}

	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public Double getLat() {
		return lat;
	}
	public void setLat(Double lat) {
		this.lat = lat;
	}
	public Double getLon() {
		return lon;
	}
	public void setLon(Double lon) {
		this.lon = lon;
	}
	public int getRadius() {
		return radius;
	}
	public void setRadius(int radius) {
		this.radius = radius;
	}
	public int getListingType() {
		return listingType;
	}
	public void setListingType(int listingType) {
		this.listingType = listingType;
	}
	public int getPropertyType() {
		return propertyType;
	}
	public void setPropertyType(int propertyType) {
		this.propertyType = propertyType;
	}
	public int getMinBedrooms() {
		return minBedrooms;
	}
	public void setMinBedrooms(int minBedrooms) {
		this.minBedrooms = minBedrooms;
	}
	public int getMaxBedrooms() {
		return maxBedrooms;
	}
	public void setMaxBedrooms(int maxBedrooms) {
		this.maxBedrooms = maxBedrooms;
	}
	public int getMinPrice() {
		return minPrice;
	}
	public void setMinPrice(int minPrice) {
		this.minPrice = minPrice;
	}
	public int getMaxPrice() {
		return maxPrice;
	}
	public void setMaxPrice(int maxPrice) {
		this.maxPrice = maxPrice;
	}
}
