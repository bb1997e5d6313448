/*
 * Lists the files held by a helmet camera at ipAddress in a three-column grid, fetching them page
 * by page and letting the user select several and delete them. loadHelmetFiles sends the menu
 * command off the main thread and parses the XML reply. It then adds the page to both helmetFiles
 * and the adapter's own list, which must stay in the same order because an item tap hands a
 * position together with helmetFiles to HelmetFilesFragment. Scrolling to the end asks for the
 * next page, with loading and loadOver keeping a request from repeating. Delete results, Wi-Fi
 * changes, removals made in the pager and check-mode switches from the parent tab all arrive as
 * EventBus events, so the fragment stays registered from onCreate to onDestroy.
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

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.helmet.video.DeviceIdHelper;
import app.helmet.video.HelmetCommands;
import app.helmet.video.MenuXmlParser;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import jp.wasabeef.recyclerview.animators.LandingAnimator;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

import rx.subscriptions.CompositeSubscription;

import rx.schedulers.Schedulers;

import scheduler.android.AndroidSchedulers;

import app.util.Logger;
import app.util.StreamUtils;
import app.util.ToastUtils;

import org.xmlpull.v1.XmlPullParserException;

public class HelmetFilesFragment2 extends Fragment {

    public static final String TAG = "FragmentHelmetFilesList";
    public static final String KEY_IP = "ip";
    public static final int FORMAT_NORMAL = 0;
    public static final int FORMAT_ONE = 1;
    public static final int FORMAT_TWO = 2;

    /**
     * Host that every command is sent to and that the adapter builds thumbnail URLs from; when it
     * is empty, onCreateView shows a network error instead of setting up the adapter.
     */
    public String ipAddress;
    public RecyclerView recyclerView;
    public View bottomView;
    public ProgressBar progressBar;
    public TextView loadTextView;
    public ProgressDialog progressDialog;
    public ProgressBar centerProgressBar;
    /**
     * The fragment's own list of loaded files, kept next to adapter.files; it is what an item tap
     * passes on and what onRemoveItem indexes into.
     */
    public ArrayList<HelmetFile> helmetFiles = new ArrayList<>();
    public View backButton;
    public ToggleButton optionToggle;
    public HelmetFileAdapter adapter;
    public CompositeSubscription subscriptions;
    public View deleteLayout;
    public TextView deleteLabel;
    /**
     * Set when a page comes back short or empty; from then on the scroll listener asks for no more
     * pages.
     */
    public boolean loadOver;
    /**
     * True while a request is in flight, so repeated idle scroll events at the end do not send a
     * second request for the same offset.
     */
    public boolean loading;
    /**
     * Size of the current delete batch and the number of results received for it; onFileDeleted
     * compares the two to tell batch results apart from others and to know when the batch is over.
     */
    public int deleteCount;
    public int deletedCount;
    /**
     * Offset of the latest page request; it is set back to 0 whenever the list is reloaded from
     * the start.
     */
    public int lastLoadedCount;
    /**
     * Controls the network-error toast in updateWifiState and is part of the shouldLoadFiles test.
     */
    public boolean visible;
    /**
     * Chooses which menu command variant is sent, and also serves as this fragment's tab index: it
     * is compared with the parent's pager position and with event.currentItem, and it is passed to
     * setTabFlag.
     */
    public int format;
    public static final String KEY_FORMAT = "format";
    public static final String KEY_DATE = "date";
    public static final String KEY_LOAD_OVER = "loadOver";
    public static final String KEY_LOADING = "loading";
    public static final String KEY_HAS_LOADED_ONCE = "has_loaded_once";
    /**
     * Set by the first reply that succeeds.
     */
    public boolean loadedOnce;
    public boolean attached;

    /**
     * Only the format goes into the arguments, so onCreate takes the host from KEY_IP only if a
     * caller adds it, and otherwise uses the stored device id.
     */
    public static HelmetFilesFragment2 newInstance(int format) {
        HelmetFilesFragment2 fragment = new HelmetFilesFragment2();
        Bundle args = new Bundle();
        args.putInt(KEY_FORMAT, format);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events also arrive while no view
        // exists; the handlers that touch views check adapter, context or optionToggle first.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            ipAddress = getArguments().getString(KEY_IP);
            format = getArguments().getInt(KEY_FORMAT, 0);
        }
        // An empty or missing argument falls back to the saved device id, but only if one exists.
        if (TextUtils.isEmpty(ipAddress) && DeviceIdHelper.hasDeviceId(getContext())) {
            ipAddress = DeviceIdHelper.getDeviceId(getContext());
        }
        // Collects every load subscription so that onDestroy can cancel them all at once.
        subscriptions = new CompositeSubscription();
        lastLoadedCount = 0;
        attached = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_helmet_files_list, container, false);
        this.initViews(view);
        // A restored list is used only when it is non-empty. onStart still reloads from offset 0
        // afterwards, and that reply replaces the restored entries.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(KEY_DATE)
                && !savedInstanceState.getParcelableArrayList(KEY_DATE).isEmpty()) {
            centerProgressBar.setVisibility(View.GONE);
            helmetFiles = savedInstanceState.getParcelableArrayList(KEY_DATE);
            if (adapter == null) {
                initAdapter();
            }
            adapter.addFiles(helmetFiles);
            loading = savedInstanceState.getBoolean(KEY_LOADING);
            loadOver = savedInstanceState.getBoolean(KEY_LOAD_OVER);
            if (loadOver) {
                showLoadOver();
            }
        } else {
            // Without a host no adapter is made here; if a reply later arrives, onNext creates
            // one.
            if (!TextUtils.isEmpty(ipAddress)) {
                initAdapter();
                recyclerView.setAdapter(this.adapter);
            } else {
                ToastUtils.showShortToastText(getContext(), getString(R.string.helmet_network_error));
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        shouldLoadFiles();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start reloads from the first page, and onNext then clears the old entries, so
        // coming back to this fragment shows the helmet's current list.
        lastLoadedCount = 0;
        loadHelmetFiles(lastLoadedCount);
    }

    /**
     * Requests the page that begins at offset start and merges it into the list on the main
     * thread. With start 0 the centre spinner is shown and the reply replaces the whole list; with
     * a later offset such as 24 the footer shown by the scroll listener is used and the reply is
     * appended.
     */
    private void loadHelmetFiles(int start) {
        Logger.logDebug(TAG, "loadHelmetFiles from:" + start);
        if (centerProgressBar != null && start == 0) {
            centerProgressBar.setVisibility(View.VISIBLE);
        }
        loading = true;
        // The network call runs on a new thread and the callbacks run on the main thread, because
        // the callbacks change views.
        Subscription sub = Observable.create(new Observable.OnSubscribe<List<HelmetFile>>() {
            @Override
            public void call(Subscriber<? super List<HelmetFile>> subscriber) {
                try {
                    // The plain command is sent first. For FORMAT_TWO or FORMAT_ONE the matching
                    // variant is sent as well, and only that variant's reply is parsed.
                    String content = HelmetCommands.sendMenuCommand(ipAddress, "Camera.Menu.Parking", start);
                    if (format == FORMAT_TWO) {
                        content = HelmetCommands.sendMenuCommandTwo(ipAddress, "Camera.Menu.Parking", start);
                    }else if (format == FORMAT_ONE) {
                        content = HelmetCommands.sendMenuCommandOne(ipAddress, "Camera.Menu.Parking", start);
                    }
                    List<HelmetFile> files = MenuXmlParser.parseHelmetFileList(content);
                    subscriber.onNext(files);
                    subscriber.onCompleted();
                } catch (IOException e) {
                    subscriber.onError(e);
                } catch (XmlPullParserException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<HelmetFile>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clearing loading lets the next idle scroll at the end retry the same
                        // offset.
                        loading = false;
                        if (centerProgressBar != null) {
                            centerProgressBar.setVisibility(View.GONE);
                        }
                        e.printStackTrace();
                        // SocketTimeoutException is a kind of IOException, so it has to be tested
                        // before falling back to the generic network-error message.
                        if (e instanceof SocketTimeoutException) {
                            ToastUtils.showShortToastText(getContext(), getString(R.string.timeout));
                        } else {
                            ToastUtils.showShortToastText(getContext(), getString(R.string.helmet_network_error));
                        }
                        bottomView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(List<com.bralevan.app.android.selfbalancingcar.appbase.helmet.entity.HelmetFile> helmetFiles) {
                        loading = false;
                        loadedOnce = true;
                        if (centerProgressBar != null) {
                            centerProgressBar.setVisibility(View.GONE);
                        }
                        // A load from the first page gives the list that page, in place of what
                        // it held.
                        if (adapter == null) {
                            initAdapter();
                        }
                        if (start == 0) {
                            HelmetFilesFragment2.this.helmetFiles.clear();
                            adapter.files.clear();
                            adapter.notifyDataSetChanged();
                        }
                        if (helmetFiles != null && helmetFiles.size() > 0) {
                            HelmetFilesFragment2.this.helmetFiles.addAll(helmetFiles);
                            adapter.addFiles(helmetFiles);
                            bottomView.setVisibility(View.GONE);
                            // a page shorter than 24 entries means there is nothing more to load
                            if (helmetFiles.size() < 24) {
                                loadOver = true;
                                showLoadOver();
                            } else {
                                loadOver = false;
                            }
                            // Passes this tab's format to the parent, and only after a non-empty
                            // page.
                            if (getParentFragment() instanceof HelmetFileTabFragment) {
                                ((HelmetFileTabFragment) getParentFragment()).setTabFlag(format);
                            }
                        } else {
                            // An empty or null page also ends paging. This is the case when the
                            // previous page held exactly 24 files.
                            loadOver = true;
                            showLoadOver();
                        }
                    }
                });
        subscriptions.add(sub);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering and unsubscribing here stop events and late replies from reaching a
        // fragment that is being destroyed.
        EventBus.getDefault().unregister(this);
        if (subscriptions != null) {
            subscriptions.unsubscribe();
            subscriptions = null;
        }
        attached = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private boolean shouldLoadFiles() {
        // True only for a visible fragment that has never had a successful reply and holds no
        // files.
        return visible && !loadedOnce && helmetFiles.isEmpty();
    }

    private void showLoading() {
        // The footer shows a spinner while a next page loads; showLoadOver hides the spinner and
        // shows the end text instead.
        bottomView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        loadTextView.setText(getString(R.string.loading));
    }

    private void showLoadOver() {
        bottomView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        loadTextView.setText(getString(R.string.load_over));
    }

    private void initViews(View view) {
        bottomView = view.findViewById(R.id.bottom);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        centerProgressBar = (ProgressBar) view.findViewById(R.id.progressBarInCenter);
        bottomView.setVisibility(View.GONE);
        deleteLayout = view.findViewById(R.id.layout_delete);
        deleteLabel = (TextView) view.findViewById(R.id.label_delete);
        backButton = view.findViewById(R.id.action_bar_button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        loadTextView = (TextView) view.findViewById(R.id.loadText);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(new LandingAnimator());
        // Three columns. The scroll listener below reads item positions from this manager.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Checked only when scrolling stops and the very last item is fully visible.
                // totalItemCount is then the offset of the next page, for example 48 after two
                // full pages.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                    int lastVisibleItem = gridLayoutManager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = gridLayoutManager.getItemCount();
                    if (lastVisibleItem == totalItemCount - 1) {
                        // totalItemCount > 0 keeps an empty grid from paging, since the first page
                        // comes from onStart.
                        if (!loadOver && totalItemCount > 0 && !loading) {
                            showLoading();
                            lastLoadedCount = totalItemCount;
                            loadHelmetFiles(totalItemCount);
                        }
                    }
                }
            }
        });
        optionToggle = (ToggleButton) view.findViewById(R.id.option);
        optionToggle.setChecked(false);
        optionToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (adapter != null) {
                    // Both switches clear every selection in the adapter. Leaving check mode also
                    // hides the delete bar and clears the count label.
                    if (b) {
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
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deleteCount and deletedCount are set before the dialog opens so that
                // onFileDeleted can count results; cancelling puts deleteCount back to 0.
                if (adapter != null && adapter.getSelectedFiles().size() > 0) {
                    deleteCount = adapter.getSelectedFiles().size();
                    deletedCount = 0;
                    String warning = getString(R.string.delete_warning);
                    // The warning text takes the number of selected files, for example 3.
                    String msg = String.format(warning, deleteCount);
                    HelmetConfirmDialog.newInstanceWithoutCode(getString(R.string.warning), msg,
                            new HelmetConfirmDialog.HelmetDialogListener() {
                                @Override
                                public void onConfirm(Dialog dialog, View v) {
                                    dialog.dismiss();
                                    // One delete request is started for each selected file.
                                    // onFileDeleted closes this dialog once as many results as
                                    // deleteCount have come back.
                                    progressDialog = new ProgressDialog(getContext());
                                    progressDialog.setMessage(getString(R.string.loading));
                                    progressDialog.show();
                                    List<HelmetFile> files = adapter.getSelectedFiles();
                                    for (HelmetFile file : files) {
                                        deleteRemoteFile(file.getId());
                                    }
                                }

                                @Override
                                public void onCancel(Dialog dialog, View v) {
                                    deleteCount = 0;
                                    dialog.dismiss();
                                }
                            }).show(getChildFragmentManager(), "DialogHelmet");
                    // The analytics event is logged on every tap that has a selection, whether or
                    // not the user confirms.
                    MobclickAgent.onEvent(ApplicationMain.getInstance().getApplicationContext(), "helmet_click_delete");

                }
            }
        });
    }

    private void deleteRemoteFile(String id) {
        // Nothing is returned here; the lists change only when onFileDeleted receives a result.
        DownloadIntentService.startDelete(getContext(), id);
    }

    /**
     * Creates the adapter for the current ipAddress and attaches it to the grid, so initViews must
     * already have run. In check mode a tap flips that item's selection and updates the count
     * label. Otherwise the position and helmetFiles go to HelmetFilesFragment, which relies on
     * helmetFiles matching the adapter's order.
     */
    private void initAdapter() {
        adapter = new HelmetFileAdapter(ipAddress);
        adapter.setListener(new HelmetFileAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (adapter.isCheckMode()) {
                    adapter.toggleSelection(position);
                    deleteLabel.setText("(" + adapter.getSelectedCount() + ")");
                } else {
                    if (getActivity() instanceof ActivityHelmetGallery) {
                        AbstractAppCompatActivity activity = (ActivityHelmetGallery) getActivity();
                        HelmetFilesFragment fragment = HelmetFilesFragment.newInstance(position, helmetFiles);
                        activity.replaceFragment(R.id.galleryContainer, fragment, HelmetFilesFragment.TAG);
                    }
                }
            }
        });
        this.recyclerView.setAdapter(adapter);
    }

    @Subscribe
    public void updateWifiState(WiFiBroadcastReceiver.ConnectionStatus info) {
        if (getContext() != null) {
            if (info != null && info.isConnected() && app.util.AppEnvironment.getHelmetHost().equals(info.getIp())) {
                ipAddress = info.getIp();
            } else {
                ipAddress = "";
                if (visible) {
                    ToastUtils.showShortToastMessage(getString(R.string.helmet_network_error));
                }
            }
        }
    }

    @Subscribe
    public void onFileDeleted(Map<String, String> map) {
        String status = map.get("status");
        String fileName = map.get("fileName");
        if (deletedCount >= deleteCount) {
            // Not a batch of this tab: it only drops the file that was deleted.
            if (adapter != null && "true".equals(status)) {
                adapter.removeFile(fileName);
                removeHelmetFile(fileName);
            }
            return;
        }
        // The result is counted before the checks below, so a result that arrives while the
        // adapter or context is missing still uses up one place in the batch.
        deletedCount ++;
        if (adapter != null && getContext() != null) {
            // The dialog from the confirm step is reused; a new one is made only when none exists.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getContext());
            }
            progressDialog.show();
            String left = deletedCount >= deleteCount ? "" : String.valueOf(deleteCount - deletedCount);
            deleteLabel.setText(left);
            if (!TextUtils.isEmpty(status) && "true".equals(status)) {
                adapter.removeFile(fileName);
                removeHelmetFile(fileName);
                if (deletedCount >= deleteCount) {
                    progressDialog.dismiss();
                    optionToggle.setChecked(false);
                    Fragment parent = getParentFragment();
                    // Only a successful final result also resets the parent's toggle. A failed
                    // final result unchecks only this tab's toggle.
                    if (parent != null && parent instanceof HelmetFileTabFragment) {
                        ((HelmetFileTabFragment) parent).resetToggle();
                    }
                } else {
                    String msg = getResources().getString(R.string.delete_success);
                    msg = String.format(msg, fileName);
                    progressDialog.setMessage(msg);
                }
            } else {
                String msg = getResources().getString(R.string.delete_failed);
                msg = String.format(msg, fileName);
                progressDialog.setMessage(msg);
                if (deletedCount >= deleteCount) {
                    progressDialog.dismiss();
                    optionToggle.setChecked(false);
                }
            }
        }
    }

    @Subscribe
    public void onRemoveItem(String position) {
        Logger.logDebug(TAG, "onRemoveItem:" + position);
        // The index belongs to the list of the tab that opened the pager. The other tabs load
        // their first page again from the card, as onStart does.
        if (getParentFragment() instanceof HelmetFileTabFragment
                && ((HelmetFileTabFragment) getParentFragment()).viewPager.getCurrentItem() != format) {
            lastLoadedCount = 0;
            loadHelmetFiles(lastLoadedCount);
            return;
        }
        // position arrives as text, and a non-numeric or out-of-range value leaves both lists
        // unchanged. Removing from both at the same index keeps them aligned.
        try {
            int index = Integer.valueOf(position);
            if (index >= 0 && index < helmetFiles.size()) {
                helmetFiles.remove(index);
                HelmetFileAdapter adapter = this.adapter;
                if (adapter != null) {
                    adapter.removeFileAt(index);
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the first entry with this id. The loop must break right after the removal, because
     * continuing a for-each over a modified ArrayList throws ConcurrentModificationException.
     */
    private void removeHelmetFile(String id) {
        if (StreamUtils.isEmpty(id)) return;
        for (HelmetFile file : helmetFiles) {
            if (id.equals(file.getId())) {
                helmetFiles.remove(file);
                break;
            }
        }
    }

    @Subscribe
    public void onUpdateCheckMode(HelmetFileTabFragment.PagingStateEvent event) {
        if (event.currentItem == format && adapter != null && optionToggle != null) {
            if (event.checked) {
                adapter.enterCheckMode();
                optionToggle.setChecked(true);
            } else {
                adapter.exitCheckMode();
                optionToggle.setChecked(false);
            }
        }
    }

    public static class HelmetFileAdapter extends RecyclerView.Adapter {

        public String ipAddress;
        public List<HelmetFile> files = new ArrayList<>();
        public boolean checkMode;
        public OnItemClickListener listener;

        public HelmetFileAdapter(String ipAddress) {
            this.ipAddress = ipAddress;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.helmet_recycler_item, parent, false);
            return new FileViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final HelmetFile file = files.get(position);
            String url = "http://" + ipAddress + file.getId();
            FileViewHolder fileViewHolder = (FileViewHolder) holder;
            // Holders are recycled, so every bind sets the check mark and opacity explicitly: 40%
            // opacity with the mark for a selected item in check mode, and full opacity without
            // the mark otherwise.
            if (checkMode) {
                if (file.isSelected()) {
                    fileViewHolder.getCheckView(fileViewHolder).setVisibility(View.VISIBLE);
                    ImageView imageView = fileViewHolder.getImageView(fileViewHolder);
                    imageView.setAlpha(.4f);
                } else {
                    fileViewHolder.getCheckView(fileViewHolder).setVisibility(View.INVISIBLE);
                    fileViewHolder.getImageView(fileViewHolder).setAlpha(1f);
                }
            } else {
                fileViewHolder.getCheckView(fileViewHolder).setVisibility(View.INVISIBLE);
                fileViewHolder.getImageView(fileViewHolder).setAlpha(1f);
            }
            // avi, mov and mp4 count as video whatever their letter case; every other format is
            // shown as a photo.
            if ("avi".equalsIgnoreCase(file.getFormat())
                    || "mov".equalsIgnoreCase(file.getFormat())
                    || "mp4".equalsIgnoreCase(file.getFormat())) {
                fileViewHolder.getTypeView(fileViewHolder).setImageResource(R.drawable.icon_camera_file_video);
                String tag = (String) fileViewHolder.getImageView(fileViewHolder).getTag(R.id.glide_image_url);
                // The URL stored on the view skips a reload when a recycled holder is bound to the
                // same file again. The signature built from describe(file) changes Glide's cache
                // key whenever that description changes.
                if (tag == null || !TextUtils.equals(tag, url)) {
                    fileViewHolder.getImageView(fileViewHolder).setTag(R.id.glide_image_url, url);
                    Glide.with(holder.itemView.getContext()).load(url)
                            .signature(new StringSignature(HelmetFile.describe(file)))
                            .placeholder(R.drawable.icon_video_photo).dontAnimate()
                            .into(fileViewHolder.getImageView(fileViewHolder));
                }
            } else {
                fileViewHolder.getTypeView(fileViewHolder).setImageResource(R.drawable.icon_camera_file_photo);
                String tag = (String) fileViewHolder.getImageView(fileViewHolder).getTag(R.id.glide_image_url);
                if (tag == null || !TextUtils.equals(tag, url)) {
                    fileViewHolder.getImageView(fileViewHolder).setTag(R.id.glide_image_url, url);
                    Glide.with(holder.itemView.getContext()).load(url)
                            .signature(new StringSignature(HelmetFile.describe(file)))
                            .dontAnimate()
                            .placeholder(R.drawable.default_thumbnail_image)
                            .into(fileViewHolder.getImageView(fileViewHolder));
                }
            }
            // The click listener captures position at bind time; the removal methods rebind every
            // item so that these captured values follow the shifted indices.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        /**
         * Announces only the new range: with 24 items already shown, 10 new ones are reported as
         * inserted at 24. Null or empty input does nothing.
         */
        public void addFiles(List<HelmetFile> files) {
            if (files != null && files.size() > 0) {
                int start = this.files.size();
                int count = files.size();
                this.files.addAll(files);
                this.notifyItemRangeInserted(start, count);
            }
        }

        /**
         * Both check-mode switches start with nothing selected and redraw every item.
         */
        public void enterCheckMode() {
            checkMode = true;
            for (HelmetFile file : files) {
                file.setSelected(false);
            }
            notifyItemRangeChanged(0, files.size());
        }

        public void exitCheckMode() {
            checkMode = false;
            for (HelmetFile file : files) {
                file.setSelected(false);
            }
            notifyItemRangeChanged(0, files.size());
        }

        /**
         * Positions out of range are ignored.
         */
        public void removeFileAt(int position) {
            if (position >= 0 && position < files.size()) {
                files.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(0, files.size());
            }
        }

        public boolean isCheckMode() {
            return checkMode;
        }

        /**
         * pos must be a valid index, because no bounds check is made here.
         */
        public void toggleSelection(int pos) {
            boolean selected = files.get(pos).isSelected();
            files.get(pos).setSelected(!selected);
            notifyItemChanged(pos);
        }

        /**
         * Builds a new list on each call, in the adapter's order.
         */
        public List<HelmetFile> getSelectedFiles() {
            List<HelmetFile> list = new ArrayList<>();
            for (HelmetFile file : files) {
                if (file.isSelected()) {
                    list.add(file);
                }
            }
            return list;
        }

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }

        public void setListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        /**
         * Removes the first item whose id equals fileName; when nothing matches, no change is
         * announced.
         */
        public void removeFile(String fileName) {
            int index = -1;
            for (int i = 0; i < files.size(); i++) {
                if (files.get(i).getId().equals(fileName)) {
                    index = i;
                    files.remove(i);
                    break;
                }
            }
            if (index >= 0) {
                notifyItemRemoved(index);
                notifyItemRangeChanged(0, files.size());
            }

        }

        public int getSelectedCount() {
            int count = 0;
            for (HelmetFile file : files) {
                if (file.isSelected()) {
                    count++;
                }
            }
            return count;
        }

        /**
         * Looks up the three image views once per holder, so binding never searches the layout
         * again.
         */
        public static final class FileViewHolder extends RecyclerView.ViewHolder {

            public final ImageView imageView;
            public final ImageView typeView;
            public final ImageView checkView;

            public FileViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.image);
                typeView = (ImageView) itemView.findViewById(R.id.type);
                checkView = (ImageView) itemView.findViewById(R.id.check);
            }

            public static ImageView getCheckView(FileViewHolder fileViewHolder) {
                return fileViewHolder.checkView;
            }

            public static ImageView getImageView(FileViewHolder fileViewHolder) {
                return fileViewHolder.imageView;
            }

            public static ImageView getTypeView(FileViewHolder fileViewHolder) {
                return fileViewHolder.typeView;
            }
        }
    }
}
