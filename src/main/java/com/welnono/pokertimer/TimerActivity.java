/*
 * Runs a poker blinds countdown whose starting time and blinds level arrive as text extras from
 * TimerSettingsActivity. The timer's displayed text is the shared state: getCurrentTimerValue
 * parses it back into milliseconds, and onTick rewrites it each second through updateTimer. When a
 * level ends, onFinish plays a sound, restarts the countdown from the launch time and moves the
 * blinds one step through the static list that TimerSettingsActivity fills. If that list is empty,
 * the blinds buttons change nothing.
 */
package com.welnono.pokertimer;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ToggleButton;

public class TimerActivity extends AppCompatActivity {

    private ToggleButton playButton;
    private Animation animRotate;
    private Animation animScale;
    private TextView timerTextView;
    private TextView blindsTextView;
    private CountDownTimerWithPause cdTimer;
    private String defaultBlinds;
    private String defaultTimer;
    /**
     * Separates the first press of play, which starts the countdown, from later presses, which
     * resume it. resetTimer clears it again.
     */
    private boolean timerEverStarted = false;
    /**
     * Milliseconds still to run. onTick keeps it current, and onFinish seeds each new level from
     * it.
     */
    private long millisLeftForTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Keeps the screen awake so the countdown stays visible during play.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        timerTextView = findViewById(R.id.txtTimerView);
        blindsTextView = findViewById(R.id.txtBlindsView);
        setTimerFont();
        playButton = findViewById(R.id.btnPausePlay);

        fillTimerAndBlinds();

        animRotate = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
        animScale = AnimationUtils.loadAnimation(this, R.anim.anim_scale);

        // "15:00" parses to 900000 ms. If the TIME extra was missing, the blank text has no colon
        // and this call throws.
        millisLeftForTimer = getCurrentTimerValue();

        // The extra 100 ms lets a slightly late first tick still divide to the starting second.
        // For example, 900100 ms gives 900 s, which shows "15:00" rather than "14:59".
        cdTimer = new CountDownTimerWithPause(millisLeftForTimer + 100, 1000, true) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The cast comes before the division, and the seconds are truncated. For example,
                // 899999 ms shows 14:59.
                updateTimer((int)millisUntilFinished / 1000);
                millisLeftForTimer = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                // Play the level-up sound, then restart the countdown with the next blinds level
                String soundUrl = "android.resource://" + getPackageName() + "/" + R.raw.deducted;
                Uri soundUri = Uri.parse(soundUrl);
                Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), soundUri);
                ringtone.play();

                // Every new level uses the time passed in at launch, not whatever the display last
                // showed.
                millisLeftForTimer = getDefaultTimerValue();
                // The blinds view is passed only so increaseBlinds can animate it. At the last
                // level the text stays unchanged.
                increaseBlinds(blindsTextView);
                cdTimer.setmMillisInFuture(millisLeftForTimer + 100);
                startCountDownTimer();
                cdTimer.setmMillisInFuture(millisLeftForTimer + 100);
            }
        };
    }

    /**
     * The ToggleButton has already flipped its checked state when this runs, so "checked" means
     * the user asked to play.
     */
    public void controlTimer(View view) {
        view.startAnimation(animScale);
        // Re-reads the display so that millisLeftForTimer matches what is shown, for example after
        // resetTimer restored the default.
        millisLeftForTimer = getCurrentTimerValue();
        if (playButton.isChecked()) {
            if (timerEverStarted) {
                cdTimer.resume();
            }
            else {
                startCountDownTimer();
                timerEverStarted = true;
            }
        }
        else {
            cdTimer.pause();
        }
    }

    /**
     * Steps to the next level in the shared list. Text that is not in the list gives index -1, so
     * the first level is shown.
     */
    public void increaseBlinds(View view) {
        view.startAnimation(animScale);
        String actualBlinds = blindsTextView.getText().toString();
        int index = TimerSettingsActivity.blinds.indexOf(actualBlinds);
        if (index + 1 < TimerSettingsActivity.blinds.size()) {
            blindsTextView.setText(TimerSettingsActivity.blinds.get(index+1));
        }
    }

    /**
     * Nothing changes at the first level or for text not in the list, since the index is then 0 or
     * -1.
     */
    public void decreaseBlinds(View view) {
        view.startAnimation(animScale);
        String actualBlinds = blindsTextView.getText().toString();
        int index = TimerSettingsActivity.blinds.indexOf(actualBlinds);
        if (index > 0) {
            blindsTextView.setText(TimerSettingsActivity.blinds.get(index - 1));
        }
    }

    /**
     * Stops the countdown and restores both displays to the launch values. Because
     * timerEverStarted becomes false, the next play press starts a new countdown instead of
     * resuming.
     */
    public void resetTimer(View view) {
        view.startAnimation(animScale);
        timerEverStarted = false;
        // The display is reset before it is parsed below, so millisLeftForTimer matches the
        // default.
        timerTextView.setText(defaultTimer);
        if (cdTimer != null) {
            cdTimer.cancel();
        }
        millisLeftForTimer = getCurrentTimerValue();
        // Leaves the toggle showing play, so the next press counts as a start.
        if (playButton.isChecked()) {
            playButton.setChecked(false);
        }
        blindsTextView.setText(defaultBlinds);
    }

    @Override
    public void onDestroy() {
        // Stops further ticks once the activity is gone.
        cdTimer.cancel();
        super.onDestroy();
    }

    private void setTimerFont() {
        timerTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/casinoedited.ttf"));
        blindsTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/casinoedited.ttf"));
    }

    private void fillTimerAndBlinds() {
        Intent intent = getIntent();
        defaultBlinds = intent.getStringExtra(TimerSettingsActivity.BLINDS_MESSAGE);
        blindsTextView.setText(defaultBlinds);

        defaultTimer = intent.getStringExtra(TimerSettingsActivity.TIME_MESSAGE);
        timerTextView.setText(defaultTimer);
    }

    /**
     * Converts the display's m:ss text to milliseconds. For example, "15:00" gives (15*60+0)*1000
     * = 900000. Text without a colon throws IllegalArgumentException, and non-numeric parts throw
     * NumberFormatException.
     */
    private long getCurrentTimerValue() {
        String curText = timerTextView.getText().toString();
        String minutes;
        String seconds;
        if (curText.contains(":")) {
            String[] buffer = curText.split(":");
            minutes = buffer[0];
            seconds = buffer[1];
        }
        else {
            throw new IllegalArgumentException("Timer doesn't match pattern xx:xx!");
        }

        return (Integer.parseInt(minutes) * 60L + Integer.parseInt(seconds)) * 1000L;
    }

    /**
     * Performs the same conversion as getCurrentTimerValue but on defaultTimer, the launch value
     * that onFinish uses to start each level.
     */
    private long getDefaultTimerValue() {
        String minutes;
        String seconds;
        if (defaultTimer.contains(":")) {
            String[] buffer = defaultTimer.split(":");
            minutes = buffer[0];
            seconds = buffer[1];
        }
        else {
            throw new IllegalArgumentException("Timer doesn't match pattern xx:xx!");
        }

        return (Integer.parseInt(minutes) * 60L + Integer.parseInt(seconds)) * 1000L;
    }

    private void startCountDownTimer() {
        cdTimer.create();
    }

    /**
     * Formats seconds as m:ss with the minutes unpadded. For example, 605 gives 10 minutes and 5
     * seconds, shown as "10:05".
     */
    private void updateTimer(int secondsLeft) {
        int minutes = secondsLeft / 60;
        int seconds = secondsLeft - minutes * 60;
        String secondString = Integer.toString(seconds);
        if (seconds <= 9) {
            secondString = "0" + secondString;
        }
        timerTextView.setText(Integer.toString(minutes) + ":" + secondString);
    }
}
