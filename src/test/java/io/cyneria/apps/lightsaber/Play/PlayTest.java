/*
 * Plays single-player rounds on the play screen under Robolectric: an accelerometer is registered
 * so swing() can feed readings, and taps on the hilt and magic buttons light and retract the
 * saber. The tests check blades, sounds, score, coins and the score popup, reading the score
 * through the static ButtonsEvents.getScore().
 */
package io.cyneria.apps.lightsaber.Play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import io.cyneria.apps.lightsaber.AppTest;
import io.cyneria.apps.lightsaber.MainActivity;
import io.cyneria.apps.lightsaber.Others.PopupScoreSingleplayer;
import io.cyneria.apps.lightsaber.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

public class PlayTest extends AppTest {
    private SensorManager sensors;

    @Before
    public void accelerometer() {
        sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Each test gets an accelerometer, which swing() finds as the default sensor.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /**
     * Sends one reading with x on the first axis and 9.8 on the third, stamped with the current
     * time, then idles so what the listener posted runs.
     */
    private void swing(float x) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{x, 0, 9.8f}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        idle();
    }

    private boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Null players are skipped; the result is true as soon as any one plays.
     */
    private static boolean anyPlaying(MediaPlayer... players) {
        for (MediaPlayer player : players) {
            if (player != null && player.isPlaying()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void igniteSwingMagicAndRetractShowsTheScoreAndPaysItAsCoins() throws Exception {
        startOnPlayScreen("red");
        FragPlay play = (FragPlay) shown();
        // A swing while the saber is off must add nothing.
        swing(13f);
        assertEquals("no score while the saber is off", 0, ButtonsEvents.getScore());

        click(R.id.hilt_saber_action);
        assertTrue(visible(R.id.inside_saber) && visible(R.id.outside_saber));
        assertTrue(play.Saber.mpSaberOn.isPlaying());

        // With the blade lit, a swing of 13 must score from 60 up to 79 and start effect player 4
        // or 5.
        swing(13f);
        int swingScore = ButtonsEvents.getScore();
        assertTrue(swingScore >= 60 && swingScore < 80);
        assertTrue(anyPlaying(play.mpSaberEffect[4], play.mpSaberEffect[5]));

        // The magic button adds exactly 15.
        click(R.id.btnMagic_m1);
        assertEquals(swingScore + 15, ButtonsEvents.getScore());

        // The hum player is read by reflection; retracting must release it, leaving it in the END
        // state.
        MediaPlayer hum = (MediaPlayer) field(SaberSetup.class, play.Saber, "humplayer");
        assertTrue(hum.isPlaying());
        click(R.id.hilt_saber_action);
        assertFalse(visible(R.id.inside_saber));
        assertEquals("the hum's player is freed", ShadowMediaPlayer.State.END, shadowOf(hum).getState());
        // After 600 ms the popup shows the total, the same total is paid as coins and the score is
        // reset; 3000 ms later the popup is gone.
        idleFor(600);
        PopupScoreSingleplayer popup = (PopupScoreSingleplayer) MainActivity.fragmentManager.findFragmentByTag("Popup Score");
        assertTrue(((TextView) popup.getView()).getText().toString().contains(String.valueOf(swingScore + 15)));
        assertEquals(swingScore + 15, prefs.getMyCoins());
        assertEquals(0, ButtonsEvents.getScore());
        idleFor(3000);
        assertFalse(popup.isAdded());
    }

    @Test
    public void dualAndTripleHiltsShowTheirExtraBlades() {
        startOnPlayScreen("blue");
        // The hilt is changed after the first start, so start() runs again for the play screen to
        // take the new hilt.
        prefs.setUserHilt("hilt_dual.png");
        start();
        click(R.id.hilt_saber_action);
        assertTrue(visible(R.id.inside_saber_dual_top) && visible(R.id.inside_saber_dual));
        assertFalse(visible(R.id.inside_saber));

        prefs.setUserHilt("hilt_triple.png");
        start();
        click(R.id.hilt_saber_action);
        assertTrue(visible(R.id.inside_saber) && visible(R.id.inside_saber_triple_left) && visible(R.id.inside_saber_triple_right));
        assertFalse(visible(R.id.inside_saber_dual_top));
    }

    @Test
    public void touchShowsTheLightningUntilTheFingerLifts() {
        startOnPlayScreen("red");
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart.
        FragPlay.view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        assertTrue(visible(R.id.lightning_view));
        FragPlay.view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 200, 0));
        assertFalse(visible(R.id.lightning_view));
    }

    @Test
    public void duelButtonOpensTheDuelScreen() {
        startOnPlayScreen("red");
        click(R.id.btnBottom_duel);
        assertTrue(shown() instanceof FragPlayMultiplayer);
    }
}
