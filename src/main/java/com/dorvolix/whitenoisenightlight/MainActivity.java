/*
 * Runs the main screen of a sound machine and nightlight. Tapping a sound tile picks one of six
 * looping noise tracks, a play button starts or stops it, and tap-cycled sleep timers, colour
 * picks and display toggles set up the nightlight, which onNightlight opens as a separate
 * activity. Playback state lives in soundNumber and soundIconIsOn. playSounds always releases the
 * existing players before it creates new ones, then re-arms the sound sleep timer on
 * soundSleepTimerHandler, which startSoundSleepTimerRunnable must create first. A phone-call
 * listener pauses playback and may resume it. Sound and toggle settings persist in the PREFS_NAME
 * file, and colours persist in default preferences.
 */
package com.dorvolix.whitenoisenightlight;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Implements ColorPickerDialog.OnColorChangedListener so that colorChanged can receive colours
 * from that dialog; colours from AmbilWarnaDialog arrive through onChooseColor instead.
 */
public class MainActivity extends LocalAdvertisingActivity implements ColorPickerDialog.OnColorChangedListener{

    /**
     * Players for the sound that is playing now; several tracks layer copies of one file started
     * at staggered offsets. A field is non-null only while its player is alive, and stopAllSounds
     * relies on that null check.
     */
    MediaPlayer mpSoundWhiteNoiseA, mpSoundWhiteNoiseB, mpSoundWhiteNoiseC ;
    MediaPlayer mpSoundRainA, mpSoundRainB ;
    MediaPlayer pinkSound, pinkSoundB, pinkSoundC ;
    MediaPlayer mpSoundWavesA ;
    MediaPlayer mpSoundBrownA, mpSoundBrownB, mpSoundBrownC ;
    MediaPlayer mpSoundCricketA, mpSoundCricketB ;
    MediaPlayer mpAlarm;

    public Handler soundWhiteNoiseHandler, soundRainHandler, soundPinkHandler ;
    /**
     * Created in startSoundSleepTimerRunnable, so it stays null until onCreate has called that
     * method; playSounds and onSoundMachineSleepTimer dereference it without a check.
     */
    public Handler soundSleepTimerHandler ;
    public Handler soundCricketHandler ;
    public Runnable soundWhiteNoiseRunnable, soundRainRunnable, soundPinkRunnable, soundSleepTimerRunnable ;
    public Runnable soundCricketRunnable ;

    ImageView soundRain, soundWhiteNoise, soundPink, soundWaves, soundBrown, soundCricket ;
    ImageView soundIcon ;

    ImageView nightlightDigitalTime ;
    private boolean nightlightDigitalTimeIsOn ;
    private boolean nightlightAnalogTimeIsOn ;
    private boolean nightlightRotateColorsIsOn ;

    Button turnOnNightlightButton ;
    ImageView nightlightColor, nightlightRotateColor ;
    ImageView weatherIcon, nightlightAnalogTime ;
    /**
     * True while the play button shows pause and sound is meant to play; tile taps restart
     * playback only when this is set.
     */
    boolean soundIconIsOn ;
    /**
     * Set when a call starts ringing while sound is on, so the idle state after an unanswered call
     * knows to resume.
     */
    public boolean soundWasOnBeforePhoneCall ;
    boolean alarmPreviewPlaying ;

    boolean alarmIconIsOn ;

    /**
     * Selected track: 0 white noise, 1 rain, 2 pink, 3 waves, 4 brown, 5 cricket, matching the
     * cases in playSounds and setInitialSoundIcon.
     */
    private int soundNumber ;
    public static final String PREFS_NAME = "MyPrefsFile" ;

    /**
     * Cycles 0 -> 15 -> 30 -> 60 -> 0 minutes on each tap; 0 means no timer is armed.
     */
    int soundMachineSleepTimerSleepMinutes ;
    int seekBarSoundVolume ;

    ImageView soundMachineSleepTimerImageView ;

    //alarm timer
    int alarmHour ;
    int alarmMinute ;

    //nightlight sleep timer
    int nightlightSleepTimerSleepMinutes ;
    ImageView nightlightSleepTimerImageView ;

    TelephonyManager telephonyManager ;

    PhoneStateListener callStateListener ;

    TextView temp;
    /**
     * Refreshed from default preferences on every onResume and applied to the root layout.
     */
    int currentBackgroundColorInteger ;
    int iCurrentSelection ;
    ImageView condIcon ;

    TextView alarmTime ;
    ImageView alarmPhone, alarmFlute, alarmCello, alarmBird, alarmIcon,
            alarmViolin, alarmPiano, alarmGuitar, alarmTechno, alarmPlay;

    String whiteNoiseString, temperatureScale ;
    long lastTimeWeatherUpdated;

    private GoogleAnalytics myGAInstance;
    private Tracker myTracker ;
    /**
     * Both colour keys live in default shared preferences, not in the PREFS_NAME file that holds
     * the sound settings.
     */
    private static final String COLOR_PREFERENCE_KEY = "color";
    private static final String BACKGROUND_COLOR_PREFERENCE_KEY = "backgroundColor";
    View view ;

    /**
     * Lights only the tile for the given number and leaves the other tiles on their layout images;
     * a number outside 0..5 changes nothing.
     */
    public void setInitialSoundIcon(int tempSoundNumber){

        switch (tempSoundNumber){
            case 0:
                soundWhiteNoise.setImageResource(R.drawable.white_noise_on);
                break ;
            case 1:
                soundRain.setImageResource(R.drawable.rain_on);
                break ;
            case 2:
                soundPink.setImageResource(R.drawable.pink_on);
                break ;
            case 3:
                soundWaves.setImageResource(R.drawable.waves_on);
                break ;
            case 4:
                soundBrown.setImageResource(R.drawable.brown_on);
                break ;
            case 5:
                soundCricket.setImageResource(R.drawable.cricket_on);
                break ;
        }
    }

    /**
     * Maps a stored minute count to its icon; a value other than 0, 15, 30 or 60 leaves the layout
     * image unchanged.
     */
    public void setInitialSoundMachineSleepTimerIcon(int tempSleepNumber){
        switch (tempSleepNumber){
            case 0:
                soundMachineSleepTimerImageView.setImageResource(R.drawable.nightlight_sleep_timer_zero);
                break ;
            case 15:
                soundMachineSleepTimerImageView.setImageResource(R.drawable.nightlight_sleep_timer_fifteen);
                break ;
            case 30:
                soundMachineSleepTimerImageView.setImageResource(R.drawable.nightlight_sleep_timer_thirty);
                break ;
            case 60:
                soundMachineSleepTimerImageView.setImageResource(R.drawable.nightlight_sleep_timer_sixty);
                break ;
        }
    }

    /**
     * Same mapping as the sound-machine version, applied to the nightlight timer icon.
     */
    public void setInitialSleepTimerIcon(int tempSleepNumber){
        switch (tempSleepNumber){
            case 0:
                nightlightSleepTimerImageView.setImageResource(R.drawable.nightlight_sleep_timer_zero);
                break ;
            case 15:
                nightlightSleepTimerImageView.setImageResource(R.drawable.nightlight_sleep_timer_fifteen);
                break ;
            case 30:
                nightlightSleepTimerImageView.setImageResource(R.drawable.nightlight_sleep_timer_thirty);
                break ;
            case 60:
                nightlightSleepTimerImageView.setImageResource(R.drawable.nightlight_sleep_timer_sixty);
                break ;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any findViewById below, which would otherwise return null.
        setContentView(R.layout.activity_main_new);

        //shared preferences
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        //sound buttons
        soundIconIsOn = false ;
        soundWasOnBeforePhoneCall = false ;
        soundIcon = (ImageButton) findViewById(R.id.soundToggleButton) ;
        soundRain = (ImageView) findViewById(R.id.soundRain) ;
        soundWhiteNoise = (ImageView) findViewById(R.id.soundWhiteNoise) ;
        soundPink = (ImageView) findViewById(R.id.soundPink) ;
        soundWaves = (ImageView) findViewById(R.id.soundWaves);
        soundBrown = (ImageView) findViewById(R.id.soundBrown);
        soundCricket = (ImageView) findViewById(R.id.soundCricket);
        // First launch defaults to 1, so rain is preselected.
        soundNumber = settings.getInt("soundNumber", 1);
        setInitialSoundIcon(soundNumber);

        //sleep timer
        soundMachineSleepTimerImageView = (ImageView)findViewById(R.id.soundMachineSleepTimer) ;
        // Restoring the minutes only sets the icon; the timer is not posted until playSounds runs
        // or the button is tapped.
        soundMachineSleepTimerSleepMinutes = settings.getInt("soundMachineSleepTimerSleepMinutes", 0) ;
        setInitialSoundMachineSleepTimerIcon(soundMachineSleepTimerSleepMinutes);

        //nightlight buttons
        nightlightColor = (ImageView) findViewById(R.id.nightlightColor) ;

        nightlightRotateColor = (ImageView)findViewById(R.id.nightlightRotateColor) ;
        nightlightDigitalTime = (ImageView) findViewById(R.id.nightlightDigitalTime) ;
        // Digital time defaults to on, analog time and colour rotation to off.
        nightlightDigitalTimeIsOn = settings.getBoolean("nightlightDigitalTimeIsOn", true);
        nightlightAnalogTimeIsOn = settings.getBoolean("nightlightAnalogTimeIsOn", false);
        nightlightRotateColorsIsOn = settings.getBoolean("nightlightRotateColorsIsOn", false);

        if(nightlightDigitalTimeIsOn){
            nightlightDigitalTime.setImageResource(R.drawable.nightlight_digital_time_on);
        }
        else{
            nightlightDigitalTime.setImageResource(R.drawable.nightlight_digital_time_off);
        }

        if(nightlightRotateColorsIsOn) {
            nightlightRotateColor.setImageResource(R.drawable.nightlight_rotate_colors_on);
        }
        else{
            nightlightRotateColor.setImageResource(R.drawable.nightlight_rotate_colors_off);
        }

        //sleep timer
        nightlightSleepTimerImageView = (ImageView)findViewById(R.id.nightlightSleepTimer) ;
        nightlightSleepTimerSleepMinutes = settings.getInt("nightlightSleepTimerSleepMinutes", 0) ;
        setInitialSleepTimerIcon(nightlightSleepTimerSleepMinutes);

        myGAInstance = GoogleAnalytics.getInstance(this);
        myTracker = myGAInstance.getTracker("UA-XXXXXXXX-X");

        // Records a view hit for this screen each time the activity is created.
        myTracker.sendView("MainActivity");

        // Creates the handler and runnable that playSounds and onSoundMachineSleepTimer post to,
        // so it has to come before any playback can start.
        startSoundSleepTimerRunnable();

        turnOffSoundsUponIncomingPhoneCall();

    }

    /**
     * Registers a listener that reacts to call states: ringing stops sound and remembers whether
     * it was on, answering clears that memory, and going idle resumes only if the flag is still
     * set.
     */
    public void turnOffSoundsUponIncomingPhoneCall(){
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        callStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // ringing: remember whether sound was playing, then pause it
                if(state == TelephonyManager.CALL_STATE_RINGING) {
                    // Records whether playback was active at the moment the phone rang.
                    if(soundIconIsOn){
                        MainActivity.this.soundWasOnBeforePhoneCall = true ;
                    }
                    else{
                        MainActivity.this.soundWasOnBeforePhoneCall = false ;
                    }
                    MainActivity.this.soundIcon.setImageResource(R.drawable.play);
                    MainActivity.this.stopAllSounds();
                    MainActivity.this.soundIconIsOn = false ;
                }
                // off hook: the call was answered
                if(state == TelephonyManager.CALL_STATE_OFFHOOK){
                    // Clearing the flag here stops the later IDLE event from resuming playback
                    // after a call that was answered; a call placed from the device also passes
                    // through this state.
                    MainActivity.this.soundIcon.setImageResource(R.drawable.play);
                    MainActivity.this.stopAllSounds();
                    MainActivity.this.soundIconIsOn = false ;
                    MainActivity.this.soundWasOnBeforePhoneCall = false ;
                }
                // idle: resume if the call was not answered
                if(state == TelephonyManager.CALL_STATE_IDLE && soundWasOnBeforePhoneCall){
                    // onSound acts as a toggle; because ringing already set soundIconIsOn to
                    // false, this call turns playback back on. onSound ignores its View argument.
                    MainActivity.this.onSound(view);
                }
            }
        };
        // Stays registered until onDestroy switches it to LISTEN_NONE.
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);

        // Set again on every start; setOnClickListener replaces the earlier listener, so only one
        // handler is ever active.
        nightlightColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Initialize AmbilWarnaDialog
                final int color = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getInt(COLOR_PREFERENCE_KEY, 0xFF1692D8);

                // Opens the picker at the saved colour, or at the default 0xFF1692D8 if none has
                // been saved.
                onChooseColor(color);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        displayLocalBannerAd();

        // Reapplies the saved nightlight tint after returning from the picker or another activity.
        nightlightColor.setColorFilter(PreferenceManager.getDefaultSharedPreferences(this).getInt(COLOR_PREFERENCE_KEY, 0xFF1692D8));
        LinearLayout rlBackground = (LinearLayout) findViewById(R.id.rlBackground);

        // The default has the same RGB digits as the default tint, with alpha 0x50 (80), which is
        // the cap that lightenShade applies.
        currentBackgroundColorInteger = PreferenceManager.getDefaultSharedPreferences(this).getInt(BACKGROUND_COLOR_PREFERENCE_KEY, 0x501692D8);
        rlBackground.setBackgroundColor(currentBackgroundColorInteger);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only soundNumber is saved here; the timers and toggles are committed as soon as they
        // change.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        //sound preferences
        editor.putInt("soundNumber", soundNumber);

        //must commit all sharedpreferences changes
        editor.commit();
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // Unregisters first so that a late call event cannot try to restart sound while the
        // players are being released.
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);

        // Releases every player so no sound outlives the activity, and drops a pending sleep timer.
        stopAllSounds();
        soundSleepTimerHandler.removeCallbacks(soundSleepTimerRunnable);
    }

    // The methods are the event-handler methods
    public void onSoundWhiteNoise(View view) {
        // Each of the six tile handlers follows this pattern: turn on its own tile image, turn off
        // the other five, store its soundNumber, and restart playback only if sound is already on,
        // so picking a tile while paused just preselects it.
        soundWhiteNoise.setImageResource(R.drawable.white_noise_on);
        soundRain.setImageResource(R.drawable.rain_off);
        soundPink.setImageResource(R.drawable.pink_off);
        soundWaves.setImageResource(R.drawable.waves_off);
        soundBrown.setImageResource(R.drawable.brown_off);
        soundCricket.setImageResource(R.drawable.cricket_off);
        soundNumber = 0 ;
        if(soundIconIsOn){
            playSounds();
        }
        myTracker.sendEvent("Sound Machine", "White Noise", "White Noise",1L);
    }

    public void onSoundRain(View view) {
        soundWhiteNoise.setImageResource(R.drawable.white_noise_off);
        soundRain.setImageResource(R.drawable.rain_on);
        soundPink.setImageResource(R.drawable.pink_off);
        soundWaves.setImageResource(R.drawable.waves_off);
        soundBrown.setImageResource(R.drawable.brown_off);
        soundCricket.setImageResource(R.drawable.cricket_off);
        soundNumber = 1 ;
        if(soundIconIsOn){
            playSounds();
        }
        myTracker.sendEvent("Sound Machine", "Rain", "Rain",1L);
    }

    public void onSoundPink(View view) {
        soundWhiteNoise.setImageResource(R.drawable.white_noise_off);
        soundRain.setImageResource(R.drawable.rain_off);
        soundPink.setImageResource(R.drawable.pink_on);
        soundWaves.setImageResource(R.drawable.waves_off);
        soundBrown.setImageResource(R.drawable.brown_off);
        soundCricket.setImageResource(R.drawable.cricket_off);
        soundNumber = 2 ;
        if(soundIconIsOn){
            playSounds();
        }
        myTracker.sendEvent("Sound Machine", "Thunder Storm", "Thunder Storm",1L);
    }

    public void onSoundWaves(View view) {
        soundWhiteNoise.setImageResource(R.drawable.white_noise_off);
        soundRain.setImageResource(R.drawable.rain_off);
        soundPink.setImageResource(R.drawable.pink_off);
        soundWaves.setImageResource(R.drawable.waves_on);
        soundBrown.setImageResource(R.drawable.brown_off);
        soundCricket.setImageResource(R.drawable.cricket_off);
        soundNumber = 3 ;
        if(soundIconIsOn){
            playSounds();
        }
        myTracker.sendEvent("Sound Machine", "Waves", "Waves",1L);
    }

    public void onSoundBrown(View view) {
        soundWhiteNoise.setImageResource(R.drawable.white_noise_off);
        soundRain.setImageResource(R.drawable.rain_off);
        soundPink.setImageResource(R.drawable.pink_off);
        soundWaves.setImageResource(R.drawable.waves_off);
        soundBrown.setImageResource(R.drawable.brown_on);
        soundCricket.setImageResource(R.drawable.cricket_off);
        soundNumber = 4 ;
        if(soundIconIsOn){
            playSounds();
        }
        myTracker.sendEvent("Sound Machine", "Brown", "Brown",1L);
    }

    public void onSoundCricket(View view) {
        soundWhiteNoise.setImageResource(R.drawable.white_noise_off);
        soundRain.setImageResource(R.drawable.rain_off);
        soundPink.setImageResource(R.drawable.pink_off);
        soundWaves.setImageResource(R.drawable.waves_off);
        soundBrown.setImageResource(R.drawable.brown_off);
        soundCricket.setImageResource(R.drawable.cricket_on);
        soundNumber = 5 ;
        if(soundIconIsOn){
            playSounds();
        }
        myTracker.sendEvent("Sound Machine", "Cricket", "Cricket", 1L);
    }


    /**
     * Releases every player before starting the selected track, so switching tiles never stacks
     * two sounds. It then restarts the sleep countdown from now.
     */
    public void playSounds(){
        //turn off sound
        stopAllSounds() ;

        // turn on corresponding sound
        switch (soundNumber) {
            case 0:
                startWhiteNoiseSound() ;
                break ;
            case 1:
                startRainSound() ;
                break ;
            case 2:
                startPinkSound() ;
                break ;
            case 3:
                startWavesSound() ;
                break ;
            case 4:
                startBrownSound() ;
                break ;
            case 5:
                startCricketSound() ;
                break ;
        }

        //restart the sleep timer if the sleep feature is activated
        soundSleepTimerHandler.removeCallbacks(soundSleepTimerRunnable);
        // Minutes to milliseconds: 15 gives 15*60*1000 = 900000 ms; the largest value, 60, gives
        // 3600000 ms, well within int range.
        if(soundMachineSleepTimerSleepMinutes != 0) {
            soundSleepTimerHandler.postDelayed(soundSleepTimerRunnable, soundMachineSleepTimerSleepMinutes * 60 * 1000);
        }
    }

    /**
     * Toggles playback and the play/pause icon. Stopping does not cancel a posted sleep timer; if
     * that timer fires later, it only resets the icon and releases players that are already null.
     */
    public void onSound(View view) {
        if (soundIconIsOn == false) {
            soundIcon.setImageResource(R.drawable.pause);
            soundIconIsOn = true;
            //play sound
            playSounds() ;
            myTracker.sendEvent("Sound On", "Sound On", "Sound On",1L);
        }
        else {
            soundIcon.setImageResource(R.drawable.play);
            stopAllSounds();
            soundIconIsOn = false ;
        }
    }

    /**
     * Three looping copies of the same file, started at 0 s, 30 s and 60 s, so the layered copies
     * are out of phase; seekTo takes milliseconds.
     */
    public void startWhiteNoiseSound(){
        mpSoundWhiteNoiseA = MediaPlayer.create(this, R.raw.white_noise);
        mpSoundWhiteNoiseA.start() ;
        mpSoundWhiteNoiseA.setLooping(true);

        mpSoundWhiteNoiseB = MediaPlayer.create(this, R.raw.white_noise);
        mpSoundWhiteNoiseB.start() ;
        mpSoundWhiteNoiseB.seekTo(30000);
        mpSoundWhiteNoiseB.setLooping(true);

        mpSoundWhiteNoiseC = MediaPlayer.create(this, R.raw.white_noise);
        mpSoundWhiteNoiseC.start() ;
        mpSoundWhiteNoiseC.seekTo(60000);
        mpSoundWhiteNoiseC.setLooping(true);
    }

    /**
     * Two rain copies, one offset by 10 s, layered the same way.
     */
    public void startRainSound(){
        mpSoundRainA = MediaPlayer.create(this, R.raw.rain);
        mpSoundRainA.start() ;
        mpSoundRainA.seekTo(10000);
        mpSoundRainA.setLooping(true);
        mpSoundRainB = MediaPlayer.create(this, R.raw.rain);
        mpSoundRainB.start() ;
        mpSoundRainB.setLooping(true);
    }

    /**
     * Three pink copies offset by 0, 7 and 13 seconds.
     */
    public void startPinkSound(){
        pinkSound = MediaPlayer.create(this, R.raw.pink);
        pinkSound.start() ;
        pinkSound.setLooping(true);

        pinkSoundB = MediaPlayer.create(this, R.raw.pink);
        pinkSoundB.start() ;
        pinkSoundB.seekTo(7000);
        pinkSoundB.setLooping(true);

        pinkSoundC = MediaPlayer.create(this, R.raw.pink);
        pinkSoundC.start() ;
        pinkSoundC.seekTo(13000);
        pinkSoundC.setLooping(true);
    }

    /**
     * Two cricket copies, the first one offset by 4 s.
     */
    public void startCricketSound(){
        mpSoundCricketA = MediaPlayer.create(this, R.raw.cricket);
        mpSoundCricketA.start() ;
        mpSoundCricketA.seekTo(4000);
        mpSoundCricketA.setLooping(true);

        mpSoundCricketB = MediaPlayer.create(this, R.raw.cricket);
        mpSoundCricketB.start() ;
        mpSoundCricketB.setLooping(true);
    }

    /**
     * Waves use a single looping player.
     */
    public void startWavesSound(){
        mpSoundWavesA = MediaPlayer.create(this, R.raw.waves_crashing);
        mpSoundWavesA.start() ;
        mpSoundWavesA.setLooping(true);
    }

    /**
     * Three brown copies offset by 0, 7 and 12 seconds.
     */
    public void startBrownSound(){
        mpSoundBrownA = MediaPlayer.create(this, R.raw.brown);
        mpSoundBrownA.start() ;
        mpSoundBrownA.setLooping(true);
        mpSoundBrownB = MediaPlayer.create(this, R.raw.brown);
        mpSoundBrownB.start() ;
        mpSoundBrownB.seekTo(7000);
        mpSoundBrownB.setLooping(true);
        mpSoundBrownC = MediaPlayer.create(this, R.raw.brown);
        mpSoundBrownC.start() ;
        mpSoundBrownC.seekTo(12000);
        mpSoundBrownC.setLooping(true);
    }

    /**
     * Releases and nulls each player that exists; the null checks make it fine to call repeatedly
     * or before any sound has started, as playSounds and the phone listener do.
     */
    public void stopAllSounds(){
        if(mpSoundWhiteNoiseA!=null){
            mpSoundWhiteNoiseA.release();
            mpSoundWhiteNoiseA = null ;
        }

        if(mpSoundWhiteNoiseB!=null){
            mpSoundWhiteNoiseB.release();
            mpSoundWhiteNoiseB = null ;
        }

        if(mpSoundWhiteNoiseC!=null){
            mpSoundWhiteNoiseC.release();
            mpSoundWhiteNoiseC = null ;
        }

        if(mpSoundRainA!=null){
            mpSoundRainA.release();
            mpSoundRainA = null ;
        }

        if(mpSoundRainB!=null){
            mpSoundRainB.release();
            mpSoundRainB = null ;
        }

        if(pinkSound!=null){
            pinkSound.release();
            pinkSound = null ;
        }

        if(pinkSoundB!=null){
            pinkSoundB.release();
            pinkSoundB = null ;
        }

        if(pinkSoundC!=null){
            pinkSoundC.release();
            pinkSoundC = null ;
        }

        if(mpSoundWavesA!=null){
            mpSoundWavesA.release();
            mpSoundWavesA = null ;
        }
        //-----------------------------
        if(mpSoundBrownA!=null){
            mpSoundBrownA.release();
            mpSoundBrownA = null ;
        }

        if(mpSoundBrownB!=null){
            mpSoundBrownB.release();
            mpSoundBrownB = null ;
        }

        if(mpSoundBrownC!=null){
            mpSoundBrownC.release();
            mpSoundBrownC = null ;
        }
        //-----------------------------
        if(mpSoundCricketA!=null){
            mpSoundCricketA.release();
            mpSoundCricketA = null ;
        }
        //-----------------------------
        if(mpSoundCricketB!=null){
            mpSoundCricketB.release();
            mpSoundCricketB = null ;
        }
    }

    /**
     * Builds the sleep-timer runnable but does not post it. The no-argument Handler binds to the
     * looper of the calling thread, which is the main thread when onCreate calls this, so the
     * runnable can touch views. When it fires, it resets the icon and stops sound; any exception
     * inside it is swallowed.
     */
    public void startSoundSleepTimerRunnable(){
        soundSleepTimerRunnable = new Runnable() {
            @Override
            public void run() {

                try {
                    soundIcon.setImageResource(R.drawable.play);
                    //turn off all the sounds
                    stopAllSounds();
                    soundIconIsOn = false ;
                }
                catch (Exception e){

                }
            }
        };
        soundSleepTimerHandler = new Handler() ;
    }

    /**
     * Advances the sound sleep timer one step and re-arms it from now. For example, at 30 a tap
     * sets 60 and posts the stop for 3600000 ms later; at 60 a tap sets 0 and leaves nothing
     * posted.
     */
    public void onSoundMachineSleepTimer(View view) {

        switch (soundMachineSleepTimerSleepMinutes){
            case 0:
                soundMachineSleepTimerImageView.setImageResource(R.drawable.nightlight_sleep_timer_fifteen);
                soundMachineSleepTimerSleepMinutes = 15 ;
                break ;
            case 15:
                soundMachineSleepTimerImageView.setImageResource(R.drawable.nightlight_sleep_timer_thirty);
                soundMachineSleepTimerSleepMinutes = 30 ;
                break ;
            case 30:
                soundMachineSleepTimerImageView.setImageResource(R.drawable.nightlight_sleep_timer_sixty);
                soundMachineSleepTimerSleepMinutes = 60 ;
                break ;
            case 60:
                soundMachineSleepTimerImageView.setImageResource(R.drawable.nightlight_sleep_timer_zero);
                soundMachineSleepTimerSleepMinutes = 0 ;
                break ;
        }

        // Removing first keeps at most one pending stop. The timer is armed even while paused, in
        // which case firing only resets the icon.
        soundSleepTimerHandler.removeCallbacks(soundSleepTimerRunnable);
        if(soundMachineSleepTimerSleepMinutes != 0) {
            soundSleepTimerHandler.postDelayed(soundSleepTimerRunnable, soundMachineSleepTimerSleepMinutes * 60 * 1000);
        }

        myTracker.sendEvent("SoundMachine", "Sleep Timer", "Sleep Timer",
                (long) soundMachineSleepTimerSleepMinutes);

        // Persists the choice right away, unlike soundNumber, which waits for onPause.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt("soundMachineSleepTimerSleepMinutes", soundMachineSleepTimerSleepMinutes);

        editor.commit();

    }

    /**
     * Keeps the hue, saturation and value and lowers the alpha to half, capped at 80. Example: an
     * opaque colour with alpha 255 gives 127.5, which is capped to 80; a colour with alpha 80
     * gives 40.
     */
    public int lightenShade(int colorFromForeground){

        float [] hsv = new float[3];
        int newAlphaInt = (int) Math.min(80, Color.alpha(colorFromForeground) * .5);
        Color.colorToHSV(colorFromForeground, hsv);
        int newBackgroundColor = Color.HSVToColor(newAlphaInt, hsv);

        return newBackgroundColor;
    }

    /**
     * Fades the root background from the stored background colour to a lighter shade of the picked
     * colour over 3.5 seconds, and runs only when the api_version string resource parses to 11 or
     * more.
     */
    @TargetApi(11)
    public void animateBackground(int colorFromForeground){

        try {
            // If the resource does not parse as an integer, the NumberFormatException is caught
            // below and no animation runs.
            if(Integer.parseInt(getString(R.string.api_version) )>= 11) {
                // Starts from white when no background colour has been saved yet.
                Integer colorFrom = PreferenceManager.getDefaultSharedPreferences(this).getInt(BACKGROUND_COLOR_PREFERENCE_KEY, Color.WHITE);
                Integer colorTo = lightenShade(colorFromForeground);

                ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    // The layout is looked up once, when the listener is created, instead of on
                    // every frame.
                    LinearLayout rlBackground = (LinearLayout) findViewById(R.id.rlBackground);

                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        rlBackground.setBackgroundColor((Integer) animator.getAnimatedValue());
                    }
                });
                colorAnimation.setDuration(3500); // milliseconds
                colorAnimation.start();

                // The target colour is saved as the animation starts, so the next onResume shows
                // the final colour even if the fade is cut short.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(BACKGROUND_COLOR_PREFERENCE_KEY, (colorTo)).commit();
            }
        }
        catch(Exception e){

        }

    }

    /**
     * Opens AmbilWarnaDialog at the given colour. OK saves the pick, tints the icon, fades the
     * background and logs the colour value; Cancel does nothing.
     */
    public void onChooseColor(int color) {
        final AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, color, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putInt(COLOR_PREFERENCE_KEY, color).commit();
                nightlightColor.setColorFilter(color);

                animateBackground(color);

                // color is the color selected by the user.
                myTracker.sendEvent("Nightlight", "Color Picked", String.valueOf(color), 1L);
            }

             @Override
             public void onCancel(AmbilWarnaDialog dialog) {
                // cancel was selected by the user
             }
             });

        // The window animation must be set before show, so it applies as the dialog opens.
        dialog.getDialog().getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation; //replace the default dialog animation
        dialog.show();
    }

    /**
     * Saves and applies the tint like AmbilWarnaDialog's OK, but leaves the background unchanged.
     */
    @Override
    public void colorChanged(int color) {
        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putInt(COLOR_PREFERENCE_KEY, color).commit();
        nightlightColor.setColorFilter(color);
    }

    /**
     * Opens the NightLight activity on top of this one; this activity stays in the back stack.
     */
    public void onNightlight(View v){

        Intent intentStartNightLight = new Intent(MainActivity.this, NightLight.class);
        startActivity(intentStartNightLight);
        myTracker.sendEvent("Nightlight","Start Nightlight","Start Nightlight",1L);
    }

    public void onNightlightRotateColor(View v){

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // Toggles the value stored in preferences rather than the field, then writes the new state
        // back.
        nightlightRotateColorsIsOn = settings.getBoolean("nightlightRotateColorsIsOn", false);

        if(nightlightRotateColorsIsOn){
            nightlightRotateColorsIsOn = false ;
            nightlightRotateColor.setImageResource(R.drawable.nightlight_rotate_colors_off);
        }
        else {
            nightlightRotateColorsIsOn = true ;
            nightlightRotateColor.setImageResource(R.drawable.nightlight_rotate_colors_on);
        }

        editor.putBoolean("nightlightRotateColorsIsOn", nightlightRotateColorsIsOn);
        editor.commit();
    }

    /**
     * Flips the digital clock flag and its icon, then commits the new state at once.
     */
    public void onNightlightDigitalTime(View v){

        if(nightlightDigitalTimeIsOn == false){
            nightlightDigitalTime.setImageResource(R.drawable.nightlight_digital_time_on);
            nightlightDigitalTimeIsOn = true;
            myTracker.sendEvent("Nightlight", "Digital", "Digital On", 1L);
        }
        else {
            nightlightDigitalTime.setImageResource(R.drawable.nightlight_digital_time_off);
            nightlightDigitalTimeIsOn = false;
            // An off event is logged with the value -1, so on and off events cancel out when
            // summed.
            myTracker.sendEvent("Nightlight", "Digital", "Digital Off", -1L);
        }

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean("nightlightDigitalTimeIsOn", nightlightDigitalTimeIsOn);
        editor.commit();
    }

    /**
     * Cycles the nightlight sleep timer 0 -> 15 -> 30 -> 60 -> 0 like the sound timer, but only
     * the icon and the stored value change; nothing is scheduled here.
     */
    public void onNightlightSleepTimer(View v){
        switch (nightlightSleepTimerSleepMinutes){
            case 0:
                nightlightSleepTimerImageView.setImageResource(R.drawable.nightlight_sleep_timer_fifteen);
                nightlightSleepTimerSleepMinutes = 15 ;
                break ;
            case 15:
                nightlightSleepTimerImageView.setImageResource(R.drawable.nightlight_sleep_timer_thirty);
                nightlightSleepTimerSleepMinutes = 30 ;
                break ;
            case 30:
                nightlightSleepTimerImageView.setImageResource(R.drawable.nightlight_sleep_timer_sixty);
                nightlightSleepTimerSleepMinutes = 60 ;
                break ;
            case 60:
                nightlightSleepTimerImageView.setImageResource(R.drawable.nightlight_sleep_timer_zero);
                nightlightSleepTimerSleepMinutes = 0 ;
                break ;
        }

        myTracker.sendEvent("Nightlight", "Sleep Timer", "Sleep Timer",
                (long) nightlightSleepTimerSleepMinutes);

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt("nightlightSleepTimerSleepMinutes", nightlightSleepTimerSleepMinutes);
        editor.commit();
    }
    }
