/*
 * Drives the Bluetooth duel from start to end under Robolectric: a paired device is set up before
 * each test, the app is connected to it through the device list, and the test then plays the
 * opponent over the connected socket. Messages are JSON objects with an integer type, one per
 * line; the test reads what the app wrote from the socket's output sink and feeds replies into its
 * input stream. The chat service works on its own threads, so each step waits with await(), which
 * alternates idle() with short sleeps. The service lives in a static field of FragPlayMultiplayer,
 * so it is cleared before every test.
 */
package io.cyneria.apps.lightsaber.Play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import io.cyneria.apps.lightsaber.AppTest;
import io.cyneria.apps.lightsaber.MainActivity;
import io.cyneria.apps.lightsaber.Multiplayer.BluetoothChatService;
import io.cyneria.apps.lightsaber.Multiplayer.DeviceListActivity;
import io.cyneria.apps.lightsaber.Others.PopupScoreMultiplayer;
import io.cyneria.apps.lightsaber.R;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The other phone is Robolectric's Bluetooth: a paired device whose socket the test reads and
 * writes as the opponent would.
 */
public class DuelTest extends AppTest {
    /**
     * The paired device's address; the device list must show it under the device name, as checked
     * in connectThroughTheDeviceList.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";
    private BluetoothAdapter adapter;
    private BluetoothSocket socket;
    /**
     * Bytes the app has written that received() has not yet returned; a partial line or a
     * following message waits here for the next call.
     */
    private final StringBuilder sent = new StringBuilder();

    @Before
    public void pairedOpponent() throws Exception {
        // mChatService is static, so a service from an earlier test would survive; setting it to
        // null by reflection makes each test start without one.
        Field service = FragPlayMultiplayer.class.getDeclaredField("mChatService");
        service.setAccessible(true);
        service.set(null, null);
        adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice opponent = adapter.getRemoteDevice(ADDRESS);
        shadowOf(opponent).setName("Opponent");
        // The only bonded device, so it must be the first and only row in the device list.
        shadowOf(adapter).setBondedDevices(Collections.singleton(opponent));
    }

    private BluetoothChatService service() throws Exception {
        return (BluetoothChatService) field(FragPlayMultiplayer.class, null, "mChatService");
    }

    /** Waits for what the app does on its own threads and the main looper. */
    private void await(java.util.function.BooleanSupplier done) throws Exception {
        // Up to 100 rounds of idle plus 20 ms, about two seconds; the final assert fails the test
        // if the condition never held.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The next message this side sent, as the opponent reads it. */
    private JSONObject received() throws Exception {
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        // Example: if the sink holds one full message and part of the next, the first line is
        // returned and the rest stays in sent, so the next call reads only until the newline of
        // the second arrives.
        while (sent.indexOf("\n") < 0) {
            // Waits until bytes are there, then drains all that are available at once.
            await(() -> { try { return sink.available() > 0; } catch (Exception e) { return false; } });
            byte[] bytes = new byte[sink.available()];
            sink.read(bytes);
            sent.append(new String(bytes, StandardCharsets.UTF_8));
        }
        String line = sent.substring(0, sent.indexOf("\n"));
        sent.delete(0, line.length() + 1);
        return new JSONObject(line);
    }

    private void opponentSends(String json) throws Exception {
        // The trailing newline ends the message, the same framing received() expects of the app.
        shadowOf(socket).getInputStreamFeeder().write((json + "\n").getBytes(StandardCharsets.UTF_8));
        shadowOf(socket).getInputStreamFeeder().flush();
        // The sleep gives the app's reading thread time to take the line before idle() runs what
        // it posted to the main looper.
        Thread.sleep(50);
        idle();
    }

    private void answer(String message, int button) throws Exception {
        // Waits until the newest dialog is a showing AlertDialog whose message contains the text,
        // so a button of an earlier dialog is never clicked.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains(message));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void connectThroughTheDeviceList() throws Exception {
        // Bluetooth is on here; with it off the duel asks to enable it instead, as the test
        // further down shows.
        shadowOf(adapter).setEnabled(true);
        startOnPlayScreen("red");
        click(R.id.btnBottom_duel);
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.secure_connect_scan));

        // The duel button starts DeviceListActivity; it is built with that same intent, its first
        // row is clicked, and its result is handed back to the main activity.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), pick.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(DeviceListActivity.class, pick).setup().get();
        ListView devices = (ListView) list.findViewById(R.id.devices);
        assertEquals("Opponent\n" + ADDRESS, devices.getAdapter().getItem(0));
        devices.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());

        // The link counts as made once the service state is 3; the socket held by its
        // connectedThread is fetched by reflection so the test can act as the opponent through it.
        await(() -> { try { return service().getState() == 3; } catch (Exception e) { return false; } });
        Object connected = field(BluetoothChatService.class, service(), "connectedThread");
        socket = (BluetoothSocket) field(connected.getClass(), connected, "socket");
        await(() -> "Connected to Opponent".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void connectShowTheOpponentInviteCountDownPlayAndExchangeScores() throws Exception {
        prefs.setUserHilt("hilt_single.png");
        connectThroughTheDeviceList();
        // The first message after connecting is type 7, carrying the hilt stored in the
        // preferences above.
        JSONObject setup = received();
        assertEquals(7, setup.getInt("type"));
        assertEquals("hilt_single.png", setup.getString("hilt"));

        // The opponent's type 7 with a dual hilt must show the opponent's dual top blade and hilt,
        // with the duel view visible and its cover hidden.
        opponentSends("{\"type\":7,\"hilt\":\"hilt_dual.png\",\"saber\":\"saber_green.png\",\"background\":\"bg_dark_red.png\"}");
        await(() -> visible(R.id.multiplayer_inside_saber_dual_top) && visible(R.id.multiplayer_hilt_saber));
        assertTrue(visible(R.id.fragment_multiplayer));
        assertFalse(visible(R.id.view_multiplayer_cover));
        // A second type 7 replaces the first: a single hilt shows the single blade and hides the
        // dual top one.
        opponentSends("{\"type\":7,\"hilt\":\"hilt_single.png\",\"saber\":\"saber_green.png\",\"background\":\"bg_dark_red.png\"}");
        await(() -> visible(R.id.multiplayer_inside_saber) && !visible(R.id.multiplayer_inside_saber_dual_top));

        // Each duel tap sends an invite of type 2; a type 3 answer with false brings the refusal
        // dialog, one with true the start dialog.
        click(R.id.btnBottom_duel);
        assertEquals(2, received().getInt("type"));
        opponentSends("{\"type\":3,\"boolean\":false}");
        answer("refused", DialogInterface.BUTTON_POSITIVE);

        click(R.id.btnBottom_duel);
        assertEquals(2, received().getInt("type"));
        opponentSends("{\"type\":3,\"boolean\":true}");
        answer("Start game!", DialogInterface.BUTTON_POSITIVE);
        // The round starts after a countdown: the blade is still off at 2900 ms and on by 3100 ms.
        idleFor(2900);
        assertFalse(visible(R.id.inside_saber));
        idleFor(200);
        assertTrue(visible(R.id.inside_saber));
        ((FragPlay) shown()).btnEvents.updateScore(40);

        // After 30000 ms the round ends by itself, the blade goes off and this side sends its
        // score as type 6.
        idleFor(30000);
        assertFalse(visible(R.id.inside_saber));
        JSONObject score = received();
        assertEquals(6, score.getInt("type"));
        assertEquals(40, score.getInt("score"));
        opponentSends("{\"type\":6,\"score\":25}");
        await(() -> MainActivity.fragmentManager.findFragmentByTag("Popup Score") instanceof PopupScoreMultiplayer);
        String result = ((TextView) MainActivity.fragmentManager.findFragmentByTag("Popup Score").getView()).getText().toString();
        assertEquals("You: 40\nOpponent: 25\nYou won!", result);
        // The opponent's score only closes the round; nothing more may be sent, so both the buffer
        // and the sink must be empty.
        assertEquals("the opponent's answer is not answered", 0, sent.length() + shadowOf(socket).getOutputStreamSink().available());
    }

    @Test
    public void acceptAnInviteAndTheOpponentsScoreEndsTheRoundThenDisconnect() throws Exception {
        connectThroughTheDeviceList();
        // Drops this side's own setup message.
        received();
        // The opponent invites with type 2; accepting sends type 3 with true, and the blade is on
        // after the 3100 ms countdown.
        opponentSends("{\"type\":2,\"boolean\":true}");
        answer("You have been invited by Opponent.", DialogInterface.BUTTON_POSITIVE);
        JSONObject accepted = received();
        assertEquals(3, accepted.getInt("type"));
        assertTrue(accepted.getBoolean("boolean"));
        idleFor(3100);
        assertTrue(visible(R.id.inside_saber));

        // The opponent's score ends the round at once, with no round timer, and this side answers
        // with its own type 6.
        opponentSends("{\"type\":6,\"score\":70}");
        assertFalse(visible(R.id.inside_saber));
        assertEquals(6, received().getInt("type"));
        await(() -> MainActivity.fragmentManager.findFragmentByTag("Popup Score") instanceof PopupScoreMultiplayer);

        // The service is kept before leaving, because the static field is not the one to check
        // afterwards; the disconnect must bring it to state 0.
        BluetoothChatService link = service();
        click(R.id.btnMultiplayerClose);
        answer("disconnect", DialogInterface.BUTTON_POSITIVE);
        assertTrue(shown() instanceof FragPlay && !(shown() instanceof FragPlayMultiplayer));
        assertEquals(0, link.getState());

        // After the disconnect a new duel tap goes back to picking a device.
        click(R.id.btnBottom_duel);
        assertEquals(DeviceListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLostConnectionIsToldAndTheServiceListensAgain() throws Exception {
        connectThroughTheDeviceList();
        // Closing the feeder ends the opponent's stream; the app must report the lost link by
        // toast and the service must return to state 1.
        shadowOf(socket).getInputStreamFeeder().close();
        await(() -> "Device connection was lost".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, service().getState());
    }

    @Test
    public void withBluetoothOffAndTheRequestRefusedTheDuelLeaves() throws Exception {
        shadowOf(adapter).setEnabled(true);
        startOnPlayScreen("red");
        click(R.id.btnBottom_duel);
        // The first duel visit creates a service; its device-list intent is discarded and the
        // screen is left by popping the back stack.
        shadowOf(activity).getNextStartedActivity();
        BluetoothChatService earlier = service();
        MainActivity.fragmentManager.popBackStack();
        idle();

        // With Bluetooth now off, a new visit must leave the earlier service at state 0 and ask to
        // enable Bluetooth; refusing returns to the plain play screen.
        shadowOf(adapter).setEnabled(false);
        click(R.id.btnBottom_duel);
        assertEquals("the earlier screen's link stays stopped", 0, earlier.getState());
        Intent enable = shadowOf(activity).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(activity).receiveResult(enable, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(shown() instanceof FragPlay && !(shown() instanceof FragPlayMultiplayer));
    }

    @Test
    public void withoutBluetoothTheDuelSaysSoAndLeaves() {
        // With no Bluetooth at all, the duel shows a toast and returns to the play screen.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        startOnPlayScreen("red");
        click(R.id.btnBottom_duel);
        assertEquals("Bluetooth is not available", ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof FragPlay && !(shown() instanceof FragPlayMultiplayer));
    }
}
