/*
 * Wraps the inherited banner and interstitial ad calls with per-network throttling kept in the
 * "MyPrefsFile" preferences. Before a banner is shown, checkSkipRequestsBanner turns each
 * network's stored last-request time into a skip flag. displayBannerAd receives those flags, and
 * the network name it returns decides which timestamp is renewed. Interstitials use a shorter
 * window, and their timestamp is written during the check rather than after the request. The skip
 * fields are shared state between the check and display methods, so a check must run right before
 * each request.
 */
package com.dorvolix.whitenoisenightlight;

import android.content.SharedPreferences;

import com.dorvolix.advertising.AdvertisingActivity;

public class LocalAdvertisingActivity extends AdvertisingActivity {
	
		/**
		 * Preferences file holding both the ad timestamps and the gender, age and location values
		 * passed with ad requests.
		 */
		public static final String PREFS_NAME = "MyPrefsFile";	
		
        boolean proUser;

        /**
         * These are starting values only: checkSkipRequestsBanner reassigns each banner flag, and
         * checkSkipRequestsInterstitial reassigns the interstitial flag, before any request reads
         * them.
         */
        boolean skipFacebookBannerRequest = true;
        boolean skipFacebookInterstitialRequest = true;
        boolean skipAmazonBannerRequest = false;
        boolean skipGoogleBannerRequest = false;
        boolean skipFlurryBannerRequest = true;
 
        
       
        public void determineIfProUser()
       	{
   			//check if proUser is true
       		//for this app, there are no pro users
    		SharedPreferences settings = LocalAdvertisingActivity.this.getSharedPreferences(PREFS_NAME, 0);
    		// Fixed to false, so displayBannerAd is always told the user is not a pro user.
    		proUser = false;

       	}
        
        public void checkSkipRequestsBanner()
		{

	   		SharedPreferences settings = LocalAdvertisingActivity.this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    		SharedPreferences.Editor editor = settings.edit();
    		
    		
    		// A missing key falls back to one minute ago, which already lies outside the 30-second
    		// window, so a network never requested before is not skipped.
    		long timeOfLastFacebookBannerRequest_InitializeIfNotThere = System.currentTimeMillis()-60000;
    		long timeOfLastFacebookBannerRequest;

    		timeOfLastFacebookBannerRequest= settings.getLong("timeOfLastFacebookBannerRequest",timeOfLastFacebookBannerRequest_InitializeIfNotThere);

    		// Skips the network if its last request was under 30 seconds ago. A time stored 12,000
    		// ms ago gives 12,000 < 30,000, so the flag becomes true; one stored 45,000 ms ago
    		// clears it. The Amazon, Google and Flurry blocks below repeat this test with their
    		// own keys.
    		if (timeOfLastFacebookBannerRequest + 30000<System.currentTimeMillis())
    		{
    			skipFacebookBannerRequest = false;
    		}
    		else
    		{
    			skipFacebookBannerRequest = true;
    		}
    		
          
    		
    		
    		long timeOfLastAmazonBannerRequest_InitializeIfNotThere = System.currentTimeMillis()-60000;
    		long timeOfLastAmazonBannerRequest;

    		timeOfLastAmazonBannerRequest= settings.getLong("timeOfLastAmazonBannerRequest",timeOfLastAmazonBannerRequest_InitializeIfNotThere);
    		
	        if (timeOfLastAmazonBannerRequest + 30000<System.currentTimeMillis())
	        {
	        	skipAmazonBannerRequest = false;
	        }
	        else
	        {
	        	skipAmazonBannerRequest = true;
	        }
	        
	        
	        
	        
	        
	        long timeOfLastGoogleBannerRequest_InitializeIfNotThere = System.currentTimeMillis()-60000;
	        long timeOfLastGoogleBannerRequest;

	         timeOfLastGoogleBannerRequest= settings.getLong("timeOfLastGoogleBannerRequest",timeOfLastGoogleBannerRequest_InitializeIfNotThere);
	         if (timeOfLastGoogleBannerRequest + 30000<System.currentTimeMillis())
	         {
	         	skipGoogleBannerRequest = false;
	         }
	         else
	         {
	        	 skipGoogleBannerRequest = true;
	         }

	       
	         
	         
	         
	         long timeOfLastFlurryBannerRequest_InitializeIfNotThere = System.currentTimeMillis()-60000;
	         long timeOfLastFlurryBannerRequest;

	         timeOfLastFlurryBannerRequest= settings.getLong("timeOfLastFlurryBannerRequest",timeOfLastFlurryBannerRequest_InitializeIfNotThere);
	         if (timeOfLastFlurryBannerRequest + 30000<System.currentTimeMillis())
	         {
	         	skipFlurryBannerRequest = false;
	         }
	         else
	         {
	        	 skipFlurryBannerRequest = true;
	         }
	         
	         editor.commit();   
		}
        
public void checkSkipRequestsInterstitial()
{
		
		SharedPreferences settings = LocalAdvertisingActivity.this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		
		long timeOfLastFacebookInterstitialRequest_InitializeIfNotThere = System.currentTimeMillis()-60000;
        long timeOfLastFacebookInterstitialRequest;

        timeOfLastFacebookInterstitialRequest= settings.getLong("timeOfLastFacebookInterstitialRequest",timeOfLastFacebookInterstitialRequest_InitializeIfNotThere);

        // Interstitials use a 20-second window instead of the banners' 30 seconds; with the
        // one-minute default, a first request always passes.
        if (timeOfLastFacebookInterstitialRequest + 20000<System.currentTimeMillis())
        {
        	skipFacebookInterstitialRequest = false;
        }
        else
        {
        	skipFacebookInterstitialRequest = true;
        }
        
        // The time is stored as soon as the request is allowed, before requestInterstitialAd runs,
        // so a second call within 20 seconds is skipped whatever happened to the first.
        if (skipFacebookInterstitialRequest == false)
        {
        	editor.putLong("timeOfLastFacebookInterstitialRequest", System.currentTimeMillis());
        }
        
        editor.commit();

        
            
} 
        
        public void displayLocalBannerAd()
        {
    		SharedPreferences settings = LocalAdvertisingActivity.this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);   		
    		SharedPreferences.Editor editor = settings.edit();
    		// Both checks must run first, because displayBannerAd reads proUser and the four skip
    		// fields as they stand at this point.
    		determineIfProUser();
            checkSkipRequestsBanner();
    		
    		// Missing profile values go in as placeholders: empty gender, age -1 and -1 for both
    		// coordinates. The returned string names the network whose ad was shown.
    		String adNetworkAdDisplayed = displayBannerAd(getPackageName(), proUser, getString(R.string.smaato_mode_test_or_prod), R.id.adPlaceholder, settings.getString("gender",""), settings.getInt("age",-1), settings.getFloat("usersLatitude", -1), settings.getFloat("usersLongitude", -1), false, skipFacebookBannerRequest, skipAmazonBannerRequest, skipGoogleBannerRequest, skipFlurryBannerRequest);
    		
    		// Only the network named in the result gets a fresh timestamp, which starts its
    		// 30-second window; any other result leaves all four stored times as they were.
    		if (adNetworkAdDisplayed.equals("facebook"))
    		{
    			editor.putLong("timeOfLastFacebookBannerRequest", System.currentTimeMillis());
    		}
    			
    		if (adNetworkAdDisplayed.equals("amazon"))
	        {
    			editor.putLong("timeOfLastAmazonBannerRequest", System.currentTimeMillis());
	        }
    			    		
    		if (adNetworkAdDisplayed.equals("google"))
	        {
    			editor.putLong("timeOfLastGoogleBannerRequest", System.currentTimeMillis());
	        }
    		
    		if (adNetworkAdDisplayed.equals("flurry"))
	        {
    			editor.putLong("timeOfLastFlurryBannerRequest", System.currentTimeMillis());
	        }
    		
    		editor.commit();   
    		
        }
        
        /**
         * Order matters: the skip flag must be set before requestInterstitialAd reads it.
         */
        public void requestLocalInterstitialAd() {    		
        	checkSkipRequestsInterstitial();
    		SharedPreferences settings = LocalAdvertisingActivity.this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
     	    requestInterstitialAd(getPackageName(), settings.getString("gender",""), settings.getInt("age",-1), false, skipFacebookInterstitialRequest);
        }
        
       
}
