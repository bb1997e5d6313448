/*
 * Full-screen dialog listing the devices passed in the fragment arguments, each row showing a name
 * and a connected or disconnected icon. onCreateDialog reads the list, attaches a
 * DeviceListAdapter and sizes the ListView to its content. A row tap dismisses the dialog and
 * hands that device's address to the DeviceSelectListener, while the close icon only dismisses.
 * onStart then stretches the window to the display size.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.device.dialog;

import android.app.Dialog;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.AbstractDialogFragment;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.view.DeviceCircle;

import java.util.ArrayList;
import java.util.List;

public class DialogForDeviceList extends AbstractDialogFragment {
    public static final String TAG = "DialogForDeviceList";

    /**
     * The argument under this key is cast to a List of DeviceItem, so callers must store a
     * serializable List there.
     */
    public static final String DEVICE_MAP_KEY = "deviceMap";

    /**
     * Replaced in onCreateDialog by the list from the arguments; the adapter and the click handler
     * index into it by row position.
     */
    public List<DeviceCircle.DeviceItem> devices = new ArrayList<>();
    public DeviceSelectListener selectListener;

    public DialogForDeviceList() {
        this.setCancelable(false);
    }

    @Override
    public String getDialogTag() {
        return TAG;
    }

    /**
     * Sets the list's height to the sum of every row's measured height plus one divider between
     * each pair of rows, so there is room for all rows. measure(0, 0) passes UNSPECIFIED specs,
     * letting each row report its natural size. Example: 3 rows of 48 px with 2 px dividers give
     * 144 + 2 * 2 = 148 px.
     */
    public void adjustListHeight(ListView list) {
        Adapter listAdapter = list.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // No recycled view is passed, so each row is inflated fresh just for measuring.
            View listItem = listAdapter.getView(i, null, list);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = list.getLayoutParams();
        params.height = totalHeight
                + (list.getDividerHeight() * (listAdapter.getCount() - 1));
        list.setLayoutParams(params);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_for_device_list,
                null);
        devices = (List<DeviceCircle.DeviceItem>) getArguments().getSerializable(DEVICE_MAP_KEY);

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);

        final ListView list = dialogView.findViewById(R.id.list);
        list.setAdapter(new DeviceListAdapter());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored while no listener is set, leaving the dialog open; otherwise
                // the dialog is dismissed before the address is delivered.
                if (selectListener != null) {
                    getDialog().dismiss();
                    selectListener.onDeviceSelected(devices.get(position).address);
                }
            }

        });
        // Called after setAdapter, because adjustListHeight returns early when the list has no
        // adapter.
        adjustListHeight(list);

        ImageView dialogClose = dialogView.findViewById(R.id.iv_close);
        dialogClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getDialog().dismiss();
            }
        });

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    @Override
    public void onStart() {
        // Runs once the dialog exists and resizes its window to the full display width and height
        // in pixels.
        super.onStart();
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;
        int height = metric.heightPixels;
        getDialog().getWindow().setLayout(width, height);
    }

    /**
     * Reads the devices field directly, so it reflects whatever list the field holds when the
     * ListView asks; getItemId uses the position as the id.
     */
    public class DeviceListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View itemView, ViewGroup arg2) {
            DeviceCircle.DeviceItem device = devices.get(position);
            DeviceViewHolder holder;
            // View-holder pattern: a new row is inflated and its views are cached in the tag,
            // while a recycled row reuses the cached views, so both the icon level and the name
            // are reset on every call. The icon's drawable must be a LevelListDrawable, set to
            // level 1 for a connected device and 0 otherwise.
            if (itemView == null) {
                holder = new DeviceViewHolder();
                itemView = LayoutInflater.from(getContext()).inflate(
                        R.layout.device_list_item, null);
                holder.icon = itemView.findViewById(R.id.iv_device_icon);
                holder.nameText = itemView.findViewById(R.id.tv_name);
                itemView.setTag(holder);
            } else {
                holder = (DeviceViewHolder) itemView.getTag();
            }

            ((LevelListDrawable) holder.icon.getDrawable()).setLevel(device.connected ? 1 : 0);
            holder.nameText.setText(device.name);

            return itemView;
        }

    }

    /**
     * Caches a row's two child views so recycled rows skip findViewById.
     */
    public static class DeviceViewHolder {
        public ImageView icon;
        public TextView nameText;
    }

    /**
     * Must be set for row taps to do anything; it receives the address of the tapped device.
     */
    public void setOnclickListener(DeviceSelectListener l) {
        selectListener = l;
    }

    public interface DeviceSelectListener {
        void onDeviceSelected(String address);
    }
}
