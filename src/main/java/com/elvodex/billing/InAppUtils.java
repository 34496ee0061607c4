package com.elvodex.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class InAppUtils {
	private static final String LOGTAG = "InAppUtils";
	
	static void updateInAppPrefs(
            Context context,
            Consts.PurchaseState purchaseState, String productId, String orderId,
            long purchaseTime, String developerPayload) {
        // Any purchase state other than these three leaves the stored entries unchanged.
        if (purchaseState == Consts.PurchaseState.REFUNDED || purchaseState == Consts.PurchaseState.CANCELED) {
        	removeAzInAppPrefs(context, productId);
        } else if (purchaseState == Consts.PurchaseState.PURCHASED) {
        	updateAzInAppPrefs(context, productId);
        }      
    }
	
	public static void saveTestPurchase(Context context, String productId) {
	}
        
    public static SharedPreferences getInAppPrefs(Context context) {
    	// Mode 0 is Context.MODE_PRIVATE.
    	return context.getSharedPreferences("in_app_purchases", 0);
    }
    
	public static boolean verifiedAppUpgrade(Context context) {
		return verifyPref(context, Consts.INAPP_ITEM_UPGRADE);
	}
	    
    private static boolean verifyPref(Context context, String productId) {
		boolean verified = false;
		SharedPreferences prefs = getInAppPrefs(context);
		String keyId = prefs.getString("key_com.elvodex.livewallpaper.deep_space." + productId, "");
		String keyCheck = prefs.getString("check_com.elvodex.livewallpaper.deep_space." + productId, "");
		if (!keyId.equals("") && !keyCheck.equals("")) {
			try {
				AESObfuscator obfuscator = getObfuscator(context);
				verified = keyId.equals(obfuscator.unobfuscate(keyCheck));
			} catch (ValidationException e) { // if unobfuscate fails, try resetting obfuscator and then verifying
				try {
					AESObfuscator.reset();
					AESObfuscator obfuscator = getObfuscator(context);
					verified = keyId.equals(obfuscator.unobfuscate(keyCheck));
				} catch (Exception e2) { // can't verify
				}
			} catch (Exception e) { // can't verify
			}
		}
		return verified;
	}    
    
    public static void updateAzInAppPrefs(Context context, String productId) { 
    	SharedPreferences prefs = getInAppPrefs(context);
    	SharedPreferences.Editor prefsEditor = prefs.edit();
    	
    	AESObfuscator obfuscator = getObfuscator(context);
    	// A fresh UUID on each call replaces both entries from any earlier purchase of the same
    	// product.
    	String keyId = UUID.randomUUID().toString();
    	prefsEditor.putString("key_com.elvodex.livewallpaper.deep_space." + productId, keyId);
    	String keyCheck = obfuscator.obfuscate(keyId);
		prefsEditor.putString("check_com.elvodex.livewallpaper.deep_space." + productId, keyCheck);
		// commit writes synchronously, so verifyPref sees the new pair as soon as this returns.
		prefsEditor.commit();    	
    }
    
    public static void removeAzInAppPrefs(Context context, String productId) {
    	SharedPreferences prefs = getInAppPrefs(context);
    	SharedPreferences.Editor prefsEditor = prefs.edit();    	
    	prefsEditor.remove("key_com.elvodex.livewallpaper.deep_space." + productId);
    	prefsEditor.remove("check_com.elvodex.livewallpaper.deep_space." + productId);
    	prefsEditor.commit();
    }	
	
	private static AESObfuscator getObfuscator(Context context) {
    	AESObfuscator obfuscator;
    	
    	if (AESObfuscator.isReady()) {
    		obfuscator = new AESObfuscator("", "");
    	} else {
    		String deviceId;
    		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    		// Fixed fallback strings replace a missing device id or ANDROID_ID, so the
    		// concatenated identifier string is never built from null.
    		if (telephonyManager != null && telephonyManager.getDeviceId() != null) {
    			deviceId = telephonyManager.getDeviceId();
    		} else {
    			deviceId = "nodeviceid758gab70as14h8sd8f9sf";
    		}
    		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    		if (androidId == null) {
    			androidId = "noandroidid0239547sbqeif12357a";
    		}
			obfuscator = new AESObfuscator(context.getPackageName(), deviceId + androidId);
    	}
    	
    	return obfuscator;
    	
	}
	
}
