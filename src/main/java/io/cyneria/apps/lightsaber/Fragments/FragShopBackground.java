/*
 * Lists the background images from the database and lets the user pick one, storing the choice
 * only when Save is pressed. onCreateView inflates the shared store layout and asks MainActivity
 * to put an ad in it. onActivityCreated fills the list, installs an adapter seeded with the saved
 * background name, and wires the row taps and the feedback, rating and Save buttons. A row tap
 * only moves the adapter's selection, so leaving by back discards it.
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

import io.cyneria.apps.lightsaber.ListViewAdapters.ShopBackgroundAdapter;
import io.cyneria.apps.lightsaber.ListViewAdapters.ShopBackgroundItems;
import io.cyneria.apps.lightsaber.MainActivity;
import io.cyneria.apps.lightsaber.R;

import java.util.ArrayList;
import java.util.List;

public class FragShopBackground extends Fragment {

    ShopBackgroundAdapter shopAdapter;
    ArrayList<ShopBackgroundItems> shopItem;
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

        shopItem = new ArrayList<ShopBackgroundItems>();

        // The rows are copied into shopItem, the same list the adapter shows, so a tap's position
        // indexes both.
        List<ShopBackgroundItems> allBg = MainActivity.db.getBackgrounds();
        for (ShopBackgroundItems bg : allBg) {
            shopItem.add(bg);
        }

        shopAdapter = new ShopBackgroundAdapter(getActivity(), shopItem, MainActivity.sp.getUserBackgroundImage());
        list.setAdapter(shopAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // Selection is tracked by name, not position, and notifyDataSetChanged redraws the
                // rows so the highlight moves.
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
                // Saves the adapter's current name, applies it right away through MainActivity,
                // then closes this screen by popping the back stack.
                MainActivity.sp.setUserBackgroundImage(shopAdapter.getSelectedName());
                MainActivity.setBackgroundImage();

                MainActivity.fragmentManager.popBackStack();
            }
        });
    }
}
