/*
 * Single-player play screen that turns accelerometer samples into saber motion, sound and score.
 * The sensor listener compares each sample's x and y with those of the last sample that started a
 * rotation. From that change it picks one of four sound effects and a random score, and it rotates
 * the saber layout. Touches place a lightning image at the finger and cycle its frames with a
 * timer that restarts itself, while a looping sound plays. onCreateView must run before
 * onActivityCreated, which reads the static view and context it stores. The sensor listener is
 * registered while the fragment is resumed.
 */
package io.cyneria.apps.lightsaber.Play;

import android.content.Context;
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
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.cyneria.apps.lightsaber.ListViewAdapters.ShopBackgroundItems;
import io.cyneria.apps.lightsaber.MainActivity;
import io.cyneria.apps.lightsaber.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Single-player play screen. Accelerometer swings move the saber, play the swing sounds and score
 * points; a touch shows the lightning. The duel screen, FragPlayMultiplayer, is built on it.
 */
public class FragPlay extends Fragment {

    //VIEW
    public static View view;
    /**
     * Static, so ButtonsEvents and SaberSetup instances outside this fragment can reach the
     * inflated view and its container.
     */
    public static ViewGroup group;
    public static Context context;
    private static RelativeLayout SaberLayout;
    /**
     * Static; the sensor listener adds each swing's score through it, and the debug text reads the
     * total back through ButtonsEvents.getScore().
     */
    public static ButtonsEvents btnEvents;
    /**
     * The listener does nothing unless getState() is true, and it also reads the rotation pivot
     * from here.
     */
    SaberSetup Saber;


    Camera.Parameters params;
    Random random;
    CountDownTimer timerLightning;
    private ImageView lightning_view;
    private ArrayList<Bitmap> lightnings;
    private int _xDelta;
    public int _yDelta;
    private MediaPlayer mp;
    /**
     * Holds playerMultiply players per effect: effect id uses slots id*2 and id*2+1, so the same
     * effect can sound twice at once; 4 effects give 8 slots.
     */
    MediaPlayer[] mpSaberEffect;
    int playerMultiply = 2;

    private Camera camera;

    private boolean isFlashOn, hasFlash;

    private SensorManager mSensorManager;
    private float mAccel; // acceleration apart from gravity
    private float mAccelCurrent; // current acceleration including gravity
    private float mAccelLast; // last acceleration including gravity


    /**
     * Next frame of lightnings to show; doAnimLightning wraps it to 0 at the end of the list.
     */
    private int lightningindex = 0;

    /**
     * True while a rotation and its return are running; samples that arrive meanwhile start no
     * animation and leave last_x and last_y unchanged.
     */
    private boolean isSaberAnimating = false;
    /**
     * x and y of the last sample that started a rotation, not of the previous sample, so fast
     * samples during an animation add up into one larger change.
     */
    float last_x;
    float last_y;
    /**
     * Holds the x value of the swing in progress, or 0 after a return; a new rotation starts from
     * its negation in degrees.
     */
    float last_x_grade;
    float last_z;

    private final SensorEventListener mSensorListener = new SensorEventListener() {

        public void onSensorChanged(SensorEvent se) {
            float x = se.values[0];
            float y = se.values[1];
            float z = se.values[2];
            mAccelLast = mAccelCurrent;
            // Magnitude of the acceleration vector; at rest it is about 9.81, matching the initial
            // mAccelCurrent.
            mAccelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
            float delta = mAccelCurrent - mAccelLast;
            // perform low-cut filter
            mAccel = mAccel * 0.9f + delta;
            // Debug readout, rewritten on every sample.
            TextView xv = (TextView) view.findViewById(R.id.xValues);
            xv.setText("X Values: " + x + "\nY Values: " + y + "\nZ Values: " + z
                    + "\nAccel: " + mAccel + "\nScore: " + ButtonsEvents.getScore());


            // Tiers by |last_x - x|: over 12 flashes, plays effect 2 and scores 60..79; over 8
            // plays effect 1 for 32..39; over 4 plays effect 0 for 12..19. For example, last_x 2
            // and x -9 give 11, the middle tier.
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
                // Checked apart from the x tiers: a y change over 4 flashes and plays effect 3 but
                // scores nothing.
                if (Math.abs(last_y - y) > 4.0f) {
                    flashBlink();
                    playSound(3);
                }
            }

            if(Saber.getState() ) {
            if (!isSaberAnimating) {
                        // Tilt to angle: -x times 6, or times 3 once |x| exceeds 6, clamped to ±29
                        // past ±30. For example, x 4 gives -24, x 6 gives -36 and so -29, x 7
                        // gives -21, and x -6 gives 29.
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
                        // A change under 1 only eases the saber back to 0. Otherwise it swings to
                        // toDegree, and its end starts a 150 ms return. Each rotation pivots at
                        // half the width and at Saber.getRotationX() of the height.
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
                            last_x_grade = x;
                            rAnim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    isSaberAnimating = true;
                                }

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


                        // The first rotation lasts 200 ms; isSaberAnimating stays true until the
                        // return animation ends.
                        rAnim.setInterpolator(new DecelerateInterpolator());
                        rAnim.setDuration(200);

                        SaberLayout.startAnimation(rAnim);
                        // Updated only when a rotation starts, so the next change is measured from
                        // this sample.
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
        // Kept in a static field because onActivityCreated, the listener and the touch handler all
        // look up child views through it.
        view = inflater.inflate(R.layout.frag_play, container, false);
        group = container;
        context = getContext();

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each frame is decoded in its own try, so an OutOfMemoryError drops only that frame. The
        // list may hold fewer than six bitmaps, or none.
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

        // Raw screen coordinates place the image centred on the finger with its bottom edge at the
        // touch point. Returning true claims the gesture, so MOVE and UP events keep arriving.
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
                        layoutParams.leftMargin = X - (int) (lightning_view.getWidth() / 2d);
                        layoutParams.topMargin = Y - lightning_view.getHeight();
                        layoutParams.rightMargin = -250;
                        layoutParams.bottomMargin = -250;
                        lightning_view.setLayoutParams(layoutParams);

                        startAnimLightning();
                        startLightningSound();

                        break;
                    // Hides the image and stops both the frame timer and the sound, so a new press
                    // starts them fresh.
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
                return true;
            }
        });


        //SETTING
        isSaberAnimating = false;

        //SETUP
        random = new Random();
        // The duel passes no parent to ButtonsEvents and true to SaberSetup.
        boolean duel = this instanceof FragPlayMultiplayer;
        btnEvents = new ButtonsEvents(view, context, group, duel ? null : this);
        Saber = new SaberSetup(view, context, duel);

        //SOUND
        initSaberSoundsEffect();

        //FLASH
        hasFlash = context
                .getPackageManager()
                .hasSystemFeature(
                        PackageManager.FEATURE_CAMERA_FLASH);
        // The camera is opened only when the device reports a flash; otherwise flashBlink does
        // nothing.
        if (hasFlash) {
            getCamera();
        }


        //ACCELEROMETER
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        mSensorManager.registerListener(mSensorListener, mSensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
        // Starting both readings at gravity makes the first delta near 0 instead of a jump of
        // about 9.81.
        mAccel = 0.00f;
        mAccelCurrent = SensorManager.GRAVITY_EARTH;
        mAccelLast = SensorManager.GRAVITY_EARTH;

        // The listener's rotation code uses SaberLayout, so it must be assigned before a sample
        // reaches that code.
        SaberLayout = (RelativeLayout) view.findViewById(R.id.view_saber);
    }


    /**
     * Makes a new player from the electric track on each press and loops it until
     * stopLightningSound. create returns null on failure, and then nothing plays.
     */
    public void startLightningSound() {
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
     * One reused 100 ms timer. Its onFinish shows the next frame and calls this method again, so
     * frames change about every 100 ms until stopAnimLightning cancels it. Cancelling before start
     * keeps a single countdown running.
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
        timerLightning.cancel();
        timerLightning.start();
    }

    private void stopAnimLightning() {
        if (timerLightning != null) {
            timerLightning.cancel();
        }
    }

    /**
     * An empty list gives index 0 equal to size 0: it resets to 0, then fails the second check, so
     * no frame is set.
     */
    private void doAnimLightning() {
        if (lightningindex == lightnings.size()) {
            lightningindex = 0;
        }
        if (lightningindex < lightnings.size()) {
            lightning_view.setImageBitmap(lightnings.get(lightningindex++));
        }
    }


    /**
     * Each strong swing starts a new thread that turns the torch on and at once off again. The
     * blink lasts only as long as the two parameter calls take.
     */
    private void flashBlink() {
        if (hasFlash) {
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

    /**
     * Camera.open() opens the first back-facing camera. If it throws, camera stays null and the
     * torch methods return early.
     */
    private void getCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
                params = camera.getParameters();
            } catch (RuntimeException e) {
                Log.e("Camera Error", e.getMessage());
            }
        }
    }

    /**
     * isFlashOn guards both methods, so an on call is paired with the next off call and repeated
     * calls do nothing.
     */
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

    /**
     * Custom sounds with price 1 replace the built-in effects in order. Each one fills every slot
     * from i*2 to the end, so later ones overwrite the tail. With two, A and B, A fills 0..7, then
     * B fills 2..7: effect 0 plays A, effects 1 to 3 play B. Built-in tracks are loaded only when
     * no sound has price 1.
     */
    public void initSaberSoundsEffect() {
        List<ShopBackgroundItems> dbSounds = MainActivity.db.getCustomSounds();
        int soundsEffect = 4;
        mpSaberEffect = new MediaPlayer[playerMultiply * soundsEffect];
        int i = 0;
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
        if (i == 0) {
            for (int z = 0; z < soundsEffect; z++) {
                for (int j = z * playerMultiply; j < (z + 1) * playerMultiply; j++) {
                    mpSaberEffect[j] = MediaPlayer.create(context, soundsUrl[z]);
                }
            }
        }

    }

    /**
     * id is 0 to 3. The first idle player of the pair starts; if both are playing, this swing is
     * silent.
     */
    public void playSound(int id) {

        for (int j = id * playerMultiply; j < (id + 1) * playerMultiply; j++) {
            if (!mpSaberEffect[j].isPlaying()) {
                mpSaberEffect[j].start();
                break;
            }
        }
    }

    /**
     * Pauses every player of all four effects that is still playing.
     */
    public void stopSound() {
        int soundsEffect = 4;
        for (int z = 0; z < soundsEffect; z++) {
            for (int j = z * playerMultiply; j < (z + 1) * playerMultiply; j++) {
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
    }


    /**
     * Unregistering here stops samples, and with them animation, sound and score, while the
     * fragment is not resumed.
     */
    @Override
    public void onPause() {
        mSensorManager.unregisterListener(mSensorListener);
        super.onPause();
    }
}
