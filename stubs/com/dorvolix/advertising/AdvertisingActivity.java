package com.dorvolix.advertising;

import android.app.Activity;

/**
 * Stand-in for the maker's ad library, which is not to be had here. It shows no ads: a banner
 * request only names the network that would show one.
 */
public class AdvertisingActivity extends Activity {

    /**
     * Returns "" for a pro user, else the first of facebook, amazon, google and flurry that is not
     * skipped, else "".
     */
    public String displayBannerAd(String packageName, boolean proUser, String mode, int placeholderId,
            String gender, int age, float latitude, float longitude, boolean testing,
            boolean skipFacebook, boolean skipAmazon, boolean skipGoogle, boolean skipFlurry) {
        if (proUser) {
            return "";
        }
        if (!skipFacebook) {
            return "facebook";
        }
        if (!skipAmazon) {
            return "amazon";
        }
        if (!skipGoogle) {
            return "google";
        }
        if (!skipFlurry) {
            return "flurry";
        }
        return "";
    }

    public void requestInterstitialAd(String packageName, String gender, int age, boolean testing,
            boolean skipFacebook) {
    }

    public void displayInterstitialAd() {
    }
}
