package com.cyverio.gfpropertysales;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

public class ConnectivityWorker{

	private TelephonyManager telephony;
	Context cxt;
	private SignalListener signalListener;
	/**
	 * Static, so shared by every instance. 99 is the GSM "unknown" value and stands for no reading
	 * yet.
	 */
	private static int currentsignalStrength;
	/**
	 * Static, so the handler from the most recent StartSignalListener call receives messages from
	 * every instance.
	 */
	private static Handler settingsHandler;
	
	public ConnectivityWorker(Context cxt){
		this.cxt = cxt;
		signalListener = new SignalListener();		
		currentsignalStrength = 99;
		telephony = (TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE);
		
	}
	public void StartSignalListener(Handler settingsH){		
		
		settingsHandler = settingsH;
		
		// run background worker thread and return immediately so it doesn't hold up the UI.
		Thread t = new Thread(){
			public void run(){
				// One call with both events, as each listen call replaces the listener's events.
				telephony.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);
			}				
		};
		t.start();	
		
	}
	public void StopServiceListener(){
		
		// LISTEN_NONE stops all callbacks to this listener.
		telephony.listen(signalListener, PhoneStateListener.LISTEN_NONE);
		
	}
	
	//*****************************
    //Just check to see if there is normal internet connect first.
    public boolean HaveInternet(){
    	
		ConnectivityManager connManager = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);    	
    	
    	NetworkInfo network = connManager.getActiveNetworkInfo();
    	
    	//return true if connected
    	//return false if network is not present, or it is roaming.    	
    	return (network != null && network.isConnected()) ? !network.isRoaming() : false;
    }
    
	//****************************
    //determines the kind of connection from the wifi and mobile network states.
    public eConnectionType GetConnection(){
    	
		ConnectivityManager conMan = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);	    	    	
		
		//wifi is checked before mobile, so it always takes precedence.
		
		// A device without mobile data (a wifi-only tablet) has no mobile network info.
		NetworkInfo mobInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State mobCon = mobInfo == null ? NetworkInfo.State.DISCONNECTED : mobInfo.getState();
		NetworkInfo.State wifiCon = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		
		
		// If wifi is connected but HaveInternet is false (no active connection, or roaming), the
		// result is MOBILE_GOOD, not WIFI.
		if (wifiCon == NetworkInfo.State.CONNECTED) {			
			
			// before we decide here, just check to see if the wifi connection has actually got a network behind it.			
			return HaveInternet() ? eConnectionType.WIFI : eConnectionType.MOBILE_GOOD;			
				
		} else if (mobCon == NetworkInfo.State.CONNECTED) {			
			
			if (currentsignalStrength == 99 || currentsignalStrength < 5)
				return eConnectionType.MOBILE_GOOD;
			else if (currentsignalStrength >= 5 && currentsignalStrength < 8)
				return eConnectionType.MOBILE_GOOD;
			else if (currentsignalStrength < 8 && currentsignalStrength >= 32)
				return eConnectionType.MOBILE_GOOD; 
			else 
				return eConnectionType.MOBILE_GOOD;			
		}
		return eConnectionType.NO_CONNECTION;
    } 
	
	
	public class SignalListener extends PhoneStateListener{
		
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength){
			super.onSignalStrengthsChanged(signalStrength);
			
	    	// Stores the GSM reading: 0 to 31, or 99 when unknown.
	    	currentsignalStrength = signalStrength.getGsmSignalStrength();
	    	
			// StartSignalListener must have set settingsHandler before any callback arrives.
			HandleMessage("OK");			
		}
    	
    }
	
    /**
     * Posts a Bundle with key "message" to the shared static settingsHandler.
     */
    private static void HandleMessage(String s){
    	
    	Message m = Message.obtain();
		m.setTarget(settingsHandler);
		Bundle bundle = new Bundle();
		
		bundle.putString("message", s);		
		
		m.setData(bundle);    			
		m.sendToTarget();	
    	
    }
	
	enum eConnectionType{
		NO_CONNECTION,
		WIFI,
		MOBILE_GOOD,
		MOBILE_BAD
	}	
}
