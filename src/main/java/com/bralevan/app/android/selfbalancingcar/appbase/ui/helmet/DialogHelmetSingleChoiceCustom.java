/*
 * Shows a single-choice dialog for one camera setting and, when the user confirms a different
 * choice, sends that choice to the camera and reports the outcome. newInstance packs the option
 * type, title, items and starting index into arguments. onCreate registers for events and captures
 * the IP, and onCreateDialog builds the list from the arguments. Confirming leads through
 * sendOptionRequest to sendCommand, which runs an HTTP GET off the main thread, posts a result map
 * on the EventBus and closes the dialog. Wi-Fi events can clear ipAddress, and onDestroy
 * unregisters the handler and cancels any pending request.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bralevan.app.android.selfbalancingcar.appbase.ApplicationMain;
import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.helmet.WiFiBroadcastReceiver;
import com.bralevan.app.android.selfbalancingcar.appbase.helmet.entity.CameraMenuItem;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.AbstractDialogFragment;

import e0.CameraCommandClient;
import e0.NetworkUtils;

import g0.CameraHttpClient;

import m7.RxObservable;
import m7.RxSubscriber;
import m7.RxSubscription;

import p7.AndroidSchedulers;

import r0.ToastUtils;

import rx.subscriptions.CompositeSubscription;

import u7.RxSchedulers;

import v6.EventBus;
import v6.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogHelmetSingleChoiceCustom extends AbstractDialogFragment {
    public static final String TAG = "DialogHelmetSingleChoiceCustom";

    public static final String KEY_MENUS_ITEMS = "menus_items";
    public static final String KEY_TITLE = "title";
    public static final String KEY_SELECTED_INDEX = "selectedIndex";
    public static final String KEY_OPTION_TYPE = "option_type";
    public static final int OPTION_TYPE_ONE = 1;
    public static final int OPTION_TYPE_TWO = 2;
    public static final int OPTION_TYPE_THREE = 3;
    public static final int OPTION_TYPE_FOUR = 4;
    public static final int OPTION_TYPE_FIVE = 5;
    public static final int OPTION_TYPE_SEVEN = 7;
    public static final int OPTION_TYPE_EIGHT = 8;

    public TextView contentView;
    public ArrayList<CameraMenuItem> menuItems = new ArrayList<>();
    public int selectedIndex;  //the selected position now.
    /**
     * Index selected when the dialog opened; the confirm button compares selectedIndex against it
     * to decide whether a request is needed.
     */
    public int originalIndex;
    /**
     * One of the OPTION_TYPE_* values and picks the URL builder in sendOptionRequest; it is -1
     * when the argument is missing.
     */
    public int optionType;
    public String title;
    public Button confirmButton;
    public ListView listView;
    public Button cancelButton;
    public OptionAdapter adapter;
    public TextView titleView;

    public boolean userVisible;    //true if the UI is currently visible to the user
    /**
     * Host used to build command URLs; set in onCreate and overwritten or cleared to "" by
     * updateWifiState.
     */
    public String ipAddress;
    @Nullable
    public CompositeSubscription subscription;
    @Nullable
    private ProgressDialog loadingDialog;

    /**
     * The given selectedIndex becomes both the highlighted row and originalIndex, so confirming
     * without touching the list sends nothing.
     */
    public static DialogHelmetSingleChoiceCustom newInstance(int optionType, String title, ArrayList<CameraMenuItem> menuItems, int selectedIndex){
        DialogHelmetSingleChoiceCustom dialogHelmetSingleChoiceCustom = new DialogHelmetSingleChoiceCustom();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_SELECTED_INDEX, selectedIndex);
        bundle.putInt(KEY_OPTION_TYPE, optionType);
        bundle.putString(KEY_TITLE, title);
        bundle.putParcelableArrayList(KEY_MENUS_ITEMS, menuItems);
        dialogHelmetSingleChoiceCustom.setArguments(bundle);
        return dialogHelmetSingleChoiceCustom;
    }

    @Override
    public String getDialogTag() {
        return TAG;
    }

    /**
     * Builds the command URL for the current optionType and selected item. OPTION_TYPE_EIGHT
     * ignores the item id, and any type without a branch (for example 6 or -1) leaves the URL
     * empty, which ends in a request_failed toast and dismissal.
     */
    public final void sendOptionRequest(){
        // This checks the live Wi-Fi state and the ipAddress field used for the URL below, which
        // updateWifiState can clear to "".
        if (!NetworkUtils.isWifiConnected(getContext()) || TextUtils.isEmpty(ipAddress)) {
            ToastUtils.show(ApplicationMain.getInstance(), R.string.helmet_network_error);
            dismiss();
            return;
        }

        // The id is read before the type check, so selectedIndex must point into menuItems here.
        String id = menuItems.get(selectedIndex).getId();
        String url = "";
        if (optionType == OPTION_TYPE_ONE){
            url = CameraCommandClient.getTypeOneUrl(ipAddress, id);
        } else if (optionType == OPTION_TYPE_TWO){
            url = CameraCommandClient.getTypeTwoUrl(ipAddress, id);
        } else if (optionType == OPTION_TYPE_THREE){
            url = CameraCommandClient.getTypeThreeUrl(ipAddress, id);
        } else if (optionType == OPTION_TYPE_FOUR){
            url = CameraCommandClient.getTypeFourUrl(ipAddress, id);
        } else if (optionType == OPTION_TYPE_SEVEN){
            url = CameraCommandClient.getTypeSevenUrl(ipAddress, id);
        } else if (optionType == OPTION_TYPE_FIVE){
            url = CameraCommandClient.getTypeFiveUrl(ipAddress, id);
        }else if (optionType == OPTION_TYPE_EIGHT){
            url = CameraCommandClient.getTypeEightUrl(ipAddress);
        }

        if (!TextUtils.isEmpty(url)) {
            sendCommand(url, optionType);
        } else {
            ToastUtils.show(ApplicationMain.getInstance(), R.string.request_failed);
            dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with unregister in onDestroy, so updateWifiState receives events
        // only while the fragment exists.
        EventBus.getDefault().register(this);
        ipAddress = NetworkUtils.getIpAddress(getContext());
        // Created before any click can reach sendCommand, which adds to it.
        subscription = new CompositeSubscription();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title bar is removed because the inflated layout supplies its own title view.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Bundle bundle = getArguments();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_helmet_single_choice, null);
        dialog.setContentView(dialogView);
        titleView = (TextView) dialogView.findViewById(R.id.dialog_title_text);
        contentView = (TextView) dialogView.findViewById(R.id.content);
        listView = (ListView) dialogView.findViewById(R.id.optionListView);
        cancelButton = (Button) dialogView.findViewById(R.id.dialog_button_two);
        cancelButton.setText(R.string.cancel);
        confirmButton = (Button) dialogView.findViewById(R.id.dialog_button_one);
        confirmButton.setText(R.string.confirm);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unchanged choice only closes the dialog and sends no request.
                if (selectedIndex == originalIndex){
                    dismiss();
                } else {
                    sendOptionRequest();
                }
            }
        });
        // With no items, the content view shows request_failed and the list stays empty, while
        // selectedIndex and originalIndex both stay 0, so confirm only dismisses.
        if (null != bundle && bundle.getParcelableArrayList(KEY_MENUS_ITEMS).size() > 0) {
            selectedIndex = originalIndex = bundle.getInt(KEY_SELECTED_INDEX);
            title = bundle.getString(KEY_TITLE);
            optionType = bundle.getInt(KEY_OPTION_TYPE, -1);
            ArrayList<CameraMenuItem> items = bundle.getParcelableArrayList(KEY_MENUS_ITEMS);
            // The list is cleared first so that rebuilding the dialog does not append a second
            // copy of the items.
            menuItems.clear();
            menuItems.addAll(items);
            titleView.setText(title);
            // The adapter shares menuItems itself, so the checked flags set by selectPosition land
            // on the dialog's own items.
            adapter = new OptionAdapter(menuItems, originalIndex);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // The adapter drives the visible checkmark and selectedIndex drives the
                    // request, so both must change together.
                    adapter.selectPosition(position);
                    selectedIndex = position;
                }
            });
        } else {
            contentView.setText(getString(R.string.request_failed));
            contentView.setText(getString(R.string.request_failed));
        }

        // A transparent window background lets the layout draw its own background and corners.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (null != subscription) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    /**
     * Shows a spinner, then runs the GET on the io scheduler and delivers the reply on the main
     * thread. Both outcomes close the spinner, post a result map and dismiss the dialog. Inside
     * the subscriber, optionType is this parameter, not the field.
     */
    public final void sendCommand(String url, int optionType) {
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();
        loadingDialog = progressDialog;
        RxObservable<String> setButtons = RxObservable.create(new RxObservable.OnSubscribeCallback<String>() {
            @Override
            public void call(RxSubscriber<? super String> subscriber) {
                try {
                    // Only IOException is routed to onError; the reply string is passed on
                    // unchanged for onNext to judge.
                    String resp = CameraHttpClient.getInstance().get(url);
                    subscriber.onNext(resp);
                    subscriber.onCompleted();
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        });
        RxSubscription subscribe = setButtons.subscribeOn(RxSchedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new RxSubscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A failed request reports only status "false", with no type or id.
                progressDialog.dismiss();
                e.printStackTrace();
                Map<String, String> result = new HashMap<>();
                result.put("status", "false");
                EventBus.getDefault().post(result);
                dismiss();
            }

            @Override
            public void onNext(String resp) {
                progressDialog.dismiss();
                Map<String, String> result = new HashMap<>();
                // Success needs a non-empty reply containing the literal text "0\nOK". For
                // example, choosing index 2 of type 3 posts status "true", type "3", index "2" and
                // that item's id and name.
                if (!TextUtils.isEmpty(resp) && resp.contains("0\nOK")) {
                    // selectedIndex is read when the reply arrives, not when the request was sent.
                    String id = menuItems.get(selectedIndex).getId();
                    String itemName = menuItems.get(selectedIndex).getName();
                    result.put("status", "true");
                    result.put("type", String.valueOf(optionType));
                    result.put("id", id);
                    result.put("index", String.valueOf(selectedIndex));
                    result.put("name", itemName);
                } else {
                    result.put("status", "false");
                }
                EventBus.getDefault().post(result);
                dismiss();
            }
        });
        // Added to the composite so an in-flight request can be cancelled by onDestroy.
        subscription.add(subscribe);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Remembered only to decide whether Wi-Fi loss should show a toast.
        userVisible = isVisibleToUser;
    }

    @Subscribe
    public void updateWifiState(WiFiBroadcastReceiver.WifiStateEvent wifiStateEvent) {
        if (getContext() == null) {
            return;
        }
        if (wifiStateEvent == null || !wifiStateEvent.isConnected() || !"192.72.1.1".equals(wifiStateEvent.getIpAddress())) {
            ipAddress = "";
            if (userVisible) {
                ToastUtils.show(ApplicationMain.getInstance(), R.string.helmet_network_error);
            }
        } else {
            ipAddress = wifiStateEvent.getIpAddress();
        }
    }

    /**
     * List adapter that draws one checkbox row per item and keeps a single selected position.
     */
    public static class OptionAdapter extends BaseAdapter {
        public List<CameraMenuItem> items;
        public int selectedPosition;

        /**
         * An out-of-range start position, such as 5 for three items or -1, falls back to row 0.
         */
        public OptionAdapter(List<CameraMenuItem> items, int position) {
            this.items = items;
            if (items == null || position < 0 || position >= items.size()) {
                selectedPosition = 0;
            } else {
                selectedPosition = position;
            }
        }

        /**
         * Out-of-range positions are ignored and the current selection is returned. A valid one
         * also syncs every item's checked flag before redrawing.
         */
        public int selectPosition(int position) {
            if (position >= 0 && items != null && position < items.size()) {
                selectedPosition = position;
                for (int i = 0; i < items.size(); i++) {
                    if (selectedPosition == i) {
                        items.get(i).setChecked(true);
                    } else {
                        items.get(i).setChecked(false);
                    }
                }
                notifyDataSetChanged();
            }
            return selectedPosition;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, and each new row caches its views in an ItemHolder stored as the
            // row's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_speed_limit,
                        parent, false);
                convertView.setTag(new ItemHolder(convertView));
            }
            ItemHolder holder = (ItemHolder) convertView.getTag();
            // The checkbox state comes from selectedPosition, not from the item's checked flag.
            if (selectedPosition == position) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            CameraMenuItem item = items.get(position);
            holder.nameText.setText(item.getName());
            // The item id is stored on the name view's tag for code that reads it from the row.
            holder.nameText.setTag(item.getId());

            return convertView;
        }

        /**
         * Caches the name text, checkbox and row view of one row so getView avoids repeated
         * lookups.
         */
        public class ItemHolder {
            public final TextView nameText;
            public final CheckBox checkBox;
            public final View itemView;

            public ItemHolder(View itemView) {
                this.itemView = itemView;
                nameText = itemView.findViewById(R.id.speed_limit_item_text);
                checkBox = itemView.findViewById(R.id.speed_limit_item_checkbox);
            }
        }
    }
}
