/*
 * Holds one branch's contact details, address, map position and logo address as a value that never
 * changes after construction. The constructor sets every field and the class has only getters, so
 * any code holding a Branch sees the same values for its whole life.
 */
package com.cyverio.gfpropertysales;

/**
 * One of the agent's branches, as MainActivity.readBranchJson reads it from the service.
 */
public class Branch {

	private int uniqueBranchID;
	private String name;
	private String phoneNumber;
	private String emailAddress;
	private String website;
	private String county;
	private String street;
	private String city;
	private String postcode;
	private double longitude;
	private double latitude;
	private String logoURL;

	/**
	 * Longitude comes before latitude here, the reverse of the common order. A call that swaps
	 * them still compiles but puts the branch in the wrong place.
	 */
	public Branch(int uniqueBranchID, String name, String phoneNumber, String emailAddress,
			String website, String county, String street, String city, String postcode,
			double longitude, double latitude, String logoURL) {
		this.uniqueBranchID = uniqueBranchID;
		this.name = name;
		this.phoneNumber = phoneNumber;
		this.emailAddress = emailAddress;
		this.website = website;
		this.county = county;
		this.street = street;
		this.city = city;
		this.postcode = postcode;
		this.longitude = longitude;
		this.latitude = latitude;
		this.logoURL = logoURL;
	}

	public int getUniqueBranchID() {
		return uniqueBranchID;
	}

	public String getName() {
		return name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public String getWebsite() {
		return website;
	}

	public String getCounty() {
		return county;
	}

	public String getStreet() {
		return street;
	}

	public String getCity() {
		return city;
	}

	public String getPostcode() {
		return postcode;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public String getLogoURL() {
		return logoURL;
	}
}
