/*
 * Tests the settings screen that the launcher opens: its defaults, the minute and blind limits,
 * reset, and the intent Start sends to TimerActivity. TimerActivityTest reuses the static click
 * helper to prepare a timer.
 */
package com.welnono.pokertimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;

@RunWith(RobolectricTestRunner.class)
public class TimerSettingsActivityTest {

    /**
     * JUnit builds a new instance for each test method, so every test gets a fresh settings screen
     * with default values.
     */
    private final TimerSettingsActivity activity =
            Robolectric.setupActivity(TimerSettingsActivity.class);

    /**
     * Each performClick runs the button's listener at once; nothing here idles the looper.
     */
    static void click(TimerSettingsActivity activity, int id, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(id).performClick();
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherOpensSettingsWithDefaultsInCasinoFont() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.welnono.pokertimer");
        // The launch intent must name the settings activity, and the screen is then built from
        // that same intent.
        assertEquals(TimerSettingsActivity.class.getName(), launch.getComponent().getClassName());
        TimerSettingsActivity launched =
                Robolectric.buildActivity(TimerSettingsActivity.class, launch).setup().get();
        for (int id : new int[] {R.id.txtTimerView, R.id.txtBlindsView}) {
            TextView view = launched.findViewById(id);
            // Read through the legacy typeface shadow, the family name is compared with an asset
            // path, which checks that both views were given that font.
            ShadowLegacyTypeface font = Shadow.extract(view.getTypeface());
            assertEquals("fonts/casinoedited.ttf", font.getFontDescription().getFamilyName());
        }
        assertEquals("15:00", ((TextView) launched.findViewById(R.id.txtTimerView)).getText().toString());
        assertEquals("25/50", ((TextView) launched.findViewById(R.id.txtBlindsView)).getText().toString());
    }

    @Test
    public void minutesStepWithinThreeAndHundredTwentyOne() {
        // From 15 minutes, 106 clicks reach 121, so the 107th click shows the upper bound holds;
        // the button also gets a scale animation.
        click(activity, R.id.btnIncreaseMinutes, 107);
        assertEquals("121:00", text(R.id.txtTimerView));
        assertTrue(activity.findViewById(R.id.btnIncreaseMinutes).getAnimation() instanceof ScaleAnimation);
        // 119 decreases would go far below zero, yet the display stops at 3:00, the lower bound.
        click(activity, R.id.btnDecreaseMinutes, 119);
        assertEquals("3:00", text(R.id.txtTimerView));
    }

    @Test
    public void blindsStepThroughAllLevelsAndStopAtBothEnds() {
        // From 25/50, 20 increases reach 25k/50k, so the 21st is ignored at the top; one decrease
        // then gives 15k/30k.
        click(activity, R.id.btnIncreaseBlinds, 21);
        assertEquals("25k/50k", text(R.id.txtBlindsView));
        click(activity, R.id.btnDecreaseBlinds, 1);
        assertEquals("15k/30k", text(R.id.txtBlindsView));
        // 25 decreases from 15k/30k overshoot the bottom and stop at 1/2, the first level.
        click(activity, R.id.btnDecreaseBlinds, 25);
        assertEquals("1/2", text(R.id.txtBlindsView));
    }

    @Test
    public void resetRestoresDefaultsWithRotation() {
        click(activity, R.id.btnIncreaseMinutes, 3);
        click(activity, R.id.btnDecreaseBlinds, 2);
        click(activity, R.id.btnReset, 1);
        assertEquals("15:00", text(R.id.txtTimerView));
        assertEquals("25/50", text(R.id.txtBlindsView));
        View reset = activity.findViewById(R.id.btnReset);
        assertTrue(reset.getAnimation() instanceof RotateAnimation);
    }

    @Test
    public void startOpensTimerWithChosenTimeAndBlinds() {
        // 15 minus 5 gives 10:00, and one step up from 25/50 gives 50/100; the timer screen built
        // from the started intent must show both.
        click(activity, R.id.btnDecreaseMinutes, 5);
        click(activity, R.id.btnIncreaseBlinds, 1);
        click(activity, R.id.btnStart, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TimerActivity.class.getName(), started.getComponent().getClassName());
        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class, started).setup().get();
        assertEquals("10:00", ((TextView) timer.findViewById(R.id.txtTimerView)).getText().toString());
        assertEquals("50/100", ((TextView) timer.findViewById(R.id.txtBlindsView)).getText().toString());
    }
}
