/*
 * Client calls to a JSON web service, one static method per operation, each waiting on
 * HttpJsonClient.SendHttpPost for its reply. Every request wraps its fields in an "oMessageIn"
 * object tagged with a "__type" name and is posted to deviceUrl plus the operation name. Every
 * reply is read from its "d" object, whose "Successful" flag gates any further parsing. The list
 * fetchers return a JSON string holding the fetched data plus, for most of them, the server's
 * VersionHash, or an empty string when there is nothing to hand back. The other methods return a
 * flag, an id or a task, or record the push registration state; the class keeps no state between
 * calls.
 */
package com.cyverio.gfpropertysales;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GorillaServices {

	/**
	 * Fetches the default location names. VersionHash is a string an earlier call returned, or ""
	 * for none, and must not be null because equals is called on it. Since the hash sent is always
	 * empty, the result is {"VersionHash":..., "Names":[...]} whenever the server reports success
	 * with a non-empty hash. A missing, failed or unparseable reply, or an empty server hash,
	 * gives "".
	 */
	public static String getDefaultLocations(String deviceUrl, int deviceId, int appInstance, String VersionHash) throws JSONException {
		JSONObject jsonObjSend = new JSONObject();
	
		try
		{
			String currentHash = "";
			if(!VersionHash.equals("")) {
				// A non-empty VersionHash that is not valid JSON throws here, and because this is
				// inside the try, the method returns "".
				JSONObject currentVersionHashJson = new JSONObject(VersionHash);
				if(currentVersionHashJson.has("VersionHash"))
					currentHash = (String) currentVersionHashJson.get("VersionHash");
			}
			// the stored hash is not used; the request always sends an empty hash
			currentHash = "";
			
			String newHash = currentHash;
			
			JSONObject jsonObjInput = new JSONObject();
			// The inner object is attached before it is filled; the outer object keeps a reference
			// to it, so the later puts still appear in the request.
			jsonObjSend.putOpt("oMessageIn", jsonObjInput);
			
			jsonObjInput.put("__type", "Gorilla_WebServices.ServiceMessages.mGetDefaultListIn");
			jsonObjInput.put("DeviceID", deviceId);
			jsonObjInput.put("AppInstanceID", appInstance);
			jsonObjInput.put("VersionHash", currentHash);
			
			// A null reply skips the parsing and gives the empty result.
			JSONObject jsonObjRecv = HttpJsonClient.SendHttpPost(deviceUrl + "GetDefaultLocationsList", jsonObjSend);
			
			if (jsonObjRecv != null){
				// getJSONObject throws when the reply has no "d" object, which lands in the catch.
				JSONObject jsonInnerObjRecv = jsonObjRecv.getJSONObject("d");
				// "Successful" must be present, or get throws, and must be a JSON boolean for this
				// cast.
				boolean successful = (Boolean)jsonInnerObjRecv.get("Successful");
				if(successful) {
					newHash = (String) jsonInnerObjRecv.get("VersionHash");
					// With currentHash fixed at "", this compares against the empty string: a
					// server hash of "a1" returns the payload, while a server hash of "" falls
					// through to "".
					if(!currentHash.equals(newHash)) {
						
						JSONObject savePrefs = new JSONObject();
						savePrefs.putOpt("VersionHash", newHash);
						JSONArray names = jsonInnerObjRecv.getJSONArray("Names");
						savePrefs.putOpt("Names", names);
						return savePrefs.toString();
					}
				}
			} 
		}
		catch(JSONException e)
		{
			// Parse errors are only logged, so the caller gets the same "" as when there is
			// nothing new.
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Same flow as getDefaultLocations, for property types. The result carries two arrays under
	 * the lowercase keys "labels" and "ids", copied from the server's "Labels" and "Ids".
	 */
	public static String getPropertyTypes(String deviceUrl, int deviceId, int appInstance, String VersionHash) throws JSONException {
		JSONObject jsonObjSend = new JSONObject();
		
		try
		{
			String currentHash = "";
			if(!VersionHash.equals("")) {
				JSONObject currentVersionHashJson = new JSONObject(VersionHash);
				if(currentVersionHashJson.has("VersionHash"))
					currentHash = (String) currentVersionHashJson.get("VersionHash");
			}
			// the stored hash is not used; the request always sends an empty hash
			currentHash = "";
			
			String newHash = currentHash;
			
			JSONObject jsonObjInput = new JSONObject();
			jsonObjSend.putOpt("oMessageIn", jsonObjInput);
			
			jsonObjInput.put("__type", "Gorilla_WebServices.ServiceMessages.mGetPropertyTypeListIn");
			jsonObjInput.put("DeviceID", deviceId);
			jsonObjInput.put("AppInstanceID", appInstance);
			jsonObjInput.put("VersionHash", currentHash);
			
			JSONObject jsonObjRecv = HttpJsonClient.SendHttpPost(deviceUrl + "GetPropertyTypeList", jsonObjSend);
			
			if (jsonObjRecv != null){
				JSONObject jsonInnerObjRecv = jsonObjRecv.getJSONObject("d");
				boolean successful = (Boolean)jsonInnerObjRecv.get("Successful");
				if(successful) {
					newHash = (String) jsonInnerObjRecv.get("VersionHash");
					if(!currentHash.equals(newHash)) {
						
						JSONArray labels = jsonInnerObjRecv.getJSONArray("Labels");
						JSONArray ids = jsonInnerObjRecv.getJSONArray("Ids");
						JSONObject savePrefs = new JSONObject();
						savePrefs.putOpt("VersionHash", newHash);
						savePrefs.putOpt("labels", labels);
						savePrefs.putOpt("ids", ids);
						return savePrefs.toString();
					}
				}
			} 
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Same flow as getDefaultLocations, for branches, returning {"VersionHash", "Branches"}.
	 */
	public static String getBranches (String deviceUrl, int deviceId, int appInstance, String VersionHash) throws JSONException {
		JSONObject jsonObjSend = new JSONObject();
		
		try
		{
			String currentHash = "";
			if(!VersionHash.equals("")) {
				JSONObject currentVersionHashJson = new JSONObject(VersionHash);
				if(currentVersionHashJson.has("VersionHash"))
					currentHash = (String) currentVersionHashJson.get("VersionHash");
			}
			// the stored hash is not used; the request always sends an empty hash
			currentHash = "";
			
			String newHash = currentHash;
			
			JSONObject jsonObjInput = new JSONObject();
			jsonObjSend.putOpt("oMessageIn", jsonObjInput);
			
			jsonObjInput.put("__type", "Gorilla_WebServices.ServiceMessages.mGetAllBranchesIn");
			jsonObjInput.put("VersionHash", currentHash);
			jsonObjInput.put("DeviceID", deviceId);
			jsonObjInput.put("AppInstanceID", appInstance);
			
			JSONObject jsonObjRecv = HttpJsonClient.SendHttpPost(deviceUrl + "GetAllBranches", jsonObjSend);
			
			if (jsonObjRecv != null){
				JSONObject jsonInnerObjRecv = jsonObjRecv.getJSONObject("d");
				boolean successful = (Boolean)jsonInnerObjRecv.get("Successful");
				if(successful) {
					newHash = (String) jsonInnerObjRecv.get("VersionHash");
					if(!currentHash.equals(newHash)) {
						
						JSONArray branches = jsonInnerObjRecv.getJSONArray("Branches");
						JSONObject savePrefs = new JSONObject();
						savePrefs.putOpt("VersionHash", newHash);
						savePrefs.putOpt("Branches", branches);
						return savePrefs.toString();
					}
				}
			} 
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Same flow as getDefaultLocations, for the about-us text, but the reply hash is read with
	 * getString and checked further before the text is returned.
	 */
	public static String getAboutUsText (String deviceUrl, int deviceId, int appInstance, String VersionHash) throws JSONException {
		JSONObject jsonObjSend = new JSONObject();
		
		try
		{
			String currentHash = "";
			if(!VersionHash.equals("")) {
				JSONObject currentVersionHashJson = new JSONObject(VersionHash);
				if(currentVersionHashJson.has("VersionHash"))
					currentHash = (String) currentVersionHashJson.get("VersionHash");
			}
			// the stored hash is not used; the request always sends an empty hash
			currentHash = "";
			
			String newHash = currentHash;
			
			JSONObject jsonObjInput = new JSONObject();
			jsonObjSend.putOpt("oMessageIn", jsonObjInput);
			
			jsonObjInput.put("__type", "Gorilla_WebServices.ServiceMessages.mGetAboutUsIn");
			jsonObjInput.put("VersionHash", currentHash);
			jsonObjInput.put("DeviceID", deviceId);
			jsonObjInput.put("AppInstanceID", appInstance);
			
			JSONObject jsonObjRecv = HttpJsonClient.SendHttpPost(deviceUrl + "GetAboutUs", jsonObjSend);
			
			if (jsonObjRecv != null){
				JSONObject jsonInnerObjRecv = jsonObjRecv.getJSONObject("d");
				boolean successful = (Boolean)jsonInnerObjRecv.get("Successful");
				if(successful) {
					newHash = jsonInnerObjRecv.getString("VersionHash");
					// getString turns a JSON null into the text "null", so this rejects a null
					// hash, and also any hash that merely contains those four letters; either way
					// the method returns "".
					if(!currentHash.equals(newHash) && !newHash.contains("null") && (newHash != null)) {
						
						String aboutUsText = jsonInnerObjRecv.getString("AboutUsText");
						JSONObject savePrefs = new JSONObject();
						savePrefs.putOpt("VersionHash", newHash);
						savePrefs.putOpt("AboutUsText", aboutUsText);
						return savePrefs.toString();
					}
				}
			} 
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Fetches testimonials, always sending an empty TestimonialVersionHashes array. On success the
	 * reply's "Testimonals" array is returned under that same key, so readers of the result must
	 * use this spelling. A reply without that key gives "".
	 */
	public static String getTestimonialsService (String deviceUrl, int deviceId, int appInstance, String VersionHash) throws JSONException {
		JSONObject jsonObjSend = new JSONObject();
		
		try
		{			
			JSONObject jsonObjInput = new JSONObject();
			jsonObjSend.putOpt("oMessageIn", jsonObjInput);
			
			jsonObjInput.put("__type", "Gorilla_WebServices.ServiceMessages.mGetTestimonialsIn");
			jsonObjInput.put("DeviceID", deviceId);
			jsonObjInput.put("AppInstanceID", appInstance);
			jsonObjInput.put("TestimonialVersionHashes", new JSONArray());
			
			JSONObject jsonObjRecv = HttpJsonClient.SendHttpPost(deviceUrl + "GetTestimonials", jsonObjSend);
			
			if (jsonObjRecv != null){
				JSONObject jsonInnerObjRecv = jsonObjRecv.getJSONObject("d");
				boolean successful = (Boolean)jsonInnerObjRecv.get("Successful");
				if(successful) {
					if(jsonInnerObjRecv.has("Testimonals")) {
						JSONArray testimonialsJSONArray = jsonInnerObjRecv.getJSONArray("Testimonals");
						JSONObject savePrefs = new JSONObject();
						savePrefs.putOpt("Testimonals", testimonialsJSONArray);
						return savePrefs.toString();
					}
				}
			} 
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		return "";
	}
	
/**
 * Fetches news items the same way as testimonials: an empty NewsItemVersionHashes array is sent,
 * and on success the "NewsItems" array is returned wrapped under that key, with no VersionHash in
 * the result.
 */
public static String getNewsItemsService (String deviceUrl, int deviceId, int appInstance, String VersionHash) throws JSONException {
		
	
		JSONObject jsonObjSend = new JSONObject();
		
		try
		{
			JSONObject jsonObjInput = new JSONObject();
			jsonObjSend.putOpt("oMessageIn", jsonObjInput);
			
			jsonObjInput.put("__type", "Gorilla_WebServices.ServiceMessages.mGetNewsFeedIn");
			jsonObjInput.put("DeviceID", deviceId);
			jsonObjInput.put("AppInstanceID", appInstance);
			
			jsonObjInput.put("NewsItemVersionHashes", new JSONArray());
			
			JSONObject jsonObjRecv = HttpJsonClient.SendHttpPost(deviceUrl + "GetNewsFeed", jsonObjSend);
			
			if (jsonObjRecv != null){
				JSONObject jsonInnerObjRecv = jsonObjRecv.getJSONObject("d");
				boolean successful = (Boolean)jsonInnerObjRecv.get("Successful");
				if(successful) {
					if(jsonInnerObjRecv.has("NewsItems")) {
						JSONArray newsItemsJSONArray = jsonInnerObjRecv.getJSONArray("NewsItems");
						JSONObject savePrefs = new JSONObject();
						savePrefs.putOpt("NewsItems", newsItemsJSONArray);
						return savePrefs.toString();
					}
				}
			} 
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		return "";
	}


/**
 * Fetches social pages with the same hash flow as getDefaultLocations, returning {"VersionHash",
 * "SocialPages"}.
 */
public static String getSocialPages (String deviceUrl, int deviceId, int appInstance, String VersionHash) throws JSONException {
	JSONObject jsonObjSend = new JSONObject();
	
	try
	{
		String currentHash = "";
		if(!VersionHash.equals("")) {
			JSONObject currentVersionHashJson = new JSONObject(VersionHash);
			if(currentVersionHashJson.has("VersionHash"))
				currentHash = (String) currentVersionHashJson.get("VersionHash");
		}
		// the stored hash is not used; the request always sends an empty hash
		currentHash = "";
		
		String newHash = currentHash;
		
		JSONObject jsonObjInput = new JSONObject();
		jsonObjSend.putOpt("oMessageIn", jsonObjInput);
		
		jsonObjInput.put("__type", "Gorilla_WebServices.ServiceMessages.mGetSocialPagesIn");
		jsonObjInput.put("DeviceID", deviceId);
		jsonObjInput.put("AppInstanceID", appInstance);
		jsonObjInput.put("VersionHash", currentHash);
		
		JSONObject jsonObjRecv = HttpJsonClient.SendHttpPost(deviceUrl + "GetSocialPages", jsonObjSend);
		
		if (jsonObjRecv != null){
			JSONObject jsonInnerObjRecv = jsonObjRecv.getJSONObject("d");
			boolean successful = (Boolean)jsonInnerObjRecv.get("Successful");
			if(successful) {
				newHash = (String) jsonInnerObjRecv.get("VersionHash");
				if(!currentHash.equals(newHash)) {
					
					JSONObject savePrefs = new JSONObject();
					savePrefs.putOpt("VersionHash", newHash);
					// getJSONArray throws if "SocialPages" is missing or is not an array, which
					// lands in the catch and yields "" even though the server reported success.
					JSONArray socialPagesJsonArray = jsonInnerObjRecv.getJSONArray("SocialPages");
					savePrefs.putOpt("SocialPages", socialPagesJsonArray);
					return savePrefs.toString();
				}
			}
		} 
	}
	catch(JSONException e)
	{
		e.printStackTrace();
	}
	return "";
}
	
/**
 * Posts a feedback message and returns the server's Successful flag. It returns false when there
 * is no reply or the reply cannot be parsed.
 */
public static boolean postFeedbackService (String deviceUrl, int deviceId, int appInstanceId, 
		String name, String email, String body) throws JSONException {
	JSONObject jsonObjSend = new JSONObject();
	
	try
	{
		JSONObject jsonObjInput = new JSONObject();
		jsonObjSend.putOpt("oMessageIn", jsonObjInput);
		
		jsonObjInput.put("__type", "Gorilla_WebServices.ServiceMessages.mAddFeedBackIn");
		jsonObjInput.put("DeviceID", deviceId);
		jsonObjInput.put("AppInstanceID", appInstanceId);
		jsonObjInput.put("Name", name);
		jsonObjInput.put("Email", email);
		jsonObjInput.put("Message", body);
		
		JSONObject jsonObjRecv = HttpJsonClient.SendHttpPost(deviceUrl + "AddFeedBack", jsonObjSend);
		
		if (jsonObjRecv != null){
			JSONObject jsonInnerObjRecv = jsonObjRecv.getJSONObject("d");
			
			// A missing "Successful" throws inside get and is caught, so the result is false.
			return (((Boolean)jsonInnerObjRecv.get("Successful")).booleanValue());
			
		} 
	}
	catch(JSONException e)
	{
		e.printStackTrace();
	}
	return false;
}
	
// returns deviceUniqueId

public static int getDeviceId(String deviceUrl, int appInstanceId, String mobileDeviceId) throws JSONException {
	// Asks the server for the numeric id it keeps for this app instance and mobile device id. A
	// result of -1 signals failure: no reply, an unsuccessful reply or an unusable body.
	JSONObject jsonObjSend = new JSONObject();
	
	try
	{
		JSONObject jsonObjInput = new JSONObject();
		jsonObjSend.putOpt("oMessageIn", jsonObjInput);
		
		jsonObjInput.put("__type", "Gorilla_WebServices.ServiceMessages.mGetDeviceUniqueIDIn");
		jsonObjInput.put("AppInstanceID", appInstanceId);
		jsonObjInput.put("MobileDeviceID", mobileDeviceId);
		
		JSONObject jsonObjRecv = HttpJsonClient.SendHttpPost(deviceUrl + "GetDeviceUniqueID", jsonObjSend);
		
		if (jsonObjRecv != null){
			JSONObject jsonInnerObjRecv = jsonObjRecv.getJSONObject("d");
			boolean successful = (Boolean)jsonInnerObjRecv.get("Successful");
			if(successful) {
				// A missing or non-numeric DeviceUniqueID makes getInt throw; the inner catch
				// swallows it and the method falls through to -1.
				try {
					return (jsonInnerObjRecv.getInt("DeviceUniqueID"));
				} catch (Exception ex) {}		
			}
		} 
	}
	catch(JSONException e)
	{
		e.printStackTrace();
	}
	return -1;
}

/**
 * Sends the mobile device id for the given device and app instance, then records the outcome with
 * GCMRegistrar.setRegisteredOnServer. The flag is true only when the reply says Successful, and
 * false on every other path handled here.
 */
public static void updateMobileDeviceId(String deviceUrl, int appInstanceId, int deviceId, String mobileDeviceId, Context context) {
	JSONObject jsonObjSend = new JSONObject();
	
	try
	{
		JSONObject jsonObjInput = new JSONObject();
		jsonObjSend.putOpt("oMessageIn", jsonObjInput);
		
		jsonObjInput.put("__type", "Gorilla_WebServices.ServiceMessages.mUpdateMobileDeviceIdIn");
		jsonObjInput.put("AppInstanceID", appInstanceId);
		jsonObjInput.put("MobileDeviceID", mobileDeviceId);
		jsonObjInput.put("DeviceID", deviceId);
		
		JSONObject jsonObjRecv = HttpJsonClient.SendHttpPost(deviceUrl + "UpdateMobileDeviceId", jsonObjSend);
		
		
		if (jsonObjRecv != null){
			JSONObject jsonInnerObjRecv = jsonObjRecv.getJSONObject("d");
			boolean successful = (Boolean)jsonInnerObjRecv.get("Successful");
			if(successful) {
				
				try {
					// If setting the flag to true throws, the catch sets it to false instead.
					GCMRegistrar.setRegisteredOnServer(context, true);
				} catch (Exception ex) {
					GCMRegistrar.setRegisteredOnServer(context, false);
				}
			} else {
				GCMRegistrar.setRegisteredOnServer(context, false);
			}
		} else {
			GCMRegistrar.setRegisteredOnServer(context, false);
		}
	}
	catch(JSONException e)
	{
		e.printStackTrace();
		GCMRegistrar.setRegisteredOnServer(context, false);
	}
}

/**
 * Fetches the next pending push task. Only the first element of the "PushTask" array is used, read
 * as an int TaskType and a string Id. Null means no reply, no success or an empty array; it also
 * means a parse error, which is dropped without logging.
 */
public static PushTask getPendingPushTask(String deviceUrl, int appInstanceId, int deviceId) {
	JSONObject jsonObjSend = new JSONObject();
	
	try
	{
		JSONObject jsonObjInput = new JSONObject();
		jsonObjSend.putOpt("oMessageIn", jsonObjInput);
		
		jsonObjInput.put("__type", "Gorilla_WebServices.ServiceMessages.mGetPendingPushTaskIn");
		jsonObjInput.put("AppInstanceID", appInstanceId);
		jsonObjInput.put("DeviceID", deviceId);
		
		JSONObject jsonObjRecv = HttpJsonClient.SendHttpPost(deviceUrl + "GetPendingPushTask", jsonObjSend);
		
		if (jsonObjRecv != null){
			JSONObject jsonInnerObjRecv = jsonObjRecv.getJSONObject("d");
			boolean successful = (Boolean)jsonInnerObjRecv.get("Successful");
			if(successful) {
				JSONArray pushTaskArray = jsonInnerObjRecv.getJSONArray("PushTask");
				if(pushTaskArray.length() > 0) {
					
					JSONObject pushTaskJson = pushTaskArray.getJSONObject(0);
					int taskType = pushTaskJson.getInt("TaskType");
					String cxtId = pushTaskJson.getString("Id");
					return (new PushTask(taskType, cxtId));
				}
			}
		} 
	}
	catch(JSONException e)
	{}
	return null;
}

}
