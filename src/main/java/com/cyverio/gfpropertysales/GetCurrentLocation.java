package com.cyverio.gfpropertysales;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One-shot location fetch. The first fix from either provider wins, or null is reported after a 6
 * second timeout.
 */
public class GetCurrentLocation {
	LocationManager lm;
	LocationResult locationResult;

    Handler handler;
    
	boolean gps_enabled=false;
	boolean network_enabled=false;
	
	/**
	 * With no usable provider, it reports null synchronously and returns false. Otherwise it
	 * returns true and the result arrives later. gpsOnly ignores the network provider even when it
	 * is enabled.
	 */
	public boolean getLocation(Context context, LocationResult result, Handler callingActivityHandler, boolean gpsOnly){
		//I use LocationResult callback class to pass location value from GetCurrentLocation to user code. 
		handler = callingActivityHandler;
		locationResult=result;
		if(lm==null)
			lm=(LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		//exceptions will be thrown if network or gps provider
		//are not enabled on the device, so wrap in a try/catch block.
		try{gps_enabled=lm.isProviderEnabled(LocationManager.GPS_PROVIDER);}catch(Exception ex){}
		try{network_enabled=lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);}catch(Exception ex){}

		//override network if gps used only
		if (gpsOnly)
			network_enabled = false;
			
		//don't start listeners if no provider is enabled
		if (gps_enabled || network_enabled){
			if (gps_enabled){
				// Zero minimum time and distance ask for updates as often as possible. Both
				// listeners are removed after the first fix.
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
			}
			if (network_enabled){
				lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
			}
			
			// A pending request's timeout is cancelled, so it cannot end this one early.
			if (timer != null)
				timer.cancel();
			timer = new Timer();
			// The timeout is 6000 ms. timer stays null until a provider is started.
			timer.schedule(new LocationCancel(), 6000);
			
			return true;
		}
		else{			
			locationResult.gotLocation(null);
			return false;
		}
	}

	
	Timer timer;
	LocationListener locationListenerGps = new LocationListener() {
		public void onLocationChanged(Location location) {
			// The timer, and a timeout it has already posted, are cancelled first so the timeout
			// cannot also report null after a real fix. The other provider's listener is removed too.
			timer.cancel();
			handler.removeCallbacksAndMessages(null);
			locationResult.gotLocation(location);
			lm.removeUpdates(this);
			lm.removeUpdates(locationListenerNetwork);
		}
		public void onProviderDisabled(String provider) {}
		public void onProviderEnabled(String provider) {}
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};

	LocationListener locationListenerNetwork = new LocationListener() {
		public void onLocationChanged(Location location) {
			timer.cancel();
			handler.removeCallbacksAndMessages(null);
			locationResult.gotLocation(location);
			lm.removeUpdates(this);
			lm.removeUpdates(locationListenerGps);
		}
		public void onProviderDisabled(String provider) {}
		public void onProviderEnabled(String provider) {}
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};

	// Gives up on both providers after the timeout and reports no location
	class LocationCancel extends TimerTask {
      public void run() {
    	  // Ends the timer's thread, as no other task is scheduled on it.
    	  timer.cancel();
    	  // The Timer runs on its own thread, so removal and the null callback are posted to the
    	  // caller's handler thread.
    	  handler.post(new Runnable()
			{
			    public void run()
			    {
			    	lm.removeUpdates(locationListenerGps);
					lm.removeUpdates(locationListenerNetwork);
					locationResult.gotLocation(null);
			    }
			});
    	  
		  
      }
    }
	
	/**
	 * Sends a bundle with keys "message" and "iswarning" to the caller's handler.
	 */
	private void HandleMessage(String description, boolean isWarning) 
	{
	    Message msg = Message.obtain();
	    msg.setTarget(handler);
		Bundle bundle = new Bundle();
	    bundle.putString("message", description);
	    bundle.putBoolean("iswarning", isWarning);
	    msg.setData(bundle);
	    msg.sendToTarget();	     
	}
	
	/**
	 * gotLocation receives null when no provider is enabled or the timeout fires.
	 */
	public static abstract class LocationResult{
		public abstract void gotLocation(Location location);
	}
}
