/*
 * Carries the text fields of one place between screens. The setters fill a new Place field by
 * field. writeToParcel flattens the ten fields into a Parcel, and CREATOR rebuilds an equal Place
 * by reading them in the same order.
 */
package com.cyverio.gfpropertysales;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One place from a Places search (NearestToFactory), with the details fetched for it. Every field
 * is text and empty when unknown. It implements Parcelable so a list of places can be kept in a
 * Bundle.
 */
public class Place implements Parcelable {

	/**
	 * Each field starts as the empty string, so a Place that never had a value set returns empty
	 * text, not null, from its getters.
	 */
	private String id = "";
	private String icon = "";
	private String formattedAddress = "";
	private String name = "";
	private String ref = "";
	private String lat = "";
	private String lon = "";
	private String rating = "";
	private String website = "";
	private String formattedPhoneNumber = "";

	public Place() {}

	public void setId(String id) {
		this.id = id;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getFormattedAddress() {
		return formattedAddress;
	}
	public void setFormattedAddress(String formattedAddress) {
		this.formattedAddress = formattedAddress;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getRef() {
		return ref;
	}
	public void setRef(String ref) {
		this.ref = ref;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLon() {
		return lon;
	}
	public void setLon(String lon) {
		this.lon = lon;
	}
	public String getRating() {
		return rating;
	}
	public void setRating(String rating) {
		this.rating = rating;
	}
	public String getWebsite() {
		return website;
	}
	public void setWebsite(String website) {
		this.website = website;
	}
	public String getFormattedPhoneNumber() {
		return formattedPhoneNumber;
	}
	public void setFormattedPhoneNumber(String formattedPhoneNumber) {
		this.formattedPhoneNumber = formattedPhoneNumber;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	/**
	 * createFromParcel reads the fields back in this order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Changing this order or adding a field needs the same change in createFromParcel;
		// otherwise every later field is read into the wrong member.
		dest.writeString(id);
		dest.writeString(icon);
		dest.writeString(formattedAddress);
		dest.writeString(name);
		dest.writeString(ref);
		dest.writeString(lat);
		dest.writeString(lon);
		dest.writeString(rating);
		dest.writeString(website);
		dest.writeString(formattedPhoneNumber);
	}

	public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {
		@Override
		public Place createFromParcel(Parcel in) {
			// Fields are assigned directly, not through setters, so the read order alone decides
			// which value lands where.
			Place place = new Place();
			place.id = in.readString();
			place.icon = in.readString();
			place.formattedAddress = in.readString();
			place.name = in.readString();
			place.ref = in.readString();
			place.lat = in.readString();
			place.lon = in.readString();
			place.rating = in.readString();
			place.website = in.readString();
			place.formattedPhoneNumber = in.readString();
			return place;
		}
		@Override
		public Place[] newArray(int size) {
			return new Place[size];
		}
	};
}
