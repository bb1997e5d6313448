/*
 * Adapts a list of MenuItems to a grid. The caller's list itself is kept, not a copy. A cell is
 * inflated only when no recycled view is given, and its icon and title are refilled on every call.
 */
package menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevan.app.android.selfbalancingcar.appbase.R;

import java.util.List;

/**
 * Grid adapter of the device drawer menu. Each cell (R.layout.grid_item) shows the item's icon and
 * title over the R.id.theme_view background that the drawer animates on a tap.
 */
public class MenuAdapter extends BaseAdapter {

    public List<MenuItem> items;
    public LayoutInflater inflater;

    public MenuAdapter(List<MenuItem> items, Context context) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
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
        // The position doubles as the id, so an item's id changes if the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with the parent but attachToRoot false gives the cell the grid's layout
            // params without adding it; the grid adds it itself.
            convertView = inflater.inflate(R.layout.grid_item, parent, false);
        }
        MenuItem item = items.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_item)).setImageResource(item.getIconRes());
        ((TextView) convertView.findViewById(R.id.tv_item)).setText(item.getTitle());
        return convertView;
    }
}
