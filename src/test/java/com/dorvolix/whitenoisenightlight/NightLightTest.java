/*
 * Opens NightLight the way the main screen does, by clicking its button and replaying the intent
 * it starts, then uses the looper's fake clock to check how the activity applies the stored
 * colour, clock, rotation and sleep-timer settings. The tests follow a wake lock from acquire to
 * release, the window's keep-screen-on flag and the colour-rotation handler across touch, back
 * key, newIntent and destroy. The interstitial test relies on the request time kept in
 * NightLight's named preferences surviving between opens.
 */
package com.dorvolix.whitenoisenightlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class NightLightTest {

    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences(NightLight.PREFS_NAME, Context.MODE_PRIVATE);
    private final SharedPreferences colors =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** Presses the main screen's Nightlight button and starts the activity it asks for. */
    private ActivityController<NightLight> openFromMainScreen() {
        // Each call builds its own MainActivity, so main-screen side effects happen once per open.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.rlBackground)).getChildAt(3).performClick();
        // The started intent, extras included, is replayed so NightLight receives what the main
        // screen would send.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(NightLight.class, intent).setup();
    }

    private static int background(NightLight n) {
        return ((ColorDrawable) n.findViewById(R.id.nightLightLayout).getBackground()).getColor();
    }

    private static boolean keepsScreenOn(NightLight n) {
        // Reads the window flag directly; the tests expect it set while the sleep timer runs and
        // cleared when it ends.
        return (n.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    @Test
    public void opensWithStoredSettingsUnderWakeLockThatItsTimerReleases() {
        colors.edit().putInt("color", 0xFF00FF00).commit();
        prefs.edit().putBoolean("nightlightDigitalTimeIsOn", false).putBoolean("nightlightRotateColorsIsOn", true)
                .putInt("nightlightSleepTimerSleepMinutes", 15).commit();
        ActivityController<NightLight> controller = openFromMainScreen();
        NightLight n = controller.get();

        // The stored full-alpha green is used unchanged as the night light's background.
        assertEquals(0xFF00FF00, background(n));
        // With the digital time off, both the digital and the analog clock are expected hidden.
        assertEquals(View.GONE, n.findViewById(R.id.digitalClock).getVisibility());
        assertEquals(View.GONE, n.findViewById(R.id.analogClock).getVisibility());
        // Opening acquires a wake lock, the latest one the shadow power manager recorded.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());

        // With rotation on, 21 seconds is enough for the background to move off the stored colour.
        idle(Duration.ofSeconds(21));
        assertNotEquals(0xFF00FF00, background(n));
        assertTrue(keepsScreenOn(n));
        // The 15-minute timer releases the lock and clears keep-screen-on but leaves the activity
        // open.
        idle(Duration.ofMinutes(15));
        assertFalse(lock.isHeld());
        assertFalse(keepsScreenOn(n));

        long now = SystemClock.uptimeMillis();
        // A touch down finishes the activity.
        n.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(n.isFinishing());
        controller.destroy();
        // Destroy must remove the pending colour-change callback.
        assertFalse(n.colorChangeHandler.hasCallbacks(n.colorChangeRunnable));
    }

    @Test
    public void backClosesTheNightLightAndShowsTheDefaults() {
        NightLight n = openFromMainScreen().get();
        // With empty preferences the background is 0xFF1692D8 and the digital clock shows.
        assertEquals(0xFF1692D8, background(n));
        assertEquals(View.VISIBLE, n.findViewById(R.id.digitalClock).getVisibility());

        // An activity tracks back at key down and acts on it at key up, so both events are sent.
        n.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        n.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(n.isFinishing());
    }

    @Test
    public void startedAgainAfterItsTimerTakesNewLockAndRereadsSettings() {
        prefs.edit().putInt("nightlightSleepTimerSleepMinutes", 15).putBoolean("nightlightRotateColorsIsOn", true).commit();
        ActivityController<NightLight> controller = openFromMainScreen();
        // A second start of the same activity, as newIntent delivers it, with the extra passed as
        // 0.
        Intent again = new Intent(controller.get(), NightLight.class).putExtra("playAlarmSound", 0);
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        Handler colorHandler = controller.get().colorChangeHandler;
        Runnable colorChange = controller.get().colorChangeRunnable;
        // Worked times: open at 0 with a 15-minute timer and a new intent at 10, which restarts
        // the timer and cancels the queued colour change; the first lock must still be held at 16
        // and be released by 26.
        idle(Duration.ofMinutes(10));
        controller.newIntent(again);
        // The runnable captured at open must no longer be queued on the handler captured at open.
        assertFalse(colorHandler.hasCallbacks(colorChange));
        idle(Duration.ofMinutes(6));
        assertTrue(first.isHeld());
        idle(Duration.ofMinutes(10));
        assertFalse(first.isHeld());

        // A colour changed after the timer ended must be read on the next start.
        colors.edit().putInt("color", 0xFF0000FF).commit();
        controller.newIntent(again);

        // Starting again after release takes a new lock rather than reusing the released one, and
        // turns keep-screen-on back on.
        PowerManager.WakeLock second = ShadowPowerManager.getLatestWakeLock();
        assertNotSame(first, second);
        assertTrue(second.isHeld());
        assertTrue(keepsScreenOn(controller.get()));
        assertEquals(0xFF0000FF, background(controller.get()));

        // A new intent while the second lock is held, then destroy, must leave that lock released.
        controller.newIntent(again);
        controller.destroy();
        assertFalse(second.isHeld());
    }

    @Test
    public void interstitialsAreHeldBackForTwentySeconds() {
        // First open: no stamp exists, so the interstitial is requested and its time recorded.
        assertFalse(openFromMainScreen().get().skipFacebookInterstitialRequest);
        long first = prefs.getLong("timeOfLastFacebookInterstitialRequest", 0);

        // Opened again at once, within 20 seconds, the request is skipped and the stamp kept.
        assertTrue(openFromMainScreen().get().skipFacebookInterstitialRequest);
        assertEquals(first, prefs.getLong("timeOfLastFacebookInterstitialRequest", 0));

        // Backdating by 21000 ms, past the 20-second hold, makes the next open request and
        // restamp.
        prefs.edit().putLong("timeOfLastFacebookInterstitialRequest", first - 21000).commit();
        assertFalse(openFromMainScreen().get().skipFacebookInterstitialRequest);
        assertTrue(prefs.getLong("timeOfLastFacebookInterstitialRequest", 0) >= first);
    }
}
