/*
 * Hosts the app's screens and owns the objects that the rest of the program reaches through static
 * fields, so onCreate has to run before any of them is read. onCreate builds those objects, runs
 * ResourceFiles, applies the stored background image and music, and on a fresh start picks the
 * first fragment by the stored side. The shop fragments go through showFragmentReward, whose
 * dialog spends coins, adds the item's name to the saved list that checkIfObjectNameUnlocked
 * searches, and then refreshes the fragment. Rating sets the rated flag before the store page
 * opens.
 */
package io.cyneria.apps.lightsaber;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.api.GoogleApiClient;
import com.koushikdutta.ion.Ion;

import io.cyneria.apps.lightsaber.Fragments.FragChooseSide;
import io.cyneria.apps.lightsaber.Fragments.FragShopHilt;
import io.cyneria.apps.lightsaber.Fragments.FragShopSaber;
import io.cyneria.apps.lightsaber.Handlers.HandlerSQLite;
import io.cyneria.apps.lightsaber.Handlers.HandlerSharedPreferences;
import io.cyneria.apps.lightsaber.Handlers.ResourceFiles;
import io.cyneria.apps.lightsaber.ListViewAdapters.ShopBackgroundItems;
import io.cyneria.apps.lightsaber.ListViewAdapters.ShopHiltItems;
import io.cyneria.apps.lightsaber.ListViewAdapters.ShopSaberItems;
import io.cyneria.apps.lightsaber.Play.FragPlay;

import org.json.JSONArray;

/**
 * The one activity: it shows the side chooser or the play screen in mainContent, over the
 * background image, and plays the background music.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Static so that other classes, such as LoadStaticFiles and the score popups, can use them
     * without an activity reference; each onCreate replaces them with new instances.
     */
    public static HandlerSharedPreferences sp;
    public static HandlerSQLite db;
    public static FragmentManager fragmentManager;
    public static String resourceFilesPath;

    /**
     * The static methods below have no activity of their own, so they load images and create
     * players with this application context.
     */
    private static Context appContext;
    private static ImageView backgroundImage;
    private static MediaPlayer backgroundSound;
    private static MediaPlayer scrollSound;

    // Play Games client; nothing signs in here, so it stays unconnected
    public GoogleApiClient mClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        sp = new HandlerSharedPreferences(this);
        db = new HandlerSQLite(this);
        fragmentManager = getSupportFragmentManager();
        // Set before ResourceFiles runs, because LoadStaticFiles builds the path of each copied
        // file from it.
        resourceFilesPath = getFilesDir().getAbsolutePath();
        appContext = getApplicationContext();
        backgroundImage = (ImageView) findViewById(R.id.mainBackground);
        scrollSound = MediaPlayer.create(this, R.raw.scroll);

        // first run: bundled items; later runs: sync with the content server
        new ResourceFiles(this);

        setBackgroundImage();
        initBackgroundSound();
        // initBackgroundSound has to come first, because setBackgroundSound only starts or pauses
        // the player it made.
        setBackgroundSound();

        // On recreation the fragment manager restores the shown fragment itself, so a new one is
        // added only on a fresh start.
        if (savedInstanceState == null) {
            // A stored side of the string "null" means none has been chosen yet, so the side
            // chooser opens; any other value goes straight to play.
            Fragment fragment = sp.getUserSide().equals("null") ? new FragChooseSide() : new FragPlay();
            fragmentManager.beginTransaction().replace(R.id.mainContent, fragment).commit();
        }
    }

    /**
     * Shows the stored background image behind mainContent; with none stored the layout's
     * placeholder stays.
     */
    public static void setBackgroundImage() {
        ShopBackgroundItems bg = db.getBackground(sp.getUserBackgroundImage());
        // The lookup gives an item named "null" when nothing matches; otherwise Ion loads the file
        // at bg.url in the background, cropped to fill the view.
        if (!bg.name.equals("null")) {
            Ion.with(appContext)
                    .load(bg.url)
                    .withBitmap()
                    .centerCrop()
                    .intoImageView(backgroundImage);
        }
    }

    /**
     * Makes the looping player for the stored music: "default" is the bundled track.
     */
    public static void initBackgroundSound() {
        // Releasing the old player first lets this run again after the music changes without the
        // previous track still playing.
        if (backgroundSound != null) {
            backgroundSound.release();
        }
        String name = sp.getUserBackgroundSound();
        if (name.equals("default")) {
            backgroundSound = MediaPlayer.create(appContext, R.raw.losttime);
        } else {
            // Any other name is looked up in the database and its stored url is played.
            // MediaPlayer.create returns null when the source cannot be prepared, which the check
            // below handles.
            backgroundSound = MediaPlayer.create(appContext, Uri.parse(db.getBackgroundSound(name).url));
        }
        if (backgroundSound != null) {
            backgroundSound.setLooping(true);
        }
    }

    /**
     * Plays the music while the user has it on, else pauses it.
     */
    public static void setBackgroundSound() {
        // Null when the player could not be created; the music then stays off.
        if (backgroundSound == null) {
            return;
        }
        if (sp.getBackgroundMusic()) {
            backgroundSound.start();
        } else if (backgroundSound.isPlaying()) {
            backgroundSound.pause();
        }
    }

    public static void playScrollSound() {
        // A scroll during playback rewinds first, so each scroll is heard from the beginning.
        if (scrollSound.isPlaying()) {
            scrollSound.seekTo(0);
        }
        scrollSound.start();
    }

    public void loadAdInShopView(View view) {
        // Ads are set up with the ids kept in the preferences; the given view must contain an
        // adContainer, and each call appends a new banner to it.
        MobileAds.initialize(this, sp.getAdmob_appId());
        AdView adView = new AdView(this);
        adView.setAdUnitId(sp.getAdmob_bannerId());
        ((ViewGroup) view.findViewById(R.id.adContainer)).addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void btnPressed_feedback() {
        // SENDTO with an empty mailto address offers only email apps and leaves the recipient to
        // the user.
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        i.putExtra(Intent.EXTRA_SUBJECT, "Lightsaber feedback");
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public void btnPressed_rate() {
        // The flag is set before the link opens, so it stays set even when no app can handle the
        // link.
        sp.setHasRatedApp(true);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "There is no browser installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public void doShowRate() {
        new AlertDialog.Builder(this)
                .setMessage("Rate the app to unlock this item.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        btnPressed_rate();
                    }
                })
                .setNegativeButton("Not now", null)
                .show();
    }

    /**
     * Exact, case-sensitive match of the name against each entry of the saved list, read as text.
     */
    public boolean checkIfObjectNameUnlocked(String name) {
        JSONArray saved = sp.getSavedItems();
        for (int i = 0; i < saved.length(); i++) {
            if (saved.optString(i).equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both overloads pass the item's name and coin_value to showReward and refresh the calling
     * fragment with the same item once it is bought.
     */
    public void showFragmentReward(final ShopHiltItems item, final FragShopHilt fragment) {
        showReward(item.name, item.coin_value, new Runnable() {
            @Override
            public void run() {
                fragment.doRefresh(item);
            }
        });
    }

    public void showFragmentReward(final ShopSaberItems item, final FragShopSaber fragment) {
        showReward(item.name, item.coin_value, new Runnable() {
            @Override
            public void run() {
                fragment.doRefresh(item);
            }
        });
    }

    /**
     * The unlock screen of a locked item: Unlock spends the coins earned in single play.
     */
    private void showReward(final String name, final int price, final Runnable refresh) {
        // The balance is read when the dialog opens, and the Unlock check uses this value without
        // reading it again. With price 50 and 30 coins the toast asks for 20 more and nothing
        // changes.
        final int coins = sp.getMyCoins();
        new AlertDialog.Builder(this)
                .setTitle("Locked")
                .setMessage("Unlock for " + price + " coins? You have " + coins + " coins.")
                .setPositiveButton("Unlock", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (coins < price) {
                            Toast.makeText(MainActivity.this, "You need " + (price - coins) + " more coins.", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Coins are taken and the name saved before the refresh runs, so the
                        // fragment is refreshed after both are stored. With 120 coins and price
                        // 100, 20 remain.
                        sp.updateMyCoinsWith(-price);
                        sp.addItemToSaved(name);
                        refresh.run();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
