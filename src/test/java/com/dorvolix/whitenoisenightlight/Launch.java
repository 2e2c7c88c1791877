/*
 * Looks up the package's launcher intent, loads its component class as an Activity subclass and
 * drives it through setup and visibility, printing its simple name; nothing is asserted, so only a
 * thrown exception fails it.
 */
package com.dorvolix.whitenoisenightlight;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android's launcher would, under Robolectric, and prints which activity shows.
 * Run with: mvn -B -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        // getLaunchIntentForPackage gives null when no launcher activity is declared, which fails
        // the next line.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dorvolix.whitenoisenightlight");
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        System.out.println("Showing: " + activity.getClass().getSimpleName());
    }
}
