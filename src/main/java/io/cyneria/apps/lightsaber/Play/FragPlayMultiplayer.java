package io.cyneria.apps.lightsaber.Play;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import io.cyneria.apps.lightsaber.MainActivity;
import io.cyneria.apps.lightsaber.Multiplayer.BluetoothChatService;
import io.cyneria.apps.lightsaber.Multiplayer.DeviceListActivity;
import io.cyneria.apps.lightsaber.Others.PopupScoreMultiplayer;
import io.cyneria.apps.lightsaber.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Duel screen. Accelerometer swings move the saber and score points, while invites, a timed round
 * and the score exchange go to the opponent as JSON over BluetoothChatService.
 */
public class FragPlayMultiplayer extends FragPlay {

    //VIEW
    private static Activity activity;
    SaberSetupMultiplayer saberMultiplayer;
    ProgressDialog dialog;
    //launching new activity(device list)
    private Button btnDuel;
    private boolean isPlaying = false;

    private static final String TAG = "MultiplayerFragment";
    private static boolean myInviteStatus = false;


    // Name of the connected device
    private String mConnectedDeviceName = null;
    // Local Bluetooth adapter
    private BluetoothAdapter mBluetoothAdapter = null;
    // Member object for the chat services
    private static BluetoothChatService mChatService = null;
    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
    private static final int REQUEST_ENABLE_BT = 3;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();

        btnDuel = (Button) view.findViewById(R.id.btnBottom_duel);
        btnDuel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        saberMultiplayer = new SaberSetupMultiplayer(view, context);
    }


    @Override
    public void onResume() {
        super.onResume();


        // Performing this check in onResume() covers the case in which BT was
        // not enabled during onStart(), so we were paused to enable it...
        // onResume() will be called when ACTION_REQUEST_ENABLE activity
        // returns.
        if (mChatService != null) {
            // Only if the state is STATE_NONE, do we know that we haven't
            // started already
            if (mChatService.getState() == BluetoothChatService.STATE_NONE) {
                // Start the Bluetooth chat services
                mChatService.start();
            }
        }
    }


    /**
     * The Handler that gets information back from the BluetoothChatService
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Every state change rebuilds the duel button and closes any waiting dialog.
                case MESSAGE_STATE_CHANGE:
                    setDuelButtonAction();

                    if (dialog != null) {
                        loadingDialog(false);
                    }
                    break;
                case MESSAGE_DEVICE_NAME:
                    // save the connected device's name
                    mConnectedDeviceName = msg.getData().getString("device_name");
                    setStatus(getString(R.string.title_connected_to, mConnectedDeviceName));
                    // Sends this side's hilt, saber and background so the opponent can draw them.
                    FragPlayMultiplayer.sendMessage(MESSAGE_USER_SETUP);
                    break;
                case MESSAGE_TOAST:
                    setStatus(msg.getData().getString("toast"));
                    break;
                // A received score ends this side's round if it is still running, and stopGame
                // answers with this side's score before the result popup opens. A side whose round
                // had ended has sent its score already, so an answer is not answered again.
                case MESSAGE_USER_SCORE:
                    if (isPlaying) {
                        stopGame();
                    }
                    displayScore(msg.getData().getInt("score"));
                    break;
                case MESSAGE_USER_SETUP:
                    String hilt = msg.getData().getString("hilt");
                    String saber = msg.getData().getString("saber");
                    String background = msg.getData().getString("background");

                    saberMultiplayer.displayOpponent(hilt, saber, background);
                    break;

                // The same message carries both an invitation and an answer, and myInviteStatus
                // tells them apart. When it is true, this side sent the invite and true means
                // acceptance. Otherwise a true value is an incoming invitation.
                case MESSAGE_USER_INVITE_RESPONSE:
                    boolean responseOpponent = msg.getData().getBoolean("boolean");
                    loadingDialog(false);
                    if (responseOpponent) {
                        if (myInviteStatus) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage("Start game!");
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startGame();
                                }
                            });
                            builder.show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage("You have been invited by " + mConnectedDeviceName + ".");
                            builder.setPositiveButton("Accept duel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Set before sending so the answer carries true. The game
                                    // starts here without waiting for any reply.
                                    myInviteStatus = true;
                                    FragPlayMultiplayer.sendMessage(MESSAGE_USER_INVITE_RESPONSE);
                                    startGame();
                                }
                            });
                            builder.setNegativeButton("Refuse", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Sends false, which the inviting side shows as a refusal.
                                    myInviteStatus = false;
                                    FragPlayMultiplayer.sendMessage(MESSAGE_USER_INVITE_RESPONSE);
                                }
                            });
                            builder.show();
                        }
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage("The opponent refused the duel.");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                    }
                    break;
            }
        }
    };

    /**
     * Set up the UI and background operations for chat.
     */
    private void setupChat() {
        Log.d(TAG, "setupChat()");

        // Initialize the BluetoothChatService to perform bluetooth connections
        mChatService = new BluetoothChatService(getActivity(), mHandler);
    }

    /**
     * Makes this device discoverable.
     */
    private void ensureDiscoverable() {
        if (mBluetoothAdapter.getScanMode() !=
                BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            // Requests 180 seconds of discoverability.
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 180);
            startActivity(discoverableIntent);
        }
    }

    // Handler message types from the chat service
    private final static int MESSAGE_STATE_CHANGE = 1;
    private final static int MESSAGE_DEVICE_NAME = 4;
    private final static int MESSAGE_TOAST = 5;

    // Message types exchanged with the opponent
    private final static int MESSAGE_USER_INVITE = 2;
    private final static int MESSAGE_USER_INVITE_RESPONSE = 3;
    private final static int MESSAGE_USER_SCORE = 6;
    private final static int MESSAGE_USER_SETUP = 7;


    /**
     * Messages are dropped with a toast when not connected. Each one is a JSON object with a
     * "type" field plus its payload. Any other type is sent as an empty object. The invite
     * response carries myInviteStatus, so set that before calling.
     */
    private static void sendMessage(int type) {
        // Check that we're actually connected before trying anything
        if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
            Toast.makeText(activity, R.string.not_connected, Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject jsonData = new JSONObject();
        if (type == MESSAGE_USER_SETUP) {
            try {
                jsonData.put("type", MESSAGE_USER_SETUP);
                jsonData.put("background", MainActivity.sp.getUserBackgroundImage());
                jsonData.put("hilt", MainActivity.sp.getUserHilt());
                jsonData.put("saber", MainActivity.sp.getUserSaber());
            } catch (JSONException e) {
                Log.d("Bluetooth sendMessage ", "[USER SETUP]" + e.toString());
            }
        } else if (type == MESSAGE_USER_SCORE) {
            try {
                jsonData.put("type", MESSAGE_USER_SCORE);
                jsonData.put("score", ButtonsEvents.getScore());
            } catch (JSONException e) {
                Log.d("Bluetooth sendMessage", "[USER SCORE]" + e.toString());
            }
        } else if (type == MESSAGE_USER_INVITE) {
            try {
                jsonData.put("type", MESSAGE_USER_INVITE);
                jsonData.put("boolean", true);
            } catch (JSONException e) {
                Log.d("Bluetooth sendMessage", "[USER INVITE]" + e.toString());
            }
        } else if (type == MESSAGE_USER_INVITE_RESPONSE) {
            try {
                jsonData.put("type", MESSAGE_USER_INVITE_RESPONSE);
                jsonData.put("boolean", myInviteStatus);
            } catch (JSONException e) {
                Log.d("Bluetooth sendMessage", "[USER RESPONSE INVITE]" + e.toString());
            }
        }

        // Get the message bytes and send
        byte[] send = jsonData.toString().getBytes();
        mChatService.write(send);
    }

    /**
     * Shows a status message as a toast.
     *
     * @param msg A string containing to be displayed.
     */
    private void setStatus(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE_SECURE:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {
                    connectDevice(data);
                }
                break;
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth is now enabled, so set up a session
                    setupChat();

                    // The device picker opens straight after setup, as in onStart.
                    try {
                        Intent serverIntent = new Intent(getActivity(), DeviceListActivity.class);
                        startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_SECURE);
                    } catch (NullPointerException e) {
                        Log.d("Bluetooth Message", "[startIntent]" + e.toString());
                    }
                } else {
                    // User did not enable Bluetooth or an error occurred
                    Log.d(TAG, "BT not enabled");
                    Toast.makeText(getActivity(), R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                    // Leaves this screen when Bluetooth stays off.
                    MainActivity.fragmentManager.popBackStack();
                }
        }
    }

    private void connectDevice(Intent data) {
        // Get the device MAC address
        String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
        // Get the BluetoothDevice object
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // Attempt to connect to the device
        mChatService.connect(device);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu,
                                    MenuInflater inflater) {
        inflater.inflate(R.menu.bluetooth_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent serverIntent = null;
        switch (item.getItemId()) {
            case R.id.secure_connect_scan:
                // Launch the DeviceListActivity to see devices and do scan
                serverIntent = new Intent(getActivity(), DeviceListActivity.class);
                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_SECURE);
                return true;
            case R.id.discoverable:
                // Ensure this device is discoverable by others
                ensureDiscoverable();
                return true;
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without Bluetooth, onCreate has already asked to leave this screen.
        if (mBluetoothAdapter == null) {
            return;
        }
        // If BT is not on, request that it be enabled.
        // setupChat() will then be called during onActivityResult
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            // Otherwise, setup the chat session
        } else if (mChatService == null || mChatService.getState() == BluetoothChatService.STATE_NONE) {
            // A service stopped by an earlier duel screen is replaced by one for this screen.
            setupChat();
            // Launch the DeviceListActivity to see devices and do scan
            Intent serverIntent = new Intent(getActivity(), DeviceListActivity.class);
            startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_SECURE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mChatService != null) {
            mChatService.stop();
            // The service reports to this screen's handler: the next duel screen makes its own,
            // and this one reads no more messages.
            mChatService = null;
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Display the fragment menu, need this line
        setHasOptionsMenu(true);

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(getActivity(), "Bluetooth is not available", Toast.LENGTH_LONG).show();
            MainActivity.fragmentManager.popBackStack();
        }
    }


    public void setDuelButtonAction() {
        if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
            btnDuel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent serverIntent = new Intent(getActivity(), DeviceListActivity.class);
                    startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_SECURE);
                }
            });
        } else {
            // When connected, the button uses the start style for the user's side and sends an
            // invite. A waiting dialog stays up until the answer or a state change closes it.
            if (MainActivity.sp.getUserSide().equals("blue")) {
                btnDuel.setBackgroundResource(R.drawable.btn_bottom_duel_start_light);
            } else {
                btnDuel.setBackgroundResource(R.drawable.btn_bottom_duel_start);
            }
            btnDuel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before sending so the reply is read as the answer to this invite.
                    myInviteStatus = true;
                    sendMessage(MESSAGE_USER_INVITE);
                    loadingDialog(true);
                }
            });
        }
    }

    public static void disconnectDevice() {
        mChatService.stop();
    }


    public static void sendInvite() {
        sendMessage(MESSAGE_USER_INVITE);

    }


    public void loadingDialog(boolean state) {
        if (state) {
            dialog = ProgressDialog.show(activity, "",
                    "Waiting opponent...", true);
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }


    private void displayScore(int scoreOpponent) {
        PopupScoreMultiplayer dFragment = new PopupScoreMultiplayer();
        Bundle arguments = new Bundle();
        // The own score is read into the arguments before resetScore clears it, so this order must
        // stay.
        arguments.putInt("scoreMe", ButtonsEvents.getScore());
        arguments.putInt("scoreOpponent", scoreOpponent);
        dFragment.setArguments(arguments);
        ButtonsEvents.resetScore();
        dFragment.show(MainActivity.fragmentManager, "Popup Score");
    }


    /**
     * A 3 s countdown comes first. The round then lasts 30 s unless a received score ends it
     * sooner.
     */
    private void startGame() {
        final CountDownTimer stopGameCountDown = new CountDownTimer(30000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // The opponent's score may already have ended the round, so stopGame is not
                // repeated.
                if (isPlaying)
                    stopGame();
            }
        };

        new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                isPlaying = true;
                Saber.changeState(true);
                stopGameCountDown.start();
                // Cleared so a later true message is read as a new invitation.
                myInviteStatus = false;
            }
        }.start();
    }

    private void stopGame() {
        // isPlaying is cleared first so the 30 s timer and an incoming score do not stop the round
        // again.
        isPlaying = false;
        Saber.changeState(false);
        sendMessage(MESSAGE_USER_SCORE);
    }

}
