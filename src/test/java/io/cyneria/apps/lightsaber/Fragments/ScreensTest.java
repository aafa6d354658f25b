/*
 * Drives the screens reached from the play screen's bottom bar (side chooser, the four shops,
 * recording, share and privacy) through the inherited AppTest host, checking what ends up in the
 * preferences, in the database and in the intents the activity starts. Each test first starts on
 * the play screen with a chosen side. It then uses open to press a bottom-bar button and a submenu
 * item, and the row helpers to tap, long-press or read the badge of a list row. Dialogs are
 * answered through the dialog Robolectric last recorded, so each answer acts on whatever the step
 * before it opened. Static state in MainActivity (db, fragmentManager, the background player) is
 * read directly after each step.
 */
package io.cyneria.apps.lightsaber.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import io.cyneria.apps.lightsaber.AppTest;
import io.cyneria.apps.lightsaber.ListViewAdapters.ShopBackgroundAdapter;
import io.cyneria.apps.lightsaber.ListViewAdapters.ShopBackgroundItems;
import io.cyneria.apps.lightsaber.MainActivity;
import io.cyneria.apps.lightsaber.Play.FragPlay;
import io.cyneria.apps.lightsaber.R;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class ScreensTest extends AppTest {

    /**
     * Presses a bottom-bar button, then an item of the menu it opens; the extra 100 ms of
     * main-looper time lets the fragment transaction and anything it posts run before a test
     * asserts.
     */
    private void open(int menu, int item) {
        click(menu);
        click(item);
        idleFor(100);
    }

    /**
     * Looked up again on every call because each shop or record screen inflates its own list, and
     * the previous one is gone after a screen change.
     */
    private ListView list() {
        return (ListView) activity.findViewById(R.id.listViewShop);
    }

    private void tapRow(int position) {
        // getChildAt indexes laid-out child views, so position matches the adapter position only
        // while the list is unscrolled; the tests only touch the first few rows.
        list().performItemClick(list().getChildAt(position), position, 0);
        idleFor(100);
    }

    /** A finger held on a row until the long press fires, then lifted. */
    private void longPressRow(int position) {
        View row = list().getChildAt(position);
        long now = SystemClock.uptimeMillis();
        // The centre of the row in the list's own coordinates, since the list picks the touched
        // child from the event's x and y.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Waiting past the tap timeout plus the long-press timeout lets the pending long-press
        // callback fire while the finger is still down; the UP event keeps the same down time so
        // both events form one gesture.
        idleFor(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100);
        list().dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idleFor(100);
    }

    private int badge(int position) {
        // The shop adapters show a row's state (locked, unlocked by rating, selected, light or
        // dark theme) through this image's drawable resource, so the resource id serves as the
        // badge.
        ImageView bg = (ImageView) list().getChildAt(position).findViewById(R.id.listViewItemBg);
        return shadowOf(bg.getDrawable()).getCreatedFromResId();
    }

    private void answerLatestDialog(int which) {
        // Expects the newest dialog to be an AlertDialog; the cast fails otherwise. which is one
        // of the DialogInterface.BUTTON_* constants.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(which).performClick();
        idleFor(100);
    }

    private static MediaPlayer music() throws Exception {
        // backgroundSound is read with a null instance, so the field is static and shared by every
        // activity started in a test.
        return (MediaPlayer) field(MainActivity.class, null, "backgroundSound");
    }

    @Test
    public void sideChooserThemesThePlayScreenAndSettingsComesBackToIt() {
        startOnPlayScreen("red");
        assertEquals("red", prefs.getUserSide());
        assertTrue(shown() instanceof FragPlay);
        // The red side gets the plain shop button drawable; after switching to blue, the _light
        // variant shows that the theme follows the side.
        assertEquals(R.drawable.btn_bottom_shop, shadowOf(activity.findViewById(R.id.btnBottom_shop).getBackground()).getCreatedFromResId());

        open(R.id.btnBottom_settings, R.id.btn_settings_change_side);
        assertTrue(shown() instanceof FragChooseSide);
        click(R.id.btnBlueSide);
        assertEquals("blue", prefs.getUserSide());
        assertEquals(R.drawable.btn_bottom_shop_light, shadowOf(activity.findViewById(R.id.btnBottom_shop).getBackground()).getCreatedFromResId());
    }

    @Test
    public void saberShopUnlocksWithCoinsOrRatingAndSaves() {
        startOnPlayScreen("red");
        open(R.id.btnBottom_shop, R.id.btn_shop_color);
        assertTrue(shown() instanceof FragShopSaber);
        assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.adContainer)).getChildAt(0) instanceof AdView);
        // Row 1 is locked behind coins and row 2 behind rating, as their badges show before
        // anything is tapped.
        assertEquals(R.drawable.listview_item_test_locked, badge(1));
        assertEquals(R.drawable.listview_item_test_rate, badge(2));

        tapRow(1);
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // With no coins the toast asks for 600 more, so this saber costs 600; after 700 coins are
        // granted, buying it leaves 700 - 600 = 100.
        assertEquals("You need 600 more coins.", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.listview_item_test_locked, badge(1));

        prefs.updateMyCoinsWith(700);
        tapRow(1);
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(100, prefs.getMyCoins());
        assertEquals(R.drawable.listview_item_test_selected, badge(1));
        assertEquals("saber_purple.png", prefs.getUserSaber());

        tapRow(2);
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // Agreeing to rate sets the rated flag and opens a view intent; the next tap on row 2
        // therefore selects it instead of asking again.
        assertTrue(prefs.isHasRatedApp());
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        tapRow(2);
        assertEquals(R.drawable.listview_item_test_selected, badge(2));
        click(R.id.btnShopSave);
        assertEquals("saber_orange.png", prefs.getUserSaber());
        assertTrue(shown() instanceof FragPlay);
        ImageView blade = (ImageView) activity.findViewById(R.id.inside_saber);
        // The saved saber may be loaded from a file and leave no resource id; either way the blade
        // must no longer be the default colour resource.
        assertTrue(blade.getDrawable() == null || shadowOf(blade.getDrawable()).getCreatedFromResId() != R.drawable.user_default_saber_color);
    }

    @Test
    public void hiltShopGatesAndSavesAHiltThePlayScreenShows() {
        startOnPlayScreen("red");
        open(R.id.btnBottom_shop, R.id.btn_shop_hilt);
        assertEquals(R.drawable.listview_item_test_locked, badge(1));
        tapRow(1);
        // The price sits in the dialog's message; answering no leaves the row locked and the coins
        // untouched.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("600"));
        answerLatestDialog(DialogInterface.BUTTON_NEGATIVE);

        tapRow(2);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("Rate"));
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        tapRow(2);
        click(R.id.btnShopSave);
        assertEquals("hilt_triple.png", prefs.getUserHilt());
        // The triple hilt's side blade only becomes visible once the saber is switched on.
        click(R.id.hilt_saber_action);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.inside_saber_triple_left).getVisibility());
    }

    @Test
    public void backgroundShopSaveChangesWhatMainActivityShows() {
        startOnPlayScreen("blue");
        ImageView background = (ImageView) activity.findViewById(R.id.mainBackground);
        assertEquals(R.drawable.main_background, shadowOf(background.getDrawable()).getCreatedFromResId());
        open(R.id.btnBottom_shop, R.id.btn_shop_img);
        tapRow(1);
        assertEquals(R.drawable.listview_item_test_selected_light, badge(1));
        click(R.id.btnShopSave);
        assertEquals("bg_dark_blue.png", prefs.getUserBackgroundImage());
        assertTrue(shown() instanceof FragPlay);
        // After Save, the main background no longer comes from the default resource.
        assertNotEquals(R.drawable.main_background, shadowOf(background.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void musicShopPreviewsAndSaveChangesWhatMainActivityPlays() throws Exception {
        startOnPlayScreen("red");
        assertTrue(music().isPlaying());
        String calm = MainActivity.resourceFilesPath + "/Sounds/default";
        // Adds a shop row whose file is the default sound, so row 1 plays a real file, while row
        // 2, added later, points at a path made to fail.
        MainActivity.db.addBackgroundSound(new ShopBackgroundItems("calm", calm, "calm-hash", 0));

        open(R.id.btnBottom_shop, R.id.btn_shop_sound);
        // Opening the sound shop turns the saved music flag off and stops the player so previews
        // play alone; going back without Save turns both on again.
        assertFalse(prefs.getBackgroundMusic());
        assertFalse(music().isPlaying());
        MainActivity.fragmentManager.popBackStack();
        idleFor(100);
        assertTrue("leaving without Save keeps the music on", prefs.getBackgroundMusic() && music().isPlaying());

        String lost = MainActivity.resourceFilesPath + "/Sounds/lost";
        // Makes preparing the lost path throw IOException; the test then checks that the row is
        // still selected by name rather than the failure being raised.
        ShadowMediaPlayer.addException(DataSource.toDataSource(activity, Uri.parse(lost)), new IOException("unreadable"));
        MainActivity.db.addBackgroundSound(new ShopBackgroundItems("lost", lost, "lost-hash", 0));
        open(R.id.btnBottom_shop, R.id.btn_shop_sound);
        tapRow(2);
        assertEquals("lost", ((ShopBackgroundAdapter) list().getAdapter()).getSelectedName());
        tapRow(1);
        MediaPlayer preview = ((FragShopBackgroundSound) shown()).mp;
        assertTrue(preview.isPlaying());
        // With ASSERT, any call on the preview after release throws, so the pause and resume pass
        // only if the fragment releases it on pause (state END) and leaves it alone afterwards;
        // the next tap must build a fresh player.
        shadowOf(preview).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        controller.pause().resume();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(preview).getState());
        tapRow(1);
        assertTrue(((FragShopBackgroundSound) shown()).mp.isPlaying());
        click(R.id.btnShopSave);
        assertEquals("calm", prefs.getUserBackgroundSound());
        assertTrue(prefs.getBackgroundMusic() && music().isPlaying());
        // The saved sound's path becomes the data source of MainActivity's background player.
        assertEquals(DataSource.toDataSource(activity, Uri.parse(calm)), shadowOf(music()).getDataSource());

        click(R.id.btnMagic_music);
        assertFalse(prefs.getBackgroundMusic() || music().isPlaying());
    }

    @Test
    public void recordToggleDeleteAndTheSwingSoundsUseTheRecording() throws Exception {
        // The permission is granted before starting, so Record records instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        startOnPlayScreen("red");
        open(R.id.btnBottom_settings, R.id.btn_settings_rec);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageRecordMessage).getVisibility());

        click(R.id.btnShopSave);
        // 3.1 s of looper time lets the timed recording finish and the list refresh with the new
        // row.
        idleFor(3100);
        assertEquals("Custom Sound 1", ((TextView) list().getChildAt(0).findViewById(R.id.listviewItemTextCustom)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.imageRecordMessage).getVisibility());
        String file = MainActivity.db.getCustomSounds().get(0).url;
        assertTrue(file.startsWith(MainActivity.resourceFilesPath + "/CustomSounds/CustomSound1_"));

        // Each tap flips the recording's price between 1 and 0; the final tap at 338 leaves it at
        // 1, which the swing-sound check below relies on.
        tapRow(0);
        assertEquals(1, MainActivity.db.getCustomSounds().get(0).price);
        tapRow(0);
        assertEquals(0, MainActivity.db.getCustomSounds().get(0).price);
        longPressRow(0);
        answerLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        // A long press opens the delete dialog; answering no keeps the row, and the price stays 0,
        // so the press was not also counted as a tap.
        assertEquals("a long press is no tap", 0, MainActivity.db.getCustomSounds().get(0).price);
        tapRow(0);

        MainActivity.fragmentManager.popBackStack();
        idleFor(100);
        assertTrue("the music comes back after recording", prefs.getBackgroundMusic());
        // Every swing player of the play screen is loaded from the recorded file.
        for (MediaPlayer swing : (MediaPlayer[]) field(FragPlay.class, shown(), "mpSaberEffect")) {
            assertEquals(DataSource.toDataSource(activity, Uri.parse(file)), shadowOf(swing).getDataSource());
        }

        open(R.id.btnBottom_settings, R.id.btn_settings_rec);
        // Calls the long-click listener directly instead of by touch; answering yes deletes the
        // recording, and the empty-list message returns.
        list().getOnItemLongClickListener().onItemLongClick(list(), list().getChildAt(0), 0, 0);
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(MainActivity.db.getCustomSounds().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageRecordMessage).getVisibility());
    }

    @Test
    public void recordWithoutPermissionAsksAndRecordsNothing() {
        startOnPlayScreen("red");
        open(R.id.btnBottom_settings, R.id.btn_settings_rec);
        click(R.id.btnShopSave);
        // Without the permission, pressing Record only requests it; no recording appears even
        // after the recording time has passed.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        idleFor(3100);
        assertTrue(MainActivity.db.getCustomSounds().isEmpty());

        // denied once: the next press tells why, then asks again
        Object first = shadowOf(activity).getLastRequestedPermission();
        // Once the system reports that a reason should be shown, the next press explains the
        // microphone in a dialog, and agreeing issues a new request object.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        click(R.id.btnShopSave);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("microphone"));
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void shareStartsEmailSocialAndSmsWithTheLink() {
        startOnPlayScreen("red");
        open(R.id.btnBottom_settings, R.id.btn_settings_share);
        String link = "https://play.google.com/store/apps/details?id=io.cyneria.apps.lightsaber";

        click(R.id.btnShareEmail);
        // The email and social shares go through chooser intents, so the real intent is read from
        // EXTRA_INTENT; SMS is started directly with the sms: scheme and an sms_body extra.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Download from Google Play"));
        click(R.id.btnShareFacebook);
        Intent social = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(social.getStringExtra(Intent.EXTRA_TEXT).contains(link));
        click(R.id.btnShareMessage);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("sms:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains(link));

        click(R.id.btnShareCancel);
        assertTrue(shown() instanceof FragPlay);
    }

    @Test
    public void privacyLoadsThePolicyPage() {
        startOnPlayScreen("red");
        open(R.id.btnBottom_settings, R.id.btn_settings_privacy);
        WebView web = (WebView) activity.findViewById(R.id.webv_policy);
        // Only the URL handed to the WebView is checked; no page is fetched in the test.
        assertEquals("https://www.iubenda.com/privacy-policy/POLICY_ID", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void feedbackAndRateButtonsOfTheShops() {
        startOnPlayScreen("red");
        open(R.id.btnBottom_shop, R.id.btn_shop_img);
        click(R.id.btn_feedback);
        assertEquals(Uri.parse("mailto:"), shadowOf(activity).getNextStartedActivity().getData());
        assertFalse(prefs.isHasRatedApp());
        // Unlike the shop rows, the rate button sets the rated flag straight away and opens the
        // store page.
        click(R.id.btn_rating);
        assertEquals("https://play.google.com/store/apps/details?id=io.cyneria.apps.lightsaber", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(prefs.isHasRatedApp());
    }
}
