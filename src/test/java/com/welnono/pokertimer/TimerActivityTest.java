/*
 * Runs the countdown screen the way a user reaches it. startTimer sets a length and blind level on
 * the settings screen, then builds TimerActivity from the intent that screen starts. The tests
 * click buttons and advance the main looper's clock with pass, then read the time and blinds text
 * to see ticks, pauses, level changes and cancellation.
 */
package com.welnono.pokertimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimerActivityTest {

    /**
     * The create listener fills this list, and each test instance starts with it empty, so
     * soundPlayed sees only players made in the current test.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ActivityController<TimerActivity> controller;
    private TimerActivity activity;

    @Before
    public void giveSoundMediaInfoAndRingVolume() {
        Context context = RuntimeEnvironment.getApplication();
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
                .setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        Uri sound = Uri.parse("android.resource://com.welnono.pokertimer/" + R.raw.deducted);
        // Registers a 400 ms duration with no preparation delay for the deducted raw sound, so a
        // player made from that URI can be prepared and started.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, sound),
                new ShadowMediaPlayer.MediaInfo(400, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** Opens the settings screen, lowers the length to 3:00, steps the blinds, and starts. */
    private void startTimer(int blindSteps) {
        TimerSettingsActivity settings = Robolectric.setupActivity(TimerSettingsActivity.class);
        // Twelve decreases take the default 15:00 down to 3:00, so a whole level fits in a few
        // minutes of looper time.
        TimerSettingsActivityTest.click(settings, R.id.btnDecreaseMinutes, 12);
        // Steps up from the default 25/50; 19 steps reach 15k/30k, one level below the last.
        TimerSettingsActivityTest.click(settings, R.id.btnIncreaseBlinds, blindSteps);
        settings.findViewById(R.id.btnStart).performClick();
        controller = Robolectric.buildActivity(TimerActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        activity = controller.get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pass(int seconds) {
        // Moves the main looper's clock forward, running every tick that falls due within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean soundPlayed() {
        for (ShadowMediaPlayer player : players) {
            // Either state counts, because the 400 ms clip may already have ended by the time this
            // runs.
            if (player.getState() == ShadowMediaPlayer.State.STARTED
                    || player.getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void playTicksPauseHoldsPlayResumes() {
        startTimer(0);
        click(R.id.btnPausePlay);
        assertEquals("3:00", text(R.id.txtTimerView));
        pass(11);
        assertEquals("2:49", text(R.id.txtTimerView));
        click(R.id.btnPausePlay);
        assertFalse(((ToggleButton) activity.findViewById(R.id.btnPausePlay)).isChecked());
        pass(30);
        assertEquals("2:49", text(R.id.txtTimerView));
        click(R.id.btnPausePlay);
        pass(8);
        assertEquals("2:40", text(R.id.txtTimerView));
    }

    @Test
    public void levelEndPlaysSoundRaisesBlindsAndRestartsUpToLastLevel() {
        startTimer(19);
        assertEquals("15k/30k", text(R.id.txtBlindsView));
        click(R.id.btnPausePlay);
        // 179 of the 180 seconds leave 0:01, and the level-end sound must not have played yet.
        pass(179);
        assertEquals("0:01", text(R.id.txtTimerView));
        assertFalse(soundPlayed());
        // Idles in 100 ms steps, at most 2 s in all, until the blinds change, so the test does not
        // depend on exactly when the final tick lands.
        for (int step = 0; step < 20 && text(R.id.txtBlindsView).equals("15k/30k"); step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(soundPlayed());
        assertEquals("25k/50k", text(R.id.txtBlindsView));
        assertEquals("3:00", text(R.id.txtTimerView));
        // A further full level at the last blind level leaves 25k/50k in place.
        pass(180);
        assertEquals("25k/50k", text(R.id.txtBlindsView));
    }

    @Test
    public void blindsStepByHandOnTimerScreen() {
        startTimer(0);
        click(R.id.btnIncreaseBlinds);
        assertEquals("50/100", text(R.id.txtBlindsView));
        click(R.id.btnDecreaseBlinds);
        click(R.id.btnDecreaseBlinds);
        assertEquals("15/30", text(R.id.txtBlindsView));
    }

    @Test
    public void resetStopsAndRestoresThenPlayStartsAfresh() {
        startTimer(1);
        click(R.id.btnPausePlay);
        pass(5);
        click(R.id.btnIncreaseBlinds);
        // The blinds were raised by hand from 50/100, and reset brings back the 50/100 chosen on
        // the settings screen, not the 25/50 default.
        click(R.id.btnReset);
        assertFalse(((ToggleButton) activity.findViewById(R.id.btnPausePlay)).isChecked());
        assertEquals("3:00", text(R.id.txtTimerView));
        assertEquals("50/100", text(R.id.txtBlindsView));
        // The display holding at 3:00 for five seconds shows that reset left no countdown running.
        pass(5);
        assertEquals("3:00", text(R.id.txtTimerView));
        click(R.id.btnPausePlay);
        pass(1);
        assertEquals("2:59", text(R.id.txtTimerView));
    }

    @Test
    public void screenStaysOnAndClosingCancelsCountdown() {
        startTimer(0);
        int flags = activity.getWindow().getAttributes().flags;
        assertNotEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        click(R.id.btnPausePlay);
        pass(10);
        controller.pause().stop().destroy();
        // 400 s is longer than the 170 s that were left, so a countdown still running would have
        // changed the time, raised the blinds or played the sound.
        pass(400);
        assertEquals("2:50", text(R.id.txtTimerView));
        assertEquals("25/50", text(R.id.txtBlindsView));
        assertFalse(soundPlayed());
    }
}
