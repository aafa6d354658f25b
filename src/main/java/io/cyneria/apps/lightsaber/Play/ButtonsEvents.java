/*
 * Wires up the play screen's controls: four magic buttons that flash a coloured overlay, play a
 * sound and award points, a music toggle, and bottom buttons that open a shop panel, a settings
 * panel or other screens. The constructor runs load(), which finds every view, builds the sound
 * players, hides both panels and skins the buttons by the stored side. That order matters because
 * each later step uses fields set by the earlier ones. Score is a static counter shared by all
 * instances, and each increase pops up an animated label at a random spot. Each handler that opens
 * another screen first plays a click, closes any open panel and switches the saber off,
 * remembering to restore it.
 */
package io.cyneria.apps.lightsaber.Play;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.transitionseverywhere.Fade;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;

import io.cyneria.apps.lightsaber.Fragments.FragChooseSide;
import io.cyneria.apps.lightsaber.Fragments.FragCustomSound;
import io.cyneria.apps.lightsaber.Fragments.FragShare;
import io.cyneria.apps.lightsaber.Fragments.FragShopBackground;
import io.cyneria.apps.lightsaber.Fragments.FragShopBackgroundSound;
import io.cyneria.apps.lightsaber.Fragments.FragShopHilt;
import io.cyneria.apps.lightsaber.Fragments.FragShopSaber;
import io.cyneria.apps.lightsaber.Fragments.FragmentPolicy;
import io.cyneria.apps.lightsaber.MainActivity;
import io.cyneria.apps.lightsaber.R;

import java.util.Random;

/**
 * Holds view references and sound players for one play-screen layout; myParent may be null, and
 * then every saber change is skipped as well.
 */
public class ButtonsEvents { //controlled by the FragPlay instance

    View view;
    Context context;
    ViewGroup viewGroup;
    ValueAnimator anim;
    Random random;
    private final FragPlay myParent;


    //top buttons
    ImageButton btnMagic_music, btnMagic_m1, btnMagic_m2, btnMagic_m3, btnMagic_m4;
    //mediaplayer resursok; ugyanebben a sorrendben
    MediaPlayer[] mpMagic;


    //bottom buttons
    Button btnBottom_shop;
    Button btnBottom_duel;
    Button btnBottom_settings;

    Button bgShop;
    Button btnColor;
    Button btnHilt;
    Button btnBg;
    Button btnSound;

    Button bgSettings;
    Button btnChange;
    Button btnShare;
    Button btnRec;
    Button btnPrivacy;
    MediaPlayer[] mpMenu;

    //score view
    TextView tvScore;
    /**
     * Static, so it is shared by every ButtonsEvents and kept across screen changes until
     * resetScore; updateScore clamps it so it never stays below zero.
     */
    private static int score = 0;
    /**
     * Set by collapseSaber only when it actually switched the saber off, so expandSaberIfRequired
     * turns it back on only in that case.
     */
    private boolean shouldExpandSaber;

    //score resetelese
    public static void resetScore(){
        score = 0;
    }

    //get score
    public static int getScore(){
        return score;
    }

    public ButtonsEvents(View v, Context c, ViewGroup vg, FragPlay fp){
        view = v;
        context = c;
        viewGroup = vg;
        myParent = fp;

        // load() must run here because every listener and helper reads the fields it assigns.
        load();
    }


    public void load(){
        // Both init methods come first: the visibility and skin calls below dereference the
        // buttons they look up.
        initTopButtons();
        initBottomButtons();
        setShopMenuVisible(false);
        setSettingsMenuVisible(false);
        setTemplateColorBySide();

        //score view
        tvScore = (TextView) view.findViewById(R.id.textViewScore);
        // notifyTextView and animTextView draw their positions, colours and sizes from this
        // generator.
        random = new Random();         //az animaciokhoz kell majd random
    }

    private void initTopButtons(){
        //top buttons
        btnMagic_music = (ImageButton) view.findViewById(R.id.btnMagic_music);
        btnMagic_m1 = (ImageButton) view.findViewById(R.id.btnMagic_m1);
        btnMagic_m2 = (ImageButton) view.findViewById(R.id.btnMagic_m2);
        btnMagic_m3 = (ImageButton) view.findViewById(R.id.btnMagic_m3);
        btnMagic_m4 = (ImageButton) view.findViewById(R.id.btnMagic_m4);

        //init the soundplayers
        mpMagic = new MediaPlayer[4];
        mpMagic[0] = MediaPlayer.create(context, R.raw.btn_magic4);
        mpMagic[1] = MediaPlayer.create(context, R.raw.btn_magic2);
        mpMagic[2] = MediaPlayer.create(context, R.raw.btn_magic3);
        mpMagic[3] = MediaPlayer.create(context, R.raw.btn_magic1);

        //magic buttons; if music is turned on; turn it off else turn it on
        btnMagic_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips the stored music preference, writes it before calling setBackgroundSound,
                // and then swaps the icon to match the new state.
                if (MainActivity.sp.getBackgroundMusic()) {
                    MainActivity.sp.setBackgroundMusic(false);
                    MainActivity.setBackgroundSound();
                    setMusicButton(false);
                } else {
                    MainActivity.sp.setBackgroundMusic(true);
                    MainActivity.setBackgroundSound();
                    setMusicButton(true);
                }
            }
        });

        //each magic button plays a background effect and a sound
        btnMagic_m1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each colour string carries an alpha of hex 80, so the overlay starts about half
                // transparent before fading out.
                loadMagicScreenEffect("#80FF00FF");
                playSound(1);
            }
        });

        btnMagic_m2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMagicScreenEffect("#80FF4500");
                playSound(2);
            }
        });

        btnMagic_m3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMagicScreenEffect("#8000FFFF");
                playSound(3);
            }
        });

        btnMagic_m4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMagicScreenEffect("#8080FF00");
                playSound(4);
            }
        });
    }

    /**
     * magicBtn is 1-based (1 to 4); any other value is outside the array. Points are given only
     * when the sound is started, so tapping while it still plays flashes the overlay but adds
     * nothing: three taps during one playback give 15, not 45.
     */
    private void playSound(int magicBtn){
        if (!mpMagic[magicBtn-1].isPlaying()) {
            mpMagic[magicBtn-1].start();
            updateScore(15);
        }
    }

    /** SCORE UPDATE
     */
    public void updateScore(int val){
        // Adds val first, then decides: a positive change that leaves score above zero shows a
        // popup; otherwise a total at or below zero is clamped to 0. Example: score 10 with val
        // -25 gives -15, clamped to 0 with no popup; score 10 with val -5 gives 5, kept, also with
        // no popup.
        score = score + val;               //update
        if(score > 0 && val > 0){
            notifyTextView(val);           //popapeli az ablak
        }else{
            if(score <= 0){
                score = 0;
            }
        }
    }

    /** Shows the score change at a random position with a random colour
     */
    private void notifyTextView(int val) {
        //Getting Random X and Y Positions
        RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // nextInt needs a positive bound, so the group must be measured at least 2 px wide and
        // tall. The left margin falls in the middle half: width 1000 gives 250 plus 0..499, so
        // 250..749. The top margin stays in the upper half: height 800 gives 0..399.
        textViewLayoutParams.setMargins(random.nextInt(viewGroup.getMeasuredWidth() / 2) + (viewGroup.getMeasuredWidth() / 4), random.nextInt(viewGroup.getMeasuredHeight() / 2), 0, 0);


        //Setting random Position
        tvScore.setLayoutParams(textViewLayoutParams);

        //Generate Random Color
        int colorR = random.nextInt(256);
        int colorG = random.nextInt(256);
        int colorB = random.nextInt(256);

        // Alpha is fixed at 255 so the random colour is always opaque.
        int color = Color.argb(255, colorR, colorG, colorB);

        //set score color
        if(val < 0){
            tvScore.setTextColor(Color.RED);
        } else {
            tvScore.setTextColor(color);
        }
        
        //Setting random text size
        tvScore.setTextSize(random.nextInt(10) + 20);

        //Set The Text
        String sign = val > 0 ? "+" : "";
        tvScore.setText(sign + val);
        animTextView(tvScore);
    }

    /** Shrinks the score text while moving it to a random spot
     */
    private void animTextView(TextView tv) {
        // false lets each child keep its own interpolator; fillAfter keeps the end state, so the
        // label stays shrunk to nothing after 600 ms until the next popup starts a new animation.
        AnimationSet replaceAnimation = new AnimationSet(false);
        replaceAnimation.setFillAfter(true);
        // Scales from full size to zero about the view's top-left corner, the default pivot.
        ScaleAnimation scale = new ScaleAnimation(1, 0, 1, 0);
        scale.setDuration(600);
        // The deltas are in pixels relative to where the label already sits, using the same ranges
        // as the margins shifted by the group's left and top offsets, so the text drifts by that
        // amount while shrinking.
        final TranslateAnimation trans = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, random.nextInt(viewGroup.getMeasuredWidth() / 2) + (viewGroup.getMeasuredWidth() / 4) - viewGroup.getLeft(),
                TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, random.nextInt((viewGroup.getMeasuredHeight() / 2)) - viewGroup.getTop());

        trans.setDuration(600);
        replaceAnimation.addAnimation(scale);
        replaceAnimation.addAnimation(trans);
        tv.startAnimation(replaceAnimation);
    }


    /**a hareteret allitjuk kis ideig
     */
    private void loadMagicScreenEffect(String c){
        // The overlay is looked up on each click instead of being kept in a field.
        final RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.view_magic);
        int convertedHex = Color.parseColor(c);
        // Fades from the given colour to fully transparent over 5 s. Each click builds a new
        // animator and stores it in anim.
        anim = ObjectAnimator.ofInt(rl, "backgroundColor", convertedHex, Color.TRANSPARENT);

        // A second tap within these 5000 ms starts another animator on the same property while the
        // first may still be running.
        anim.setDuration(5000);
        // ArgbEvaluator interpolates each colour channel separately; without it the packed ints
        // would be blended as plain numbers and pass through unrelated colours.
        anim.setEvaluator(new ArgbEvaluator());
        anim.start();
    }

    /**
     * Only the exact string "red" selects the dark icons; every other side value, including
     * "null", gets the light ones, matching setTemplateColorBySide.
     */
    private void setMusicButton(Boolean status){
        if(MainActivity.sp.getUserSide().equals("red")){
            if(status){
                btnMagic_music.setImageResource(R.drawable.btn_magic_music_on);
            }else{
                btnMagic_music.setImageResource(R.drawable.btn_magic_music_off);
            }
        }else{
            if(status){
                btnMagic_music.setImageResource(R.drawable.btn_magic_music_on_light);
            }else{
                btnMagic_music.setImageResource(R.drawable.btn_magic_music_off_light);
            }
        }
    }

    private void initBottomButtons(){
        btnBottom_shop = (Button) view.findViewById(R.id.btnBottom_shop);
        btnBottom_duel = (Button) view.findViewById(R.id.btnBottom_duel);
        btnBottom_settings = (Button) view.findViewById(R.id.btnBottom_settings);

        bgShop = (Button) view.findViewById(R.id.bg_menu_shop);
        btnColor = (Button) view.findViewById(R.id.btn_shop_color);
        btnHilt = (Button) view.findViewById(R.id.btn_shop_hilt);
        btnBg = (Button) view.findViewById(R.id.btn_shop_img);
        btnSound = (Button) view.findViewById(R.id.btn_shop_sound);

        bgSettings = (Button) view.findViewById(R.id.bg_menu_settings);
        btnChange = (Button) view.findViewById(R.id.btn_settings_change_side);
        btnShare = (Button) view.findViewById(R.id.btn_settings_share);
        btnRec = (Button) view.findViewById(R.id.btn_settings_rec);
        btnPrivacy = (Button) view.findViewById(R.id.btn_settings_privacy);

        // Index use in playMenuEffect: 0 when a panel opens, 1 when it closes, 2 for a click that
        // leaves the screen.
        mpMenu = new MediaPlayer[3];
        mpMenu[0] = MediaPlayer.create(context, R.raw.menu_on);
        mpMenu[1] = MediaPlayer.create(context, R.raw.menu_off);
        mpMenu[2] = MediaPlayer.create(context, R.raw.menu_click);

        btnBottom_duel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the single-player screen opens the duel; the duel screen has no parent here.
                if(myParent != null) {
                    playMenuEffect(2);
                    collapseSaber();
                    Fragment fragment = new FragPlayMultiplayer();
                    MainActivity.fragmentManager.beginTransaction().replace(R.id.mainContent, fragment).addToBackStack("FragPlay").commit();
                }
            }
        });

        btnBottom_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shop's open state is read from bgShop's visibility; opening it also closes
                // settings, so at most one panel shows.
                if(getShopMenuVisible()){
                    playMenuEffect(1);
                    setShopMenuVisible(false);
                }else{
                    playMenuEffect(0);
                    setShopMenuVisible(true);
                    if (getSettingsMenuVisible()){
                        setSettingsMenuVisible(false);
                    }
                }
            }
        });

        btnBottom_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the shop handler with the roles of the two panels swapped.
                if(getSettingsMenuVisible()){
                    playMenuEffect(1);
                    setSettingsMenuVisible(false);
                }else{
                    playMenuEffect(0);
                    setSettingsMenuVisible(true);
                    if (getShopMenuVisible()){
                        setShopMenuVisible(false);
                    }
                }
            }
        });

        //shop---------------------------------------------------------
        btnBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each shop entry follows the same order: click sound (which also hides both
                // panels), saber off, then replace mainContent and push under the "FragPlay"
                // back-stack name so Back returns here.
                playMenuEffect(2);
                collapseSaber();
                Fragment fragment = new FragShopBackground();
                MainActivity.fragmentManager.beginTransaction().replace(R.id.mainContent, fragment).addToBackStack("FragPlay").commit();
            }
        });

        btnHilt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playMenuEffect(2);
                collapseSaber();
                Fragment fragment = new FragShopHilt();
                MainActivity.fragmentManager.beginTransaction().replace(R.id.mainContent, fragment).addToBackStack("FragPlay").commit();
            }
        });

        btnColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playMenuEffect(2);
                collapseSaber();
                Fragment fragment = new FragShopSaber();
                MainActivity.fragmentManager.beginTransaction().replace(R.id.mainContent, fragment).addToBackStack("FragPlay").commit();
            }
        });

        btnSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playMenuEffect(2);
                collapseSaber();
                Fragment fragment = new FragShopBackgroundSound();
                MainActivity.fragmentManager.beginTransaction().replace(R.id.mainContent, fragment).addToBackStack("FragPlay").commit();
            }
        });

        //settings---------------------------------------------------------
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playMenuEffect(2);
                collapseSaber();
                Fragment fragment = new FragChooseSide();
                // No addToBackStack here, so Back cannot return to this screen; the side is then
                // set to the string "null" after the commit is queued, since commit runs
                // asynchronously.
                MainActivity.fragmentManager.beginTransaction().replace(R.id.mainContent, fragment).commit();
                MainActivity.sp.setUserSide("null");
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playMenuEffect(2);
                collapseSaber();
                Fragment fragment = new FragShare();
                MainActivity.fragmentManager.beginTransaction().replace(R.id.mainContent, fragment).addToBackStack("FragPlay").commit();
            }
        });

        btnRec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playMenuEffect(2);
                collapseSaber();
                Fragment fragment = new FragCustomSound();
                MainActivity.fragmentManager.beginTransaction().replace(R.id.mainContent, fragment).addToBackStack("FragPlay").commit();
            }
        });

        btnPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playMenuEffect(2);
                collapseSaber();
                Fragment fragment = new FragmentPolicy();
                // This entry is pushed under "fragPolicy" rather than "FragPlay", which matters to
                // any popBackStack by name.
                MainActivity.fragmentManager.beginTransaction().replace(R.id.mainContent, fragment).addToBackStack("fragPolicy").commit();
            }
        });
    }



    //lightsaber : stops it when one of the fragments which are controlled by the slide up panel is shows
    private void collapseSaber(){
        // Only acts when a parent exists and the saber is on, so the flag records that this class
        // is the one that switched it off.
        if(myParent != null && myParent.Saber.getState() == true) {
            myParent.Saber.changeState(false);
            shouldExpandSaber = true;
        }
    }

    //lightsaber : statrs up the saber again (if not there) when the fragments which are controlled by the slide up panel are back to regular behaviour
    private void expandSaberIfRequired(){
        // Restores the saber once and clears the flag, so repeated calls do nothing until
        // collapseSaber sets it again.
        if(myParent != null && shouldExpandSaber){
            myParent.Saber.changeState(true);
            shouldExpandSaber = false;
        }
    }



    private void setShopMenuVisible(Boolean visible){
        TransitionSet set = new TransitionSet()
                .addTransition(new Fade())
                .setInterpolator(visible ? new LinearOutSlowInInterpolator() :
                        new FastOutLinearInInterpolator());

        // Must come before the visibility changes so the fade captures the old state; the
        // slow-ending curve is used for showing, the fast-starting one for hiding.
        TransitionManager.beginDelayedTransition(viewGroup, set);


        bgShop.setVisibility(visible ? View.VISIBLE : View.GONE);
        btnColor.setVisibility(visible ? View.VISIBLE : View.GONE);
        btnHilt.setVisibility(visible ? View.VISIBLE : View.GONE);
        btnBg.setVisibility(visible ? View.VISIBLE : View.GONE);

        btnSound.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private Boolean getShopMenuVisible(){
        // The backing view's visibility is the only record of whether the panel is open.
        return bgShop.getVisibility() == View.VISIBLE;
    }

    private void setSettingsMenuVisible(Boolean visible){
        TransitionSet set = new TransitionSet()
                .addTransition(new Fade())
                .setInterpolator(visible ? new LinearOutSlowInInterpolator() :
                        new FastOutLinearInInterpolator());

        // Same ordering rule as the shop panel: start the transition, then change visibility.
        TransitionManager.beginDelayedTransition(viewGroup, set);

        bgSettings.setVisibility(visible ? View.VISIBLE : View.GONE);
        btnChange.setVisibility(visible ? View.VISIBLE : View.GONE);
        btnShare.setVisibility(visible ? View.VISIBLE : View.GONE);
        btnRec.setVisibility(visible ? View.VISIBLE : View.GONE);

        btnPrivacy.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private Boolean getSettingsMenuVisible(){
        return bgSettings.getVisibility() == View.VISIBLE;
    }

    private void playMenuEffect(int type){
        // Any exception is swallowed, such as a NullPointerException when MediaPlayer.create
        // returned null; the panel closing for type 2 is then skipped too.
        try {
            // A sound still playing is rewound to the start, so rapid clicks restart it rather
            // than being ignored.
            if (mpMenu[type].isPlaying()){
                mpMenu[type].seekTo(0);
                mpMenu[type].start();
            } else {
                mpMenu[type].start();
            }

            // Type 2 is the leave-screen click, so it also closes whichever panel is open.
            if(type == 2){
                if(getShopMenuVisible()){
                    setShopMenuVisible(false);
                }
                if(getSettingsMenuVisible()){
                    setSettingsMenuVisible(false);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Picks dark drawables for "red" and the _light variants for any other side; the music icon
     * also follows the stored preference, as setMusicButton does on each toggle.
     */
    private void setTemplateColorBySide(){
        if(MainActivity.sp.getUserSide().equals("red")){
            if (MainActivity.sp.getBackgroundMusic()) {
                btnMagic_music.setImageResource(R.drawable.btn_magic_music_on);
            } else {
                btnMagic_music.setImageResource(R.drawable.btn_magic_music_off);
            }
            btnMagic_m1.setImageResource(R.drawable.btn_magic_m1);
            btnMagic_m2.setImageResource(R.drawable.btn_magic_m2);
            btnMagic_m3.setImageResource(R.drawable.btn_magic_m3);
            btnMagic_m4.setImageResource(R.drawable.btn_magic_m4);
            btnBottom_shop.setBackgroundResource(R.drawable.btn_bottom_shop);
            btnBottom_duel.setBackgroundResource(R.drawable.btn_bottom_duel);
            btnBottom_settings.setBackgroundResource(R.drawable.btn_bottom_settings);

            btnColor.setBackgroundResource(R.drawable.btn_shop_color);
            btnHilt.setBackgroundResource(R.drawable.btn_shop_hilt);
            btnBg.setBackgroundResource(R.drawable.btn_shop_img);
            btnSound.setBackgroundResource(R.drawable.btn_shop_sound);

            btnChange.setBackgroundResource(R.drawable.btn_settings_change_side);
            btnShare.setBackgroundResource(R.drawable.btn_settings_share);
            btnRec.setBackgroundResource(R.drawable.btn_settings_rec);
            btnPrivacy.setBackgroundResource(R.drawable.btn_settings_policy);
        }else{
            if (MainActivity.sp.getBackgroundMusic()) {
                btnMagic_music.setImageResource(R.drawable.btn_magic_music_on_light);
            } else {
                btnMagic_music.setImageResource(R.drawable.btn_magic_music_off_light);
            }
            btnMagic_m1.setImageResource(R.drawable.btn_magic_m1_light);
            btnMagic_m2.setImageResource(R.drawable.btn_magic_m2_light);
            btnMagic_m3.setImageResource(R.drawable.btn_magic_m3_light);
            btnMagic_m4.setImageResource(R.drawable.btn_magic_m4_light);
            btnBottom_shop.setBackgroundResource(R.drawable.btn_bottom_shop_light);
            btnBottom_duel.setBackgroundResource(R.drawable.btn_bottom_duel_light);
            btnBottom_settings.setBackgroundResource(R.drawable.btn_bottom_settings_light);

            btnColor.setBackgroundResource(R.drawable.btn_shop_color_light);
            btnHilt.setBackgroundResource(R.drawable.btn_shop_hilt_light);
            btnBg.setBackgroundResource(R.drawable.btn_shop_img_light);
            btnSound.setBackgroundResource(R.drawable.btn_shop_sound_light);

            btnChange.setBackgroundResource(R.drawable.btn_settings_change_side_light);
            btnShare.setBackgroundResource(R.drawable.btn_settings_share_light);
            btnRec.setBackgroundResource(R.drawable.btn_settings_rec_light);
            btnPrivacy.setBackgroundResource(R.drawable.btn_settings_policy_light);
        }
    }
}
