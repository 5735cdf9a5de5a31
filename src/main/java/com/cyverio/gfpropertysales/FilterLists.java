/*
 * Holds the choices for the property search filters as maps from the integer value a filter uses
 * to the label shown for it. Each field is a LinkedHashMap, so reading a map back yields its
 * entries in the order populate inserted them. populate fills the fixed listing type, price and
 * bedroom tables and then adds property types parsed from a JSON string. It writes through the
 * getters, so a map passed to a setter beforehand is the one that receives the entries.
 */
package com.cyverio.gfpropertysales;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterLists {
	LinkedHashMap<Integer, String> listingTypes = new LinkedHashMap<Integer, String>();
	LinkedHashMap<Integer, String> propertyTypes = new LinkedHashMap<Integer, String>();
	LinkedHashMap<Integer, String> salePricesMin = new LinkedHashMap<Integer, String>();
	LinkedHashMap<Integer, String> salePricesMax = new LinkedHashMap<Integer, String>();
	LinkedHashMap<Integer, String> rentPricesMin = new LinkedHashMap<Integer, String>();
	LinkedHashMap<Integer, String> rentPricesMax = new LinkedHashMap<Integer, String>();
	LinkedHashMap<Integer, String> minBedrooms = new LinkedHashMap<Integer, String>();
	LinkedHashMap<Integer, String> maxBedrooms = new LinkedHashMap<Integer, String>();
	
	/**
	 * Adds to the existing maps rather than clearing them; on a second call each fixed key is put
	 * again, which overwrites its label but keeps its first position, because LinkedHashMap
	 * insertion order ignores re-insertion. propertyTypesJson must not be null, and an empty
	 * string skips the property-type step.
	 */
	public void populate(String propertyTypesJson){
		 
		getListingTypes().put(1, "Buy");
		getListingTypes().put(2, "Rent");

		
		//Sale prices min
		getSalePricesMin().put(-1, "No Minumum");
		getSalePricesMin().put(40000, "£40,000");
		getSalePricesMin().put(60000, "£60,000");
		getSalePricesMin().put(80000, "£80,000");
		getSalePricesMin().put(100000, "£100,000");
		getSalePricesMin().put(120000, "£120,000");
		getSalePricesMin().put(140000, "£140,000");
		getSalePricesMin().put(160000, "£160,000");
		getSalePricesMin().put(180000, "£180,000");
		getSalePricesMin().put(200000, "£200,000");
		getSalePricesMin().put(250000, "£250,000");
		getSalePricesMin().put(300000, "£300,000");
		getSalePricesMin().put(350000, "£350,000");
		getSalePricesMin().put(400000, "£400,000");
		getSalePricesMin().put(450000, "£450,000");
		getSalePricesMin().put(500000, "£500,000");
		getSalePricesMin().put(600000, "£600,000");
		getSalePricesMin().put(700000, "£700,000");
		getSalePricesMin().put(800000, "£800,000");
		getSalePricesMin().put(900000, "£900,000");
		getSalePricesMin().put(1000000, "£1,000,000");
		getSalePricesMin().put(1500000, "£1,500,000");
		getSalePricesMin().put(2000000, "£2,000,000");
		getSalePricesMin().put(3000000, "£3,000,000");
		getSalePricesMin().put(4000000, "£4,000,000");
		getSalePricesMin().put(5000000, "£5,000,000");
		
		//Sale prices max
		getSalePricesMax().put(-1, "No Maximum");
		getSalePricesMax().put(40000, "£40,000");
		getSalePricesMax().put(60000, "£60,000");
		getSalePricesMax().put(80000, "£80,000");
		getSalePricesMax().put(100000, "£100,000");
		getSalePricesMax().put(120000, "£120,000");
		getSalePricesMax().put(140000, "£140,000");
		getSalePricesMax().put(160000, "£160,000");
		getSalePricesMax().put(180000, "£180,000");
		getSalePricesMax().put(200000, "£200,000");
		getSalePricesMax().put(250000, "£250,000");
		getSalePricesMax().put(300000, "£300,000");
		getSalePricesMax().put(350000, "£350,000");
		getSalePricesMax().put(400000, "£400,000");
		getSalePricesMax().put(450000, "£450,000");
		getSalePricesMax().put(500000, "£500,000");
		getSalePricesMax().put(600000, "£600,000");
		getSalePricesMax().put(700000, "£700,000");
		getSalePricesMax().put(800000, "£800,000");
		getSalePricesMax().put(900000, "£900,000");
		getSalePricesMax().put(1000000, "£1,000,000");
		getSalePricesMax().put(1500000, "£1,500,000");
		getSalePricesMax().put(2000000, "£2,000,000");
		getSalePricesMax().put(3000000, "£3,000,000");
		getSalePricesMax().put(4000000, "£4,000,000");
		getSalePricesMax().put(5000000, "£5,000,000");

		//Rent prices min
		getRentPricesMin().put(-1, "No Minimum");
		getRentPricesMin().put(100, "£100");
		getRentPricesMin().put(200, "£200");
		getRentPricesMin().put(300, "£300");
		getRentPricesMin().put(400, "£400");
		getRentPricesMin().put(500, "£500");		
		getRentPricesMin().put(600, "£600");		
		getRentPricesMin().put(700, "£700");		
		getRentPricesMin().put(800, "£800");
		getRentPricesMin().put(900, "£900");
		getRentPricesMin().put(1000, "£1000");
		getRentPricesMin().put(1250, "£1250");
		getRentPricesMin().put(1500, "£1500");
		getRentPricesMin().put(2000, "£2000");
		getRentPricesMin().put(2500, "£2500");
		getRentPricesMin().put(3000, "£3000");
		getRentPricesMin().put(3500, "£3500");

		
		//Rent prices max
		getRentPricesMax().put(-1, "No Maximum");
		getRentPricesMax().put(100, "£100");
		getRentPricesMax().put(200, "£200");
		getRentPricesMax().put(300, "£300");
		getRentPricesMax().put(400, "£400");
		getRentPricesMax().put(500, "£500");		
		getRentPricesMax().put(600, "£600");		
		getRentPricesMax().put(700, "£700");		
		getRentPricesMax().put(800, "£800");
		getRentPricesMax().put(900, "£900");
		getRentPricesMax().put(1000, "£1000");
		getRentPricesMax().put(1250, "£1250");
		getRentPricesMax().put(1500, "£1500");
		getRentPricesMax().put(2000, "£2000");
		getRentPricesMax().put(2500, "£2500");
		getRentPricesMax().put(3000, "£3000");
		getRentPricesMax().put(3500, "£3500");
		
		//Min bedrooms
		getMinBedrooms().put(0, "Studio");
		getMinBedrooms().put(1, "1");
		getMinBedrooms().put(2, "2");
		getMinBedrooms().put(3, "3");
		getMinBedrooms().put(4, "4");
		getMinBedrooms().put(5, "5");
		
		//Max bedrooms
		getMaxBedrooms().put(-1, "No Maximum");
		getMaxBedrooms().put(0, "Studio");
		getMaxBedrooms().put(1, "1");
		getMaxBedrooms().put(2, "2");
		getMaxBedrooms().put(3, "3");
		getMaxBedrooms().put(4, "4");
		getMaxBedrooms().put(5, "5");
		

		// Expects an object with parallel arrays, for example
		// {"labels":["Flat","House"],"ids":[3,7]}, which yields 3 → Flat and then 7 → House.
		if(!propertyTypesJson.equals("")){

			try {
				JSONObject currentJsonObj;
				currentJsonObj = new JSONObject(propertyTypesJson);

				// Without a labels key nothing is added; with labels but no ids, get throws
				// JSONException before the loop and nothing is added either.
				if(currentJsonObj.has("labels")){
					//Retrieve property type filter for search
					JSONArray propertyTypeLabels = (JSONArray)currentJsonObj.get("labels");
					JSONArray propertyTypeIds = (JSONArray)currentJsonObj.get("ids");
					
					// The loop is bounded by the labels array, so an ids array shorter than it
					// makes getInt throw part-way and keeps the pairs already put; a repeated id
					// replaces the earlier label but keeps the earlier position.
					for(int i = 0; i < propertyTypeLabels.length(); i++){
						getPropertyTypes().put(propertyTypeIds.getInt(i), propertyTypeLabels.getString(i));
					}
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Getters and setters hand out and replace the live maps themselves, so changes made by
	 * callers are seen by this object and by populate.
	 */
	public LinkedHashMap<Integer, String> getListingTypes() {
		return listingTypes;
	}
	public void setListingTypes(LinkedHashMap<Integer, String> listingTypes) {
		this.listingTypes = listingTypes;
	}
	public LinkedHashMap<Integer, String> getPropertyTypes() {
		return propertyTypes;
	}
	public void setPropertyTypes(LinkedHashMap<Integer, String> propertyTypes) {
		this.propertyTypes = propertyTypes;
	}
	public LinkedHashMap<Integer, String> getSalePricesMin() {
		return salePricesMin;
	}
	public void setSalePricesMin(LinkedHashMap<Integer, String> salePricesMin) {
		this.salePricesMin = salePricesMin;
	}
	public LinkedHashMap<Integer, String> getSalePricesMax() {
		return salePricesMax;
	}
	public void setSalePricesMax(LinkedHashMap<Integer, String> salePricesMax) {
		this.salePricesMax = salePricesMax;
	}
	public LinkedHashMap<Integer, String> getRentPricesMin() {
		return rentPricesMin;
	}
	public void setRentPricesMin(LinkedHashMap<Integer, String> rentPricesMin) {
		this.rentPricesMin = rentPricesMin;
	}
	public LinkedHashMap<Integer, String> getRentPricesMax() {
		return rentPricesMax;
	}
	public void setRentPricesMax(LinkedHashMap<Integer, String> rentPricesMax) {
		this.rentPricesMax = rentPricesMax;
	}
	public LinkedHashMap<Integer, String> getMinBedrooms() {
		return minBedrooms;
	}
	public void setMinBedrooms(LinkedHashMap<Integer, String> minBedrooms) {
		this.minBedrooms = minBedrooms;
	}
	public LinkedHashMap<Integer, String> getMaxBedrooms() {
		return maxBedrooms;
	}
	public void setMaxBedrooms(LinkedHashMap<Integer, String> maxBedrooms) {
		this.maxBedrooms = maxBedrooms;
	}
	
}
