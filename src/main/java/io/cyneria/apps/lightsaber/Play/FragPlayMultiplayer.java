package io.cyneria.apps.lightsaber.Play;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.cyneria.apps.lightsaber.ListViewAdapters.ShopBackgroundItems;
import io.cyneria.apps.lightsaber.MainActivity;
import io.cyneria.apps.lightsaber.Multiplayer.BluetoothChatService;
import io.cyneria.apps.lightsaber.Multiplayer.DeviceListActivity;
import io.cyneria.apps.lightsaber.Others.PopupScoreMultiplayer;
import io.cyneria.apps.lightsaber.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Duel screen. Accelerometer swings move the saber and score points, while invites, a timed round
 * and the score exchange go to the opponent as JSON over BluetoothChatService.
 */
public class FragPlayMultiplayer extends Fragment {

    //VIEW
    public static View view;
    public static ViewGroup group;
    public static Context context;
    private static Activity activity;
    private static RelativeLayout SaberLayout;
    public static ButtonsEvents btnEvents;
    SaberSetup Saber;
    SaberSetupMultiplayer saberMultiplayer;


    Camera.Parameters params;
    Random random;
    CountDownTimer timerLightning;
    private ImageView lightning_view;
    private ArrayList<Bitmap> lightnings;
    private int _xDelta;
    public int _yDelta;
    private MediaPlayer mp;
    MediaPlayer[] mpSaberEffect;
    int playerMultiply = 2;
    ProgressDialog dialog;
    //launching new activity(device list)
    private Button btnDuel;
    private boolean isPlaying = false;

    private Camera camera;

    private boolean isFlashOn, hasFlash;

    private static final String TAG = "MultiplayerFragment";
    private static boolean myInviteStatus = false;

    private SensorManager mSensorManager;
    private float mAccel; // acceleration apart from gravity
    private float mAccelCurrent; // current acceleration including gravity
    private float mAccelLast; // last acceleration including gravity

    // Name of the connected device
    private String mConnectedDeviceName = null;
    // Local Bluetooth adapter
    private BluetoothAdapter mBluetoothAdapter = null;
    // Member object for the chat services
    private static BluetoothChatService mChatService = null;
    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
    private static final int REQUEST_ENABLE_BT = 3;

    private int lightningindex = 0;

    private boolean isSaberAnimating = false;
    float last_x;
    float last_y;
    float last_x_grade;
    float last_z;

    private final SensorEventListener mSensorListener = new SensorEventListener() {

        public void onSensorChanged(SensorEvent se) {
            float x = se.values[0];
            float y = se.values[1];
            float z = se.values[2];
            mAccelLast = mAccelCurrent;
            mAccelCurrent = (float) Math.sqrt((double) (x * x + y * y + z * z));
            // mAccel loses 10 % per event and adds the change in magnitude, so it falls back
            // towards 0 while the device is still. For example, mAccel 2.0 with delta 0.5 gives
            // 2.3.
            float delta = mAccelCurrent - mAccelLast;
            // perform low-cut filter
            mAccel = mAccel * 0.9f + delta;
            TextView xv = (TextView) view.findViewById(R.id.xValues);
            xv.setText("X Values: " + x + "\nY Values: " + y + "\nZ Values: " + z
                    + "\nAccel: " + mAccel + "\nScore: " + ButtonsEvents.getScore());


            // Scoring uses the change in x since the last sample that started an animation, not
            // since the previous event. Over 12 gives a flash, sound 2 and 60-79 points. Over 8
            // gives sound 1 and 32-39. Over 4 gives sound 0 and 12-19. A y change over 4 adds a
            // flash and sound 3 but no points.
            if(Saber.getState() ) {
                if (Math.abs(last_x - x) > 12.0f) {
                    flashBlink();
                    playSound(2);
                    btnEvents.updateScore(random.nextInt(20) + 60);
                }
                else {
                    if (Math.abs(last_x - x) > 8.0f) {
                        playSound(1);
                        btnEvents.updateScore(random.nextInt(8) + 32);
                    }
                    else {
                        if (Math.abs(last_x - x) > 4.0f) {
                            playSound(0);
                            btnEvents.updateScore(random.nextInt(8) + 12);
                        }
                    }
                }
                if (Math.abs(last_y - y) > 4.0f) {
                    flashBlink();
                    playSound(3);
                }
            }

            if(Saber.getState() ) {
            // A new swing starts only after the previous one, including its return to zero, has
            // ended. last_x and last_y are updated only inside this block. While the saber
            // animates, the scoring above keeps comparing against the sample that started the
            // animation and can score the same swing on several events.
            if (!isSaberAnimating) {
                        // Tilt uses a scale of 6 up to |x| = 6 and 3 beyond, then a clamp to 29
                        // degrees. x = 4 gives -24. x = 6 gives -36, clamped to -29. x = 7 gives
                        // -21. x = 12 gives -36, clamped to -29. Exactly -30 or 30 is not clamped.
                        int multiply = 6;
                        if (x > 6.0f || x < -6.0f) {
                            multiply = 3;
                        }
                        float toDegree = (-1 * x * multiply);
                        if (toDegree < -30f) {
                            Log.i("Rotationzz: ", "smaller");
                            toDegree = -29f;
                        } else if (toDegree > 30.0f) {
                            Log.i("Rotationzz: ", "bigger");
                            toDegree = 29f;
                        }
                        Log.i("Rotationz: ", "" + -1 * x * multiply);


                        RotateAnimation rAnim;
                        // A change under 1 since the last animated sample swings the saber from
                        // its previous angle back to rest and clears last_x_grade.
                        if (Math.abs(last_x - x) < 1f) {
                            rAnim = new RotateAnimation(-1 * last_x_grade, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, Saber.getRotationX());
                            last_x_grade = 0;
                            rAnim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    isSaberAnimating = true;
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    isSaberAnimating = false;
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        } else {
                            rAnim = new RotateAnimation(-1 * last_x_grade, toDegree, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, Saber.getRotationX());
                            // The next animation starts from -1 * last_x_grade, and this stores
                            // the raw x rather than toDegree.
                            last_x_grade = x;
                            rAnim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    isSaberAnimating = true;
                                }

                                // After the 200 ms swing, a 150 ms animation brings the saber back
                                // to 0. isSaberAnimating stays true until that return ends.
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    RotateAnimation rAnim_sec = new RotateAnimation(-1 * last_x_grade, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, Saber.getRotationX());
                                    last_x_grade = 0;
                                    rAnim_sec.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            isSaberAnimating = false;
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }
                                    });
                                    rAnim_sec.setInterpolator(new DecelerateInterpolator());
                                    rAnim_sec.setDuration(150);
                                    SaberLayout.startAnimation(rAnim_sec);

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }


                        rAnim.setInterpolator(new DecelerateInterpolator());
                        rAnim.setDuration(200);

                        SaberLayout.startAnimation(rAnim);
                        last_x = x;
                        last_y = y;
                        last_z = z;
            }
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_play, container, false);
        group = container;
        context = getContext();

        return view;
    }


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

        // Each frame is decoded in its own try, so running out of memory drops only that frame.
        // The list can end up with fewer than six frames, or none.
        lightnings = new ArrayList<>();
        try {
            lightnings.add(BitmapFactory.decodeResource(getResources(), R.drawable.test0));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        try {
            lightnings.add(BitmapFactory.decodeResource(getResources(), R.drawable.test1));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        try {
            lightnings.add(BitmapFactory.decodeResource(getResources(), R.drawable.test4));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        try {
            lightnings.add(BitmapFactory.decodeResource(getResources(), R.drawable.test6));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        try {
            lightnings.add(BitmapFactory.decodeResource(getResources(), R.drawable.test8));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        try {
            lightnings.add(BitmapFactory.decodeResource(getResources(), R.drawable.test9));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        lightning_view = (ImageView) view.findViewById(R.id.lightning_view);
        lightning_view.setVisibility(View.INVISIBLE);

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int X = (int) event.getRawX();
                final int Y = (int) event.getRawY();
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        lightning_view.setVisibility(View.VISIBLE);

                        _xDelta = 0;
                        _yDelta = 0;
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) lightning_view.getLayoutParams();
                        // Centres the lightning on the touch x and puts its bottom edge at the
                        // touch y, using raw screen coordinates.
                        layoutParams.leftMargin = X - (int) (lightning_view.getWidth() / 2d);
                        layoutParams.topMargin = Y - lightning_view.getHeight();
                        layoutParams.rightMargin = -250;
                        layoutParams.bottomMargin = -250;
                        lightning_view.setLayoutParams(layoutParams);

                        startAnimLightning();
                        startLightningSound();

                        break;
                    case MotionEvent.ACTION_UP:
                        lightning_view.setVisibility(View.INVISIBLE);
                        stopAnimLightning();
                        stopLightningSound();
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) lightning_view.getLayoutParams();
                        layoutParams2.leftMargin = X - (int) (lightning_view.getWidth() / 2d);
                        layoutParams2.topMargin = Y - lightning_view.getHeight();
                        layoutParams2.rightMargin = -250;
                        layoutParams2.bottomMargin = -250;
                        lightning_view.setLayoutParams(layoutParams2);


                        break;
                }
                view.invalidate();
                // Returning true consumes the gesture, which keeps MOVE and UP events coming to
                // this listener.
                return true;
            }
        });


        //SETTING
        isSaberAnimating = false;

        //SETUP
        random = new Random();
        btnEvents = new ButtonsEvents(view, context, group, null);
        Saber = new SaberSetup(view, context, true);
        saberMultiplayer = new SaberSetupMultiplayer(view, context);

        //SOUND
        initSaberSoundsEffect();

        //FLASH
        hasFlash = context
                .getPackageManager()
                .hasSystemFeature(
                        PackageManager.FEATURE_CAMERA_FLASH);
        if (hasFlash) {
            getCamera();
        }


        //ACCELEROMETER
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        mSensorManager.registerListener(mSensorListener, mSensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
        mAccel = 0.00f;
        // Both start at standard gravity, so the first event from a device at rest gives a delta
        // near 0 rather than about 9.8.
        mAccelCurrent = SensorManager.GRAVITY_EARTH;
        mAccelLast = SensorManager.GRAVITY_EARTH;

        SaberLayout = (RelativeLayout) view.findViewById(R.id.view_saber);
    }


    public void startLightningSound() {
        // A new looping player is created on every touch-down. create can return null, which is
        // checked.
        mp = MediaPlayer.create(getActivity(), R.raw.electric);
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.setLooping(true);
            mp.start();
        }
    }

    public void stopLightningSound() {
        if (mp != null) {
            mp.stop();
        }
    }

    /**
     * A self-restarting 100 ms timer shows one frame per cycle until stopAnimLightning cancels it.
     * The single timer is reused across touches.
     */
    private void startAnimLightning() {
        if (timerLightning == null) {
            timerLightning = new CountDownTimer(100, 50) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    doAnimLightning();
                    startAnimLightning();
                }
            };
        }
        // Cancelling first restarts the 100 ms cycle from the beginning on each new touch.
        timerLightning.cancel();
        timerLightning.start();
    }

    private void stopAnimLightning() {
        if (timerLightning != null) {
            timerLightning.cancel();
        }
    }

    private void doAnimLightning() {
        // With an empty list, index 0 equals the size, is reset, and nothing is shown.
        if (lightningindex == lightnings.size()) {
            lightningindex = 0;
        }
        if (lightningindex < lightnings.size()) {
            lightning_view.setImageBitmap(lightnings.get(lightningindex++));
        }
    }


    private void flashBlink() {
        if (hasFlash) {
            // Runs off the UI thread, torch on and then off right away. isFlashOn makes each call
            // skip when the state is already set.
            Runnable rTurn = new Runnable() {

                @Override
                public void run() {
                    turnOnFlash();
                    turnOffFlash();
                }
            };
            new Thread(rTurn).start();
        }
    }

    private void getCamera() {
        // Camera.open throws when the camera is unavailable. camera then stays null and the flash
        // calls return early.
        if (camera == null) {
            try {
                camera = Camera.open();
                params = camera.getParameters();
            } catch (RuntimeException e) {
                Log.e("Camera Error", e.getMessage());
            }
        }
    }

    private void turnOnFlash() {
        if (!isFlashOn) {
            if (camera == null || params == null) {
                return;
            }

            params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(params);
            camera.startPreview();
            isFlashOn = true;
        }

    }

    // Turning Off flash
    private void turnOffFlash() {
        if (isFlashOn) {
            if (camera == null || params == null) {
                return;
            }

            params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
            camera.stopPreview();
            isFlashOn = false;
        }
    }

    public void initSaberSoundsEffect() {
        List<ShopBackgroundItems> dbSounds = MainActivity.db.getCustomSounds();
        int soundsEffect = 4;
        // Two players per effect times four effects gives eight slots. Effect k owns slots 2k and
        // 2k+1, so the same effect can overlap once.
        mpSaberEffect = new MediaPlayer[playerMultiply * soundsEffect];
        int i = 0;
        // Only sounds with price 1 are used, at most four. Custom sound i fills every slot from
        // i*2 to the end, so later ones overwrite the tail: with two such sounds the first keeps
        // slots 0-1 and the second takes slots 2-7, so effects 1 to 3 all play the second sound.
        for (ShopBackgroundItems sound : dbSounds) {
            if (sound.price == 1) {
                if (i < soundsEffect) {
                    for (int j = i * playerMultiply; j < (playerMultiply * soundsEffect); j++) {
                        mpSaberEffect[j] = MediaPlayer.create(context, Uri.parse(sound.url));
                    }
                    i++;
                }
            }
        }
        int[] soundsUrl = {
                R.raw.saber_spin_lvl1,
                R.raw.saber_spin_lvl2,
                R.raw.saber_spin_lvl3,
                R.raw.saber_spin_lvl4
        };
        // The bundled spin sounds are loaded only when no custom sound matched; a single custom
        // sound already fills all eight slots.
        if (i == 0) {
            for (int z = 0; z < soundsEffect; z++) {
                for (int j = z * playerMultiply; j < (z + 1) * playerMultiply; j++) {
                    mpSaberEffect[j] = MediaPlayer.create(context, soundsUrl[z]);
                }
            }
        }

    }

    public void playSound(int id) {

        // Starts the first idle player of this effect's pair. If both are still playing, the sound
        // is dropped rather than restarted. id must be 0 to 3.
        for (int j = id * playerMultiply; j < (id + 1) * playerMultiply; j++) {
            if (!mpSaberEffect[j].isPlaying()) {
                mpSaberEffect[j].start();
                break;
            }
        }
    }

    public void stopSound() {
        int soundsEffect = 4;
        for (int z = 0; z < soundsEffect; z++) {
            for (int j = z * playerMultiply; j < (z + 1) * playerMultiply; j++) {
                // pause() keeps the position, so a later start() resumes mid-sound instead of from
                // the beginning.
                if (mpSaberEffect[j].isPlaying()) {
                    mpSaberEffect[j].pause();
                }
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        //ACCELEROMETER
        mSensorManager.registerListener(mSensorListener, mSensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);


        // Performing this check in onResume() covers the case in which BT was
        // not enabled during onStart(), so we were paused to enable it...
        // onResume() will be called when ACTION_REQUEST_ENABLE activity
        // returns.
        if (mChatService != null) {
            // Only if the state is STATE_NONE, do we know that we haven't
            // started already
            if (mChatService.getState() == CHAT_STATE_NONE) {
                // Start the Bluetooth chat services
                mChatService.start();
            }
        }
    }


    @Override
    public void onPause() {
        // Unregistered before super so no events arrive while paused. onResume registers it again.
        mSensorManager.unregisterListener(mSensorListener);
        super.onPause();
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
                    sendMessage(MESSAGE_USER_SETUP);
                    break;
                case MESSAGE_TOAST:
                    setStatus(msg.getData().getString("toast"));
                    break;
                // A received score ends this side's round if it is still running. It is always
                // answered with this side's score before the result popup opens.
                case MESSAGE_USER_SCORE:
                    if (isPlaying) {
                        stopGame();
                    }
                    sendMessage(MESSAGE_USER_SCORE);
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
                                    sendMessage(MESSAGE_USER_INVITE_RESPONSE);
                                    startGame();
                                }
                            });
                            builder.setNegativeButton("Refuse", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Sends false, which the inviting side shows as a refusal.
                                    myInviteStatus = false;
                                    sendMessage(MESSAGE_USER_INVITE_RESPONSE);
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

    // Chat service states
    private final static int CHAT_STATE_NONE = 0;
    private final static int CHAT_STATE_CONNECTED = 3;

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
        if (mChatService.getState() != CHAT_STATE_CONNECTED) {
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
        // If BT is not on, request that it be enabled.
        // setupChat() will then be called during onActivityResult
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            // Otherwise, setup the chat session
        } else if (mChatService == null) {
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
        if (mChatService.getState() != CHAT_STATE_CONNECTED) {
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
