/*
 * Shows the Qobuz download charts as a list that pages from its end, requesting 50 entries at a
 * time from QobuzApi.loadTracks starting at offset. onResume drops the held items, resets offset
 * and sends the first request. Each pull from the end sets offset to the number of held items and
 * requests again. loadCallback posts its result to handler2, which either takes the first page as
 * items or appends only entries whose id is not already held, then hands items to the adapter.
 * Tapping an entry opens a FragNewReleaseDetail built from it.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.adapter.qobuz.DownloadChartsAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzDownloadChartsItem;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail;
import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Download Charts Page
 * 
 */
public class FragDownloadCharts extends FragQobuzBase{

	private Handler handler2 = new Handler();
	private RelativeLayout emptyLayout = null;
	private TextView emptyText = null;
	private List<QobuzBaseItem> items = null;
	private DownloadChartsAdapter adapter = null;
	/**
	 * Start index of the next request. An empty page shows the empty view only while offset is 0
	 * and nothing is held.
	 */
	private int offset = 0;
	
	/**
	 * When shown, the empty layout always carries the content_Fail text, whether the page came
	 * back empty or the request failed.
	 */
	private void showEmptyView(boolean bShow){
		if(bShow){
			emptyLayout.setVisibility(View.VISIBLE);
			
			String strTxt = SkinResources.getString("content_Fail");
			emptyText.setText(strTxt);
		}else{
			emptyLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void applyTheme()
	{
		super.applyTheme();
	}
	
	@Override
	public void initViews()
	{
		WAApplication wa = WAApplication.appInstance;
		wa.getResources();
		
		RelativeLayout container = (RelativeLayout) rootView.findViewById(R.id.container);
		emptyLayout = (RelativeLayout) rootView.findViewById(R.id.emtpy_layout);
		emptyText = (TextView) rootView.findViewById(R.id.emtpy_textview);
		listView = (PTRListView) rootView.findViewById(R.id.vlist);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(ThemeColors.titleColor));
		listView.getRefreshableView().setScrollingCacheEnabled(false);
		showEmptyView(false);
		initPageView(rootView);
		adapter = new DownloadChartsAdapter(getActivity(), this);
		this.listView.setAdapter(adapter);
	}
	
	@Override
	public void bindListeners()
	{
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (items != null) {
					// The next page starts after the held items, so 50 held items give offset 50.
					// With no items held, offset keeps its value.
					offset =  items.size();
				}
				showLogoutDialog();
			}
		});
		
		adapter.setOnItemClickListener(new DownloadChartsAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(int pos) {
				
				FragNewReleaseDetail fragD = new FragNewReleaseDetail();
				QobuzDownloadChartsItem item = (QobuzDownloadChartsItem) items.get(pos);
				fragD.setAlbum(item.coverReleaseItem(item));
				replaceFragment(getActivity(), R.id.vfrag, fragD, true);
			}
		});
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if(rootView == null ){
			rootView = inflater.inflate(R.layout.frag_qobuz_downloadcharts, null);
			
			initViews();
			bindListeners();
			applyTheme();
		}
		
		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With useListMode false, the base onResume leaves listView alone, so the PULL_FROM_END
		// mode set in initViews is kept.
		useListMode = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		applyRefreshMode();
		showLogoutDialog();
	}
	
	// Drops the loaded items so the list is loaded again from the start
	private void applyRefreshMode() {
		if (items != null) {
			items.clear();
			// With items null, the next successful load takes its page as the new list instead of
			// merging into it.
			items = null;
		}
		offset = 0;
	}
	
	QobuzApi.LoadCallback loadCallback = new QobuzApi.LoadCallback() {
		@Override
		public void onSuccess(final List<QobuzBaseItem> d) {
			// The indicator closes the same way showLogoutDialog opened it, chosen by
			// AppConfig.useCustomDialog.
			if (AppConfig.useCustomDialog)
				hideLoading();
			else
				WAApplication.appInstance.showLoading(getActivity(), false, null);
			if (handler2 == null) {
				return;
			}

			if (adapter == null)
				return;
			handler2.post(new Runnable() {
				@Override
				public void run() {
					listView.onRefreshComplete();
					// A non-empty page, or any page after the first, hides the empty view. For
					// example, offset 50 with an empty page keeps the 50 held items. An empty
					// first page shows the empty view only if nothing is held.
					if ((d != null && d.size() != 0) || offset != 0) {
						showEmptyView(false);
						
						if (items != null && items.size() > 0) {
							if (d != null)
								addNewItems(d);
						} else {
							// items now refers to the list d that was passed in, and later pages
							// are appended to that same list.
							items = d;
						}
					} else if (items == null || items.size() == 0) {
						showEmptyView(true);
					}
					adapter.setItems(items);
					adapter.notifyDataSetChanged();
				}
			});
		}

		@Override
		public void onError(Throwable e, int representedModelStartOffset) {
			handler2.post(new Runnable() {
				@Override
				public void run() {
					// On error the held items stay on screen, and the empty view appears only when
					// none are held.
					if (items != null && items.size() != 0) {
						showEmptyView(false);
						adapter.setItems(items);
						adapter.notifyDataSetChanged();
					} else {
						showEmptyView(true);
					}
					listView.onRefreshComplete();
					if (AppConfig.useCustomDialog)
						hideLoading();
					else
						WAApplication.appInstance.showLoading(getActivity(), false, null);
				}
			});
		}
	};
	
	// Shows the loading indicator and requests the next page of charts
	private void showLogoutDialog() {
		showEmptyView(false);

		if (AppConfig.useCustomDialog) {
			dialogItem.cxt = getActivity();
			dialogItem.message = SkinResources.getString("");
			dialogItem.visible = true;
			dialogItem.bNavigationBackClick = true;
			dialogItem.bAutoDefineDialog = true;
			showProgressDialog(dialogItem);
		} else
			WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("qobuz_Loading____"));
		
		QobuzApi.loadTracks(offset, 50, loadCallback);
	}
	
	/**
	 * Keeps only the QobuzDownloadChartsItem entries whose id no held item already has; entries of
	 * other types are dropped. Each candidate is compared only against items, not against
	 * addItems, so two new entries with the same id are both appended. The caller guarantees that
	 * items is non-null.
	 */
	private void addNewItems(List<QobuzBaseItem> newItems) {
		List<QobuzBaseItem> addItems = new ArrayList<QobuzBaseItem>();
		for (int i = 0, len = newItems.size(); i < len; i++) {
			QobuzBaseItem needCheckItem = newItems.get(i);
			if (!(needCheckItem instanceof QobuzDownloadChartsItem)) {
				continue;
			}
			
			boolean hasSame = false;
			for (int j = 0, size = items.size(); j < size; j++) {
				if (items.get(j) instanceof QobuzDownloadChartsItem) {
					if (((QobuzDownloadChartsItem)items.get(j)).id.equals(((QobuzDownloadChartsItem)needCheckItem).id)) {
						hasSame = true;
						break ;
					}
				}
			}
			
			if (!hasSame) {
				addItems.add(needCheckItem);
			}
			
		}
		
		items.addAll(addItems);
	}
}
