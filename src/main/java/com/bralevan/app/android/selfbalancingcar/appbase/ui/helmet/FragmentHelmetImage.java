/*
 * Shows one helmet image, fetched over HTTP from a host address, in a zoomable PhotoView, and
 * offers download and delete from a popup menu. host is set from Wi-Fi in onCreate and is replaced
 * or cleared by updateWifiState. Loading, downloading and deleting all first check for a file name
 * and a host, and show a toast when either is missing. loadImage runs from onCreateView and again
 * from setUserVisibleHint while imageLoaded is false; the loader callbacks reset the progress bar
 * and the flag. Delete goes from the menu to a confirm dialog, then a GET to Config.cgi; an "OK"
 * reply hands this page's position string to c_2.f().q.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bralevan.app.android.selfbalancingcar.appbase.ApplicationMain;
import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.helmet.DownloadIntentService;
import com.bralevan.app.android.selfbalancingcar.appbase.helmet.WiFiBroadcastReceiver;
import com.bralevan.app.android.selfbalancingcar.appbase.helmet.entity.HelmetFile;
import com.umeng.analytics.MobclickAgent;

import network.NetworkUtils;

import http.CameraHttpClient;

import i2.l_2;

import loader.LoaderSource;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;

import m7.i_2;
import m7.j_2;

import util.StorageUtils;
import util.ToastUtils;
import util.AppLog;

import rx.subscriptions.b_2;

import uk.co.senab.photoview.PhotoView;

import v6.c_2;

import popup.MoreMenuPopup;

public class FragmentHelmetImage extends Fragment {

	public static final String TAG = FragmentHelmetImage.class.getSimpleName();

	public static final String ARG_HELMET_FILE = "helmet_file";
	public static final String ARG_POSITION = "position";

	public PhotoView photoView;
	public ProgressBar progressBar;
	public HelmetFile helmetFile;
	/**
	 * position is the page index the gallery passed as a string. host is left null without Wi-Fi
	 * and set to "" after a lost connection, and both fail the network guards.
	 */
	public String position, host, imageUrl;
	/**
	 * Volatile because the loader callbacks write it while setUserVisibleHint reads it; once true,
	 * no more loads start.
	 */
	public volatile boolean imageLoaded;
	/**
	 * Held in loadImage so the check of imageLoaded and the start of a load happen as one step.
	 */
	public Object loadLock = new Object();
	/**
	 * Gates the error toasts, so pages the user is not looking at stay quiet.
	 */
	public boolean userVisible;
	public b_2 subscriptions;
    
	public static FragmentHelmetImage newInstance(String position, HelmetFile helmetFile) {

		FragmentHelmetImage fragment = new FragmentHelmetImage();
		Bundle args = new Bundle();
		args.putParcelable(ARG_HELMET_FILE, helmetFile);
		args.putString(ARG_POSITION, position);
		fragment.setArguments(args);
		return fragment;
	}

	public FragmentHelmetImage() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        subscriptions = new b_2();
		c_2.f().v(this);
		if (getArguments() != null) {
			helmetFile = getArguments().getParcelable(ARG_HELMET_FILE);
			position = getArguments().getString(ARG_POSITION);
		}
		// Without Wi-Fi, host stays null and every network action stops at its guard until
		// updateWifiState sets it.
		if (NetworkUtils.isWifiConnected(getContext())) {
			host = NetworkUtils.getHostIp(getContext());
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_helmet_image, container, false);
		view.findViewById(R.id.action_bar_button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		TextView title = view.findViewById(R.id.action_bar_title);
		if (helmetFile != null && !TextUtils.isEmpty(helmetFile.getName())) {

			// Shows only the last path segment: "/SD/DCIM/img1.jpg" becomes "img1.jpg".
			title.setText(helmetFile.getName().substring(helmetFile.getName().lastIndexOf("/") + 1) + "");
		}

		photoView = view.findViewById(R.id.photoView);
		// A recreated view has an empty PhotoView, so the flag is reset to let loadImage fetch
		// again.
		imageLoaded = false;
		progressBar = view.findViewById(R.id.progressBar);

		view.findViewById(R.id.action_bar_button_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreMenu(v);
			}
		});

		loadImage();

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		c_2.f().A(this);
        // Set to null after unsubscribing, so a second onDestroy cannot unsubscribe twice.
        if (subscriptions != null) {
            subscriptions.unsubscribe();
            subscriptions = null;
        }
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public final void sendDeleteRequest() {
		if (helmetFile == null || TextUtils.isEmpty(helmetFile.getName()) || TextUtils.isEmpty(host)) {
			ToastUtils.show(ApplicationMain.getInstance(), R.string.network_configurations);
			return;
		}
		MobclickAgent.onEvent(ApplicationMain.getInstance().getApplicationContext(), "helmet_click_delete");
		// Slashes in the name become '$' in the query. For example, "/SD/a.jpg" gives
		// "property=$SD$a.jpg".
		String url = "http://" + host + "/cgi-bin/Config.cgi?action=del&property=" + helmetFile.getName().replace("/", "$");

        j_2 subscription = m7.c_2.w0(new m7.c_2.a_2<String>() {
            @Override
            public void call(i_2<? super String> subscriber) {
                try {
                    // An IOException from the GET goes to onError, which shows a timeout toast or
                    // a general network toast.
                    String response = CameraHttpClient.getInstance().sendGet(url);
                    subscriber.onNext(response);
                    subscriber.onCompleted();
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        })
                .x4(u7.c_2.d())
                .M2(p7.a_2.b())
                .s4(new i_2<String>() {
                    @Override
                    public void onCompleted() {
                        
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (e instanceof SocketTimeoutException) {
                            ToastUtils.show(ApplicationMain.getInstance(), R.string.timeout);
                        } else {
                            ToastUtils.show(ApplicationMain.getInstance(), R.string.helmet_network_error);
                        }

                    }

                    @Override
                    public void onNext(String response) {
                        AppLog.d(TAG, "response:" + response);
                        if (!TextUtils.isEmpty(response)) {
                            // Any reply containing "OK" anywhere counts as a successful delete.
                            if (response.indexOf("OK") >= 0) {
                                // Publishes the position string this page received from the
                                // gallery.
                                c_2.f().q(position);
                                ToastUtils.show(ApplicationMain.getInstance(), R.string.delete_ok);
                            } else {

                                ToastUtils.show(ApplicationMain.getInstance(), R.string.delete_no);
                            }
                        } else {
                            ToastUtils.show(ApplicationMain.getInstance(), R.string.request_failed);
                        }
                    }
                });
        // Kept in subscriptions so that onDestroy can unsubscribe from a request still running.
        subscriptions.a(subscription);
	}

    public final void startDownload(String url, String fileName) {
        DownloadIntentService.start(getContext(), url, fileName);
    }

	/**
	 * The local name is the last path segment. If a file with that name is already in the download
	 * directory, the user must confirm before the download starts again. Any exception while
	 * preparing the download ends in a request_failed toast.
	 */
	public final void downloadFile() {

		if (helmetFile == null || TextUtils.isEmpty(helmetFile.getName()) || TextUtils.isEmpty(host)) {
			ToastUtils.show(ApplicationMain.getInstance(), R.string.helmet_network_error);
			return;
		}
		try {
			String url = "http://" + host + helmetFile.getName();
			final String fileName = helmetFile.getName().substring(helmetFile.getName().lastIndexOf("/") + 1);

			File downloadDir = StorageUtils.getDirectory(StorageUtils.DIR_DOWNLOAD);
			File file = new File(downloadDir, fileName);
			if (file.exists()) {
				DialogHelmet.newInstance(this.getString(R.string.warning), this.getString(R.string.download_warning_file), new DialogHelmet.OnHelmetClickListener() {
					@Override
					public void onCancel(Dialog dialog, View view) {
						dialog.dismiss();
					}

					@Override
					public void onConfirm(Dialog dialog, View view) {
						// Confirming starts the download first, then dismisses the dialog.
						onDownloadConfirmed(FragmentHelmetImage.this, url, fileName);
						dialog.dismiss();
					}
				}).show(getChildFragmentManager(), "DialogHelmet");
			} else {
                startDownload(url, fileName);
            }

		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.show(ApplicationMain.getInstance(), R.string.request_failed);
		}
	}

	public final void loadImage() {
		if (helmetFile == null || TextUtils.isEmpty(helmetFile.getName()) || TextUtils.isEmpty(host)) {
			ToastUtils.show(ApplicationMain.getInstance(), R.string.load_image_failed);
			return;
		}
		// The URL is host followed by the file name as it stands, with no separator added.
		imageUrl = "http://" + host + helmetFile.getName();

		AppLog.d(TAG, "load image in page " + position);
		
		synchronized (loadLock) {
			// photoView is null until onCreateView, so early calls from setUserVisibleHint do
			// nothing; view creation then calls loadImage itself.
			if (photoView != null && !imageLoaded) {

				progressBar.setVisibility(View.VISIBLE);

				l_2.K(LoaderSource.get()).B(imageUrl).O(new i3.d(HelmetFile.helmetFileSignatureString(helmetFile))).
						e().E(new h3.e_2(photoView) {

					@Override
					public void d(Exception e, Drawable errorDrawable) {
						super.d(e, errorDrawable);
						progressBar.setVisibility(View.GONE);
						imageLoaded = false;
						if (userVisible) {
							if (e instanceof SocketTimeoutException) {
								ToastUtils.show(ApplicationMain.getInstance(), R.string.timeout);
							} else {
								ToastUtils.show(ApplicationMain.getInstance(), R.string.load_image_failed);
							}
						}
					}

					@Override
					public void e(y2.b_2 resource, g3.c_2<? super y2.b_2> glideAnimation) {
						super.e(resource, glideAnimation);
						progressBar.setVisibility(View.GONE);
						imageLoaded = true;
					}
				});

			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Recorded before the retry check, so a load that fails right away already sees the new
		// visibility when choosing whether to toast.
		userVisible = isVisibleToUser;
		if (isVisibleToUser && photoView != null && !imageLoaded) {
			loadImage();
		}
	}

	public final void confirmDelete() {
		DialogHelmet.newInstance(this.getString(R.string.warning), this.getString(R.string.delete_warning_file), new DialogHelmet.OnHelmetClickListener() {
			@Override
			public void onCancel(Dialog dialog, View view) {
				dialog.dismiss();
			}

			@Override
			public void onConfirm(Dialog dialog, View view) {
				onDeleteConfirmed(FragmentHelmetImage.this);
				dialog.dismiss();
			}
		}).show(getChildFragmentManager(), "DialogHelmet");
	}

	@v6.l_2
	public void updateWifiState(final WiFiBroadcastReceiver.WifiStateEvent event) {

		// A null context means the fragment is detached, so the event is ignored.
		if (getContext() == null) {
			return;
		}
		// Only a connected event with the one expected IP keeps host. Any other event clears it to
		// "", which blocks later loads, downloads and deletes.
		if (event != null && event.isConnected() && "192.72.1.1".equals(event.getIp())) {

			host = event.getIp();
		} else {
			host = "";
			if (userVisible) {
				ToastUtils.show(ApplicationMain.getInstance(), R.string.helmet_network_error);
			}
		}
	}

	/**
	 * @param view the more button in action bar.
	 */
	public final void showMoreMenu(View view) {
		final MoreMenuPopup popup = new MoreMenuPopup(view.getContext(), new MoreMenuPopup.MenuItems());
		popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Only menu rows 0 and 1 do anything; a tap on any other row leaves the popup
				// open.
				if (position == 0) {//download
					onDownloadClicked(FragmentHelmetImage.this);
					popup.dismiss();
				} else if (position == 1) {//delete
					onDeleteClicked(FragmentHelmetImage.this);
					popup.dismiss();
				}
			}
		});
		popup.showAsDropDown(view);
	}
	
	/**
	 * Static forwarders take the fragment explicitly. The menu and dialog listeners above go
	 * through onDownloadClicked, onDeleteClicked, onDownloadConfirmed and onDeleteConfirmed.
	 */
	public static void onMoreClicked(FragmentHelmetImage fragmentHelmetImage, View view) {
        fragmentHelmetImage.showMoreMenu(view);
    }


    public static void onDownloadClicked(FragmentHelmetImage fragmentHelmetImage) {
        fragmentHelmetImage.downloadFile();
    }

    public static void onDeleteClicked(FragmentHelmetImage fragmentHelmetImage) {
        fragmentHelmetImage.confirmDelete();
    }

    public static String getPosition(FragmentHelmetImage fragmentHelmetImage) {
        return fragmentHelmetImage.position;
    }

    public static ProgressBar getProgressBar(FragmentHelmetImage fragmentHelmetImage) {
        return fragmentHelmetImage.progressBar;
    }

    /**
     * Returns the value just stored, so callers can chain on it.
     */
    public static boolean setImageLoaded(FragmentHelmetImage fragmentHelmetImage, boolean loaded) {
        return fragmentHelmetImage.imageLoaded = loaded;
    }

    public static boolean isUserVisible(FragmentHelmetImage fragmentHelmetImage) {
        return fragmentHelmetImage.userVisible;
    }

    public static void onDownloadConfirmed(FragmentHelmetImage fragmentHelmetImage, String url, String fileName) {
        fragmentHelmetImage.startDownload(url, fileName);
    }

    public static void onDeleteConfirmed(FragmentHelmetImage fragmentHelmetImage) {
        fragmentHelmetImage.sendDeleteRequest();
    }
}
