/*
 * Process-wide singleton that sets up crash reporting through AcraUtils, creates one shared Random
 * and registers itself for default shared preference changes. onCreate stores the instance in a
 * static field, so getApplication, getContext, getGenerator and isDebuggable return null or throw
 * until it has run. unloadApp removes the listener again and runs from onTerminate.
 */
package com.elvodex.livewallpaper.deep_space.lite;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;

import com.elvodex.livewallpaper.tools.AcraUtils;

import java.util.Random;

import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
	    formKey = "ACRA_FORM_KEY_PLACEHOLDER"
		)
public class CustomApplication extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = "CustomApplication";
    
    private static CustomApplication instance;
    /**
     * One generator for the whole app, made in onCreate and handed out by getGenerator.
     */
    private static Random generator;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        
        AcraUtils.init();

        generator = new Random();
        
        /**
         * Monitor the prefs!
         */
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    public static CustomApplication getApplication() {
        return instance;
    }
    
    public static Random getGenerator() {
    	return generator;
    }
    
    public static Context getContext() {
    	return instance;
    }
    
    public void unloadApp() {
        // Prevent leaks...
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unloadApp();
    }

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
	}
	
    public static boolean isDebuggable() {
        // Masks the debuggable bit out of the manifest flags; a nonzero result means the flag is
        // set.
        return ( 0 != ( instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) );
    }
    
}
