/*
 * Lets the user pick the level length and the starting blinds, then launches TimerActivity with
 * both as text extras. The static blinds list is rebuilt in onCreate and is also read by
 * TimerActivity, so it fixes the level order for both screens. Minutes and blinds are edited only
 * through the displayed text: each handler parses the current text, changes it by one step and
 * writes it back.
 */
package com.welnono.pokertimer;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class TimerSettingsActivity extends AppCompatActivity {

    /**
     * Extra keys that TimerActivity reads with the same constants, so both sides agree on them.
     */
    public static final String TIME_MESSAGE = "com.welnono.pokertimer.TIME";
    public static final String BLINDS_MESSAGE = "com.welnono.pokertimer.BLINDS";
    /**
     * Static level list whose order defines the progression. The increaseBlinds and decreaseBlinds
     * handlers in both activities step through it by index.
     */
    public static ArrayList<String> blinds = new ArrayList<>();

    private ImageView btnIncreaseMinutes;
    private ImageView btnDecreaseMinutes;
    private ImageView btnIncreaseBlinds;
    private ImageView btnDecreaseBlinds;
    private TextView txtTimerView;
    private TextView txtBlindsView;
    private Animation animRotate;
    private Animation animScale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);

        fillBlinds();
        btnIncreaseMinutes = findViewById(R.id.btnIncreaseMinutes);
        btnDecreaseMinutes = findViewById(R.id.btnDecreaseMinutes);
        btnIncreaseBlinds = findViewById(R.id.btnIncreaseBlinds);
        btnDecreaseBlinds = findViewById(R.id.btnDecreaseBlinds);
        txtTimerView = findViewById(R.id.txtTimerView);
        txtBlindsView = findViewById(R.id.txtBlindsView);
        setTimerFont();

        animRotate = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
        animScale = AnimationUtils.loadAnimation(this, R.anim.anim_scale);
    }

    /**
     * Passes exactly the displayed strings, for example "25/50" and "15:00". The timer screen
     * parses the time itself.
     */
    public void startTimerActivity(View view) {
        Intent intent = new Intent(this, TimerActivity.class);
        String message = txtBlindsView.getText().toString();
        intent.putExtra(BLINDS_MESSAGE, message);
        message = txtTimerView.getText().toString();
        intent.putExtra(TIME_MESSAGE, message);
        startActivity(intent);
    }

    /**
     * Restores 15 minutes and the sixth level, blinds.get(5), which with the list in fillBlinds is
     * "25/50".
     */
    public void reserSettings(View view) {
        view.startAnimation(animRotate);
        txtTimerView.setText("15:00");
        txtBlindsView.setText(blinds.get(5));
    }

    /**
     * Adds one minute and keeps the seconds text, so "15:00" becomes "16:00". From 121 minutes it
     * stays at 121, so 121 is the highest value reached.
     */
    public void increaseTimerMinutes(View view) {
        view.startAnimation(animScale);
        String actualTime = txtTimerView.getText().toString();
        String minutes;
        String seconds;
        // Text without a colon throws. Otherwise the seconds part is written back unchanged.
        if (actualTime.contains(":")) {
            String[] buffer = actualTime.split(":");
            minutes = buffer[0];
            seconds = buffer[1];
        }
        else {
            throw new IllegalArgumentException("Timer doesn't match pattern xx:xx!");
        }

        int newMinutesValue = Integer.parseInt(minutes);
        if (newMinutesValue < 121) {
            newMinutesValue++;
        }

        txtTimerView.setText(newMinutesValue + ":" + seconds);
    }

    /**
     * Removes one minute down to a floor of 3. For example, "4:00" becomes "3:00", and "3:00"
     * stays.
     */
    public void decreaseTimerMinutes(View view) {
        view.startAnimation(animScale);
        String actualTime = txtTimerView.getText().toString();
        String minutes;
        String seconds;
        if (actualTime.contains(":")) {
            String[] buffer = actualTime.split(":");
            minutes = buffer[0];
            seconds = buffer[1];
        }
        else {
            throw new IllegalArgumentException("Timer doesn't match pattern xx:xx!");
        }

        int newMinutesValue = Integer.parseInt(minutes);
        if (newMinutesValue > 3) {
            newMinutesValue--;
        }

        txtTimerView.setText(newMinutesValue + ":" + seconds);
    }

    /**
     * Follows the same stepping rule as in TimerActivity: past the last level nothing changes, and
     * text not in the list jumps to the first level.
     */
    public void increaseBlinds(View view) {
        view.startAnimation(animScale);
        String actualBlinds = txtBlindsView.getText().toString();
        int index = blinds.indexOf(actualBlinds);
        if (index + 1 < blinds.size()) {
            txtBlindsView.setText(blinds.get(index+1));
        }
    }

    /**
     * Stops at the first level. Text missing from the list leaves the display unchanged.
     */
    public void decreaseBlinds(View view) {
        view.startAnimation(animScale);
        String actualBlinds = txtBlindsView.getText().toString();
        int index = blinds.indexOf(actualBlinds);
        if (index > 0) {
            txtBlindsView.setText(blinds.get(index-1));
        }
    }

    /**
     * Each call builds a Typeface from the bundled asset file.
     */
    private void setTimerFont() {
        txtBlindsView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/casinoedited.ttf"));
        txtTimerView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/casinoedited.ttf"));
    }

    /**
     * Entries run from the lowest to the highest blinds. Adding, removing or reordering them
     * changes which level reserSettings picks at index 5 and where each step leads.
     */
    private void fillBlinds() {
        // The list is static, so drop entries left over from an earlier onCreate
        blinds.clear();
        blinds.add("1/2");
        blinds.add("2/5");
        blinds.add("5/10");
        blinds.add("10/20");
        blinds.add("15/30");
        blinds.add("25/50");
        blinds.add("50/100");
        blinds.add("75/100");
        blinds.add("100/200");
        blinds.add("150/300");
        blinds.add("200/400");
        blinds.add("400/800");
        blinds.add("500/1000");
        blinds.add("600/1200");
        blinds.add("800/1600");
        blinds.add("1k/2k");
        blinds.add("1.5k/3k");
        blinds.add("2k/4k");
        blinds.add("2,5k/5k");
        blinds.add("3k/6k");
        blinds.add("4k/8k");
        blinds.add("5k/10k");
        blinds.add("7.5k/15k");
        blinds.add("10k/20k");
        blinds.add("15k/30k");
        blinds.add("25k/50k");
    }
}
