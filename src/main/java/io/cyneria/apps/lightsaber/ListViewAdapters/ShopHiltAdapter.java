/*
 * Adapts hilt shop entries for a list view, loading each image url with Ion and overlaying a badge
 * for the entry's state: locked, needing a rating, selected or plain. The state comes from the
 * item's price, the pro and rating flags in MainActivity.sp, and an unlock check on the hosting
 * activity. A price-1 item drawn for a non-pro user casts the context to MainActivity, so the
 * adapter must be built with one in that case. selectedName is set at construction and through
 * setSelectedName, and the setter does not refresh rows.
 */
package io.cyneria.apps.lightsaber.ListViewAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;

import io.cyneria.apps.lightsaber.MainActivity;
import io.cyneria.apps.lightsaber.R;

import java.util.ArrayList;

public class ShopHiltAdapter extends BaseAdapter {

    Context context;
    ArrayList<ShopHiltItems> items;
    String selectedName;

    public ShopHiltAdapter(Context context, ArrayList<ShopHiltItems> items, String selectedName) {
        this.context = context;
        this.items = items;
        this.selectedName = selectedName;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ShopHiltItems getItem(int position) {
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

            view = inflater.inflate(R.layout.listview_shop_item, null);
        }
		/* configuration for Image */
        ImageView img = (ImageView) view.findViewById(R.id.listViewItemImg);
        // Hilt rows load url directly, and unlike the background adapter there is no speaker
        // fallback for negative prices.
        String uri = items.get(position).url;

        Ion.with(context).load(uri).withBitmap().intoImageView(img);

		/* configuration for Locked Items */
        ImageView itemSelected = (ImageView) view.findViewById(R.id.listViewItemBg);
        // Checks run in order: lock badge first (price 1, not pro, name not unlocked), then rate
        // badge (price 2, app not rated), then selection. A locked or unrated item never shows as
        // selected, even when its name matches selectedName.
        if (items.get(position).price == 1 && !MainActivity.sp.getIsProVersion() && !((MainActivity) context).checkIfObjectNameUnlocked(items.get(position).name)) {
            itemSelected.setImageResource(R.drawable.listview_item_test_locked);
        } else if (items.get(position).price == 2 && !MainActivity.sp.isHasRatedApp()) {
            itemSelected.setImageResource(R.drawable.listview_item_test_rate);
        } else if (selectedName.equals(items.get(position).name)) {
            // The side check ignores case, so any spelling of blue takes the light highlight and
            // every other side the dark one.
            if (MainActivity.sp.getUserSide().equalsIgnoreCase("blue")) {
                itemSelected.setImageResource(R.drawable.listview_item_test_selected_light);
            } else {
                itemSelected.setImageResource(R.drawable.listview_item_test_selected);
            }
        } else {
            itemSelected.setImageResource(R.drawable.listview_item_test);
        }

        return view;
    }

    public void setSelectedName(String selected) {
        selectedName = selected;
    }

    public String getSelectedName() {
        return selectedName;
    }

}
