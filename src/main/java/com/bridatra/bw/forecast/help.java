/*
 * Shows a success message when a launch intent exists for either of two Beautiful Widgets
 * packages. On platforms older than Froyo it also copies a fixed set of raw resources into this
 * app's private files so other apps can read them. The copying runs on a worker thread behind an
 * indeterminate progress dialog, and a Handler created on the UI thread dismisses it. saveas does
 * the copy for one resource, and getResourceNameFromClassByID maps an int back to the name of the
 * public field that holds it.
 */
package com.bridatra.bw.forecast;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

public class help extends Activity {

	/**
	 * Kept as a field so onDestroy can dismiss the dialog that onCreate shows.
	 */
	private ProgressDialog pDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		Intent mIntent= null;
		boolean BW_MISSING= false;
		try {
	    	// getLaunchIntentForPackage returns null for a package that is not installed, so both
	    	// the catch and the null check below mark the package as missing.
	    	mIntent = getPackageManager().getLaunchIntentForPackage("com.bridatra.beautifulwidgets");
	    }
	    catch (Exception e) {
	    	BW_MISSING= true;
	    }
	    if (mIntent == null) {
	    	BW_MISSING= true;
	    }
	    
	    Intent mFreeIntent= null;
	    boolean BWFREE_MISSING= false;
	    try {
	    	mFreeIntent = getPackageManager().getLaunchIntentForPackage("com.bridatra.beautifulwidgetsfree");
	    }
	    catch (Exception e) {
	    	BWFREE_MISSING= true;
	    }
	    if (mFreeIntent == null) {
	    	BWFREE_MISSING= true;
	    }

	    // at least one of the two Beautiful Widgets packages is installed
	    if (!BW_MISSING | !BWFREE_MISSING) {
	    	((TextView)findViewById(R.id.TextView03)).setText(R.string.success_title);
	    	((TextView)findViewById(R.id.TextView04)).setText(R.string.success_text);

			// Build.VERSION.SDK is a string, so it is parsed first; for example "7" gives 7, which
			// is below FROYO (8), so the copy runs.
			int currentapiVersion = Integer.parseInt(Build.VERSION.SDK);
			//Froyo (2.2)		8	
			if ( currentapiVersion < Build.VERSION_CODES.FROYO ){
			   //copy the raw images into world-readable private files
	 		   final Handler mHandler = new Handler();
	 		   // Created here on the UI thread; the worker thread only reaches it through
	 		   // mHandler.
	 		   pDialog = new ProgressDialog(this);
	 		   pDialog.setIndeterminate(true);
	 		   pDialog.setMessage(this.getText(R.string.loading_text));
	 		   pDialog.show();
			   // The copy runs off the UI thread; the dialog stays up until the last file is
			   // written or the activity is destroyed.
			   Thread copyThread = new Thread() {

				   @Override
				   public void run() {
					   
						// Each result is ignored, so a resource that fails to copy does not stop
						// the ones after it.
						saveas(R.raw.cloudy);
						saveas(R.raw.flurries);
						saveas(R.raw.fog);
						saveas(R.raw.fog1);
						saveas(R.raw.fog2);
						saveas(R.raw.ice1);
						saveas(R.raw.ice2);
						saveas(R.raw.icerain);
						saveas(R.raw.layer_cloud1);
						saveas(R.raw.layer_cloud2);
						saveas(R.raw.layer_cloud3);
						saveas(R.raw.layer_cloud4);
						saveas(R.raw.layer_cloud5);
						saveas(R.raw.layer_cloud6);
						saveas(R.raw.layer_cloud7);
						saveas(R.raw.layer_cloud8);
						saveas(R.raw.layer_cloud9);
						saveas(R.raw.layer_drop1);
						saveas(R.raw.layer_drop2);
						saveas(R.raw.layer_drop3);
						saveas(R.raw.layer_drop4);
						saveas(R.raw.layer_drop5);
						saveas(R.raw.layer_drop6);
						saveas(R.raw.layer_drop7);
						saveas(R.raw.layer_flare);
						saveas(R.raw.layer_flur1);
						saveas(R.raw.layer_flur2);
						saveas(R.raw.layer_lightning1);
						saveas(R.raw.layer_lightning2);
						saveas(R.raw.layer_lightning3);
						saveas(R.raw.layer_moon);
						saveas(R.raw.layer_stars2);
						saveas(R.raw.layer_sun);
						saveas(R.raw.layer_sunhaze);
						saveas(R.raw.lighteffect);
						saveas(R.raw.lightrain);
						saveas(R.raw.rain);
						saveas(R.raw.rain1);
						saveas(R.raw.rain2);
						saveas(R.raw.rain3);
						saveas(R.raw.rain_drop1);
						saveas(R.raw.rain_drop2);
						saveas(R.raw.snow);
						saveas(R.raw.snow1);
						saveas(R.raw.snow2);
						saveas(R.raw.snow3);
						saveas(R.raw.snow4);
						saveas(R.raw.snow5);
						saveas(R.raw.star1);
						saveas(R.raw.star2);
						saveas(R.raw.star3);
						saveas(R.raw.storm);
						saveas(R.raw.snow);
						saveas(R.raw.flare);
						saveas(R.raw.mirage);
						saveas(R.raw.rain_wiper);
						saveas(R.raw.raindrop_streaks);
						saveas(R.raw.moon_firstquarter);
						saveas(R.raw.moon_full);
						saveas(R.raw.moon_lastquarter);
						saveas(R.raw.moon_newmoon);
						saveas(R.raw.moon_waningcrescent);
						saveas(R.raw.moon_waninggibbous);
						saveas(R.raw.moon_waxingcrescent);
						saveas(R.raw.moon_waxinggibbous);

						// mHandler was created on the UI thread, so the posted dismiss runs there
						// and not on this worker thread.
						mHandler.post(new Runnable() {
	                        @Override
	                        public void run() {
	                        	pDialog.dismiss();
	                        }
	                    });
					}                    		
	 		   };
	 		   copyThread.start();
			}
	    }
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing would leak its window; dismissing it here makes the copy
		// thread's later dismiss a no-op.
		if (pDialog != null) {
			pDialog.dismiss();
		}
		super.onDestroy();
	}

    /**
     * Returns false if the resource cannot be read or the file cannot be written, and true once
     * the bytes are written and the stream closed.
     */
    public boolean saveas(int res) {
        InputStream fIn= getBaseContext().getResources().openRawResource(res); 
        byte[] buffer= null;

        try {
            // The buffer is sized from available() and filled by one read, so the whole resource
            // is expected to be available at once.
            int size= fIn.available();
            buffer= new byte[size];
            fIn.read(buffer);
            fIn.close();
        }
        catch (IOException e) {
        	return false;
        }

        // The entry name has no type or extension, so R.raw.cloudy is written to a file named
        // "cloudy", and a later copy of the same resource replaces it.
        String filename= getResources().getResourceEntryName(res);

        Log.d("Beautiful Widgets", "Copying "+filename);
        
        try {
        	@SuppressWarnings("deprecation")
			FileOutputStream save= openFileOutput(filename, MODE_WORLD_READABLE);
        	try {
        		save.write(buffer);
        		save.flush();
        	} finally {
        		// The finally block closes the stream even when the write or flush throws; that
        		// IOException is then caught below.
        		save.close();
        	}
        } catch (FileNotFoundException e) {
        	return false;
        } catch (IOException e) {
        	return false;
        }

        return true;
    }

    /**
     * Searches the public fields of aClass, such as a generated R inner class, for one whose
     * static int value equals resourceID.
     */
    public String getResourceNameFromClassByID(Class<?> aClass, int resourceID) throws IllegalArgumentException  {

        Field[] drawableFields = aClass.getFields();

        for (Field f : drawableFields) {
            try {
                // getInt(null) reads a static field; a field that is not an int throws, its stack
                // trace is printed, and the loop moves on.
                if (resourceID == f.getInt(null))
                    return f.getName();
            } catch (Exception e) { e.printStackTrace(); }
        }

        // Reached only when no field holds resourceID; when several do, the first match returned
        // by getFields wins.
        throw new IllegalArgumentException();
    }
    	 
}
