/*
 * Holds one property listing as plain fields and lets Android pass it between components as a
 * Parcelable. Values come in through the full constructor or the setters and go out through the
 * getters, with no checking or conversion on either side. writeToParcel flattens all 22 fields in
 * a fixed order: four string lists, then eleven strings, then two doubles, then five ints. CREATOR
 * is the static field Android looks up to create instances and arrays of this type.
 */
package com.cyverio.gfpropertysales;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Listing implements Parcelable{

	private String listType;
	private int listTypeValue;
	private String propertyType;
	private String displayAddress;
	private int bedrooms;
	private String currencySymbol;
	/**
	 * Held as a whole int, so fractional amounts cannot be stored; the symbol to show with it is
	 * kept separately in currencySymbol.
	 */
	private int Price;
	private String thumbnailURL;
	/**
	 * Kept as a String rather than a number, so no arithmetic or sorting on distance can be done
	 * without parsing it first.
	 */
	private String distanceFromOrigin;
	private String UniquePropertyID;
	private String status;
	private String priceQualifier;
	private String summary;
	private String description;
	private ArrayList<String> features;
	private int bathrooms;
	private ArrayList<String> floorPlanURLS;
	private ArrayList<String> imageURLs;
	private ArrayList<String> epcUrls;
	private int branchId;
	/**
	 * Boxed Double so it can be null here, but writeToParcel unboxes it, so it must be set before
	 * the listing is parcelled.
	 */
	private Double longitude;
	private Double latitude;
	
	/**
	 * Leaves every object field null and every int 0; callers fill it through the setters.
	 */
	public Listing(){}
	
	public Listing(	String listType,int listTypeValue,String propertyType,String displayAddress, 
					int bedrooms,String currencySymbol,	int price,String thumbnailURL,
					String distanceFromOrigin,String uniquePropertyID,String status, String priceQualifier,
					String summary,String description,ArrayList<String> features,int bathrooms,ArrayList<String> floorPlanURLS,
					ArrayList<String> imageURLs,ArrayList<String> epcUrls,int branchId,Double longitude,Double latitude){
		
		this.listType = listType;
		this.listTypeValue = listTypeValue;
		this.propertyType = propertyType;
		this.displayAddress = displayAddress;
		this.bedrooms = bedrooms;
		this.currencySymbol = currencySymbol;
		this.Price = price;
		this.thumbnailURL = thumbnailURL;
		this.distanceFromOrigin = distanceFromOrigin;
		this.UniquePropertyID = uniquePropertyID;
		this.status = status;
		this.priceQualifier = priceQualifier;
		this.summary = summary;
		this.description = description;
		// The three list arguments and features are stored by reference, so later changes to the
		// caller's list show up in this listing and the other way round.
		this.features = features;
		this.bathrooms = bathrooms;
		this.floorPlanURLS = floorPlanURLS;
		this.imageURLs = imageURLs;
		this.epcUrls = epcUrls;
		this.branchId = branchId;
		this.longitude = longitude;
		this.latitude = latitude;

	}
	public String getListType() {
		return listType;
	}
	public void setListType(String listType) {
		this.listType = listType;
	}
	public int getListTypeValue() {
		return listTypeValue;
	}
	public void setListTypeValue(int listTypeValue) {
		this.listTypeValue = listTypeValue;
	}
	public String getPropertyType() {
		return propertyType;
	}
	public void setPropertyType(String propertyType) {
		this.propertyType = propertyType;
	}
	public String getDisplayAddress() {
		return displayAddress;
	}
	public void setDisplayAddress(String displayAddress) {
		this.displayAddress = displayAddress;
	}
	public int getBedrooms() {
		return bedrooms;
	}
	public void setBedrooms(int bedrooms) {
		this.bedrooms = bedrooms;
	}
	public String getCurrencySymbol() {
		return currencySymbol;
	}
	public void setCurrencySymbol(String currencySymbol) {
		this.currencySymbol = currencySymbol;
	}
	public int getPrice() {
		return Price;
	}
	public void setPrice(int price) {
		Price = price;
	}
	public String getThumbnailURL() {
		return thumbnailURL;
	}
	public void setThumbnailURL(String thumbnailURL) {
		this.thumbnailURL = thumbnailURL;
	}
	public String getDistanceFromOrigin() {
		return distanceFromOrigin;
	}
	public void setDistanceFromOrigin(String distanceFromOrigin) {
		this.distanceFromOrigin = distanceFromOrigin;
	}
	public String getUniquePropertyID() {
		return UniquePropertyID;
	}
	public void setUniquePropertyID(String uniquePropertyID) {
		UniquePropertyID = uniquePropertyID;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getPriceQualifier() {
		return priceQualifier;
	}
	public void setPriceQualifier(String priceQualifier) {
		this.priceQualifier = priceQualifier;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public ArrayList<String> getFeatures() {
		return features;
	}
	public void setFeatures(ArrayList<String> features) {
		this.features = features;
	}
	public int getBathrooms() {
		return bathrooms;
	}
	public void setBathrooms(int bathrooms) {
		this.bathrooms = bathrooms;
	}
	public ArrayList<String> getFloorPlanURLS() {
		return floorPlanURLS;
	}
	public void setFloorPlanURLS(ArrayList<String> floorPlanURLS) {
		this.floorPlanURLS = floorPlanURLS;
	}
	public ArrayList<String> getImageURLs() {
		return imageURLs;
	}
	public void setImageURLs(ArrayList<String> imageURLs) {
		this.imageURLs = imageURLs;
	}
	public ArrayList<String> getEpcUrls() {
		return epcUrls;
	}
	public void setEpcUrls(ArrayList<String> epcUrls) {
		this.epcUrls = epcUrls;
	}
	public int getBranchId() {
		return branchId;
	}
	public void setBranchId(int branchId) {
		this.branchId = branchId;
	}
	public Double getLongitude() {
		return longitude;
	}
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
	public Double getLatitude() {
		return latitude;
	}
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;		
	}

	/**
	 * flags is not used. Any code that reads a Listing back must read in exactly this order
	 * (lists, strings, doubles, ints), since a Parcel carries no field names.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringList(epcUrls);
		dest.writeStringList(features);
		dest.writeStringList(floorPlanURLS);
		dest.writeStringList(imageURLs);
		dest.writeString(currencySymbol);
		dest.writeString(description);
		dest.writeString(displayAddress);
		dest.writeString(distanceFromOrigin);
		dest.writeString(listType);
		dest.writeString(priceQualifier);
		dest.writeString(propertyType);
		dest.writeString(status);
		dest.writeString(summary);
		dest.writeString(thumbnailURL);
		dest.writeString(UniquePropertyID);
		
		// writeDouble takes a primitive, so a null latitude or longitude throws
		// NullPointerException while unboxing here.
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		
		dest.writeInt(bathrooms);
		dest.writeInt(bedrooms);
		dest.writeInt(branchId);
		dest.writeInt(listTypeValue);
		dest.writeInt(Price);
	}

	/**
	 * Android finds this field by the exact name CREATOR; renaming it or making it non-static
	 * breaks unparcelling.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator(){
		@Override
		public Listing createFromParcel(Parcel in) {
			return new Listing();
		}
		@Override
		public Listing[] newArray(int size){
			return new Listing[size];
		}
	};
	
} // class
