/*
 * Full-screen dialog listing the devices passed as a serialized List of DeviceInformation under
 * KEY_DEVICE_MAP. Each row shows an icon whose level reflects the connected flag, next to the
 * display name. Tapping a row dismisses the dialog and passes that device's address to the
 * DeviceSelectListener, but only when a listener is set; the close icon just dismisses.
 * onCreateDialog swaps in the argument list before the adapter reads it, and adjustListHeight then
 * sizes the ListView to fit every row.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.device.dialog;

import android.app.Dialog;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.BaseDialogFragment;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.view.DeviceCircle.DeviceInformation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeviceListDialog extends BaseDialogFragment {
    @Override
    public String getDialogTag() {
        return TAG;
    }

    public interface DeviceSelectListener {
        public void onDeviceSelected(String deviceAddress);
    }

    private static final String TAG = "DialogForDeviceList";
    public static final String KEY_DEVICE_MAP = "deviceMap";
    /**
     * Replaced by the argument list in onCreateDialog; the empty list only stands until then.
     */
    private List<DeviceInformation> devices = new ArrayList<DeviceInformation>();;
    private DeviceSelectListener selectListener;

    /**
     * Only a row selection or the close icon ends the dialog.
     */
    public DeviceListDialog() {
        setCancelable(false);
    }

    /**
     * Reads the outer devices field on every call, so it always reflects the list currently
     * assigned.
     */
    class DeviceListAdapter extends BaseAdapter {
        DeviceListAdapter() {
        }

        public int getCount() {
            return devices.size();
        }

        public Object getItem(int position) {
            return devices.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A row is inflated only when convertView is null; recycled rows reuse the views cached in
         * their tag.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            DeviceListViewHolder holder;

            DeviceInformation item = devices.get(position);

            if (convertView == null) {
                holder = new DeviceListViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.device_list_item, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_device_icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);

                convertView.setTag(holder);
            } else {
                holder = (DeviceListViewHolder) convertView.getTag();
            }
            
            // The cast requires the icon's drawable to be a LevelListDrawable; level 1 selects the
            // connected image and 0 the other.
            LevelListDrawable levelListDrawable = (LevelListDrawable) holder.icon.getDrawable();
            levelListDrawable.setLevel(item.connected ? 1 : 0);

            String name = item.displayName;

            holder.nameView.setText(name);

            return convertView;
        }
    }

    /**
     * Total height is the sum of each row's natural height plus one divider between each pair of
     * rows, e.g. 3 rows of 48 px with 1 px dividers give 144 + 2 = 146.
     */
    public void adjustListHeight(ListView list) {
        Adapter adapter = list.getAdapter();
        if (adapter == null) {
            return;
        }

        int count = adapter.getCount();

        int totalHeight = 0;
        for (int i = 0; i < count; i++) {
            View listItem = adapter.getView(i, null, list);

            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height
            // without parent constraints.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = list.getLayoutParams();

        params.height = totalHeight + (list.getDividerHeight() * (adapter.getCount() - 1));
        list.setLayoutParams(params);
    }

    public void setSelectListener(DeviceSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater factory = getActivity().getLayoutInflater();
        View dialogView = factory.inflate(R.layout.dialog_for_device_list, null);
        // The value must be a List; the element type is unchecked, so a wrong element type fails
        // only when an item is read.
        Serializable map = getArguments().getSerializable(KEY_DEVICE_MAP);
        this.devices = (List<DeviceInformation>) map;

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(1);
        dialog.setContentView(dialogView);

        ListView list = (ListView) dialogView.findViewById(R.id.list);
        list.setAdapter(new DeviceListAdapter());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selectListener != null) {
                    // Dismisses before the callback; with no listener set, a tap does nothing at
                    // all.
                    getDialog().dismiss();
                    selectListener.onDeviceSelected(devices.get(position).address);
                }
            }
        });
        // Must follow setAdapter, because adjustListHeight returns early when there is no adapter.
        adjustListHeight(list);

        ImageView imageView = (ImageView) dialogView.findViewById(R.id.iv_close);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Done in onStart, after the dialog's window exists, to stretch it to the full display
        // size in pixels.
        getDialog().getWindow().setLayout(dm.widthPixels, dm.heightPixels);
    }

    static class DeviceListViewHolder {
        ImageView icon;
        TextView nameView;
    }
}
