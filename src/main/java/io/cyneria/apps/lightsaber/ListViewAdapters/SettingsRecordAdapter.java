/*
 * Adapts recorded custom sounds for a list view, drawing each row as a numbered label plus an
 * image that shows whether that recording is selected. A price of 1 marks the selected recording,
 * and the user side from MainActivity.sp picks its highlight. Calling notifyDataSetChanged loads a
 * fresh list from MainActivity.db before the view redraws, so the list passed to the constructor
 * is used only until the first refresh.
 */
package io.cyneria.apps.lightsaber.ListViewAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.cyneria.apps.lightsaber.MainActivity;
import io.cyneria.apps.lightsaber.R;

import java.util.ArrayList;
import java.util.List;

public class SettingsRecordAdapter extends BaseAdapter {

    Context context;
    ArrayList<ShopBackgroundItems> items;

    public SettingsRecordAdapter(Context context, ArrayList<ShopBackgroundItems> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ShopBackgroundItems getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.listview_shop_item_rec, null);
        }

		/* configuration for Text */
        TextView text = (TextView) view.findViewById(R.id.listviewItemTextCustom);
        // Labels are 1-based and come from position, not from the item, so position 0 reads Custom
        // Sound 1.
        text.setText("Custom Sound " + (position + 1));

		/* selection state of the recording */
        ImageView imgRec = (ImageView) view.findViewById(R.id.listViewItemSelect);
        if (items.get(position).price == 1) {
            // The side check ignores case, so Blue or BLUE also picks the light highlight, and any
            // other side gets the dark one.
            if (MainActivity.sp.getUserSide().equalsIgnoreCase("blue")) {
                imgRec.setImageResource(R.drawable.listview_item_bg_after_rec_selected_light);
            } else {
                imgRec.setImageResource(R.drawable.listview_item_bg_after_rec_selected);
            }
        } else {
            imgRec.setImageResource(R.drawable.listview_item_bg_after_rec);
        }

        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // A new list is built instead of clearing the old one, so a list the caller passed in is
        // left unchanged.
        items = new ArrayList<>();
        List<ShopBackgroundItems> allCustomSound = MainActivity.db.getCustomSounds();
        for (ShopBackgroundItems sound : allCustomSound) {
            items.add(sound);
        }
        super.notifyDataSetChanged();
    }

}
