/*
 * Shows the remote opponent's lightsaber in the multiplayer panel: a hilt, one to three blades
 * with their glow layers, a background, and an ignition sound. displayOpponent stores the
 * opponent's hilt, saber and background keys. load then binds the blade views and fills them from
 * database records, with images fetched through Ion. changeState slides the blades in or out with
 * animations that match the hilt type. typeHilt is the state linking these steps: load resets it
 * to single, the hilt record may raise it to dual or triple, and every later show or hide reads
 * it. The text "null" marks a missing choice throughout.
 */
package io.cyneria.apps.lightsaber.Play;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import io.cyneria.apps.lightsaber.ListViewAdapters.ShopBackgroundItems;
import io.cyneria.apps.lightsaber.ListViewAdapters.ShopHiltItems;
import io.cyneria.apps.lightsaber.ListViewAdapters.ShopSaberItems;
import io.cyneria.apps.lightsaber.MainActivity;
import io.cyneria.apps.lightsaber.R;

public class SaberSetupMultiplayer {

    /**
     * Root view that every findViewById lookup in this class searches.
     */
    View view;
    Context context;
    ImageView sColor;
    ImageView sShadow;
    ImageView sColor_dual;
    ImageView sShadow_dual;
    ImageView sColor_triple_left;
    ImageView sShadow_triple_left;
    ImageView sColor_triple_right;
    ImageView sShadow_triple_right;
    ImageView sHilt;
    ImageView sBackground;
    /**
     * Mirrors the panel's visibility; it is set only through setStatus.
     */
    boolean active = false;
    /**
     * Blade layout of the current opponent: 0 single, 1 dual, 2 triple. It is chosen during load
     * and read by changeState.
     */
    int typeHilt = 0;
    /**
     * Becomes 1 once a saber marked wide is applied; the class never sets it back to 0.
     */
    int isWide = 0;
    /**
     * Opponent's shop keys, where the text "null" means no choice. saber and hilt are compared
     * with equals directly, so they must not be Java null; background is also checked for null.
     */
    String saber;
    String hilt;
    String background;
    /**
     * Ignition sound, recreated on each load.
     */
    MediaPlayer mpSaber;
    RelativeLayout rlMultiplayer;
    LinearLayout llMultiplayer;
    /**
     * Cover image and text shown over the panel while no opponent is displayed.
     */
    ImageView cover_bg;
    TextView cover_txt;

    /**
     * Binds the panel views; the blade views are bound later, in load.
     */
    public SaberSetupMultiplayer(View view, final Context context) {
        this.view = view;
        this.context = context;
        this.rlMultiplayer = (RelativeLayout) view.findViewById(R.id.fragment_multiplayer);
        this.llMultiplayer = (LinearLayout) view.findViewById(R.id.linearLayoutMagic);
        this.cover_bg = (ImageView) view.findViewById(R.id.view_multiplayer_cover);
        this.cover_txt = (TextView) view.findViewById(R.id.view_multiplayer_cover_text);

        // The panel is shown as soon as this object is built.
        this.setStatus(true);

        ImageView btnDisconnect = (ImageView) view.findViewById(R.id.btnMultiplayerClose);
        // Disconnecting asks for confirmation first.
        btnDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Warning");
                builder.setMessage("Are you sure you want to disconnect?");

                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        FragPlayMultiplayer.disconnectDevice();
                        Fragment fragment = new FragPlay();
                        // Leaving disconnects and replaces the main content with a fresh play
                        // screen; "No" simply lets the dialog close.
                        MainActivity.fragmentManager.beginTransaction().replace(R.id.mainContent, fragment).commit();
                    }
                });

                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //Do nothing
                    }
                });

                builder.show();
            }
        });
    }

    /**
     * Slides the current blades out, hides the hilt, then hides the whole panel. It needs load to
     * have bound the views, so call it only after displayOpponent.
     */
    public void hideOpponent() {
        this.changeState(false);
        this.setStatus(false);
    }

    public void displayOpponent(String hilt, String saber, String background) {
        this.hilt = hilt;
        this.saber = saber;
        this.background = background;
        // A previous opponent's blades are put away first. load() must run before changeState,
        // because it binds the views and sets typeHilt, which picks the animation.
        if (sColor != null)
            this.changeState(false);
        this.load();
        this.changeState(true);

        // Removing the cover reveals the freshly loaded blades.
        this.cover_bg.setVisibility(View.GONE);
        this.cover_txt.setVisibility(View.GONE);
    }

    /**
     * Only brings the cover back; the blade views keep their last state.
     */
    public void unsetOpponent() {
        this.cover_bg.setVisibility(View.VISIBLE);
        this.cover_txt.setVisibility(View.VISIBLE);
    }

    public boolean getStatus() {
        return active;
    }

    public void setStatus(Boolean status) {
        // The panel shows while the session is active.
        rlMultiplayer.setVisibility(status ? View.VISIBLE : View.GONE);
        active = status;
    }

    /**
     * Binds the background and hilt views, sets the blade images and hilt layout, and prepares the
     * sound. The blades keep their visibility until changeState runs.
     */
    public void load() {
        sBackground = (ImageView) view.findViewById(R.id.multiplayer_background);
        sHilt = (ImageView) view.findViewById(R.id.multiplayer_hilt_saber);
        // Each opponent starts as a single blade; a dual or triple hilt sets typeHilt again.
        typeHilt = 0;
        setUserSaber();
        // A new player is created on every load, and the previous one is released.
        if (mpSaber != null)
            mpSaber.release();
        mpSaber = MediaPlayer.create(context, R.raw.saber_on);
    }

    /****************************************************** ANIMATION METHODS *********************************************************/
    //TODO Merge both into 1 method. Use ImageView array and if (typehilt == 1) else (typeHilt==2) else default (clean code)
    //TODO ImageView save size and pass as parameter instead
    private void changeState(Boolean status) {
        // Picks the animation by typeHilt, and each branch sets blade visibility itself. The hilt
        // follows: visible when shown, invisible when hidden, so it still takes up layout space.
        if(typeHilt == 1)
            changeStateDual(status);
        else if(typeHilt == 2)
            changeStateTriple(status);
        else
            animImageView(new ImageView[][]{{sColor,sShadow}},status);

        sHilt.setVisibility(!status ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Reports whether the main blade view is visible; sColor must be bound by load first.
     */
    public Boolean getState() {
        return sColor.getVisibility() == View.VISIBLE;
    }

    /**
     * Starting only when idle keeps a repeated call from restarting the sound mid-play.
     */
    private void playSound() {
        if (!mpSaber.isPlaying())
            mpSaber.start();
    }

    private void setUserSaber() {
        // load() resets typeHilt, so each opponent's single blade is bound here first.
        if(typeHilt == 0) {
            sColor = (ImageView) view.findViewById(R.id.multiplayer_inside_saber);
            sShadow = (ImageView) view.findViewById(R.id.multiplayer_outside_saber);
            setSaberLight(new ImageView[][]{{sColor,sShadow}});
        }

        // The background is optional. If the database item's name is "null", the current
        // background image stays.
        if(background != null && !background.equals("null")) {
            ShopBackgroundItems bgItem = MainActivity.db.getBackground(background);
            if (!bgItem.name.equals("null")) {
                Ion.with(context)
                        .load(bgItem.url)
                        .withBitmap()
                        .centerCrop()
                        .intoImageView(sBackground);
            }
        }

        if(!hilt.equals("null")) {
            ShopHiltItems hiltItem = MainActivity.db.getHilt(hilt);
            if (!hiltItem.name.equals("null")) {
                // The hilt record decides the layout. Dual and triple rebind sColor and sShadow to
                // their own views and set typeHilt, replacing the single blade bound above.
                if (hiltItem.typeHilt == 1)
                    initDualSaber();

                if (hiltItem.typeHilt == 2)
                    initTripleSaber();

                // Ion loads the hilt image asynchronously, while the layout below is applied at
                // once.
                Ion.with(context)
                        .load(hiltItem.url)
                        .withBitmap()
                        .intoImageView(sHilt);

                //TODO Place padding in the center of the img.
                String[] pad = hiltItem.padding.split(";");
                // padding holds "left;top" in dp. top is scaled down by 1.4 for a dual hilt and
                // 1.7 otherwise, so "10;70" gives top 50 for dual and 41 for others, since the
                // cast truncates 41.17. A value without ';' or with non-numeric parts throws here.
                int left = Integer.parseInt(pad[0]);
                int top = (hiltItem.typeHilt == 1) ? (int) (Integer.parseInt(pad[1])/1.4) : (int) (Integer.parseInt(pad[1])/1.7);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        dpToPx(80)
                );

                // Margins are converted to pixels. The 80 dp hilt row sits below sColor, which for
                // a dual hilt is the top blade.
                params.setMargins(dpToPx(left), dpToPx(top), 0, 0);
                params.addRule(RelativeLayout.BELOW, sColor.getId());
                sHilt.setLayoutParams(params);
            }
        }
    }

    /**
     * Each row of iv is a {color, shadow} pair: index 0 gets the saber image and index 1 its glow.
     * A known saber loads both URLs into every pair. An item named "null" leaves the views as they
     * were.
     */
    private void setSaberLight(ImageView[][] iv) {
        if (!saber.equals("null")) {
            ShopSaberItems saberItem = MainActivity.db.getSaber(saber);
            if (!saberItem.name.equals("null")) {
                for (ImageView[] im : iv) {
                    Ion.with(context)
                            .load(saberItem.url)
                            .withBitmap()
                            .intoImageView(im[0]);
                    Ion.with(context)
                            .load(saberItem.urlShadow)
                            .withBitmap()
                            .intoImageView(im[1]);
                }

                if(saberItem.isWide == 1)
                    this.isWide = 1;
            }
        }else {
            // With no saber chosen, the default drawables follow the user's side: "red" uses the
            // plain pair, and any other side uses the light pair.
            String side = MainActivity.sp.getUserSide();
            for (ImageView[] im : iv) {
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

    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Scales by the logical density, as the layout's dp do: with density 2, 80 dp gives 160 px.
        return Math.round(dp * displayMetrics.density);
    }

    /**
     * Dual layout: a top blade pair plus a second pair, both given the same saber images.
     */
    private void initDualSaber() {
        typeHilt = 1;
        sColor = (ImageView) view.findViewById(R.id.multiplayer_inside_saber_dual_top);
        sShadow = (ImageView) view.findViewById(R.id.multiplayer_outside_saber_dual_top);
        sColor_dual = (ImageView) view.findViewById(R.id.multiplayer_inside_saber_dual);
        sShadow_dual = (ImageView) view.findViewById(R.id.multiplayer_outside_saber_dual);
        setSaberLight(new ImageView[][]{{sColor,sShadow},{sColor_dual, sShadow_dual}});
    }

    private void changeStateDual(Boolean status) {
        animImageViewDual(new ImageView[][]{{sColor,sShadow},{sColor_dual,sShadow_dual}},status);
    }

    /**
     * Triple layout keeps the single centre blade views and adds left and right pairs.
     */
    private void initTripleSaber() {
        typeHilt = 2;
        sColor = (ImageView) view.findViewById(R.id.multiplayer_inside_saber);
        sShadow = (ImageView) view.findViewById(R.id.multiplayer_outside_saber);
        sColor_triple_left = (ImageView) view.findViewById(R.id.multiplayer_inside_saber_triple_left);
        sShadow_triple_left = (ImageView) view.findViewById(R.id.multiplayer_outside_saber_triple_left);
        sColor_triple_right = (ImageView) view.findViewById(R.id.multiplayer_inside_saber_triple_right);
        sShadow_triple_right = (ImageView) view.findViewById(R.id.multiplayer_outside_saber_triple_right);
        setSaberLight(new ImageView[][]{{sColor, sShadow}, {sColor_triple_left, sShadow_triple_left}, {sColor_triple_right, sShadow_triple_right}});
    }

    private void changeStateTriple(Boolean status) {
        animImageViewTriple(new ImageView[][]{{sColor, sShadow}, {sColor_triple_left, sShadow_triple_left}, {sColor_triple_right, sShadow_triple_right}}, status);
    }

    /**
     * One shared animation runs on every view together: slide up to show, slide down to hide. On
     * show, views turn visible before the animation starts so it can be seen. On hide, they are
     * made invisible right after it starts. The framework still draws a view while its animation
     * runs, so the slide-down plays out and the blade then stays hidden.
     */
    private void animImageView(ImageView[][] iv,boolean status) {
        Animation anim;
        if(status)
            anim = AnimationUtils.loadAnimation(context,R.anim.slide_up);
        else
            anim = AnimationUtils.loadAnimation(context,R.anim.slide_down);

        if(status) {
            for (ImageView[] im : iv) {
                for (ImageView img : im) {
                    img.setVisibility(View.VISIBLE);
                }
            }
        }

        for (ImageView[] im : iv) {
            for (ImageView img : im){
                img.startAnimation(anim);
            }
        }

        if(!status) {
            for (ImageView[] im : iv) {
                for (ImageView view : im) {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Same order as animImageView, but iv must have at least two rows: row 0 gets the top
     * animation and row 1 the bottom one.
     */
    private void animImageViewDual(ImageView[][] iv,boolean status) {
        Animation animTop,animBottom;
        if(status) {
            animTop = AnimationUtils.loadAnimation(context, R.anim.dual_top_slide_up);
            animBottom = AnimationUtils.loadAnimation(context, R.anim.dual_bottom_slide_up);
        }else {
            animTop = AnimationUtils.loadAnimation(context, R.anim.dual_top_slide_down);
            animBottom = AnimationUtils.loadAnimation(context, R.anim.dual_bottom_slide_down);
        }

        if(status) {
            for (ImageView[] im : iv) {
                for (ImageView img : im) {
                    img.setVisibility(View.VISIBLE);
                }
            }
        }

        for (ImageView im : iv[0]){
            im.startAnimation(animTop);
        }

        for (ImageView im : iv[1]){
            im.startAnimation(animBottom);
        }

        if(!status) {
            for (ImageView[] im : iv) {
                for (ImageView view : im) {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void animImageViewTriple(ImageView[][] iv, boolean status) {
        // The centre pair uses the single-blade animation, which also handles its visibility. The
        // loops below then cover all three rows, the centre again included, with side-specific
        // animations for rows 1 and 2.
        animImageView(new ImageView[][]{{iv[0][0],iv[0][1]}},status);
        Animation animLeft,animRight;
        if(status) {
            animLeft = AnimationUtils.loadAnimation(context, R.anim.triple_left_slide_up);
            animRight = AnimationUtils.loadAnimation(context, R.anim.triple_right_slide_up);
        }else {
            animLeft = AnimationUtils.loadAnimation(context, R.anim.triple_left_slide_down);
            animRight = AnimationUtils.loadAnimation(context, R.anim.triple_right_slide_down);
        }

        if(status) {
            for (ImageView[] im : iv) {
                for (ImageView img : im) {
                    img.setVisibility(View.VISIBLE);
                }
            }
        }

        for (ImageView im : iv[1]){
            im.startAnimation(animLeft);
        }

        for (ImageView im : iv[2]){
            im.startAnimation(animRight);
        }

        if(!status) {
            for (ImageView[] im : iv) {
                for (ImageView view : im) {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
