/*
 * Lists the user's recorded custom sounds from the app database and lets the user record new clips
 * of up to three seconds from the microphone. Tapping a clip either plays it and marks it, or
 * clears its mark. A long press deletes the clip. Opening the screen switches background music
 * off, and onDestroyView turns it back on if it was on before. startRecording and stopRecording
 * share mRecorder, mFileName, mRecording and the record button image, and stopRecording writes the
 * finished file into the database and refreshes the list. One MediaPlayer field holds the clip
 * being previewed, and it is released before each new preview and in onPause.
 */
package io.cyneria.apps.lightsaber.Fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.games.Games;

import io.cyneria.apps.lightsaber.ListViewAdapters.SettingsRecordAdapter;
import io.cyneria.apps.lightsaber.ListViewAdapters.ShopBackgroundItems;
import io.cyneria.apps.lightsaber.MainActivity;
import io.cyneria.apps.lightsaber.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FragCustomSound extends Fragment {

    /**
     * Path of the current take: set by startRecording and read by stopRecording to build the
     * database row.
     */
    private String mFileName;

    /**
     * Created in startRecording and set back to null when prepare fails or when stopRecording
     * releases it.
     */
    private MediaRecorder mRecorder = null;
    private View view;
    Button rec;
    /**
     * True while a take is in progress. The auto-stop runnable, the item click and onPause all
     * check it, so stopRecording runs only on a live recorder.
     */
    boolean mRecording = false;
    SettingsRecordAdapter shopAdapter;
    ArrayList<ShopBackgroundItems> shopItem;
    ListView list;
    LayoutInflater inflater;
    ViewGroup container;
    /**
     * Holds the pending three-second auto-stop. A new one is created on each record press, and it
     * is cleared on a manual stop or in onPause.
     */
    Handler handler;
    // The music's on/off flag as it was when the screen opened
    private boolean backgroundMusic;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.frag_store, container, false);
        ((ImageView) view.findViewById(R.id.header_title)).setBackgroundResource(R.drawable.listview_title_record);
        this.inflater = inflater;
        this.container = container;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((MainActivity)getActivity()).loadAdInShopView(view);

        // Background music is switched off and applied before any recording or preview can play;
        // leaving the screen gives the flag back the value it had here.
        backgroundMusic = MainActivity.sp.getBackgroundMusic();
        MainActivity.sp.setBackgroundMusic(false);
        MainActivity.setBackgroundSound();

        //File.Creation : /CustomSounds/ folder
        File fileDir = new File(MainActivity.resourceFilesPath + "/CustomSounds/");
        // Creates the folder and any missing parents so the recorder has a place to write. If the
        // folder already exists, nothing changes.
        fileDir.mkdirs();

        Button btn_feedback = (Button) view.findViewById(R.id.btn_feedback);
        Button btn_rating = (Button) view.findViewById(R.id.btn_rating);

        // The blue side swaps in the light variants of both buttons, and any other side keeps the
        // layout's default images.
        if (MainActivity.sp.getUserSide().equalsIgnoreCase("blue")) {
            btn_feedback.setBackgroundResource(R.drawable.listview_btn_feedback_light);
            btn_rating.setBackgroundResource(R.drawable.listview_btn_rating_light);
        }

        btn_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).btnPressed_feedback();
            }
        });

        btn_rating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).btnPressed_rate();
            }
        });

        // Copies the database rows into a new list, and the adapter is built on that list.
        shopItem = new ArrayList<>();
        List<ShopBackgroundItems> allCustomSound = MainActivity.db.getCustomSounds();
        for (ShopBackgroundItems sound  : allCustomSound) {
            shopItem.add(sound);
        }

        shopAdapter = new SettingsRecordAdapter(getContext(), shopItem);
        // Called before the list is bound, so the empty-list hint matches the starting rows.
        checkEmptyAdapter();

        list = (ListView)view.findViewById(R.id.listViewShop);
        list.setAdapter(shopAdapter);
        //ALERT: Delete element via longtouch
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // The file path and the row name both come from the item at the
                                // pressed position. The file is deleted first, then the database
                                // row with that name.
                                File file = new File(shopAdapter.getItem(position).url);
                                file.delete();
                                MainActivity.db.deleteRowByName(shopAdapter.getItem(position).name);
                                shopAdapter.notifyDataSetChanged();
                                // Checked again so the hint reappears once the last clip is gone.
                                checkEmptyAdapter();
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("Are you sure?")
                        .setPositiveButton("Yes, detele!", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
                // Handled, so the long press does not also fire the item click.
                return true;
            }
        });
        //List-item click listener to start sound.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Any preview still playing is stopped and released before the tap is handled, so
                // only one player exists at a time.
                releaseMediaPlayer();

                // The price field works as an on/off mark here. An item at 1 is set to 0 without
                // playing. Any other value stops a live recording, plays the clip and sets the
                // item to 1.
                if(shopAdapter.getItem(position).price ==1){
                    MainActivity.db.updateCustomSound(shopAdapter.getItem(position).name, 0);
                }
                else {
                    if(mRecording)
                        stopRecording();

                    // MediaPlayer.create returns null when the file cannot be opened or prepared,
                    // so start is guarded below.
                    mp = MediaPlayer.create(getContext(), Uri.parse(shopAdapter.getItem(position).url));

                    if (mp != null) {
                        mp.start();
                    }
                    // The mark is set to 1 even when no player could be created.
                    MainActivity.db.updateCustomSound(shopAdapter.getItem(position).name, 1);
                }
                shopAdapter.notifyDataSetChanged();
            }
        });

        rec = (Button)view.findViewById(R.id.btnShopSave);
        rec.setBackgroundResource(R.drawable.listview_btn_rec);
        rec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The auto-stop is posted before startRecording. If the permission is missing,
                // nothing starts, mRecording stays false, and the runnable later does nothing.
                if (!mRecording) {
                    // Recording stops automatically after 3 seconds
                    handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mRecording)
                                stopRecording();
                        }
                    }, 3000);
                    startRecording();
                } else {
                    // Removing the pending auto-stop keeps an old runnable from cutting short a
                    // new take that starts within three seconds.
                    handler.removeCallbacksAndMessages(null);
                    stopRecording();
                }
            }
        });
    }

    /**
     * Shows the record hint image only while the adapter has no rows and hides it otherwise.
     */
    private void checkEmptyAdapter() {

        ImageView recordMessage = (ImageView)view.findViewById(R.id.imageRecordMessage);
        if (shopAdapter.getCount() == 0) {
            recordMessage.setVisibility(View.VISIBLE);
        } else {
            recordMessage.setVisibility(View.GONE);
        }
    }

    MediaPlayer mp;
    /**
     * stop is called only while the clip is playing. release always follows, and the field is
     * cleared so the next preview creates a new player.
     */
    private void releaseMediaPlayer() {
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.release();
            mp = null;
        }
    }

    private void startRecording() {
        // Without permission, this only requests it (after telling why, once it was denied) and
        // returns. mRecording stays false and the button keeps the record image.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 21222);
            } else {
                new AlertDialog.Builder(getContext())
                        .setMessage("Recording needs the microphone.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 21222);
                            }
                        }).show();
            }
        } else {
            // The achievement is unlocked only when the games client exists and is connected.
            // Recording goes ahead either way.
            if(((MainActivity)getActivity()).mClient != null && ((MainActivity)getActivity()).mClient.isConnected()) {
                Games.Achievements.unlock(((MainActivity) getActivity()).mClient, "ACHIEVEMENT_ID_PLACEHOLDER");
            }

            Random rand = new Random();
            // The name joins the next list position with a random number from 0 to 99. For
            // example, with two clips listed and a draw of 47, the file is CustomSound3_47.3gp.
            mFileName = MainActivity.resourceFilesPath + "/CustomSounds/" + "CustomSound" + (shopAdapter.getCount()+1) + "_" + rand.nextInt(100) + ".3gp";

            // The flag and the stop image are set before the recorder is built, which is why the
            // prepare failure path below undoes both.
            mRecording = true;
            rec.setBackgroundResource(R.drawable.listview_btn_stop);

            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setOutputFile(mFileName);
            // MediaRecorder needs this order: audio source, then output format, then output file
            // and encoder, and only then prepare and start.
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            try {
                mRecorder.prepare();
            } catch (IOException e) {
                Log.e("CustomSound", "prepare() failed");
                // Nothing can be recorded: the recorder is freed and the button shows record again.
                mRecorder.release();
                mRecorder = null;
                mRecording = false;
                rec.setBackgroundResource(R.drawable.listview_btn_rec);
                return;
            }
            mRecorder.start();
        }
    }

    /**
     * Reached only while mRecording is true, so mRecorder is live and mFileName names the current
     * take.
     */
    private void stopRecording() {
        mRecording = false;
        rec.setBackgroundResource(R.drawable.listview_btn_rec);
        mRecorder.stop();
        mRecorder.release();
        mRecorder = null;

        // The last path segment becomes the row name, for example CustomSound3_47.3gp. The row
        // stores the absolute path, an empty third field and a mark of 0, so a new clip starts
        // unmarked.
        String[] name = mFileName.split("/");

        MainActivity.db.addCustomSound(new ShopBackgroundItems(name[name.length-1], new File(mFileName).getAbsolutePath(), "", 0));
        shopAdapter.notifyDataSetChanged();
        checkEmptyAdapter();
    }

    @Override
    public void onPause() {
        // Leaving the screen ends and saves an active take, clears its pending auto-stop and frees
        // the player before super.onPause.
        if (mRecording) {
            stopRecording();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        releaseMediaPlayer();
        super.onPause();
    }

    /**
     * Leaving the screen turns the music back on if it was on when the screen opened.
     */
    @Override
    public void onDestroyView() {
        if (backgroundMusic) {
            MainActivity.sp.setBackgroundMusic(true);
            MainActivity.setBackgroundSound();
        }
        super.onDestroyView();
    }
}
