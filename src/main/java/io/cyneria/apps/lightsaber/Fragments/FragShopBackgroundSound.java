package io.cyneria.apps.lightsaber.Fragments;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import io.cyneria.apps.lightsaber.ListViewAdapters.ShopBackgroundAdapter;
import io.cyneria.apps.lightsaber.ListViewAdapters.ShopBackgroundItems;
import io.cyneria.apps.lightsaber.MainActivity;
import io.cyneria.apps.lightsaber.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Background music shop with audible previews; the app's own music stays off while this screen is
 * open.
 */
public class FragShopBackgroundSound extends Fragment {

    ShopBackgroundAdapter shopAdapter;
    ArrayList<ShopBackgroundItems> shopItem;
    ListView list;

    private View view;

    MediaPlayer mp;

    // The music's on/off flag as it was when the screen opened
    private boolean backgroundMusic;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_store, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Stops the app music so previews don't overlap it. The flag is stored: Save sets it back
        // to true, and leaving without Save gives it back the value it had here.
        backgroundMusic = MainActivity.sp.getBackgroundMusic();
        MainActivity.sp.setBackgroundMusic(false);
        MainActivity.setBackgroundSound();

        list = (ListView) view.findViewById(R.id.listViewShop);

        shopItem = new ArrayList<ShopBackgroundItems>();

        List<ShopBackgroundItems> allBg = MainActivity.db.getBackgroundSounds();
        for (ShopBackgroundItems bg : allBg) {
            shopItem.add(bg);
        }

        shopAdapter = new ShopBackgroundAdapter(getActivity(), shopItem, MainActivity.sp.getUserBackgroundSound());
        list.setAdapter(shopAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // A previous preview is reset while it is still playing, then released and dropped.
                if (mp != null) {
                    if (mp.isPlaying()) {
                        mp.reset();
                    }
                    mp.release();
                    mp = null;
                }

                // The "default" entry plays the bundled raw track; all others play the item's url.
                if (shopItem.get(position).name.equals("default")) {
                    mp = MediaPlayer.create(getContext(), R.raw.losttime);
                } else {
                    mp = MediaPlayer.create(getContext(), Uri.parse(shopItem.get(position).url));
                }
                // create returns null for a track it cannot prepare; the entry is still selected.
                if (mp != null) {
                    mp.start();
                }

                // Selection is tracked by name; saving uses that name.
                shopAdapter.setSelectedName(shopItem.get(position).name);
                shopAdapter.notifyDataSetChanged();
            }
        });

        Button btn_feedback = (Button) view.findViewById(R.id.btn_feedback);
        Button btn_rating = (Button) view.findViewById(R.id.btn_rating);

        if (MainActivity.sp.getUserSide().equalsIgnoreCase("blue")) {
            btn_feedback.setBackgroundResource(R.drawable.listview_btn_feedback_light);
            btn_rating.setBackgroundResource(R.drawable.listview_btn_rating_light);
        }

        btn_feedback.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).btnPressed_feedback();
            }
        });

        btn_rating.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).btnPressed_rate();
            }
        });

        Button save = (Button) view.findViewById(R.id.btnShopSave);
        save.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Store and prepare the new track before re-enabling music, so the flag turns on
                // only once the new track is set up.
                MainActivity.sp.setUserBackgroundSound(shopAdapter.getSelectedName());
                MainActivity.initBackgroundSound();

                MainActivity.sp.setBackgroundMusic(true);
                MainActivity.setBackgroundSound();

                MainActivity.fragmentManager.popBackStack();
            }
        });
    }

    /**
     * Stops a preview that is still playing and releases the player, so its audio stops when the
     * screen leaves and the next tap starts a new one.
     */
    @Override
    public void onPause() {

        if (mp != null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.release();
            mp = null;
        }

        super.onPause();
    }

    /**
     * Leaving the screen turns the music back on if it was on when the screen opened (after Save it
     * is on already).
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
