/*
 * Shows a single-choice list of camera menu items and, when the user confirms a changed choice,
 * sends the matching command to the helmet camera over HTTP. Items, title, initial index and
 * option type arrive in the arguments. The list's clicks move currentIndex, and confirm either
 * just closes (choice unchanged) or has buildAndSendCommand pick a URL builder by option type.
 * sendCommand fetches that URL on an IO thread, then on the main thread posts a result map on the
 * default EventBus and closes the dialog. cameraIp is read at creation and replaced by Wi-Fi
 * status events received over EventBus between onCreate and onDestroy.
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
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.BaseDialogFragment;

import app.helmet.video.DeviceIdHelper;
import app.helmet.video.HelmetCommands;
import app.http.OkHttpClientWrapper;
import app.util.AppEnvironment;
import app.util.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;
import scheduler.android.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

public class HelmetMenuDialog extends BaseDialogFragment {
    public final static String TAG = "b";

    public static final String KEY_TITLE = "title";
    public static final String KEY_SELECTED_INDEX = "selectedIndex";
    public static final String KEY_MENU_ITEMS = "menus_items";
    public static final String KEY_OPTION_TYPE = "option_type";

    /**
     * Option types pick the HelmetCommands URL builder in buildAndSendCommand. There is no type 6,
     * and any type not listed leaves the URL empty.
     */
    public static final int OPTION_TYPE_1 = 1;
    public static final int OPTION_TYPE_2 = 2;
    public static final int OPTION_TYPE_3 = 3;
    public static final int OPTION_TYPE_4 = 4;
    public static final int OPTION_TYPE_5 = 5;
    public static final int OPTION_TYPE_7 = 7;
    public static final int OPTION_TYPE_8 = 8;

    /**
     * Read from the arguments with -1 as the fallback, which matches no builder.
     */
    public int optionType;

    public ListView optionList;
    public MenuAdapter menuAdapter;
    public TextView titleText;
    public TextView contentText;
    public Button confirmButton;
    public Button cancelButton;
    public String title;
    public CompositeSubscription subscriptions;

    /**
     * Changes only through setUserVisibleHint and starts false. While false, Wi-Fi loss produces
     * no toast.
     */
    public boolean visibleToUser;

    /**
     * Filled from the arguments and shared with MenuAdapter, so the adapter's selection flags are
     * written onto these same item objects.
     */
    public ArrayList<CameraMenuItem> menuItems = new ArrayList<>();
    public int currentIndex;
    /**
     * currentIndex follows list clicks; confirming while it still equals initialSelectedIndex
     * sends nothing.
     */
    public int initialSelectedIndex;

    /**
     * Empty while the phone is not on the helmet's access point; buildAndSendCommand refuses to
     * send then.
     */
    public String cameraIp;
    /**
     * Latest progress dialog, kept so onDestroy can close it if a request is still pending.
     */
    public ProgressDialog loadingDialog;

    public HelmetMenuDialog() {

    }

    public static HelmetMenuDialog newInstance(int optionType, String title, ArrayList<CameraMenuItem> menuItems, int selectedIndex) {
        HelmetMenuDialog f = new HelmetMenuDialog();

        Bundle args = new Bundle();
        args.putInt(KEY_SELECTED_INDEX, selectedIndex);
        args.putInt(KEY_OPTION_TYPE, optionType);
        args.putString(KEY_TITLE, title);
        args.putParcelableArrayList(KEY_MENU_ITEMS, menuItems);

        f.setArguments(args);

        return f;
    }

    @Override
    public String getDialogTag() {
        return TAG;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; between them updateWifiState receives Wi-Fi
        // status events.
        EventBus.getDefault().register(this);
        cameraIp = DeviceIdHelper.getCameraIp(getContext());
        // Collects request subscriptions so onDestroy can cancel them all at once.
        subscriptions = new CompositeSubscription();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Bundle args = getArguments();

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_helmet_single_choice, null);
        dialog.setContentView(view);

        titleText = (TextView) view.findViewById(R.id.dialog_title_text);
        contentText = (TextView) view.findViewById(R.id.content);
        optionList = (ListView) view.findViewById(R.id.optionListView);
        cancelButton = (Button) view.findViewById(R.id.dialog_button_two);
        cancelButton.setText(R.string.cancel);
        confirmButton = (Button) view.findViewById(R.id.dialog_button_one);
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
                if (currentIndex == initialSelectedIndex) {
                    HelmetMenuDialog.this.dismiss();
                } else {
                    buildAndSendCommand();
                }
            }
        });

        // Menu data is loaded only when the arguments carry a non-empty item list. Otherwise the
        // list stays empty and the content text reports a failed request.
        if (args != null && args.getParcelableArrayList(KEY_MENU_ITEMS).size() > 0) {
            initialSelectedIndex = args.getInt(KEY_SELECTED_INDEX);
            currentIndex = initialSelectedIndex;
            title = args.getString(KEY_TITLE);
            optionType = args.getInt(KEY_OPTION_TYPE, -1);
            ArrayList<CameraMenuItem> temp = args.getParcelableArrayList(KEY_MENU_ITEMS);
            // Clearing first stops a second onCreateDialog call from duplicating items.
            menuItems.clear();
            menuItems.addAll(temp);

            titleText.setText(title);
            // MenuAdapter moves an out-of-range start index to 0 for its own highlight.
            menuAdapter = new MenuAdapter(menuItems, initialSelectedIndex);
            optionList.setAdapter(menuAdapter);

            optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // Both the adapter's highlight and currentIndex move, so the command uses the
                    // row the user sees checked.
                    menuAdapter.setSelectedPosition(position);
                    currentIndex = position;
                }
            });
        } else {
            contentText.setText(getString(R.string.request_failed));
            contentText.setText(getString(R.string.request_failed));
        }

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling subscriptions here stops pending request callbacks from running after
        // destruction.
        EventBus.getDefault().unregister(this);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (subscriptions != null) {
            subscriptions.unsubscribe();
            subscriptions = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visibleToUser = isVisibleToUser;
    }

    private void buildAndSendCommand() {
        // Two checks: the phone must be on Wi-Fi, and cameraIp must be non-empty. Failing either
        // shows a network-error toast and closes the dialog.
        if (DeviceIdHelper.isWifiConnected(getContext())) {
            // This tests the cameraIp field the URL is built from, which updateWifiState may have
            // cleared.
            if (!TextUtils.isEmpty(cameraIp)) {
                String commandCode = menuItems.get(currentIndex).getId();

                String url = "";
                if (optionType == OPTION_TYPE_1) {
                    url = HelmetCommands.buildType1Url(cameraIp, commandCode);
                } else if (optionType == OPTION_TYPE_2) {
                    url = HelmetCommands.buildType2Url(cameraIp, commandCode);
                } else if (optionType == OPTION_TYPE_3) {
                    url = HelmetCommands.buildType3Url(cameraIp, commandCode);
                } else if (optionType == OPTION_TYPE_4) {
                    url = HelmetCommands.buildType4Url(cameraIp, commandCode);
                } else if (optionType == OPTION_TYPE_7) {
                    url = HelmetCommands.buildType7Url(cameraIp, commandCode);
                } else if (optionType == OPTION_TYPE_5) {
                    url = HelmetCommands.buildType5Url(cameraIp, commandCode);
                } else if (optionType == OPTION_TYPE_8) {
                    // Type 8 builds its URL from the camera address alone; the selected item's id
                    // is not sent.
                    url = HelmetCommands.buildType8Url(cameraIp);
                }
                // An empty URL, for example from optionType -1, shows a request-failed toast and
                // closes without sending.
                if (!TextUtils.isEmpty(url)) {
                    sendCommand(url, optionType);
                } else {
                    ToastUtils.showShortToastIn(ApplicationMain.getInstance(), R.string.request_failed);
                    dismiss();
                }
            } else {
                ToastUtils.showShortToastIn(ApplicationMain.getInstance(), R.string.helmet_network_error);
                dismiss();
            }
        } else {
            ToastUtils.showShortToastIn(ApplicationMain.getInstance(), R.string.helmet_network_error);
            dismiss();
        }
    }

    private void sendCommand(final String url, final int type) {
        // The progress dialog is captured by the subscriber below so its callbacks can close it.
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();
        loadingDialog = progressDialog;
        Observable<String> observable = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    // Blocking HTTP fetch; it runs on the IO scheduler set below. An IOException
                    // becomes onError.
                    String result = OkHttpClientWrapper.getInstance().getText(url);
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        });
        Subscription
                subscription = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network failure posts a map holding only status false, then closes
                        // this dialog.
                        progressDialog.dismiss();
                        e.printStackTrace();
                        Map<String, String> events = new HashMap<>();
                        events.put("status", "false");
                        EventBus.getDefault().post(events);
                        HelmetMenuDialog.this.dismiss();
                    }

                    @Override
                    public void onNext(String response) {
                        progressDialog.dismiss();
                        Map<String, String> events = new HashMap<>();
                        // Success requires the text "0\nOK" somewhere in the body. A body "0\nOK"
                        // with currentIndex 2 and type 1 posts status true, type "1", the item's
                        // id and name, and index "2". An empty body posts only status false.
                        if (TextUtils.isEmpty(response) || !response.contains("0\nOK")) {
                            events.put("status", "false");
                        } else {
                            // Item details come from currentIndex at response time, which is the
                            // index that was confirmed.
                            String id = menuItems.get(currentIndex).getId();
                            String name = menuItems.get(currentIndex).getName();
                            events.put("status", "true");
                            events.put("type", String.valueOf(type));
                            events.put("id", id);
                            events.put("index", String.valueOf(currentIndex));
                            events.put("name", name);
                        }
                        EventBus.getDefault().post(events);
                        HelmetMenuDialog.this.dismiss();
                    }
                });
        // Adding to the composite lets onDestroy cancel an in-flight request.
        subscriptions.add(subscription);
    }

    @Subscribe
    public void updateWifiState(WiFiBroadcastReceiver.ConnectionStatus status) {
        if (getContext() != null) {
            // Keeps the address only when connected and the reported IP equals the expected helmet
            // host. Any other status, including null, clears cameraIp.
            if (status != null && status.isConnected() && AppEnvironment.getHelmetHost().equals(status.getIp())) {
                // connect to helmet ap
                cameraIp = status.getIp();
            } else {
                // 手机连接其他wifi, 或断开wifi
                cameraIp = "";
                if (visibleToUser) {
                    ToastUtils.showShortToastIn(ApplicationMain.getInstance(), R.string.helmet_network_error);
                }
            }
        }

    }

    /**
     * Adapter for the choice list. selectedPosition alone decides which row's checkbox is ticked.
     */
    public static class MenuAdapter extends BaseAdapter {
        public List<CameraMenuItem> items;
        public int selectedPosition;

        public MenuAdapter(List<CameraMenuItem> items, int position) {
            this.items = items;
            // An out-of-range start falls back to 0: with 3 items, position 5 or -1 both give 0.
            this.selectedPosition = items == null || position < 0 || position >= items.size() ? 0 : position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * Out-of-range positions change nothing and return the current selection. A valid one
         * marks exactly that item selected, clears the flag on the others and redraws.
         */
        public int setSelectedPosition(int position) {
            if (position >= 0 && items != null && position < items.size()) {
                selectedPosition = position;
                for (int i = 0; i < items.size(); i++) {
                    if (selectedPosition == i) {
                        items.get(i).setSelected(true);
                    } else {
                        items.get(i).setSelected(false);
                    }
                }
                notifyDataSetChanged();
            }
            return selectedPosition;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // Indexes the list directly, so a position outside the list throws.
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse their ViewHolder; only new rows are inflated and tagged.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_speed_limit, parent, false);
                convertView.setTag(new ViewHolder(convertView));
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();

            if (selectedPosition == position) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            CameraMenuItem item = items.get(position);
            holder.nameText.setText(item.getName());
            // The item's id rides on the name view's tag alongside its shown name.
            holder.nameText.setTag(item.getId());

            return convertView;
        }

        /**
         * Caches a row's name and checkbox views so getView avoids repeated lookups.
         */
        public class ViewHolder {
            public final View itemView;
            public final TextView nameText;
            public final CheckBox checkBox;

            public ViewHolder(View itemView) {
                this.itemView = itemView;
                nameText = (TextView) itemView.findViewById(R.id.speed_limit_item_text);
                checkBox = (CheckBox) itemView.findViewById(R.id.speed_limit_item_checkbox);
            }
        }
    }
}
