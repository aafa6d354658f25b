/*
 * Lists the sabers from the database and lets the user pick one, with the same price gates as the
 * hilt list. onCreateView inflates the store layout and has MainActivity place an ad.
 * onActivityCreated loads the rows, seeds the adapter with the saved saber name, and wires the row
 * taps and buttons. Each successful selection plays the scroll sound. Save persists the
 * highlighted name, and doRefresh stores and highlights a given saber at once.
 */
package io.cyneria.apps.lightsaber.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import io.cyneria.apps.lightsaber.ListViewAdapters.ShopSaberAdapter;
import io.cyneria.apps.lightsaber.ListViewAdapters.ShopSaberItems;
import io.cyneria.apps.lightsaber.MainActivity;
import io.cyneria.apps.lightsaber.R;

import java.util.ArrayList;
import java.util.List;

public class FragShopSaber extends Fragment {

    ShopSaberAdapter shopAdapter;
    ArrayList<ShopSaberItems> shopItem;
    ListView list;

    private View view;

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

        shopItem = new ArrayList<ShopSaberItems>();

        // Unlike the hilt list there is no sort, so rows keep the order getSabers returns.
        List<ShopSaberItems> allSaber = MainActivity.db.getSabers();
        for (ShopSaberItems saber : allSaber) {
            shopItem.add(saber);
        }

        shopAdapter = new ShopSaberAdapter(getActivity(), shopItem, MainActivity.sp.getUserSaber());
        list.setAdapter(shopAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                ShopSaberItems obj = shopItem.get(position);

                // Price 1 is gated only when not pro: an unlocked saber is selected here, a locked
                // one opens the reward flow with this fragment, and either way the method returns.
                if (obj.price == 1) {

                    if (!MainActivity.sp.getIsProVersion()) {

                        if (((MainActivity) getActivity()).checkIfObjectNameUnlocked(obj.name)) {
                            shopAdapter.setSelectedName(shopItem.get(position).name);
                            shopAdapter.notifyDataSetChanged();

                            MainActivity.playScrollSound();
                        } else {
                            ((MainActivity) getActivity()).showFragmentReward(obj, FragShopSaber.this);
                        }
                        return;
                    }
                } else if (obj.price == 2) {
                    // Price 2 shows the rating prompt and returns until the app is rated; after
                    // that it selects like any other price.
                    if (!MainActivity.sp.isHasRatedApp()) {
                        ((MainActivity) getActivity()).doShowRate();
                        return;
                    }
                }

                // Ungated path: the item's name becomes the adapter's selection and the list
                // redraws.
                shopAdapter.setSelectedName(shopItem.get(position).name);
                shopAdapter.notifyDataSetChanged();

                MainActivity.playScrollSound();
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
                // The choice is persisted only here, so backing out leaves the saved saber
                // unchanged.
                MainActivity.sp.setUserSaber(shopAdapter.getSelectedName());

                MainActivity.fragmentManager.popBackStack();
            }
        });
    }

    /**
     * Persists the given saber right away, bypassing Save, then highlights it and plays the scroll
     * sound.
     */
    public void doRefresh(ShopSaberItems object) {
        MainActivity.sp.setUserSaber(object.name);

        shopAdapter.notifyDataSetChanged();

        shopAdapter.setSelectedName(object.name);
        shopAdapter.notifyDataSetChanged();

        MainActivity.playScrollSound();
    }
}
