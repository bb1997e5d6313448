/*
 * Shows the files stored on a helmet camera as a paged three-column thumbnail grid and lets the
 * user delete a checked selection. The device address comes from the fragment arguments, the
 * current Wi-Fi connection or Wi-Fi state events, and loadHelmetFiles fetches and parses one slice
 * of the file listing per call, starting at an item offset. Each parsed slice is appended both to
 * helmetFiles and to the ImageAdapter's own list, so the two lists must stay in the same order for
 * index-based removal to work. Deletions are requested one file at a time, and their results
 * arrive through onFileDeleted, which counts them against deleteCount to drive a progress dialog.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralevan.app.android.selfbalancingcar.appbase.ApplicationMain;
import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.helmet.DownloadIntentService;
import com.bralevan.app.android.selfbalancingcar.appbase.helmet.WiFiBroadcastReceiver;
import com.bralevan.app.android.selfbalancingcar.appbase.helmet.entity.HelmetFile;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.AbstractAppCompatActivity;
import com.umeng.analytics.MobclickAgent;

import camera.CameraCommandClient;
import camera.CameraMenuParser;
import camera.NetworkUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.wasabeef.recyclerview.animators.LandingAnimator;

import m7.i_2;
import m7.j_2;

import org.xmlpull.v1.XmlPullParserException;

import p7.a_2;

import util.AppLog;
import util.StringUtils;
import util.ToastUtils;

import u7.c_2;

import v6.l_2;

public class FragmentHelmetFilesList extends Fragment {

    /**
     * The format value selects which listing loadHelmetFiles requests, and onUpdateCheckMode
     * compares it with the event's currentItem, so each constant must equal the index of its tab.
     */
    public static final int FORMAT_ALL = 0;
    public static final int FORMAT_PHOTO = 1;
    public static final int FORMAT_VIDEO = 2;

    public static final String TAG = "FragmentHelmetFilesList";
    public static final String ARG_IP = "ip";
    public static final String ARG_FORMAT = "format";
    /**
     * Bundle key for the saved file list; onCreateView restores from it only when the list is
     * present and non-empty.
     */
    public static final String ARG_FILES = "date";
    public static final String ARG_LOAD_OVER = "loadOver";
    public static final String ARG_LOADING = "loading";
    public static final String ARG_HAS_LOADED_ONCE = "has_loaded_once";
    /**
     * Holds the handles of loads started by loadHelmetFiles; onDestroy unsubscribes it and sets it
     * to null, and loadHelmetFiles adds to it without a null check, so loads belong between
     * onCreate and onDestroy.
     */
    public rx.subscriptions.b_2 subscriptions;
    public String deviceIp;
    public RecyclerView recyclerView;
    /**
     * The fragment's copy of every loaded file, in load order; it is the list handed to the
     * gallery and the one that index-based removals in onRemoveItem apply to.
     */
    public ArrayList<HelmetFile> helmetFiles = new ArrayList<>();
    public ImageAdapter adapter;
    public ProgressBar progressBar;
    public View bottomBar;
    public View backButton;

    public View deleteLayout;
    public TextView deleteLabel;

    public ToggleButton optionToggle;
    /**
     * Number of files in the current delete batch, set when the delete button is pressed and reset
     * to 0 on cancel; deletedCount counts the results received against it.
     */
    public int deleteCount;
    public int deletedCount;
    public ProgressDialog deleteProgressDialog;
    public TextView loadText;
    public ProgressBar centerProgressBar;
    /**
     * Item offset passed to loadHelmetFiles, not a page number: 0 for the first slice, then the
     * current item count when paging.
     */
    public int currentPage;
    /**
     * True while a load is in flight; onStart and the scroll listener skip loading while it is
     * set, and both result callbacks clear it.
     */
    public boolean loading;
    /**
     * Set once a slice comes back empty or shorter than a full page, which stops further paging
     * from the scroll listener.
     */
    public boolean loadOver;
    public int format;
    public boolean loadSucceeded;
    public boolean canLoad;
    public boolean attached;

    public static FragmentHelmetFilesList newInstance(int format) {
        FragmentHelmetFilesList fragment = new FragmentHelmetFilesList();
        Bundle args = new Bundle();
        args.putInt(ARG_FORMAT, format);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        v6.c_2.f().v(this);
        // Arguments may carry the device IP and the format; without a format the tab lists all
        // files.
        if (getArguments() != null) {
            deviceIp = getArguments().getString(ARG_IP);
            format = getArguments().getInt(ARG_FORMAT, FORMAT_ALL);
        }
        // Falls back to the phone's current Wi-Fi address when no IP was passed and Wi-Fi is
        // connected, so deviceIp may still be empty after this.
        if (TextUtils.isEmpty(deviceIp) && NetworkUtils.isWifiConnected(getContext())) {
            deviceIp = NetworkUtils.getWifiIp(getContext());
        }
        subscriptions = new rx.subscriptions.b_2();
        currentPage = 0;
        attached = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_helmet_files_list, container, false);
        initViews(view);
        // Restores from a saved non-empty list: it replaces helmetFiles, refills the adapter and
        // brings back the loading and end-of-list flags without contacting the device.
        if (savedInstanceState != null && savedInstanceState.containsKey(ARG_FILES) && !savedInstanceState.getParcelableArrayList(ARG_FILES).isEmpty()) {
            centerProgressBar.setVisibility(View.GONE);
            helmetFiles = savedInstanceState.getParcelableArrayList(ARG_FILES);

            if (adapter == null) {
                initAdapter();
            }

            adapter.addItems(helmetFiles);
            loading = savedInstanceState.getBoolean(ARG_LOADING);
            loadOver = savedInstanceState.getBoolean(ARG_LOAD_OVER);
            if (loadOver) {
                showLoadOver();
            }
        } else if (!TextUtils.isEmpty(deviceIp)) {
            // With a known IP, an empty adapter is attached now and filled later by
            // loadHelmetFiles from onStart; with no IP, only an error toast is shown.
            initAdapter();
            recyclerView.setAdapter(adapter);
        } else {
            ToastUtils.show(getContext(), getString(R.string.helmet_network_error));
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        v6.c_2.f().A(this);
        if (subscriptions != null) {
            subscriptions.unsubscribe();
            subscriptions = null;
        }
        attached = false;
    }

    /**
     * Keeps deviceIp only when the event reports a connection whose IP equals the one fixed
     * address checked below. Any other event, including null, empties deviceIp, and the error
     * toast appears only while canLoad is set. Nothing is done once the fragment has no context.
     */
    @l_2
    public void updateWifiState(WiFiBroadcastReceiver.WifiStateEvent wifiStateEvent) {
        if (getContext() != null) {
            if (wifiStateEvent != null && wifiStateEvent.isConnected() && "203.0.113.1".equals(wifiStateEvent.getIp())) {
                deviceIp = wifiStateEvent.getIp();
            } else {
                deviceIp = "";
                if (canLoad) {
                    ToastUtils.showMessage(getString(R.string.helmet_network_error));
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts from offset 0 only when nothing has loaded yet, no load is running and the list
        // is empty, so a failed first load is retried each time the fragment starts again.
        if (!loadSucceeded && !loading && helmetFiles.isEmpty()) {
            currentPage = 0;
            loadHelmetFiles(currentPage);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        shouldLoadInitially();
    }

    /**
     * True when loading is allowed but no slice has succeeded and no files are held.
     */
    public final boolean shouldLoadInitially() {
        return canLoad && !loadSucceeded && helmetFiles.isEmpty();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Hands one file name to DownloadIntentService for deletion; the outcome comes back through
     * onFileDeleted.
     */
    public final void startDeleteService(String fileName) {
        DownloadIntentService.startDelete(getContext(), fileName);
    }

    /**
     * Handles one deletion result by reading its status and fileName entries, and only the exact
     * string true in status counts as success. Example with three checked files: the first result
     * raises deletedCount to 1 and sets the label to 2, the second to 2 and 1, and the third to 3
     * with an empty label, which also dismisses the dialog and leaves check mode.
     */
    @l_2
    public void onFileDeleted(Map<String, String> map) {
        String status = map.get("status");
        String fileName = map.get("fileName");

        if (deletedCount >= deleteCount) {
            // Not a batch of this tab: it only drops the file that was deleted.
            if (adapter != null && "true".equals(status)) {
                adapter.removeItemByName(fileName);
                removeFileByName(fileName);
            }
            return;
        }
        deletedCount++;

        if (adapter != null && getContext() != null) {
            // The dialog is normally created in onConfirm; it is made here only if that one is
            // missing.
            if (deleteProgressDialog == null) {
                deleteProgressDialog = new ProgressDialog(getContext());
            }
            deleteProgressDialog.show();

            // Shows how many results are still outstanding, blank once the last one arrives.
            String countStr = deletedCount >= deleteCount ? "" : String.valueOf(deleteCount - deletedCount);
            deleteLabel.setText(countStr);

            if (!TextUtils.isEmpty(status) && "true".equals(status)) {
                adapter.removeItemByName(fileName);
                removeFileByName(fileName);
                // On the last successful result, the dialog closes, check mode ends through the
                // toggle's listener and the parent tab clears its own toggle; earlier results show
                // a per-file success message instead.
                if (deletedCount >= deleteCount) {
                    deleteProgressDialog.dismiss();
                    optionToggle.setChecked(false);
                    Fragment parentFragment = getParentFragment();
                    if (parentFragment != null) {
                        if (parentFragment instanceof FragmentHelmetFileTab) {
                            ((FragmentHelmetFileTab) parentFragment).clearOptionToggle();
                        }
                    }
                } else {
                    String formation = getResources().getString(R.string.delete_success);
                    deleteProgressDialog.setMessage(String.format(formation, fileName));
                }
            } else {
                // A failed result keeps the file in both lists and shows a per-file failure
                // message; the last result closes the dialog and ends check mode.
                String formation = getResources().getString(R.string.delete_failed);
                deleteProgressDialog.setMessage(String.format(formation, fileName));
                if (deletedCount >= deleteCount) {
                    deleteProgressDialog.dismiss();
                    optionToggle.setChecked(false);
                }
            }
        }
    }

    /**
     * Removes the entry at the position given as a decimal string from helmetFiles and, at the
     * same index, from the adapter, which only works while both lists are in the same order.
     * Out-of-range indexes are ignored, and non-numeric text is only logged.
     */
    @l_2
    public void onRemoveItem(String position) {
        AppLog.debug(TAG, "onRemoveItem:" + position);
        try {
            int index = Integer.valueOf(position);
            if (index >= 0 && index < helmetFiles.size()) {
                helmetFiles.remove(index);
                if (adapter != null) {
                    adapter.removeItem(index);
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the first file whose name matches. The loop breaks right after removing because
     * continuing a for-each over a list it just changed would throw
     * ConcurrentModificationException. Null or empty names do nothing.
     */
    public final void removeFileByName(String fileName) {
        if (StringUtils.isEmpty(fileName)) {
            return;
        }

        for (HelmetFile file : helmetFiles) {
            if (fileName.equals(file.getName())) {
                helmetFiles.remove(file);
                break;
            }
        }
    }

    /**
     * Builds a new adapter for the current deviceIp and attaches it to the recycler view, so
     * recyclerView must already be set by initViews.
     */
    public final void initAdapter() {
        adapter = new ImageAdapter(deviceIp);
        adapter.setOnItemClickListener(new ImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // In check mode, a tap toggles the item, and the delete label shows the checked
                // count in brackets, e.g. (2).
                if (adapter.isInCheckMode()) {
                    adapter.toggleItemChecked(position);
                    deleteLabel.setText("(" + adapter.getCheckedCount() + ")");
                } else if (getActivity() instanceof ActivityHelmetGallery) {
                    AbstractAppCompatActivity activity = (ActivityHelmetGallery) getActivity();
                    FragmentHelmetFilesGallery fragment = FragmentHelmetFilesGallery.newInstance(position, helmetFiles);
                    activity.addFragment(R.id.galleryContainer, fragment, FragmentHelmetFilesGallery.TAG);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Looks up all views and wires their listeners; it must run before showLoading, showLoadOver
     * or any load callback, since those touch these fields.
     */
    public final void initViews(View root) {
        bottomBar = root.findViewById(R.id.bottom);
        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
        centerProgressBar = (ProgressBar) root.findViewById(R.id.progressBarInCenter);
        bottomBar.setVisibility(View.GONE);

        deleteLayout = root.findViewById(R.id.layout_delete);
        deleteLabel = (TextView) root.findViewById(R.id.label_delete);

        backButton = root.findViewById(R.id.action_bar_button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        loadText = (TextView) root.findViewById(R.id.loadText);
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);
        RecyclerView.ItemAnimator ia = new LandingAnimator();
        recyclerView.setItemAnimator(ia);
        // Three thumbnails per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Paging trigger: when scrolling stops with the last item fully visible, the list
                // non-empty, the end not reached and no load running, the next slice is requested
                // from the current item count. Example: with 24 items shown, currentPage becomes
                // 24 and the request starts at offset 24.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItemPosition = ((GridLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                    int totalItem = recyclerView.getLayoutManager().getItemCount();
                    if (lastVisibleItemPosition == (totalItem - 1) && !loadOver && totalItem > 0) {
                        if (!loading) {
                            showLoading();
                            currentPage = totalItem;
                            loadHelmetFiles(currentPage);
                        }
                    }
                }
            }
        });

        optionToggle = (ToggleButton) root.findViewById(R.id.option);
        optionToggle.setChecked(false);
        // Entering check mode clears every earlier selection and shows the delete bar; leaving it
        // clears selections again and blanks the delete label.
        optionToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (adapter != null) {
                    if (isChecked) {
                        adapter.enterCheckMode();
                        deleteLayout.setVisibility(View.VISIBLE);
                    } else {
                        adapter.exitCheckMode();
                        deleteLayout.setVisibility(View.GONE);
                        deleteLabel.setText("");
                    }
                }
            }
        });
        // Deleting starts only with at least one checked file; deleteCount and deletedCount are
        // set before the confirmation dialog so that onFileDeleted counts results against this
        // batch.
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null && adapter.getCheckedItems().size() > 0) {
                    deleteCount = adapter.getCheckedItems().size();
                    deletedCount = 0;

                    String msg = String.format(getString(R.string.delete_warning), deleteCount);

                    DialogHelmet.newInstance(getString(R.string.warning), msg, new DialogHelmet.OnHelmetClickListener() {
                        @Override
                        public void onConfirm(Dialog dialog, View v) {
                            dialog.dismiss();
                            deleteProgressDialog = new ProgressDialog(getContext());
                            deleteProgressDialog.setMessage(getString(R.string.loading));
                            deleteProgressDialog.show();
                            // Sends one delete request per checked file; getCheckedItems returns a
                            // newly built list on each call.
                            for (HelmetFile file : adapter.getCheckedItems()) {
                                startDeleteService(file.getName());
                            }
                        }

                        @Override
                        public void onCancel(Dialog dialog, View v) {
                            // Zeroing deleteCount makes any later deletion result fall into the
                            // non-batch branch of onFileDeleted.
                            deleteCount = 0;
                            dialog.dismiss();
                        }
                    }).show(getChildFragmentManager(), "DialogHelmet");
                    // Records the delete click as an analytics event named helmet_click_delete,
                    // whether or not the user then confirms.
                    MobclickAgent.onEvent(ApplicationMain.getInstance().getApplicationContext(), "helmet_click_delete");
                }
            }
        });
    }

    /**
     * Requests one slice of the file listing starting at the item offset from, and appends the
     * parsed files when they arrive. A first slice (from 0) shows the center spinner. The returned
     * handle is added to subscriptions.
     */
    public final void loadHelmetFiles(final int from) {
        AppLog.debug(TAG, "loadHelmetFiles from:" + from);

        if (centerProgressBar != null && from == 0) {
            centerProgressBar.setVisibility(View.VISIBLE);
        }

        loading = true;
        j_2 sub = m7.c_2.w0(new m7.c_2.a_2<List<HelmetFile>>() {

            @Override
            public void call(i_2<? super List<HelmetFile>> subscriber) {
                try {
                    // For FORMAT_VIDEO and FORMAT_PHOTO, the response of the matching
                    // format-specific listing replaces this one before parsing, so only the
                    // format's own listing is parsed.
                    String response = CameraCommandClient.listFiles(deviceIp, "Camera.Menu.Parking", from);

                    if (format == FORMAT_VIDEO) {
                        response = CameraCommandClient.listVideoFiles(deviceIp, "Camera.Menu.Parking", from);
                    } else if (format == FORMAT_PHOTO) {
                        response = CameraCommandClient.listPhotoFiles(deviceIp, "Camera.Menu.Parking", from);
                    }

                    // A successful parse delivers one list and then completes; I/O failures and
                    // parse failures both end in onError.
                    subscriber.onNext(CameraMenuParser.parseFileList(response));
                    subscriber.onCompleted();
                } catch (IOException e) {
                    subscriber.onError(e);
                } catch (XmlPullParserException e) {
                    subscriber.onError(e);
                }
            }
        }).x4(c_2.d())
                .M2(a_2.b())
                .s4(new i_2<List<HelmetFile>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable ex) {
                        // A failure resets the loading flag so paging or onStart can try again,
                        // hides the center spinner and bottom bar, and tells a timeout apart from
                        // other network errors in the toast.
                        loading = false;
                        if (centerProgressBar != null) {
                            centerProgressBar.setVisibility(View.GONE);
                        }
                        ex.printStackTrace();
                        if (ex instanceof SocketTimeoutException) {
                            ToastUtils.show(getContext(), getString(R.string.timeout));
                        } else {
                            ToastUtils.show(getContext(), getString(R.string.helmet_network_error));
                        }

                        bottomBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(List<HelmetFile> files) {
                        // Any successful response, even an empty one, sets loadSucceeded, so
                        // onStart will not reload from 0 afterwards.
                        loading = false;
                        loadSucceeded = true;

                        if (centerProgressBar != null) {
                            centerProgressBar.setVisibility(View.GONE);
                        }

                        if (files != null && files.size() > 0) {
                            helmetFiles.addAll(files);

                            // The adapter may still be missing if onCreateView found no IP, so it
                            // is created when the first data arrives.
                            if (adapter == null) {
                                initAdapter();
                            }
                            adapter.addItems(files);

                            bottomBar.setVisibility(View.GONE);
                            // A page shorter than 24 files is the last one
                            if (files.size() < 24) {
                                loadOver = true;
                                showLoadOver();
                            } else {
                                loadOver = false;
                            }
                            // Reports this tab's format to the parent tab after a non-empty slice.
                            if (getParentFragment() instanceof FragmentHelmetFileTab) {
                                ((FragmentHelmetFileTab) getParentFragment()).setTabFlag(format);
                            }
                        } else {
                            // An empty slice marks the end of the list.
                            loadOver = true;
                            showLoadOver();
                        }
                    }
                });

        subscriptions.a(sub);
    }

    /**
     * Shows the end-of-list message in the bottom bar with its spinner hidden; showLoading uses
     * the same bar with the spinner shown.
     */
    public final void showLoadOver() {
        bottomBar.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        loadText.setText(getString(R.string.load_over));
    }

    public final void showLoading() {
        bottomBar.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        loadText.setText(getString(R.string.loading));
    }

    /**
     * Applies a check-mode change only when the event's currentItem equals this tab's format, and
     * only after the adapter and toggle exist. Setting the toggle also runs its listener when the
     * state changes, which repeats the enter or exit on the adapter.
     */
    @l_2
    public void onUpdateCheckMode(FragmentHelmetFileTab.PagingLockEvent lockEvent) {
        int currentItem = lockEvent.currentItem;
        if (currentItem != format) {
            return;
        }

        if (adapter == null || optionToggle == null) {
            return;
        }

        if (lockEvent.locked) {
            adapter.enterCheckMode();
            optionToggle.setChecked(true);
        } else {
            adapter.exitCheckMode();
            optionToggle.setChecked(false);
        }
    }

    /**
     * Grid adapter over its own list of files, separate from the fragment's helmetFiles, that
     * tracks selection through each file's checked flag.
     */
    public static class ImageAdapter extends RecyclerView.Adapter {

        public List<HelmetFile> items = new ArrayList<>();
        public String ip;
        public OnItemClickListener itemClickListener;
        public boolean checkMode;

        public ImageAdapter(String ip) {
            this.ip = ip;
        }

        /**
         * Appends the files and announces only the new range; e.g. with 24 items held and 24
         * added, positions 24 to 47 are reported as inserted. Null or empty input changes nothing.
         */
        public void addItems(List<HelmetFile> files) {
            if (files != null && files.size() > 0) {
                int start = items.size();
                int length = files.size();
                items.addAll(files);
                notifyItemRangeInserted(start, length);
            }
        }

        public void exitCheckMode() {
            checkMode = false;
            for (HelmetFile file : items) {
                file.setChecked(false);
            }
            notifyItemRangeChanged(0, items.size());
        }

        /**
         * Both entering and leaving check mode clear every file's checked flag and rebind all
         * rows.
         */
        public void enterCheckMode() {
            checkMode = true;
            for (HelmetFile file : items) {
                file.setChecked(false);
            }
            notifyItemRangeChanged(0, items.size());
        }

        /**
         * Flips one file's checked flag; position must be valid for items.
         */
        public void toggleItemChecked(int position) {
            boolean checked = items.get(position).isChecked();
            items.get(position).setChecked(!checked);
            notifyItemChanged(position);
        }

        public int getCheckedCount() {
            int count = 0;
            for (HelmetFile file : items) {
                if (file.isChecked()) {
                    count++;
                }
            }
            return count;
        }

        /**
         * Builds a new list of the checked files in display order on every call.
         */
        public List<HelmetFile> getCheckedItems() {
            List<HelmetFile> checkedItems = new ArrayList<>();
            for (HelmetFile file : items) {
                if (file.isChecked()) {
                    checkedItems.add(file);
                }
            }
            return checkedItems;
        }

        public boolean isInCheckMode() {
            return checkMode;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Ids are positions, so they shift when items are removed.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.helmet_recycler_item, parent, false);
            return new ListViewHolder(view);
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * Binds one thumbnail: in check mode, a checked file shows its check mark and is dimmed to
         * 0.4 alpha, while every other case shows the image at full alpha with no mark.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            HelmetFile file = items.get(position);
            // The file name is appended right after the IP, with no separator inserted.
            String url = "http://" + ip + file.getName();
            ListViewHolder vh = (ListViewHolder) holder;
            if (checkMode) {
                if (file.isChecked()) {
                    vh.checkView.setVisibility(View.VISIBLE);
                    vh.imageView.setAlpha(0.4f);
                } else {
                    vh.checkView.setVisibility(View.INVISIBLE);
                    vh.imageView.setAlpha(1.0f);
                }
            } else {
                vh.checkView.setVisibility(View.INVISIBLE);
                vh.imageView.setAlpha(1.0f);
            }
            // The mime type decides the kind: avi, mov or mp4 in any letter case marks a video,
            // and everything else is treated as a photo.
            if ("avi".equalsIgnoreCase(file.getMimeType())
                    || "mov".equalsIgnoreCase(file.getMimeType())
                    || "mp4".equalsIgnoreCase(file.getMimeType())) {
                vh.typeView.setImageResource(R.drawable.icon_camera_file_video);
                // The URL is stored as a view tag, and the image request below starts only when
                // the tag differs, so rebinding a row to the same file does not start it again.
                if (vh.imageView.getTag(R.id.glide_image_url) == null ||
                        !TextUtils.equals((String) vh.imageView.getTag(R.id.glide_image_url), url)) {
                    vh.imageView.setTag(R.id.glide_image_url, url);
                    i2.l_2.K(vh.itemView.getContext())
                            .B(url)
                            .O(new i3.d(HelmetFile.helmetFileSignatureString(file)))
                            .J(R.drawable.icon_video_photo)
                            .h()
                            .D(vh.imageView);
                }
            } else {
                vh.typeView.setImageResource(R.drawable.icon_camera_file_photo);
                if (vh.imageView.getTag(R.id.glide_image_url) == null ||
                        !TextUtils.equals((String) vh.imageView.getTag(R.id.glide_image_url), url)) {
                    vh.imageView.setTag(R.id.glide_image_url, url);
                    i2.l_2.K(vh.itemView.getContext())
                            .B(url)
                            .O(new i3.d(HelmetFile.helmetFileSignatureString(file)))
                            .h()
                            .J(R.drawable.default_thumbnail_image)
                            .D(vh.imageView);
                }
            }
            // The click handler keeps the position it was bound with; the full rebinds after
            // removals refresh it.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });
        }

        /**
         * After removing, all remaining rows are rebound so their click handlers get their new
         * positions; out-of-range positions do nothing.
         */
        public void removeItem(int position) {
            if (position >= 0 && position < items.size()) {
                items.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(0, items.size());
            }
        }

        /**
         * Removes the first item with that name; an index of -1 means no match, and then nothing
         * is notified.
         */
        public void removeItemByName(String fileName) {
            int index = -1;

            for (int i = 0; i < items.size(); i++) {
                HelmetFile file = items.get(i);
                if (file.getName().equals(fileName)) {
                    index = i;
                    items.remove(i);
                    break;
                }
            }

            if (index >= 0) {
                notifyItemRemoved(index);
                notifyItemRangeChanged(0, items.size());
            }
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.itemClickListener = listener;
        }

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }

        /**
         * Holds the thumbnail, the check mark and the file-type icon of one grid cell.
         */
        public static final class ListViewHolder extends RecyclerView.ViewHolder {

            public final ImageView imageView, checkView;
            public final ImageView typeView;

            public ListViewHolder(View view) {
                super(view);
                imageView = (ImageView) view.findViewById(R.id.image);
                typeView = (ImageView) view.findViewById(R.id.type);
                checkView = (ImageView) view.findViewById(R.id.check);
            }
        }
    }

}
