/*
 * Shows the hilts from the database in price order and lets the user select one, with some entries
 * gated behind an unlock or a rating. A row tap runs a gate on the item's price. Price 1 needs pro
 * status or a prior unlock, and otherwise the reward screen opens; price 2 needs the app to have
 * been rated, and otherwise the rating prompt shows. A selected row moves the adapter's highlight
 * and plays the hilt's sound preview, or the scroll sound when it has none. Save stores the
 * highlighted name, and doRefresh lets another caller store and highlight a hilt directly.
 */
package io.cyneria.apps.lightsaber.Fragments;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import io.cyneria.apps.lightsaber.ListViewAdapters.ShopHiltAdapter;
import io.cyneria.apps.lightsaber.ListViewAdapters.ShopHiltItems;
import io.cyneria.apps.lightsaber.MainActivity;
import io.cyneria.apps.lightsaber.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FragShopHilt extends Fragment {

    ShopHiltAdapter shopAdapter;
    ArrayList<ShopHiltItems> shopItem;
    ListView list;

    private View view;

    // Frees a sound preview's player once it has played
    private final MediaPlayer.OnCompletionListener releaseWhenDone = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Each tap creates its own player, so releasing here frees only the one that finished.
            mp.release();
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.frag_store, container, false);

        MainActivity activity = (MainActivity) getActivity();
        activity.loadAdInShopView(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        list = (ListView) view.findViewById(R.id.listViewShop);

        shopItem = new ArrayList<ShopHiltItems>();

        List<ShopHiltItems> allHilt = MainActivity.db.getHilts();
        for (ShopHiltItems hilt : allHilt) {
            shopItem.add(hilt);
        }

        // Sorts ascending by price, so prices 2, 0, 1 become 0, 1, 2; tap positions index this
        // sorted list, the same one the adapter shows.
        Collections.sort(shopItem, new Comparator<ShopHiltItems>() {
            public int compare(ShopHiltItems p1, ShopHiltItems p2) {
                return p1.price - p2.price;
            }
        });

        shopAdapter = new ShopHiltAdapter(getActivity(), shopItem, MainActivity.sp.getUserHilt());
        list.setAdapter(shopAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                ShopHiltItems obj = shopItem.get(position);

                // Price 1 with pro status skips this block and falls through to the plain
                // selection below; without pro, the block always returns.
                if (obj.price == 1) {
                    if (!MainActivity.sp.getIsProVersion()) {

                        // An unlocked item is selected and previewed here. A locked one hands the
                        // item and this fragment to the reward flow instead, and nothing is
                        // selected.
                        if (((MainActivity) getActivity()).checkIfObjectNameUnlocked(obj.name)) {
                            shopAdapter.setSelectedName(shopItem.get(position).name);
                            shopAdapter.notifyDataSetChanged();

                            // An empty sound_preview means there is no preview, and the scroll
                            // sound plays instead. MediaPlayer.create returns null for a URI it
                            // cannot prepare; the catch turns the calls on null into a log line.
                            if (!shopAdapter.getItem(position).sound_preview.equals("")) {
                                try {
                                    MediaPlayer mpHiltSound = MediaPlayer.create(getContext(), Uri.parse(shopAdapter.getItem(position).sound_preview));
                                    mpHiltSound.setOnCompletionListener(releaseWhenDone);
                                    mpHiltSound.start();
                                } catch (NullPointerException e) {
                                    Log.d("ERROR", "[Hilt Sound Preview] NullPointerException MediaPlayer - file URL");
                                }
                            } else {
                                MainActivity.playScrollSound();
                            }
                        } else {
                            ((MainActivity) getActivity()).showFragmentReward(obj, FragShopHilt.this);
                        }
                        return;
                    }
                } else if (obj.price == 2) {
                    // A rated user falls through to selection; otherwise only the rating prompt
                    // shows and the row stays unselected.
                    if (!MainActivity.sp.isHasRatedApp()) {
                        ((MainActivity) getActivity()).doShowRate();
                        return;
                    }
                }

                // Reached by every price other than 1 and 2, by price 1 under pro, and by price 2
                // after rating.
                shopAdapter.setSelectedName(shopItem.get(position).name);
                shopAdapter.notifyDataSetChanged();

                // Same preview as the unlocked case above: a non-empty sound_preview is parsed as
                // a URI and played once. If create returns null, the NullPointerException is
                // logged and the selection still stands.
                if (!shopAdapter.getItem(position).sound_preview.equals("")) {
                    try {
                        MediaPlayer mpHiltSound = MediaPlayer.create(getContext(), Uri.parse(shopAdapter.getItem(position).sound_preview));
                        mpHiltSound.setOnCompletionListener(releaseWhenDone);
                        mpHiltSound.start();
                    } catch (NullPointerException e) {
                        Log.d("ERROR", "[Hilt Sound Preview] NullPointerException MediaPlayer - file URL");
                    }
                } else {
                    MainActivity.playScrollSound();
                }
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
                // Stores only the highlighted name; unlike the background screen, nothing else is
                // applied before the back stack is popped.
                MainActivity.sp.setUserHilt(shopAdapter.getSelectedName());

                MainActivity.fragmentManager.popBackStack();
            }
        });
    }

    /**
     * Makes the given hilt the stored choice at once, without Save, and highlights it by name in
     * the list.
     */
    public void doRefresh(ShopHiltItems object) {
        MainActivity.sp.setUserHilt(object.name);

        shopAdapter.notifyDataSetChanged();

        shopAdapter.setSelectedName(object.name);
        shopAdapter.notifyDataSetChanged();
    }
}
