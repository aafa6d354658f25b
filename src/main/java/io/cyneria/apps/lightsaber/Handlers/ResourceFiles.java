/*
 * Keeps the app's shop resources on disk and in the database in step with a server. On creation it
 * either hands first-run setup to LoadStaticFiles or, when a network is connected, starts four
 * asynchronous requests, one each for backgrounds, hilts, sabers and background sounds. Each
 * response is parsed into item objects and compared with the rows read from MainActivity.db.
 * Stored items the server no longer lists lose their files and row, and listed items not yet
 * stored are downloaded into a per-category folder under MainActivity.resourceFilesPath and added.
 * Every file name passes resolveInDir before it is written, and a failed download removes the file
 * and its item's row.
 */
package io.cyneria.apps.lightsaber.Handlers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import io.cyneria.apps.lightsaber.ListViewAdapters.ShopBackgroundItems;
import io.cyneria.apps.lightsaber.ListViewAdapters.ShopHiltItems;
import io.cyneria.apps.lightsaber.ListViewAdapters.ShopSaberItems;
import io.cyneria.apps.lightsaber.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance holds only the Context; the database, preferences and resource path come from static
 * fields of MainActivity, which the constructor reads at once, so they must be set before an
 * instance is created.
 */
public class ResourceFiles{
    /**
     * Folder names, one per category, under MainActivity.resourceFilesPath; both resolveInDir and
     * the stored paths join them as resourceFilesPath + "/" + dir + "/" + name.
     */
    static final String BACKGROUNDS_DIR = "Backgrounds";
    static final String HILTS_DIR = "Hilts";
    static final String SABERS_DIR = "Sabers";
    static final String SOUNDS_DIR = "Sounds";
    /**
     * Used to start every Ion request and to reach the connectivity service.
     */
    Context context;

    /**
     * All the work starts here; there is no other public entry point besides isNetworkAvailable.
     */
    public ResourceFiles(Context context) {
        this.context = context;

        // On first use only LoadStaticFiles runs, and no request goes to the server in that run,
        // even with a network.
        if(MainActivity.sp.getUserFirstUse()){
            //first time run
            new LoadStaticFiles(context);
        }else{
            // Without a connected network the stored items stay as they are until a later
            // construction. The four loads only start requests and return at once, so the
            // constructor finishes before any callback runs, and the callbacks may complete in any
            // order.
            if(isNetworkAvailable()){
                loadBackgrounds();
                loadHilts();
                loadSabers();
                loadBackgroundSounds();
            }
        }
    }

    /**
     * Syncs hilts; each has a main file at url and optional sound_hilt and sound_preview files,
     * with an empty string meaning that sound is absent.
     */
    private void loadHilts() {
        Ion.with(context)
                .load(MainActivity.sp.getApiUrl() + "?functie=getHilts")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Called with empty strings this only creates the Hilts folder:
                        // resolveInDir rejects an empty name, so no download starts. It runs
                        // before the result check, so the folder is made even when the request
                        // failed.
                        saveFile(HILTS_DIR, "","","");

                        List<ShopHiltItems> localData = MainActivity.db.getHilts();
                        ArrayList<ShopHiltItems> serverData = new ArrayList<>();

                        if(result != null){
                            try {
                                // The Gson object from Ion is turned back into text and parsed
                                // again with org.json, whose getters throw on a missing key or
                                // wrong type.
                                JSONObject BigJSON = new JSONObject(result.toString());
                                JSONArray rez = BigJSON.getJSONArray("rezultate");
                                // A JSONException from any one element ends the sync for this
                                // category, so a single bad entry keeps every stored hilt as it
                                // is.
                                for(int i=0;i<rez.length();i++) {
                                    JSONObject bg = rez.getJSONObject(i);
                                    String name = bg.getString("name");
                                    String serverUrl = bg.getString("url");
                                    String hash = bg.getString("hash_nume");
                                    int price = bg.getInt("priceCategory");
                                    int typeHilt = bg.getInt("typeHilt");
                                    String padding = bg.getString("paddingHilt");
                                    String sound = bg.getString("sound");
                                    String sound_preview = bg.getString("sound_preview");

                                    ShopHiltItems temp = new ShopHiltItems(name, serverUrl, padding, hash, price, typeHilt, sound, sound_preview);
                                    serverData.add(temp);
                                }
                            } catch (JSONException e1) {
                                Log.d("ERROR JSON","ERROR JSON DOWNLOAD - HILTS");
                                //an unreadable list: keep what is stored
                                return;
                            }
                        } else {
                            //the request failed (offline, server error): keep what is stored
                            return;
                        }

                        /*
                        ------------------------ START COMPARING SECTION ------------------------
                        */

                        //compare local data
                        for(ShopHiltItems local: localData){
                            // save records whether a matching server item exists; equals decides
                            // the match, so the fields it compares define when a stored hilt is
                            // kept.
                            boolean save = false;
                            for(ShopHiltItems server: serverData){
                                if(local.equals(server)){
                                    // Removing the match leaves only new items in serverData. The
                                    // break right after is required, since advancing the for-each
                                    // over a list just changed would throw
                                    // ConcurrentModificationException. If the server lists the
                                    // same hilt twice, only one copy is matched per stored row and
                                    // the other is treated as new.
                                    serverData.remove(server);
                                    save = true;
                                    break;
                                }
                            }
                            if(!save){
                                //the entry was not found, so delete it
                                deleteOldFile( local.url);
                                // Only non-empty sound fields are passed to deleteOldFile.
                                if(!local.sound_hilt.equals("")){
                                    deleteOldFile(local.sound_hilt);
                                }
                                if(!local.sound_preview.equals("")){
                                    deleteOldFile(local.sound_preview);
                                }
                                MainActivity.db.deleteRowByName(local.name);
                            }
                        }

                        //serverData left with new data, save
                        for(ShopHiltItems server: serverData){
                            // A name that resolves outside the Hilts folder, such as "../x", skips
                            // the item: nothing is downloaded or added, so it stays absent from
                            // the database.
                            if(resolveInDir(HILTS_DIR, server.name) == null){
                                continue;
                            }
                            // All names are checked before any download starts, so a hilt is
                            // either skipped whole or has every one of its downloads started.
                            if(!server.sound_hilt.equals("")){
                                String[] shadowCheck = server.sound_hilt.split("/");
                                if(resolveInDir(HILTS_DIR, shadowCheck[shadowCheck.length - 1]) == null){
                                    continue;
                                }
                            }
                            if(!server.sound_preview.equals("")){
                                String[] previewCheck = server.sound_preview.split("/");
                                if(resolveInDir(HILTS_DIR, previewCheck[previewCheck.length - 1]) == null){
                                    continue;
                                }
                            }
                            // The main file is saved under the hilt's name, not its URL's last
                            // segment; the name is also passed as the row to delete if this
                            // download fails.
                            saveFile(HILTS_DIR, server.url, server.name, server.name);
                            // The local path is recorded while the downloads are still running, so
                            // the row added below can exist before its files are complete.
                            server.updatePath(MainActivity.resourceFilesPath+"/"+HILTS_DIR+"/"+server.name);

                            if(!server.sound_hilt.equals("")){
                                //save hilt sound
                                String[] shadowName = server.sound_hilt.split("/");
                                // The sound downloads also carry the hilt's name, so a failure of
                                // either removes the whole hilt's row, not just the sound.
                                saveFile(HILTS_DIR, server.sound_hilt, shadowName[shadowName.length - 1], server.name);
                                server.updatePathSound(MainActivity.resourceFilesPath+"/"+HILTS_DIR+"/"+shadowName[shadowName.length - 1]);
                            }
                            if(!server.sound_preview.equals("")){
                                //save preview sound
                                String[] previewName = server.sound_preview.split("/");
                                saveFile(HILTS_DIR, server.sound_preview, previewName[previewName.length - 1], server.name);
                                server.updatePathPreview(MainActivity.resourceFilesPath+"/"+HILTS_DIR+"/"+previewName[previewName.length - 1]);
                            }

                            // Added once per new hilt, after all of its downloads have been
                            // started.
                            MainActivity.db.addHilt(server);
                        }

                        /*
                        ------------------------ END COMPARING SECTION ------------------------
                        */
                    }
                });
    }

    /**
     * Syncs sabers; each has three files, the main one at url plus the shadow and preview URLs,
     * and the parser requires all three.
     */
    private void loadSabers() {
        Ion.with(context)
                .load(MainActivity.sp.getApiUrl() + "?functie=getSabers")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        saveFile(SABERS_DIR, "","","");

                        // Stored sabers are read before the response is checked; on a failed or
                        // unreadable response they are left untouched.
                        List<ShopSaberItems> localData = MainActivity.db.getSabers();
                        ArrayList<ShopSaberItems> serverData = new ArrayList<>();

                        if(result != null){
                            try {
                                JSONObject BigJSON = new JSONObject(result.toString());
                                JSONArray rez = BigJSON.getJSONArray("rezultate");
                                for(int i=0;i<rez.length();i++) {
                                    JSONObject bg = rez.getJSONObject(i);
                                    String name = bg.getString("name");
                                    String serverUrl = bg.getString("url");
                                    // Unlike hilt sounds, shadow and preview have no empty case
                                    // here: their names are always split and checked.
                                    String serverUrlShadow = bg.getString("shadow");
                                    String serverUrlPreview = bg.getString("preview");

                                    String hash = bg.getString("hash_nume");
                                    int price = bg.getInt("priceCategory");
                                    int isWide = bg.getInt("isWideSaber");

                                    ShopSaberItems temp = new ShopSaberItems(name, serverUrl, serverUrlShadow, serverUrlPreview, hash, isWide, price);
                                    serverData.add(temp);
                                }
                            } catch (JSONException e1) {
                                Log.d("ERROR JSON","ERROR JSON DOWNLOAD - SABERS");
                                //an unreadable list: keep what is stored
                                return;
                            }
                        } else {
                            //the request failed (offline, server error): keep what is stored
                            return;
                        }

                        /*
                        ------------------------ START COMPARING SECTION ------------------------
                        */

                        //compare local data
                        for(ShopSaberItems local: localData){
                            boolean save = false;
                            for(ShopSaberItems server: serverData){
                                if(local.equals(server)){
                                    serverData.remove(server);
                                    save = true;
                                    break;
                                }
                            }
                            if(!save){
                                //the entry was not found, so delete it
                                deleteOldFile(local.url);
                                MainActivity.db.deleteRowByName(local.name);
                            }
                        }

                        //serverData left with new data, save
                        for(ShopSaberItems server: serverData){

                            // Shadow and preview files are named by the last segment of their
                            // URLs, while the main file takes the saber's name.
                            String[] shadowName = server.urlShadow.split("/");
                            String[] previewName = server.urlPreview.split("/");

                            // If any of the three names escapes the Sabers folder, the saber is
                            // skipped before any of its files is downloaded.
                            if(resolveInDir(SABERS_DIR, server.name) == null
                                    || resolveInDir(SABERS_DIR, shadowName[shadowName.length - 1]) == null
                                    || resolveInDir(SABERS_DIR, previewName[previewName.length - 1]) == null){
                                continue;
                            }

                            // Each download carries the saber's name, so a failure of any one of
                            // the three removes the saber's row and the next sync lists it as new
                            // again.
                            saveFile(SABERS_DIR, server.url, server.name, server.name);
                            saveFile(SABERS_DIR, server.urlShadow, shadowName[shadowName.length - 1], server.name);
                            saveFile(SABERS_DIR, server.urlPreview, previewName[previewName.length - 1], server.name);

                            String updateUrl = MainActivity.resourceFilesPath+"/"+SABERS_DIR+"/"+server.name;
                            String updateUrlShadow = MainActivity.resourceFilesPath+"/"+SABERS_DIR+"/"+shadowName[shadowName.length - 1];
                            String updateUrlPreview = MainActivity.resourceFilesPath+"/"+SABERS_DIR+"/"+previewName[previewName.length - 1];


                            // The three local paths are built the same way resolveInDir builds its
                            // targets, folder plus name, so they point at the files being written.
                            server.updatePath(updateUrl, updateUrlShadow, updateUrlPreview);
                            MainActivity.db.addSaber(server);
                        }

                        /*
                        ------------------------ END COMPARING SECTION ------------------------
                        */
                    }
                });
    }

    /**
     * Syncs backgrounds, one file per item, read from the name, url, hash_nume and priceCategory
     * fields.
     */
    private void loadBackgrounds(){
        Ion.with(context)
                .load(MainActivity.sp.getApiUrl() + "?functie=getBackgrounds")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        saveFile(BACKGROUNDS_DIR, "","","");

                        List<ShopBackgroundItems> localData = MainActivity.db.getBackgrounds();
                        ArrayList<ShopBackgroundItems> serverData = new ArrayList<>();

                        if(result != null){
                            try {
                                JSONObject BigJSON = new JSONObject(result.toString());
                                // The list must sit under the key rezultate in every category;
                                // without it the whole response is treated as unreadable.
                                JSONArray rez = BigJSON.getJSONArray("rezultate");

                                for(int i=0;i<rez.length();i++) {
                                    JSONObject bg = rez.getJSONObject(i);

                                    String name = bg.getString("name");
                                    String serverUrl = bg.getString("url");
                                    String hash = bg.getString("hash_nume");
                                    int price = bg.getInt("priceCategory");

                                    ShopBackgroundItems temp = new ShopBackgroundItems(name, serverUrl, hash, price);
                                    serverData.add(temp);
                                }
                            } catch (JSONException e1) {
                                Log.d("ERROR JSON","ERROR JSON DOWNLOAD - BACKGROUNDS");
                                //an unreadable list: keep what is stored
                                return;
                            }
                        } else {
                            //the request failed (offline, server error): keep what is stored
                            return;
                        }

                        /*
                        ------------------------ START COMPARING SECTION ------------------------
                        */

                        //compare local data
                        for(ShopBackgroundItems local: localData){
                            boolean save = false;
                            for(ShopBackgroundItems server: serverData){
                                if(local.equals(server)){
                                    serverData.remove(server);
                                    save = true;
                                    break;
                                }
                            }
                            if(!save){
                                //the entry was not found, so delete it
                                deleteOldFile(local.url);
                                MainActivity.db.deleteRowByName(local.name);
                            }
                        }

                        //serverData left with new data, save
                        for(ShopBackgroundItems server: serverData){
                            // Only the item's name is checked, since a background has a single
                            // file saved under that name.
                            if(resolveInDir(BACKGROUNDS_DIR, server.name) == null){
                                continue;
                            }
                            saveFile(BACKGROUNDS_DIR, server.url, server.name, server.name);
                            // The stored path points at the folder copy even though the download
                            // may not have finished.
                            server.updatePath(MainActivity.resourceFilesPath+"/"+BACKGROUNDS_DIR+"/"+server.name);
                            MainActivity.db.addBackground(server);
                        }

                        /*
                        ------------------------ END COMPARING SECTION ------------------------
                        */
                    }
                });
    }

    /**
     * Syncs background sounds. They reuse ShopBackgroundItems but are read and added through
     * getBackgroundSounds and addBackgroundSound, so they are compared only with stored sounds,
     * never with backgrounds.
     */
    private void loadBackgroundSounds(){
        Ion.with(context)
        .load(MainActivity.sp.getApiUrl() + "?functie=getSounds")
        .asJsonObject()
        .setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                saveFile(SOUNDS_DIR, "","","");

                List<ShopBackgroundItems> localData = MainActivity.db.getBackgroundSounds();
                ArrayList<ShopBackgroundItems> serverData = new ArrayList<>();

                if(result != null){
                    try {
                        JSONObject BigJSON = new JSONObject(result.toString());
                        JSONArray rez = BigJSON.getJSONArray("rezultate");
                        for(int i=0;i<rez.length();i++) {
                            JSONObject bg = rez.getJSONObject(i);
                            String name = bg.getString("name");
                            String serverUrl = bg.getString("url");
                            String hash = bg.getString("hash_nume");

                            // The sound list carries no priceCategory field; -1 is passed as the
                            // price for every sound.
                            ShopBackgroundItems temp = new ShopBackgroundItems(name, serverUrl, hash, -1);
                            serverData.add(temp);
                        }
                    } catch (JSONException e1) {
                        Log.d("ERROR JSON","ERROR JSON DOWNLOAD - SOUNDS");
                        //an unreadable list: keep what is stored
                        return;
                    }
                } else {
                    //the request failed (offline, server error): keep what is stored
                    return;
                }

                /*
                ------------------------ START COMPARING SECTION ------------------------
                */

                //compare local data
                for(ShopBackgroundItems local: localData){
                    boolean save = false;
                    for(ShopBackgroundItems server: serverData){
                        if(local.equals(server)){
                            serverData.remove(server);
                            save = true;
                            break;
                        }
                    }
                    if(!save){
                        //not found, so delete locally
                        deleteOldFile(local.url);
                        // The row is removed by name through the same deleteRowByName call the
                        // other categories use.
                        MainActivity.db.deleteRowByName(local.name);
                    }
                }

                //serverData left with new data, save locally
                for(ShopBackgroundItems server: serverData){
                    if(resolveInDir(SOUNDS_DIR, server.name) == null){
                        continue;
                    }
                    // The file is saved under the sound's name in the Sounds folder, and that name
                    // also identifies the row to delete on failure.
                    saveFile(SOUNDS_DIR, server.url, server.name, server.name);
                    server.updatePath(MainActivity.resourceFilesPath+"/"+SOUNDS_DIR+"/"+server.name);
                    MainActivity.db.addBackgroundSound(server);
                }

                /*
                ------------------------ END COMPARING SECTION ------------------------
                */

            }
        });
    }

    /**
     * Downloads one file of the item named item; a failed download removes the file and the
     * item's row, so the next sync fetches the item again.
     */
    private void saveFile(String dir, String url, String name, final String item){
        // mkdirs runs on every call, so the folder exists before the first write; an existing
        // folder is left as is.
        File fileDir = new File(MainActivity.resourceFilesPath+"/"+dir+"/");
        fileDir.mkdirs();
        // Names that resolve outside the folder start no download; an empty name resolves to the
        // folder itself, which is rejected too.
        final File target = resolveInDir(dir, name);
        if(target == null){
            return;
        }
        // Ion writes the response to target in the background, so this method returns before the
        // file is complete.
        Ion.with(context)
                .load(url)
                .write(target)
                .setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File file) {
                        // Only a failed download triggers cleanup: the partial file is deleted and
                        // the row named by item is removed, which for hilt sounds and saber shadow
                        // or preview files is the owning item's row.
                        if(e != null){
                            deleteOldFile(target.getAbsolutePath());
                            MainActivity.db.deleteRowByName(item);
                        }
                    }
                });
    }
    /**
     * Returns the named file inside the category folder, or null when its canonical path, with
     * ".." and symbolic links resolved, lies outside that folder or cannot be computed.
     */
    private File resolveInDir(String dir, String name){
        File fileDir = new File(MainActivity.resourceFilesPath+"/"+dir+"/");
        File target = new File(fileDir, name);
        try {
            // The trailing separator makes the prefix test exact: for folder .../Hilts, the name
            // "../Hilts2/x" resolves to .../Hilts2/x, which starts with .../Hilts but not with
            // .../Hilts/, so it is rejected.
            String base = fileDir.getCanonicalPath() + File.separator;
            if(target.getCanonicalPath().startsWith(base)){
                return target;
            }
        } catch (IOException e) {
            // An I/O error while resolving is treated the same as a name outside the folder.
            Log.d("ERROR FILE", "ERROR RESOLVING PATH");
        }
        return null;
    }
    private void deleteOldFile(String path){
        // The path is used as given, relative or absolute, without passing through resolveInDir.
        File file = new File(path);
        // The boolean result is ignored, so a missing file or a non-empty folder is passed over
        // without notice.
        file.delete();
    }

    /*
    IS NETWORK AVAILABLE?
     */
    public boolean isNetworkAvailable() {
        // Queried on each call, so the answer reflects the connection at that moment.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means no connection; a network that exists but is not yet
        // connected also gives false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
