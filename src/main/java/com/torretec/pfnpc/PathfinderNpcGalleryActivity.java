package com.torretec.pfnpc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Splash screen. Opening the database here creates and seeds it before the table of contents is
 * launched.
 */
public class PathfinderNpcGalleryActivity extends Activity {
	private DbAdapter mDbHelper;
	private Timer mTimer;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        mDbHelper = new DbAdapter(this);
	    mDbHelper.open();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
         
        // delay is put to 1.5 secs (this parameter is in milliseconds 1 sec = 1000 ms)
        long delay = 1500;
         
        TimerTask launchToc = new LaunchTask();
        // The task fires on a Timer thread 1500 ms after every resume, so returning to this screen
        // launches Toc again; leaving it sooner cancels the launch.
        mTimer = new Timer();
        mTimer.schedule(launchToc, delay);
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        mTimer.cancel();
    }
    
    @Override
    public void onDestroy()
    {
        mDbHelper.close();
        super.onDestroy();
    }
    
    private class LaunchTask extends TimerTask {
        @Override
        public void run() {
        	Intent myIntent = new Intent();
    		myIntent.setClassName("com.torretec.pfnpc", "com.torretec.pfnpc.activities.TocActivity");
    		startActivity (myIntent);
        }
    }
}
