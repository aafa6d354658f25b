/*
 * Adapts saber shop entries for a list view, loading each entry's preview image, not its main url,
 * and overlaying a badge that marks it locked, needing a rating, selected or plain. The badge
 * checks run in that order, so a locked or unrated saber is never highlighted as selected. The pro
 * and rating flags and the user side come from MainActivity.sp, and the unlock check comes from
 * the hosting context, which must be a MainActivity whenever a price-1 item is drawn for a non-pro
 * user.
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

public class ShopSaberAdapter extends BaseAdapter {

    Context context;
    ArrayList<ShopSaberItems> items;
    String selectedName;

    public ShopSaberAdapter(Context context, ArrayList<ShopSaberItems> items, String selectedName) {
        this.context = context;
        this.items = items;
        this.selectedName = selectedName;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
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
        String uri = items.get(position).urlPreview;
        Ion.with(context).load(uri).withBitmap().intoImageView(img);

        /* configuration for Locked Items */
        ImageView itemSelected = (ImageView) view.findViewById(R.id.listViewItemBg);
        // Short-circuiting keeps the MainActivity cast and the unlock lookup from running unless
        // the price is 1 and the user is not pro.
        if (items.get(position).price == 1 && !MainActivity.sp.getIsProVersion() && !((MainActivity) context).checkIfObjectNameUnlocked(items.get(position).name)) {
            itemSelected.setImageResource(R.drawable.listview_item_test_locked);
        } else if (items.get(position).price == 2 && !MainActivity.sp.isHasRatedApp()) {
            itemSelected.setImageResource(R.drawable.listview_item_test_rate);
        } else if (selectedName.equals(items.get(position).name)) {
            // The side match ignores case, and every side other than blue gets the dark highlight.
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

    /**
     * Only stores the name, so rows pick it up on their next redraw.
     */
    public void setSelectedName(String selected) {
        selectedName = selected;
    }

    public String getSelectedName() {
        return selectedName;
    }
}
