/*
 * Drives MainActivity under Robolectric through its real click handlers, the main looper's fake
 * clock and the shadow telephony service. It then checks what the activity stores in two
 * preference files, which icon resource each ImageView shows, and the state of its MediaPlayer
 * fields. Every test starts from empty preferences, so first clicks reveal the defaults: a sleep
 * timer's first press gives 15 minutes, rotate colours starts off and the digital clock starts on.
 * Players are read straight from the activity's fields, which it nulls after releasing them, so a
 * test keeps its own reference whenever it must inspect a released player.
 */
package com.dorvolix.whitenoisenightlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Named store where the activity keeps its sound, timer, toggle and ad-request settings.
     */
    private SharedPreferences prefs;
    /**
     * Default shared preferences, where the icon colour and background colour live.
     */
    private SharedPreferences colors;

    @Before
    public void setUp() {
        // Every data source reports a 120000 ms duration and no preparation delay, so the
        // activity's players can be prepared and started under the shadow media player without
        // real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(120000, 0));
        Context context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE);
        colors = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * setup() runs create, start, post-create, resume and visible, so the controller holds a fully
     * shown activity and is used again to pause, resume or destroy that instance.
     */
    private ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Compares icons by the drawable resource id the shadow records, not by pixels; throws a cast
     * error if the view is not an ImageView.
     */
    private static int shown(MainActivity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void click(MainActivity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Advances the paused main looper's clock by d and runs every message due in that span, which
     * is how the sleep timers and the colour fade are made to fire.
     */
    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /**
     * Assumes the layout background is a plain ColorDrawable; any other drawable type would throw
     * ClassCastException.
     */
    private static int background(MainActivity a) {
        return ((ColorDrawable) a.findViewById(R.id.rlBackground).getBackground()).getColor();
    }

    @Test
    public void startShowsStoredSettingsAndAsksForBanner() {
        // Settings written before launch must be read at creation; soundNumber 3 is expected to
        // light the waves icon and leave the rain icon off.
        prefs.edit().putInt("soundNumber", 3).putInt("soundMachineSleepTimerSleepMinutes", 30)
                .putInt("nightlightSleepTimerSleepMinutes", 60).putBoolean("nightlightDigitalTimeIsOn", false)
                .putBoolean("nightlightRotateColorsIsOn", true).commit();
        // Full-alpha green for the icon tint and the same green at alpha 0x50 for the background,
        // so the two can be told apart.
        colors.edit().putInt("color", 0xFF00FF00).putInt("backgroundColor", 0x5000FF00).commit();

        MainActivity a = launch().get();

        assertEquals(R.drawable.waves_on, shown(a, R.id.soundWaves));
        assertEquals(R.drawable.rain_off, shown(a, R.id.soundRain));
        assertEquals(R.drawable.nightlight_sleep_timer_thirty, shown(a, R.id.soundMachineSleepTimer));
        assertEquals(R.drawable.nightlight_sleep_timer_sixty, shown(a, R.id.nightlightSleepTimer));
        assertEquals(R.drawable.nightlight_digital_time_off, shown(a, R.id.nightlightDigitalTime));
        assertEquals(R.drawable.nightlight_rotate_colors_on, shown(a, R.id.nightlightRotateColor));
        assertEquals(new PorterDuffColorFilter(0xFF00FF00, PorterDuff.Mode.SRC_ATOP),
                ((ImageView) a.findViewById(R.id.nightlightColor)).getColorFilter());
        assertEquals(0x5000FF00, background(a));
        // With no stamp stored, the first banner network in the stub's order, facebook, is tried
        // and its request time is recorded.
        assertTrue(prefs.contains("timeOfLastFacebookBannerRequest"));
    }

    @Test
    public void choosingSoundSwitchesIconsIsKeptAndRestartsPlayback() {
        ActivityController<MainActivity> controller = launch();
        MainActivity a = controller.get();

        click(a, R.id.soundPink);
        assertEquals(R.drawable.pink_on, shown(a, R.id.soundPink));
        assertEquals(R.drawable.rain_off, shown(a, R.id.soundRain));
        // Picking a sound while stopped only changes icons and creates no player.
        assertNull(a.pinkSound);

        click(a, R.id.soundToggleButton);
        // Kept because the field is nulled once the player is released.
        MediaPlayer pink = a.pinkSound;
        click(a, R.id.soundCricket);
        // Switching sound while playing releases the old player, which the shadow reports as END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(pink).getState());
        assertNull(a.pinkSound);
        // Each sound plays through a pair of players, A and B, and both must be started.
        assertTrue(a.mpSoundCricketA.isPlaying() && a.mpSoundCricketB.isPlaying());

        // A new activity after destroy must read the cricket choice back from preferences.
        controller.pause().stop().destroy();
        assertEquals(R.drawable.cricket_on, shown(launch().get(), R.id.soundCricket));
    }

    @Test
    public void playStartsLoopingPlayersOfChosenSoundAndPauseReleasesThem() {
        MainActivity a = launch().get();

        click(a, R.id.soundToggleButton);
        assertEquals(R.drawable.pause, shown(a, R.id.soundToggleButton));
        // References taken before pausing, since pause releases both players and nulls the field.
        MediaPlayer rainA = a.mpSoundRainA;
        MediaPlayer rainB = a.mpSoundRainB;
        assertTrue(rainA.isPlaying() && rainA.isLooping() && rainB.isPlaying() && rainB.isLooping());

        click(a, R.id.soundToggleButton);
        assertEquals(R.drawable.play, shown(a, R.id.soundToggleButton));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(rainA).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(rainB).getState());
        assertNull(a.mpSoundRainA);
    }

    @Test
    public void soundSleepTimerStopsSoundAfterItsTime() {
        MainActivity a = launch().get();
        click(a, R.id.soundMachineSleepTimer);
        // From the empty default, one press gives 15 minutes.
        assertEquals(15, prefs.getInt("soundMachineSleepTimerSleepMinutes", -1));
        click(a, R.id.soundToggleButton);

        // The timer counts from the play press: at 14 minutes the sound still plays, and the
        // fifteenth minute fires the stop, which also resets the toggle icon and soundIconIsOn.
        idle(Duration.ofMinutes(14));
        assertTrue(a.mpSoundRainA.isPlaying());
        idle(Duration.ofMinutes(1));
        assertNull(a.mpSoundRainA);
        assertFalse(a.soundIconIsOn);
        assertEquals(R.drawable.play, shown(a, R.id.soundToggleButton));
    }

    @Test
    public void timersCycleThroughTheirMinutesAndStoreEach() {
        MainActivity a = launch().get();
        // Each pair of presses moves both timers one step through 15, 30, 60 and back to 0,
        // wrapping after 60, and each step is written at once.
        for (int minutes : new int[] {15, 30, 60, 0}) {
            click(a, R.id.soundMachineSleepTimer);
            click(a, R.id.nightlightSleepTimer);
            assertEquals(minutes, prefs.getInt("soundMachineSleepTimerSleepMinutes", -1));
            assertEquals(minutes, prefs.getInt("nightlightSleepTimerSleepMinutes", -1));
        }
        assertEquals(R.drawable.nightlight_sleep_timer_zero, shown(a, R.id.soundMachineSleepTimer));
        assertEquals(R.drawable.nightlight_sleep_timer_zero, shown(a, R.id.nightlightSleepTimer));
    }

    @Test
    public void soundTimerCountsFromTheLatestSoundChange() {
        MainActivity a = launch().get();
        // Worked times: play at 0 with a 15-minute timer, switch to brown at 10 so the timer
        // restarts, then the sound must still play at 20 and stop by 25; a timer kept from the
        // first start would have stopped it at 15.
        click(a, R.id.soundMachineSleepTimer);
        click(a, R.id.soundToggleButton);
        idle(Duration.ofMinutes(10));
        click(a, R.id.soundBrown);

        idle(Duration.ofMinutes(10));
        assertTrue(a.mpSoundBrownA.isPlaying());
        idle(Duration.ofMinutes(5));
        assertNull(a.mpSoundBrownA);
    }

    @Test
    public void ringingPausesSoundAndOnlyAnUnansweredCallResumesIt() {
        MainActivity a = launch().get();
        // Call states set on this shadow reach the activity's registered phone-state listener
        // straight away, so each assertion can follow its setCallState call directly.
        TelephonyManager telephony = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
        click(a, R.id.soundToggleButton);

        // Ringing while playing releases the players and shows the play icon.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertNull(a.mpSoundRainA);
        assertEquals(R.drawable.play, shown(a, R.id.soundToggleButton));
        // Ringing then idle, a missed call, restarts the same sound.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(a.mpSoundRainA.isPlaying());
        assertEquals(R.drawable.pause, shown(a, R.id.soundToggleButton));

        // Ringing, off-hook, idle is an answered call, so the sound stays off.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertNull(a.mpSoundRainA);
        assertFalse(a.soundIconIsOn);
    }

    @Test
    public void callWhileSilentLeavesSoundOff() {
        MainActivity a = launch().get();
        TelephonyManager telephony = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);

        // Sound was never started, so a missed call must not start it either.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertNull(a.mpSoundRainA);
        assertFalse(a.soundIconIsOn);
    }

    @Test
    public void colourPickerOkStoresColourTintsIconAndFadesBackground() {
        colors.edit().putInt("color", 0xFFFF0000).commit();
        MainActivity a = launch().get();

        click(a, R.id.nightlightColor);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker's old-colour swatch shows the colour stored before the dialog opened.
        assertEquals(0xFFFF0000, ((ColorDrawable) dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_oldColor)
                .getBackground()).getColor());
        // Removing the stored colour before OK shows that OK writes the picked colour itself
        // rather than leaving the earlier value in place.
        colors.edit().remove("color").commit();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Four seconds lets the background fade run to its end before the colour is read.
        idle(Duration.ofSeconds(4));

        assertEquals(0xFFFF0000, colors.getInt("color", 0));
        assertEquals(new PorterDuffColorFilter(0xFFFF0000, PorterDuff.Mode.SRC_ATOP),
                ((ImageView) a.findViewById(R.id.nightlightColor)).getColorFilter());
        // 0xFFFF0000 lightened: alpha 255 becomes 0x50 while red stays, as lightenShade gives, and
        // the result is both shown and stored.
        assertEquals(0x50FF0000, background(a));
        assertEquals(0x50FF0000, colors.getInt("backgroundColor", 0));
    }

    @Test
    public void colourPickerCancelChangesNothing() {
        MainActivity a = launch().get();
        int before = background(a);

        click(a, R.id.nightlightColor);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idles as long as the OK path does, so any fade that had been started would have
        // finished.
        idle(Duration.ofSeconds(4));

        // Preferences start empty in each test, so any write on cancel would show here.
        assertFalse(colors.contains("color"));
        assertFalse(colors.contains("backgroundColor"));
        assertEquals(before, background(a));
    }

    @Test
    public void colorChangedStoresColourAndTintsIcon() {
        MainActivity a = launch().get();
        // Calls the listener directly, with no dialog; only the stored colour and the icon tint
        // are checked, not the background.
        ColorPickerDialog.OnColorChangedListener listener = a;
        listener.colorChanged(0xFF0000FF);

        assertEquals(0xFF0000FF, colors.getInt("color", 0));
        assertEquals(new PorterDuffColorFilter(0xFF0000FF, PorterDuff.Mode.SRC_ATOP),
                ((ImageView) a.findViewById(R.id.nightlightColor)).getColorFilter());
    }

    @Test
    public void lightenShadeHalvesAlphaUpToEighty() {
        MainActivity a = launch().get();
        // Alpha is halved and capped at 80 while the colour bits are kept: 0xFF is 255, half is
        // 127, capped to 80, giving 0x50; 0x65 is 101, half is 50, giving 0x32 under the cap.
        assertEquals(0x5000FF00, a.lightenShade(0xFF00FF00));
        assertEquals(0x3200FF00, a.lightenShade(0x6500FF00));
    }

    @Test
    public void bannersAreHeldBackForThirtySecondsPerNetwork() {
        String[] keys = {"timeOfLastFacebookBannerRequest", "timeOfLastAmazonBannerRequest",
                "timeOfLastGoogleBannerRequest", "timeOfLastFlurryBannerRequest"};
        ActivityController<MainActivity> controller = launch();
        // The launch requests one banner and each later pause and resume requests one more: every
        // fresh stamp marks its network as skipped for 30 seconds, so the stub passes to the next
        // network, and after n starts exactly the first n keys exist.
        for (int shown = 1; shown <= keys.length; shown++) {
            if (shown > 1) {
                controller.pause().resume();
            }
            for (int i = 0; i < keys.length; i++) {
                // The key doubles as the failure message.
                assertEquals(keys[i], i < shown, prefs.contains(keys[i]));
            }
        }
        long[] times = new long[keys.length];
        for (int i = 0; i < keys.length; i++) {
            times[i] = prefs.getLong(keys[i], 0);
        }
        // With all four stamped less than 30 seconds ago, the stub names no network and no stamp
        // changes.
        controller.pause().resume();
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], times[i], prefs.getLong(keys[i], 0));
        }

        // Backdating facebook by 31000 ms puts it past the 30-second hold, so the next resume
        // requests it again, while amazon, still fresh, is left alone.
        prefs.edit().putLong(keys[0], times[0] - 31000).commit();
        controller.pause().resume();
        // Compared with >= because the fake clock may not have moved since the first stamp.
        assertTrue(prefs.getLong(keys[0], 0) >= times[0]);
        assertEquals(times[1], prefs.getLong(keys[1], 0));
    }

    @Test
    public void rotateColoursToggleIsKept() {
        MainActivity a = launch().get();
        click(a, R.id.nightlightRotateColor);
        assertEquals(R.drawable.nightlight_rotate_colors_on, shown(a, R.id.nightlightRotateColor));
        assertTrue(prefs.getBoolean("nightlightRotateColorsIsOn", false));
        click(a, R.id.nightlightRotateColor);
        assertEquals(R.drawable.nightlight_rotate_colors_off, shown(a, R.id.nightlightRotateColor));
        assertFalse(prefs.getBoolean("nightlightRotateColorsIsOn", true));
    }

    @Test
    public void digitalClockToggleIsKept() {
        MainActivity a = launch().get();
        click(a, R.id.nightlightDigitalTime);
        assertEquals(R.drawable.nightlight_digital_time_off, shown(a, R.id.nightlightDigitalTime));
        assertFalse(prefs.getBoolean("nightlightDigitalTimeIsOn", true));
        click(a, R.id.nightlightDigitalTime);
        assertEquals(R.drawable.nightlight_digital_time_on, shown(a, R.id.nightlightDigitalTime));
        assertTrue(prefs.getBoolean("nightlightDigitalTimeIsOn", false));
    }
}
