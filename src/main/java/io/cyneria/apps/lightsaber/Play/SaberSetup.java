package io.cyneria.apps.lightsaber.Play;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.koushikdutta.ion.Ion;

import io.cyneria.apps.lightsaber.ListViewAdapters.ShopHiltItems;
import io.cyneria.apps.lightsaber.ListViewAdapters.ShopSaberItems;
import io.cyneria.apps.lightsaber.MainActivity;
import io.cyneria.apps.lightsaber.Others.PopupScoreSingleplayer;
import io.cyneria.apps.lightsaber.R;

public class SaberSetup {
    private MediaPlayer humplayer;
    MediaPlayer mpSaberOn;
    MediaPlayer mpSaberOff;
    Button btnHilt;
    int typeHilt = 0;   // single saber = 0, dualsaber = 1, triplesaber = 2
    int isWide = 0;
    Context context;
    ImageView sColor, sShadow, sHilt, sColor_dual, sShadow_dual, sColor_triple_left, sShadow_triple_left, sColor_triple_right, sShadow_triple_right;
    View view;
    Boolean multiplayer;
    /**
     *
     * @param view (Object) - the FragPlay view Object
     * @param mContext (Object) - context
     * @param isMultiplayer (Object) - for multiplayer
     */
    public SaberSetup(View view, Context mContext, Boolean isMultiplayer){
        // load runs inside the constructor, so the view must already hold every saber, hilt and
        // button id used there.
        this.view = view;
        this.context = mContext;
        this.multiplayer = isMultiplayer;
        load();
    }

    /**
     * Set up the saber views, sounds and the hilt button
     */
    public void load(){
        sHilt = (ImageView) view.findViewById(R.id.hilt_saber);
        btnHilt = (Button) view.findViewById(R.id.hilt_saber_action);

        // Run Checkup (Normal & *Special* Saber)
        setUserSaber();

        // Saber Sound
        mpSaberOn = MediaPlayer.create(context, R.raw.saber_on);
        mpSaberOff = MediaPlayer.create(context, R.raw.saber_off);
        humplayer = MediaPlayer.create(context, R.raw.hum1);
        // Looping is set here and again in playHum whenever the player is rebuilt, because stopHum
        // discards the old player.
        humplayer.setLooping(true); // Set looping

        // In duel mode the hilt button never toggles the blade; it only shows a notice.
        if(!multiplayer) {
            /**
             * Switching hilt button - only for singleplayer
             * Get state - true for lightsaber mode, false for stopped mode
             */
            btnHilt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getState()) { // is On
                        changeState(false);
                        displayScore();
                    }
                    else                     // is Off
                        changeState(true);
                }
            });
        }else{
            btnHilt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(context, "You are in duel mode", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Play Main Hum (while going on and if playing on - leave it ON)
     */
    private void playHum(){
        // Turning on calls playHum twice: once from changeState and again from the slide-up end
        // listener. After a stop, the player is null, so the first call only rebuilds it and the
        // second call starts it.
        if(humplayer == null) {
            humplayer = MediaPlayer.create(context, R.raw.hum1);
            humplayer.setLooping(true); // Set looping
        }
        else {
            if (humplayer.isPlaying())
                humplayer.seekTo(0);
            humplayer.start();
        }
    }

    /**
     * Stop Main Hum
     */
    private void stopHum(){
        if (humplayer != null) {
            if (humplayer.isPlaying())
                humplayer.stop();
            humplayer.release();
            humplayer = null;
        }
    }

    /**
     *
     * @return float X rotation for Hilt
     */
    public float getRotationX(){
        // This returns 0.5 for a dual hilt and 0.9 for single and triple hilts.
        return (typeHilt == 1) ? 0.5f : 0.9f;
    }

    /**
     * Change State
     * @param status (Boolean)
     */
    public void changeState(Boolean status){
        // Check type of hilt and call animation for specified hilt
        if(typeHilt == 1) changeStateDual(status);
        else if(typeHilt == 2) changeStateTriple(status);
        else animImageView(new ImageView[][]{{sColor, sShadow}}, status);
        playSound(status);

        // Controle the Main Hum
        if(!status) stopHum();
        else        playHum();
    }

    /**
     *
     * @return if the saber is on (Boolean)
     */
    public Boolean getState(){
        // Only sColor is read, and the anim methods show or hide it at once. The state therefore
        // flips on the tap, not when the animation ends. For dual and triple hilts, sColor is the
        // top or middle blade.
        return sColor.getVisibility() == View.VISIBLE;
    }

    private void playSound(Boolean status){
        try {
            if (status) {
                // seekTo(0) restarts a sound that is still playing, so quick toggles replay it
                // from the beginning.
                if (mpSaberOn.isPlaying())
                    mpSaberOn.seekTo(0);
                mpSaberOn.start();
            } else {
                if (mpSaberOff.isPlaying())
                    mpSaberOff.seekTo(0);
                mpSaberOff.start();
            }
        }catch(Exception e){

        }
    }

    /**
     * Change the ImageViews with bitmap downloaded from user-saved files (or default files)
     */
    private void setUserSaber(){
        // set its normal type of saber (color + shadow)
        if(typeHilt == 0){
            // typeHilt is still 0 when load runs from the constructor, so the single blade is
            // always loaded first. initDualSaber and initTripleSaber then reassign sColor and
            // sShadow and load blade images again.
            sColor = (ImageView) view.findViewById(R.id.inside_saber);
            sShadow = (ImageView) view.findViewById(R.id.outside_saber);
            setSaberLight(new ImageView[][]{{sColor, sShadow}});
        }

        // get the user saved hilt item
        String hilt = MainActivity.sp.getUserHilt();
        // The literal string "null" marks no saved hilt. getHilt returns an item named "null" when
        // nothing matches, and either case keeps the default hilt.
        if(!hilt.equals("null")){
            // is that a Special Hilt (db SHOP Hilt)
            ShopHiltItems hiltItem = MainActivity.db.getHilt(hilt);
            if(!hiltItem.name.equals("null")){
                // set the typeHilt so normal Sabers would be disabled
                if(hiltItem.typeHilt == 1){ // IS DOUBLE
                     initDualSaber();
                }if(hiltItem.typeHilt == 2){ // IS TRIPLE
                    initTripleSaber();
                }

                // get Bitmap HILT from url and set to hilt
                Ion.with(context)
                        .load(hiltItem.url)
                        .withBitmap()
                        .intoImageView(sHilt);

                // Padding the sSaber&Hilt layout for a perfect view
                String[] pad = hiltItem.padding.split(";");
                // Padding is "left;top" in dp; for example, "12;-8" gives a left margin of 12 dp
                // and a top margin of -8 dp. A missing or non-numeric part, including an empty
                // string, leaves that margin at 0.
                int left = 0;
                try{ left = Integer.parseInt(pad[0]); } catch (Exception e){ }
                int top = 0;
                try{ top = Integer.parseInt(pad[1]) ; } catch (Exception e){ }
                // The hilt image spans the parent width and the button is 130 dp wide and
                // centered. Both are 120 dp tall with the same margins, so they line up under the
                // blade.
                RelativeLayout.LayoutParams saberLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(120));
                saberLayout.setMargins(dpToPx(left), dpToPx(top), 0, 0);
                // sColor is the view chosen above, so the hilt sits below the top blade for a dual
                // hilt and below the middle blade otherwise.
                saberLayout.addRule(RelativeLayout.BELOW, sColor.getId());
                sHilt.setLayoutParams(saberLayout);
                RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(dpToPx(130), dpToPx(120));
                layout.setMargins(dpToPx(left), dpToPx(top), 0, 0);
                layout.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                layout.addRule(RelativeLayout.BELOW, sColor.getId());
                btnHilt.setLayoutParams(layout);

                // set Background Sound if there isn't empty
                if (!hiltItem.sound_hilt.equals("")) {
                    try{
                        // MediaPlayer.create returns null when the URI cannot be opened; the catch
                        // turns the calls on null into a log line. This player is not kept, so the
                        // sound plays once per setup and the player is released when it ends.
                        MediaPlayer mpHiltSound = MediaPlayer.create(context, Uri.parse(hiltItem.sound_hilt));
                        mpHiltSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                        mpHiltSound.start();
                    }catch(NullPointerException e){ Log.d("ERROR", "[Hilt Sound] NullPointerException MediaPlayer - file URL"); }
                }

            }
        }
    }

    /**
     * Set user's saber color and shadow with images loaded from the saber's urls
     * If no saber is saved - find a default !side ("red/blue") to set file image
     * @param iv (ImageView pairs) - ImageView for Color and Shadow respectively
     */
    private void setSaberLight(ImageView[][] iv){
        // get user's lightsaber items from database
        String saber = MainActivity.sp.getUserSaber();
        if(!saber.equals("null")){  // it is not empty, get the saber from db
            ShopSaberItems saberItem = MainActivity.db.getSaber(saber);

            if(!saberItem.name.equals("null")) {
                for(ImageView[] im: iv) {
                    // get Bitmap LIGHT and SHADOW from url and set to hilt
                    Ion.with(context)
                            .load(saberItem.url)
                            .withBitmap()
                            .intoImageView(im[0]);
                    Ion.with(context)
                            .load(saberItem.urlShadow)
                            .withBitmap()
                            .intoImageView(im[1]);
                }

                // is the saber wider than normal size?
                if(saberItem.isWide == 1)
                    isWide = 1;
            }
        }else{ // otherwise, find user's side
            String side = MainActivity.sp.getUserSide();

            // set default's
            for(ImageView[] im: iv){
                if (side.equals("red")) {
                    im[0].setImageResource(R.drawable.user_default_saber_color);
                    im[1].setImageResource(R.drawable.user_default_saber_shadow);
                } else {
                    im[0].setImageResource(R.drawable.user_default_saber_color_light);
                    im[1].setImageResource(R.drawable.user_default_saber_shadow_light);
                }
            }
        }
    }

    /**
     *
     * @param dp
     * @return int Pixel value for dp from Density per Inch
     */
    private int dpToPx(int dp){
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // This uses the logical density, as the layout's dp do: with a density of 2, 120 dp gives
        // 120 * 2 = 240 px.
        return Math.round(dp * displayMetrics.density);
    }

    /**
     * Display user's score, and remove the score
     */
    private void displayScore(){
        // get user's score
        int score = FragPlay.btnEvents.getScore();

        // Only a positive score is shown. It is reset at once, and the value travels in the
        // arguments bundle, so the dialog shows the score as it was.
        if(score > 0){
            FragPlay.btnEvents.resetScore();
            // init dialog
            final PopupScoreSingleplayer dFragment = new PopupScoreSingleplayer();
            Bundle arguments = new Bundle();
            arguments.putInt("score", score);
            dFragment.setArguments(arguments);

            // Show dialog
            Handler handler = new Handler();
            // The dialog appears after 500 ms and is dismissed 3000 ms after this call, so it is
            // on screen for about 2.5 s. Both handlers bind to the calling thread's looper.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dFragment.show(MainActivity.fragmentManager, "Popup Score");
                }
            }, 500);

            // Hide dialog
            Handler handler2 = new Handler();
            handler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // isVisible skips the dismiss when the dialog is already closed.
                    if(dFragment.isVisible()) dFragment.dismiss();
                }
            }, 3000);
        }
    }

    /**
     * Change the ImageViews with bitmap downloaded from user-saved files in a special saber
     */
    private void initDualSaber(){
        // set typeHilt = 1
        typeHilt = 1;

        // initialize ImageViews
        sColor = (ImageView) view.findViewById(R.id.inside_saber_dual_top);
        sShadow = (ImageView) view.findViewById(R.id.outside_saber_dual_top);
        sColor_dual = (ImageView) view.findViewById(R.id.inside_saber_dual);
        sShadow_dual = (ImageView) view.findViewById(R.id.outside_saber_dual);

        // loop and set images
        setSaberLight(new ImageView[][]{{sColor, sShadow}, {sColor_dual, sShadow_dual}});
    }

    /**
     * Change State for Animation of DUAL
     * @param status (Boolean)
     */
    private void changeStateDual(Boolean status){
        // The top pair comes first and the bottom pair second, matching the order
        // animImageViewDual expects.
        animImageViewDual(new ImageView[][]{{sColor, sShadow}, {sColor_dual, sShadow_dual}}, status);
    }


    /**
     * Change the ImageViews with bitmap downloaded from user-saved files in a special saber
     */
    private void initTripleSaber(){
        // set typeHilt = 2
        typeHilt = 2;

        // initialize ImageViews
        sColor = (ImageView) view.findViewById(R.id.inside_saber);
        sShadow = (ImageView) view.findViewById(R.id.outside_saber);
        sColor_triple_left = (ImageView) view.findViewById(R.id.inside_saber_triple_left);
        sShadow_triple_left = (ImageView) view.findViewById(R.id.outside_saber_triple_left);
        sColor_triple_right = (ImageView) view.findViewById(R.id.inside_saber_triple_right);
        sShadow_triple_right = (ImageView) view.findViewById(R.id.outside_saber_triple_right);

        // loop and set images
        setSaberLight(new ImageView[][]{{sColor, sShadow}, {sColor_triple_left, sShadow_triple_left}, {sColor_triple_right, sShadow_triple_right}});
    }

    /**
     * Change State for Animation of TRIPLE
     * @param status (Boolean)
     */
    private void changeStateTriple(Boolean status){
        // The middle pair comes first, then left, then right, matching the indexes
        // animImageViewTriple reads.
        animImageViewTriple(new ImageView[][]{{sColor, sShadow}, {sColor_triple_left, sShadow_triple_left}, {sColor_triple_right, sShadow_triple_right}}, status);
    }

    /**
     * Slide the given saber views up (on) or down (off)
     * @param iv (ImageView pairs) - color and shadow views
     * @param status (Boolean) - true to turn on
     */
    private void animImageView(ImageView[][] iv, boolean status){
        Animation animVal;
        if(status){
            animVal = AnimationUtils.loadAnimation(context, R.anim.slide_up);
            animVal.setAnimationListener(
                new Animation.AnimationListener()  {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        playHum();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {
                        playHum();
                    }
                });
        }else{
            animVal = AnimationUtils.loadAnimation(context, R.anim.slide_down);
            animVal.setAnimationListener(
                    new Animation.AnimationListener()  {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // stopHum returns early when the player is already null, so repeat
                            // calls from here and from changeState do nothing more.
                            stopHum();
                        }

                        @Override
                        public void onAnimationEnd(Animation animation)
                        {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {
                            stopHum();
                        }
                    });
        }

        // Set Visible
        if(status){
            for(ImageView[] im: iv){
                for(ImageView img: im){
                    img.setVisibility(View.VISIBLE);
                }
            }
        }

        // Start Animation
        for(ImageView[] im: iv){
            for(ImageView img: im){
                // The same Animation instance runs on every view, so all blades move in step.
                // Views are shown before starting on the way up, and hidden only after starting on
                // the way down. A view with an attached animation is still drawn while invisible,
                // so the slide-down stays on screen until it ends.
                img.startAnimation(animVal);
            }
        }

        // Set Invisible
        if(!status){
            for(ImageView[] im: iv){
                for(ImageView img: im){
                    img.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Animate the top and bottom blades of a dual saber
     * @param iv (Object)
     * @param status (Boolean)
     */
    private void animImageViewDual(ImageView[][] iv, boolean status){
        Animation animTop, animBottom;
        if(status){
            animTop = AnimationUtils.loadAnimation(context, R.anim.dual_top_slide_up);
            animBottom = AnimationUtils.loadAnimation(context, R.anim.dual_bottom_slide_up);
            // Only the top blade has a listener, so the hum starts when the top slide-up ends.
            // Turning off needs no listener because changeState stops the hum directly.
            animTop.setAnimationListener(
            new Animation.AnimationListener()  {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    playHum();
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });
        }else{
            animTop = AnimationUtils.loadAnimation(context, R.anim.dual_top_slide_down);
            animBottom = AnimationUtils.loadAnimation(context, R.anim.dual_bottom_slide_down);
        }

        // Set Visible
        if(status){
            for(ImageView[] im: iv){
                for(ImageView img: im){
                    img.setVisibility(View.VISIBLE);
                }
            }
        }

        // Start Animation
        for(ImageView im: iv[0]){
            im.startAnimation(animTop);
        }
        for(ImageView im: iv[1]){
            im.startAnimation(animBottom);
        }

        // Set Invisible
        if(!status){
            for(ImageView[] im: iv){
                for(ImageView img: im){
                    img.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Animate the middle, left and right blades of a triple saber
     * @param iv (ImageView pairs) - middle, left and right color and shadow views
     * @param status (Boolean) - true to turn on
     */
    private void animImageViewTriple(ImageView[][] iv, boolean status){
        // The middle blade reuses the single-blade animation and its hum listeners; the loops
        // below touch it again only for visibility.
        animImageView(new ImageView[][]{{iv[0][0], iv[0][1]}}, status);

        Animation animLeft, animRight;
        if(status){
            animLeft = AnimationUtils.loadAnimation(context, R.anim.triple_left_slide_up);
            animRight = AnimationUtils.loadAnimation(context, R.anim.triple_right_slide_up);

            // The middle blade's listener and this one both call playHum when their slide-up ends.
            // When the hum is already playing, playHum restarts it from 0.
            animLeft.setAnimationListener(
                    new Animation.AnimationListener()  {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            playHum();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {

                        }
                    });
        }else{
            animLeft = AnimationUtils.loadAnimation(context, R.anim.triple_left_slide_down);
            animRight = AnimationUtils.loadAnimation(context, R.anim.triple_right_slide_down);

            animLeft.setAnimationListener(
                    new Animation.AnimationListener()  {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            stopHum();
                        }

                        @Override
                        public void onAnimationEnd(Animation animation)
                        {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {

                        }
                    });
        }

        // Set Visible
        if(status){
            for(ImageView[] im: iv){
                for(ImageView img: im){
                    img.setVisibility(View.VISIBLE);
                }
            }
        }

        // Start Animation
        for(ImageView im: iv[1]){
            im.startAnimation(animLeft);
        }
        for(ImageView im: iv[2]){
            im.startAnimation(animRight);
        }

        // Set Invisible
        if(!status){
            for(ImageView[] im: iv){
                for(ImageView img: im){
                    img.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
