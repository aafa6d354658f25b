package io.cyneria.apps.lightsaber;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;

import io.cyneria.apps.lightsaber.Handlers.HandlerSharedPreferences;
import io.cyneria.apps.lightsaber.Play.ButtonsEvents;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app as its launcher does and drives it as a user would. Starts have no network
 * unless a test gives it back, so no start reaches the fixed server address.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Context context;
    protected HandlerSharedPreferences prefs;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    private NetworkInfo network;

    @Before
    public void setUpHost() {
        // Long tracks: Robolectric's looping players spin when a short one ends under idleFor
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        ButtonsEvents.resetScore();
        context = RuntimeEnvironment.getApplication();
        prefs = new HandlerSharedPreferences(context);
        network = connectivity().getActiveNetworkInfo();
        setNetwork(false);
    }

    @After
    public void tearDownHost() {
        stop();
    }

    private void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
            MainActivity.db.close();
        }
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    protected void setNetwork(boolean on) {
        shadowOf(connectivity()).setActiveNetworkInfo(on ? network : null);
    }

    protected MainActivity start() {
        stop();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** A first start that chooses a side, so later starts open the play screen. */
    protected MainActivity startOnPlayScreen(String side) {
        start();
        click(side.equals("red") ? R.id.btnRedSide : R.id.btnBlueSide);
        return activity;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** A private field's value, read as a test has to. */
    protected static Object field(Class<?> owner, Object of, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(of);
    }

    protected Fragment shown() {
        return MainActivity.fragmentManager.findFragmentById(R.id.mainContent);
    }
}
