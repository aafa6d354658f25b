/*
 * Wraps one private SharedPreferences file that holds the user's chosen hilt, saber, side,
 * background image and sound, the music and first-use flags, the rating and pro flags, ad
 * settings, a coin balance and a JSON list of saved item ids. Each setter opens an editor, writes
 * its key and commits synchronously. Each getter reads straight from preferences with a fixed
 * default, so values persist across instances and no setter has to run first. Two helpers convert
 * between pixels and density-independent pixels using the display metrics of a Context.
 */
package io.cyneria.apps.lightsaber.Handlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import org.json.JSONArray;
import org.json.JSONException;

public class HandlerSharedPreferences {
    public static final String MyPREFERENCES = "LightSaberUserPref";
    /**
     * Opened once in the constructor; every getter and setter reads or writes through it.
     */
    SharedPreferences sharedPreferences;

    /**
     * Kept for convertDpToPixels, which needs this Context's display metrics.
     */
    public Context context;
    /**
     * These constants are preference keys; the other keys are written as string literals inside
     * their own methods.
     */
    public static final String userBackgroundImage   = "userBackgroundImage";
    public static final String userBackgroundSound   = "userBackgroundSound";
    public static final String userHilt = "userHilt";
    public static final String userSaber = "userSaber";
    public static final String userSide = "userSide";
    public static final String userFirstUse = "userFirstUse";
    public static final String musicStatus = "musicStatus";
    private boolean hasRatedApp;
    private String admob_appId;
    private String admob_bannerId;
    private int initial_interstitial_time;
    private String admob_interstitialId;
    private int interstitial_time;
    private boolean isProVersion;
    /**
     * isDueling and willIgnoreMovement live only in this object. No method here writes them to
     * preferences, so each new instance starts with both false.
     */
    public boolean isDueling;
    public boolean willIgnoreMovement;
    public HandlerSharedPreferences(Context mContext)
    {
        context=mContext;
        sharedPreferences = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
    }

    public void setDefaults_admob_appId(String value)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("admob_appId", value);
        // commit writes synchronously and returns whether the write succeeded. That result is
        // ignored here, while addItemToSaved returns it.
        editor.commit();
    }

    public void setDefaults_admob_bannerId(String value)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("admob_bannerId", value);
        editor.commit();
    }

    public void setDefaults_admob_interstitialId(String value)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("admob_interstitialId", value);
        editor.commit();
    }

    public void setDefaults_initial_interstitial_time(int value)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("initial_interstitial_time", value);
        editor.commit();
    }

    public void setDefaults_interstitial_time(int value)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("interstitial_time", value);
        editor.commit();
    }

    public void setDefaults_apiUrl(String value)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("apiUrl", value);
        editor.commit();
    }

    public String getApiUrl() {
        // The content server's address, until setDefaults_apiUrl stores another one.
        return sharedPreferences.getString("apiUrl", "http://api.example/apps/lightsaber/android_api/");
    }

    public boolean isHasRatedApp() {
        return sharedPreferences.getBoolean("hasRatedApp", false);
    }

    public void setHasRatedApp(boolean hasRatedApp) {
        this.hasRatedApp = hasRatedApp;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("hasRatedApp", hasRatedApp);
        editor.commit();
    }

    public boolean isHasRatedRewardApp() {
        // Stored under its own key, separate from hasRatedApp, so the two rating flags are
        // independent in preferences.
        return sharedPreferences.getBoolean("_hasRatedRewardApp", false);
    }

    public void setHasRatedRewardApp(boolean hasRatedApp) {
        this.hasRatedApp = hasRatedApp;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("_hasRatedRewardApp", hasRatedApp);
        editor.commit();
    }

    public String getAdmob_appId() {
        // Returns the built-in default until setDefaults_admob_appId stores an id; the banner and
        // interstitial getters below work the same way.
        return sharedPreferences.getString("admob_appId", "ca-app-pub-0000000000000000~0000000000");
    }

    public String getAdmob_bannerId() {
        return sharedPreferences.getString("admob_bannerId", "ca-app-pub-0000000000000000/0000000000");
    }

    public String getAdmob_interstitialId() {
        return sharedPreferences.getString("admob_interstitialId", "ca-app-pub-0000000000000000/0000000001");
    }

    public int getInitial_interstitial_time() {
        // Returns 30 until setDefaults_initial_interstitial_time stores another value.
        return sharedPreferences.getInt("initial_interstitial_time", 30);
    }

    public int getInterstitial_time() {
        // Returns 90 until setDefaults_interstitial_time stores another value.
        return sharedPreferences.getInt("interstitial_time", 90);
    }

    /**
     * Static, so it takes the Context as an argument; DENSITY_DEFAULT is the 160 dpi baseline.
     */
    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // At the baseline density one px equals one dp. At 480 dpi the divisor is 3, so 300 px
        // gives 100 dp.
        return px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }
    public float convertDpToPixels(float dp){
        // applyDimension multiplies dp by the display's density factor, so at 480 dpi 100 dp
        // becomes 300 px, the inverse of convertPixelsToDp.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public void setUserBackgroundSound(String path)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(userBackgroundSound, path);
        editor.commit();
    }

    public boolean getIsProVersion() {
        return sharedPreferences.getBoolean("isProVersion", false);
    }

    public void setProVersion(boolean proVersion) {
        isProVersion = proVersion;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isProVersion", proVersion);
        editor.commit();
    }

    public String getUserBackgroundSound()
    {
        // Returns the text "default" when no sound is chosen. The image, hilt, saber and side
        // getters instead return the text "null", not a Java null, so callers must compare against
        // those strings.
        return sharedPreferences.getString(userBackgroundSound, "default");
    }

    public void setUserBackgroundImage(String path)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(userBackgroundImage, path);
        editor.commit();
    }

    public String getUserBackgroundImage()
    {
        return sharedPreferences.getString(userBackgroundImage, "null");
    }

    public void setUserHilt(String path)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(userHilt, path);
        editor.commit();
    }

    public String getUserHilt()
    {
        return sharedPreferences.getString(userHilt, "null");
    }

    public void setUserSaber(String path)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(userSaber, path);
        editor.commit();
    }

    public String getUserSaber()
    {
        return sharedPreferences.getString(userSaber, "null");
    }

    public void setBackgroundMusic(Boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(musicStatus, value);
        editor.commit();
    }

    public Boolean getBackgroundMusic() {
        // Music and first use both report true until they are set otherwise.
        return sharedPreferences.getBoolean(musicStatus, true);
    }

    public void setUserSide(String side)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(userSide, side);
        editor.commit();
    }

    public String getUserSide()
    {
        return sharedPreferences.getString(userSide, "null");
    }

    public void setUserFirstUse(Boolean firstUse)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(userFirstUse, firstUse);
        editor.commit();
    }

    public Boolean getUserFirstUse()
    {
        return sharedPreferences.getBoolean(userFirstUse, true);
    }

    public int getMyCoins() {
        // The balance is 0 until updateMyCoinsWith first runs.
        return sharedPreferences.getInt("_myCoins", 0);
    }

    public void updateMyCoinsWith(int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // This is a read-modify-write that adds value to the stored balance. A negative value
        // spends coins, and no bound is checked, so for example a balance of 10 updated with -15
        // is stored as -5.
        editor.putInt("_myCoins", (getMyCoins() + value));
        editor.commit();
    }

    public JSONArray getSavedItems() {
        // The default is the text of an empty JSON array, so a missing key parses to an empty
        // array.
        String jsonString = sharedPreferences.getString("_mySavedItems", new JSONArray().toString());
        JSONArray obj = null;
        try {
            obj = new JSONArray(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If the stored text is not valid JSON, parsing fails, obj stays null and an empty array
        // is returned, so callers never receive null.
        return (obj != null) ? obj : new JSONArray();
    }

    public boolean addItemToSaved(String object_id) {
        JSONArray arr = getSavedItems();
        // Appends without checking for duplicates, so saving the same id twice stores it twice.
        arr.put(object_id);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("_mySavedItems", arr.toString());
        // Returns commit's result, which is true when the updated list was written to storage.
        return editor.commit();
    }
}
