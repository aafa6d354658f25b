package io.cyneria.apps.lightsaber.Handlers;

import android.content.Context;
import android.util.Log;

import io.cyneria.apps.lightsaber.ListViewAdapters.ShopBackgroundItems;
import io.cyneria.apps.lightsaber.ListViewAdapters.ShopHiltItems;
import io.cyneria.apps.lightsaber.ListViewAdapters.ShopSaberItems;
import io.cyneria.apps.lightsaber.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * First run: copies the items bundled in the assets into the folders ResourceFiles syncs, and
 * registers them with the database. Later starts sync with the content server instead.
 */
public class LoadStaticFiles {
    // The folders ResourceFiles syncs
    private static final String BACKGROUNDS_DIR = ResourceFiles.BACKGROUNDS_DIR;
    private static final String HILTS_DIR = ResourceFiles.HILTS_DIR;
    private static final String SABERS_DIR = ResourceFiles.SABERS_DIR;
    private static final String SOUNDS_DIR = ResourceFiles.SOUNDS_DIR;
    Context context;

    public LoadStaticFiles(Context context) {
        this.context = context;

        MainActivity.db.addBackground(new ShopBackgroundItems("bg_dark_red.png", copy(BACKGROUNDS_DIR, "bg_dark_red.png"), "bundled-bg-red", 0));
        MainActivity.db.addBackground(new ShopBackgroundItems("bg_dark_blue.png", copy(BACKGROUNDS_DIR, "bg_dark_blue.png"), "bundled-bg-blue", 0));

        // price: 0 free, 1 locked until unlocked with coins, 2 until the app is rated
        MainActivity.db.addSaber(new ShopSaberItems("saber_green.png", copy(SABERS_DIR, "saber_green.png"),
                copy(SABERS_DIR, "saber_green_shadow.png"), copy(SABERS_DIR, "saber_green_preview.png"), "bundled-saber-green", 0, 0));
        MainActivity.db.addSaber(new ShopSaberItems("saber_purple.png", copy(SABERS_DIR, "saber_purple.png"),
                copy(SABERS_DIR, "saber_purple_shadow.png"), copy(SABERS_DIR, "saber_purple_preview.png"), "bundled-saber-purple", 0, 1));
        MainActivity.db.addSaber(new ShopSaberItems("saber_orange.png", copy(SABERS_DIR, "saber_orange.png"),
                copy(SABERS_DIR, "saber_orange_shadow.png"), copy(SABERS_DIR, "saber_orange_preview.png"), "bundled-saber-orange", 1, 2));

        // typeHilt: 0 single, 1 dual, 2 triple; padding is "left;top" in dp
        MainActivity.db.addHilt(new ShopHiltItems("hilt_single.png", copy(HILTS_DIR, "hilt_single.png"), "0;0", "bundled-hilt-single", 0, 0,
                "", copy(HILTS_DIR, "hilt_single_preview.wav")));
        MainActivity.db.addHilt(new ShopHiltItems("hilt_dual.png", copy(HILTS_DIR, "hilt_dual.png"), "0;0", "bundled-hilt-dual", 1, 1, "", ""));
        MainActivity.db.addHilt(new ShopHiltItems("hilt_triple.png", copy(HILTS_DIR, "hilt_triple.png"), "0;-10", "bundled-hilt-triple", 2, 2, "", ""));

        // "default" is played from the bundled raw track; a negative price shows the speaker icon
        MainActivity.db.addBackgroundSound(new ShopBackgroundItems("default", copy(SOUNDS_DIR, "default"), "bundled-sound-default", -1));

        MainActivity.sp.setUserFirstUse(false);
    }

    /**
     * Copies one bundled file and returns its local absolute path.
     */
    private String copy(String dir, String name) {
        File target = new File(MainActivity.resourceFilesPath + "/" + dir + "/" + name);
        target.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(dir + "/" + name);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.d("ERROR FILE", "ERROR COPYING " + dir + "/" + name);
        }
        return target.getAbsolutePath();
    }
}
