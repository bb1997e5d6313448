/*
 * Builds a focusable dropdown PopupWindow whose content is an inflated ListView fed by a
 * BaseAdapter passed in by the caller. The constructor stores the adapter and then calls initView,
 * which attaches the adapter, sets the width from a dimension resource, lets the height wrap its
 * content and sets a transparent background. The nested PopupItemAdapter turns parallel arrays of
 * string and drawable resource ids into rows and reuses row views through a holder kept in each
 * view's tag.
 */
package app.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralevan.app.android.selfbalancingcar.appbase.R;

public class PopupListWindow extends PopupWindow {

    public ListView listView;
    public BaseAdapter adapter;
    public AdapterView.OnItemClickListener itemClickListener;

    public PopupListWindow(Context context, BaseAdapter adapter) {
        super(context);
        // Must be assigned before initView runs, because initView reads it to fill the list.
        this.adapter = adapter;

        initView(context);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // A null listener is ignored, which leaves any earlier listener in place.
        if (listView != null && listener != null) {
            this.itemClickListener = listener;
            listView.setOnItemClickListener(listener);
        }
    }

    /**
     * Declared final, so a subclass cannot override this method, which runs from inside the
     * constructor.
     */
    public final void initView(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.pop_window_list_view, null);
        ListView listView = v.findViewById(R.id.listView);
        this.listView = listView;

        if (adapter != null) {
            listView.setAdapter(adapter);
        }
        setContentView(v);

        setWidth((int) context.getResources().getDimension(R.dimen.pop_down_window_width));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        // A background drawable is set, here a transparent one, so that outside touches can
        // dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
        setFocusable(true);
    }

    public static class PopupItemAdapter extends BaseAdapter {

        public static final int[] TEXT_IDS = new int[]{
                R.string.download,
                R.string.delete
        };
        public static final int[] ICON_IDS = new int[]{
                R.drawable.icon_camera_download,
                R.drawable.icon_camera_delete
        };

        public int[] textIds;
        public int[] iconIds;

        public PopupItemAdapter() {
            this.textIds = TEXT_IDS;
            this.iconIds = ICON_IDS;
        }

        /**
         * The arrays are parallel, so iconIds must be at least as long as textIds or getView
         * throws.
         */
        public PopupItemAdapter(int[] textIds, int[] iconIds) {
            this.textIds = textIds;
            this.iconIds = iconIds;
        }

        @Override
        public int getCount() {
            return textIds.length;
        }

        @Override
        public Object getItem(int position) {
            return textIds[position];
        }

        @Override
        public long getItemId(int position) {
            // The string resource id doubles as the item id, so ids are unique only while no text
            // id repeats.
            return textIds[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            // Inflates and caches a holder only for new rows; recycled rows reuse the holder from
            // their tag, which avoids repeated findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_view_pop_window_item, parent, false);
                holder = new ItemViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            holder.label.setText(textIds[position]);
            holder.icon.setImageResource(iconIds[position]);

            return convertView;
        }

        public static class ItemViewHolder {
            public final View rootView;
            public final ImageView icon;
            public final TextView label;

            public ItemViewHolder(View v) {
                rootView = v;
                icon = v.findViewById(R.id.func_icon);
                label = v.findViewById(R.id.func_name);
            }
        }
    }
}
