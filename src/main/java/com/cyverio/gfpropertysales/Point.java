/*
 * Holds a named map point's description, icon URL and coordinates.
 */
package com.cyverio.gfpropertysales;

public class Point
{
	String mName;
	String mDescription;
	String mIconUrl;
	double mLatitude;
	double mLongitude;
}
