/*
 * Loads FAQ categories from the server and shows them as an icon grid; tapping one opens its
 * detail page. onCreate looks up views, wires listeners and starts requestCategories, which
 * fetches JSON on an IO thread and handles it on the main thread. A success swaps in a new
 * faqCategories list and a CategoryAdapter over it. A failure hides the progress bar and shows the
 * network error layout, whose buttons retry the request or open wireless settings. Every request
 * is held in one CompositeSubscription that onDestroy unsubscribes.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.device.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralevan.app.android.selfbalancingcar.appbase.ApplicationMain;
import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.net.data.FaqCategory;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.activity.BaseActivtiy;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import app.http.OkHttpClientWrapper;
import app.util.AppEnvironment;
import app.util.Logger;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;
import scheduler.android.AndroidSchedulers;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMainDeviceHelpFaq extends BaseActivtiy implements
		AdapterView.OnItemClickListener {
	public static final String TAG = "FragmentMainDeviceHelpFaq";
	/**
	 * 打开所选类别的详情页
	 */
	public final void startDetail(Class<?> cls, String titleName, long id,
			String name) {
		// The detail page gets the title, the category id as a long and its name as the title, id
		// and name extras, and opens with a fade.
		Intent i = new Intent(this, cls);
		i.putExtra("title", titleName);
		i.putExtra("id", id);
		i.putExtra("name", name);
		startActivity(i);
		overridePendingTransition(
				android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Set to this activity in onCreate before loading starts; CategoryAdapter inflates rows and
	 * loads icons with it.
	 */
	public Context context;

	/**
	 * 网格视图
	 */
	public GridView gridView;
	/**
	 * 进度条
	 */
	public ProgressBar progressBar;

	/**
	 * 网络错误页
	 */
	public View networkErrorLayout;

	/**
	 * Starts empty and is replaced, not appended to, by each successful load. onItemClick indexes
	 * the same list the current adapter shows, so a grid position maps to the same category.
	 */
	public List<FaqCategory> faqCategories = new ArrayList<FaqCategory>();

	/**
	 * Collects every request subscription so that onDestroy can stop callbacks that would touch
	 * views of a destroyed activity.
	 */
	public CompositeSubscription subscriptions = new CompositeSubscription();

	/**
	 * 顶部标题栏
	 */
	public TextView titleView;
	/**
	 * 返回键
	 */
	public View backButton;
	/**
	 * 返回键文字
	 */
	public TextView backTextView;

	private void requestCategories() {
		// The URL is the environment base URL plus the category path, sent with AppEnvironment's
		// common parameters.
		final String url = AppEnvironment.getBaseUrl()
				+ "techsupport/problemsClass";
		final Subscription subscription = Observable
				.create(new Observable.OnSubscribe<String>() {
					@Override
					public void call(Subscriber<? super String> subscriber) {
						// The blocking GET runs on Schedulers.io: an IOException becomes onError
						// and a response body goes to onNext. Results are observed on the main
						// thread so the callbacks can change views.
						try {
							final OkHttpClientWrapper instance = OkHttpClientWrapper.getInstance();
							final String result = instance.getWithParams(
									url, AppEnvironment.getCommonParams());
							subscriber.onNext(result);
							subscriber.onCompleted();
						} catch (IOException e) {
							subscriber.onError(e);
						}
					}
				}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<String>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						Logger.logException(TAG,
								"getCategory ->onError", e);
						// After a failed request the spinner goes away and the error layout, with
						// its retry and wifi buttons, appears.
						progressBar.setVisibility(View.GONE);
						networkErrorLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onNext(String result) {
						/**
						 * 获取类别异步任务
						 */
						progressBar.setVisibility(View.GONE);
						try {
							/**
							 * code=200表示成功
							 */
							final JSONObject object = new JSONObject(result);
							// The code field is read as a string and must equal "200". Any other
							// value, or a missing field or unparsable body caught below, shows the
							// error layout with the spinner already hidden.
							if (object.getString("code").equals("200")) {
								/**
								 * json转模型类的对象list
								 */
								/**
								 * 创建一个GSON对象
								 */
								final Gson gson = new Gson();
								// The result array is turned back into text and mapped by Gson
								// into a fresh list of FaqCategory objects.
								faqCategories = gson.fromJson(object
										.getJSONArray("result").toString(),
										new TypeToken<List<FaqCategory>>() {
										}.getType());
								/**
								 * GridView装配器
								 */
								final CategoryAdapter adapter = new CategoryAdapter(
										faqCategories, context);
								/**
								 * 将GridView绑定到装配器
								 */
								gridView.setAdapter(adapter);
								/**
								 * 无问题刷新button不可见
								 */
								networkErrorLayout.setVisibility(View.GONE);
							} else {
								networkErrorLayout.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							networkErrorLayout.setVisibility(View.VISIBLE);
						}
					}
				});
		// Each call, including each retry, adds one more subscription to the set.
		subscriptions.add(subscription);
	}
	/**
	 * 加载数据
	 */
	private void loadData() {
		requestCategories();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		titleView.setText(getString(R.string.label_help_faq));
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	@Override
	public void loadIntentData() {
	}
	@Override
	public void initListeners() {
		/**
		 * gridView选项点击事件
		 */
		gridView.setOnItemClickListener(this);
		/**
		 * 重载界面button
		 */
		findViewById(R.id.reload_page).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/**
				 * 刷新界面时隐藏button
				 */
				networkErrorLayout.setVisibility(View.GONE);
				/**
				 * 刷新加载条显示
				 */
				progressBar.setVisibility(View.VISIBLE);
				/**
				 * 重新开始异步任务
				 */
				requestCategories();
			}
		});
		/**
		 * 到网络界面button
		 */
		findViewById(R.id.wifi).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(
							View v) {
						/**
						 * 触发intent到网络界面
						 */
						Intent intent = new Intent(
								"android.settings.WIRELESS_SETTINGS");
						// Opens the system wireless settings through its action string.
						startActivity(intent);
					}
				});
	}

	@Override
	/**
	 * 初始化视图
	 */
	public void initViews() {
		final TextView title = (TextView) findViewById(R.id.tv_title);
		title.getPaint().setFakeBoldText(true);
		titleView = (TextView) findViewById(R.id.action_bar_title);
		backButton = findViewById(R.id.action_bar_button_back);
		backTextView = (TextView) findViewById(R.id.action_bar_text_back);
		/**
		 * 提取（识别）网格视图
		 */
		gridView = (GridView) findViewById(R.id.gridview);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		networkErrorLayout = findViewById(R.id.network_error_layout);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_main_device_help_faq);
		// Set before loadData, because the adapter's getView uses this field.
		context = this;
		initViews();
		initListeners();
		initTitleBar();
		/**
		 * 自动加载数据
		 */
		loadData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unsubscribing the composite stops a pending request's callbacks, and any subscription
		// added afterwards is unsubscribed at once.
		subscriptions.unsubscribe();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		/**
		 * 打开所选类别的详情页
		 */
		startDetail(FragmentMainDeviceHelpFaqDetail.class,
				"FragmentMainDeviceHelpFaqDetail", faqCategories.get(position)
						.getId(), faqCategories.get(position).getName());
	}

	@Override
	public void onResume() {
		super.onResume();
		// The support_faq event is logged on every resume, so returning from a detail page counts
		// again.
		MobclickAgent.onEvent(ApplicationMain.getInstance()
				.getApplicationContext(), "support_faq");
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public class CategoryAdapter extends BaseAdapter {

		public List<FaqCategory> categories;

		public CategoryAdapter(List<FaqCategory> list,
				Context context) {
			categories = list;
		}

		@Override
		public int getCount() {
			// The count follows the list passed in; a later load builds a new adapter rather than
			// changing this one.
			return categories.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			CategoryViewHolder holder;

			// A recycled view reuses the holder kept in its tag, so each row view is inflated and
			// searched only once.
			if (convertView == null) {
				/**
				 * 创建一个convertView给holder占用
				 */
				holder = new CategoryViewHolder();
				/**
				 * 提取/分配到convertView
				 */
				convertView = LayoutInflater.from(context).inflate(
						R.layout.grid_item_faq, parent, false);
				/**
				 * 提取/分配icon和标题到holder
				 */
				holder.icon = (ImageView) convertView.findViewById(R.id.iv_item);
				holder.title = (TextView) convertView.findViewById(R.id.tv_item);
				/**
				 * 绑定holder到convertView的标签（tag）
				 */
				convertView.setTag(holder);
			} else {
				/**
				 * 提取convertView到holder
				 */
				holder = (CategoryViewHolder) convertView.getTag();
			}

			/**
			 * 使用图片加载器 加载图标到holder
			 */
			Glide.with(context)
					.load(categories.get(position).getImageUrl())
					.into(holder.icon);
			/**
			 * 将标题设置给holder的标题
			 */
			holder.title.setText(categories.get(position).getName());

			return convertView;
		}

	}

	/**
	 * 内部类，适用于faq的gridview
	 */
	public static class CategoryViewHolder {
		public ImageView icon;
		public TextView title;
	}
}
