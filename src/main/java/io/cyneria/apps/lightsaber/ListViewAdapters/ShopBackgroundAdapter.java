/*
 * Adapts background shop entries for a list view, loading each thumbnail with Ion and marking the
 * entry whose name equals selectedName. The user side is read from MainActivity.sp once, at
 * construction, and picks the dark or light speaker icon and highlight for every row. Callers
 * change the highlight through setSelectedName, which only stores the name, so rows change on
 * their next redraw.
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

/**
 * Shows background choices. selectedName must not be null, or getView throws.
 */
public class ShopBackgroundAdapter extends BaseAdapter {

    Context context;
    ArrayList<ShopBackgroundItems> items;
    String selectedName;
    String userSide;


    public ShopBackgroundAdapter(Context context, ArrayList<ShopBackgroundItems> items, String selectedName) {
        this.context = context;
        this.items = items;
        this.selectedName = selectedName;
        // Captured once, so a side change after construction does not reach this adapter's rows.
        userSide = MainActivity.sp.getUserSide();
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
        String uri = items.get(position).url;

        int speaker;
        int cross;
        // The match is exact and case sensitive: only red takes the dark set, and any other value,
        // including Red, falls to the light set.
        if (userSide.equals("red")) {
            speaker = R.drawable.ico_speaker_dark;
            cross = R.drawable.listview_item_test_selected;
        } else {
            speaker = R.drawable.ico_speaker_light;
            cross = R.drawable.listview_item_test_selected_light;
        }

        if(items.get(position).price < 0) {
            Ion.with(context).load("android.resource://" + context.getPackageName() + "/"+speaker).withBitmap().intoImageView(img);
        } else {
            Ion.with(context).load(uri).withBitmap().intoImageView(img);
        }

		/* configuration for selected Items */
        ImageView itemSelected = (ImageView) view.findViewById(R.id.listViewItemBg);
        if (selectedName.equals(items.get(position).name)) {
            itemSelected.setImageResource(cross);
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
