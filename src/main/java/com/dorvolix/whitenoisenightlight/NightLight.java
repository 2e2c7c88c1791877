/*
 * Runs a full-screen coloured night light that holds a wake lock and can show over the lock
 * screen. onCreate takes the lock, sets the window flags, loads the layout and calls
 * setUpNightlight. That method applies the saved colour and clock visibility and restarts two
 * Handler chains: a colour rotation that fades to a random colour every 20 seconds, and a sleep
 * timer that drops the wake lock after the saved number of minutes. If the timer released the
 * lock, a new intent takes a fresh one before setup runs again. Any touch or the back key shows an
 * interstitial and closes the activity.
 */
package com.dorvolix.whitenoisenightlight;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AnalogClock;
import android.widget.DigitalClock;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.Random;

public class NightLight extends LocalAdvertisingActivity {
	private Tracker myTracker;
	private GoogleAnalytics myGAInstance; 
	/**
	 * Colour the next fade starts from; it is loaded in setUpNightlight and moved to each
	 * animation's target as soon as that animation starts.
	 */
	private int currentColor;
	private static final String COLOR_PREFERENCE_KEY = "color";
	private int alarmFlag;
	private int nightlightSleepTimerSleepMinutes;
	public Runnable sleepTimerRunnable;
	public Handler sleepTimerHandler;
	private WakeLock wl;
	/**
	 * Set by the sleep-timer runnable when it releases wl, and read by onNewIntent to decide
	 * whether a new lock is needed.
	 */
	public boolean sleepTimerCausedWakeLockRelease;
	
	public Handler colorChangeHandler;
	public Runnable colorChangeRunnable;
	
	MediaPlayer mpAlarm;
	
	private Bundle extras = new Bundle();
	
	public static final String PREFS_NAME = "MyPrefsFile";
    
	
	/**
	 * Releases the wake lock and clears the keep-screen-on flag only when a sleep time is set, and
	 * records that it did so, so onNewIntent takes a new lock. Exceptions from release are ignored.
	 */
	public void startSleepTimerRunnable()
	{
		sleepTimerRunnable = new Runnable() {
		    public void run() {
		    	if (wl!=null && nightlightSleepTimerSleepMinutes != 0)
		    	{
		    		try{
			    		wl.release();
			    		sleepTimerCausedWakeLockRelease = true;
			    		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		    		}
			    		catch(Exception e)
			    		{
			    			
			    		}
		    	}
		    	
		    }
		};	
		// The Handler is bound to the calling thread, which is the UI thread when called from
		// setUpNightlight, so the runnable may touch the window.
		sleepTimerHandler = new Handler();

	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	extras = intent.getExtras();
        alarmFlag = extras.getInt("playAlarmSound");

    	// Only a lock released by the sleep timer is replaced; otherwise the lock from onCreate is
    	// still held and wl keeps pointing at it.
    	if (sleepTimerCausedWakeLockRelease)
    	{
	    	PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE); 
	    	wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK         
	    	| PowerManager.ACQUIRE_CAUSES_WAKEUP         
	    	| PowerManager.ON_AFTER_RELEASE, "tag"); 
	    	wl.acquire(); 
	    	sleepTimerCausedWakeLockRelease = false;
	    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON            
	    	| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD            
	    	| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED            
	    	| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON, 
	    	WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON            
	    	| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD            
	    	| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED            
	    	| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    	}
    	
		// Rerunning setup rereads the settings and restarts both Handler chains for this intent.
		setUpNightlight();		

    }
	
	public void setUpNightlight()
	{
		LinearLayout rl = (LinearLayout) findViewById(R.id.nightLightLayout);
		// The colour comes from the default preferences, not MyPrefsFile, and falls back to opaque
		// 0xff1692d8 when none is saved.
		currentColor = PreferenceManager.getDefaultSharedPreferences(this).getInt(COLOR_PREFERENCE_KEY, 0xff1692d8);
		rl.setBackgroundColor(currentColor);  
		
		DigitalClock digitalClock = (DigitalClock) findViewById(R.id.digitalClock);
		AnalogClock analogClock =  (AnalogClock) findViewById(R.id.analogClock);
		
		SharedPreferences settings = NightLight.this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
   		// Both clocks are made visible first, so a rerun from onNewIntent can bring back a clock
   		// that an earlier setup hid. Each is then hidden if its setting is off; the digital clock
   		// defaults to on and the analog clock to off.
   		digitalClock.setVisibility(View.VISIBLE);
   		analogClock.setVisibility(View.VISIBLE);
   		if (settings.getBoolean("nightlightDigitalTimeIsOn", true) == false)
   		{
   			digitalClock.setVisibility(View.GONE);
   		}
   		
   		if (settings.getBoolean("nightlightAnalogTimeIsOn", false) == false)
   		{
   			analogClock.setVisibility(View.GONE);
   		}
   		
   		// The first colour change starts one second after setup. A chain from an earlier setup
   		// is removed first, so only one runs.
   		if (colorChangeHandler != null)
   		{
   			colorChangeHandler.removeCallbacks(colorChangeRunnable);
   		}
   		// startColorChangeRunnable replaces both the handler and the runnable, so the removal
   		// above has to use the old pair before this call.
   		if (settings.getBoolean("nightlightRotateColorsIsOn", false) == true)
   		{
   			startColorChangeRunnable();
   			colorChangeHandler.postDelayed(colorChangeRunnable,1000);
   		}
   		
   		

		getWindow().getAttributes().windowAnimations=R.style.NightlightActivityAnimation;
		
		// A timer from an earlier setup is removed, so the timer counts from the latest setup.
		if (sleepTimerHandler != null)
		{
			sleepTimerHandler.removeCallbacks(sleepTimerRunnable);
		}
		// The runnable reads nightlightSleepTimerSleepMinutes only when it fires, so it still sees
		// the value reloaded on the next line.
		startSleepTimerRunnable();
		
		nightlightSleepTimerSleepMinutes = settings.getInt("nightlightSleepTimerSleepMinutes", 0);
		
		// Zero, the default, means no timer. Otherwise minutes become milliseconds: 30 gives
		// 30*60*1000 = 1,800,000 ms.
		if (nightlightSleepTimerSleepMinutes != 0)
		{
			sleepTimerHandler.postDelayed(sleepTimerRunnable, nightlightSleepTimerSleepMinutes*60*1000);
		}
		
		
	}
	
	public void startColorChangeRunnable()
	{
		SharedPreferences settings = NightLight.this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
   		colorChangeRunnable = new Runnable() {
			public void run() {
				// The setting is read again on every tick. Because only animateBackground posts
				// the next run, switching rotation off ends the chain at the next tick.
				if (settings.getBoolean("nightlightRotateColorsIsOn", false) == true)
		   		{
					animateBackground();
		   		}
			}
		};
		colorChangeHandler = new Handler();
	}
	
	@TargetApi(11)
    public void animateBackground()
    {
		try{
			// The animation classes need API level 11, so this is checked against a number parsed
			// from a string resource. A parse failure, a lower level or any exception skips the
			// repost below, which ends the rotation chain.
			if (Integer.parseInt(getString(R.string.api_version)) >= 11)
	    	{
	    		int colorFrom =	currentColor;
	    		// generate random color
		        Random rnd = new Random();
		        int colorTo = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
		        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
		        colorAnimation.addUpdateListener(new AnimatorUpdateListener() 
		        {
		        	LinearLayout rlBackground = (LinearLayout) findViewById(R.id.nightLightLayout);
	    			@Override
	    			public void onAnimationUpdate(ValueAnimator animator) 
	    			{
	    				rlBackground.setBackgroundColor((Integer)animator.getAnimatedValue());
	    			}
	    		});
	    		// The 19-second fade ends one second before the next tick, posted below at 20
	    		// seconds, so two fades never overlap on the background.
	    		colorAnimation.setDuration(19000);
	    		colorAnimation.start();
	    		
	    		// Saved as soon as the fade starts, so the next fade begins from this target
	    		// rather than from a partly faded colour.
	    		currentColor = colorTo;
	    		
	    		colorChangeHandler.postDelayed(colorChangeRunnable,20000);
	    	}
		}
    	catch(Exception e)
    	{
    		
    	}
    }
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE); 
    	wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK         
    	| PowerManager.ACQUIRE_CAUSES_WAKEUP         
    	| PowerManager.ON_AFTER_RELEASE, "tag"); 
    	wl.acquire(); 
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON            
    	| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD            
    	| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED            
    	| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON, 
    	WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON            
    	| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD            
    	| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED            
    	| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    	
        // Android requires window features to be requested before setContentView below.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
    	extras = getIntent().getExtras();
    	sleepTimerCausedWakeLockRelease = false;
    	
		myGAInstance = GoogleAnalytics.getInstance(this);
		myTracker = myGAInstance.getTracker("UA-XXXXXXXX-X");
		myTracker.sendView("Nightlight");
		setContentView(R.layout.nightlight);

    	// Setup runs after setContentView because it looks up the layout and clock views by id.
    	setUpNightlight();
    	
   		// Loads an interstitial now so that onBackPressed or a touch can display it.
   		requestLocalInterstitialAd();

	}
    
    @Override
    public void onBackPressed() {  
    	displayInterstitialAd();
    	finish();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	displayInterstitialAd();
        finish();
        return true;
    }
    
    
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        
        // Pairs with activityStart in onStart for EasyTracker's activity tracking.
        EasyTracker.getInstance().activityStop(this);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        if (mpAlarm != null)
        {
	        try{
	        	 mpAlarm.release();
	        }
	        catch(Exception e)
	        {
	        	
	        }
        }
        
        // Releasing a reference-counted lock that the sleep timer already released throws, and the
        // catch absorbs that.
        if (wl != null)
        {
	        try{
	        	wl.release();
	        }
	        catch(Exception e)
	        {
	        	
	        }
        }		        	        
        
        
        
        //release sleep timer handler
        sleepTimerHandler.removeCallbacks(sleepTimerRunnable);
        // The colour handler exists only if rotation was switched on during some setup; removing
        // its callbacks stops the chain from touching the window after destruction.
        if (colorChangeHandler != null)
        {
        	colorChangeHandler.removeCallbacks(colorChangeRunnable);
        }

       
        
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	
        EasyTracker.getInstance().activityStart(this);
	}

}
