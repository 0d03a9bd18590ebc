/*
 * Shows the recently played album list that AlbumQueueUtil returns, and turns taps into actions: a
 * tap opens the song options menu, a long press plays the list from that row, and the more button
 * opens either a management activity or preset mode. onCreateView runs initViews, bindListeners
 * and applyTheme in that order; the order matters because bindListeners attaches listeners to the
 * adapter that initViews creates. The fragment observes MenuSlideManager from onCreate until
 * onDestroy. It reloads the list whenever a fragment-hide message arrives.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.MusicDeleteAction;
import com.galsaza.action.skin.SkinChangeMessage;
import com.galsaza.adapter.AlbumListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlayService;
import com.galsaza.utils.AlbumQueueUtil;
import com.galsaza.view.dialog.MoreMenuDialog;
import com.galsaza.view.dialog.SongOptionsDialog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import config.AppConfig;
import config.ThemeColors;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.c.a.a.z.a;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragTabMusicHistory extends FragTabLocBase implements Observer {

    private View rootView = null;
    private ListView listView = null;
    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;
    /**
     * Only its screen position and minimum height are read, to place the more menu just below it.
     */
    View headerView;

    private String title = "";

    private AlbumListAdapter musicHistoryAdapter = null;
    
    /**
     * A new dialog is built on each more-button click; menuListener closes whichever dialog this
     * field holds at that moment.
     */
    MoreMenuDialog  moreMenuDialog = null;

    /**
     * Created with the constructing thread's looper; update() posts list reloads here so that view
     * changes run on that thread.
     */
    Handler handler = new Handler();

	private Resources resources = null;

    /**
     * While true, the back button leaves edit mode instead of navigating back.
     */
    private boolean editMode = false;

    /**
     * Counts an item only if its playUri is not blank; an item whose source type equals a.b counts
     * only when AppConfig.enableSourcePreset is on. For example, one a.b item with presets
     * disabled gives false, and the preset entry is offered accordingly. openRecentlyPreset
     * applies the same filter.
     */
    private boolean hasRecentlyItems() {
		List<AlbumInfo> items = AlbumQueueUtil.getAlbumList();
		List<AlbumInfo> valids = new ArrayList<AlbumInfo>();
		for (AlbumInfo item : items) {
			if (item.playUri.trim().length() <= 0)
				continue;
			if (item.getSourceType().equals(a.b)) {
				if (AppConfig.enableSourcePreset) {
					valids.add(item);
				}
			} else {
				valids.add(item);
			}
		}
		return valids.size() > 0;
	}

	/**
	 * Decides on the unfiltered list size, so a list made only of blank-URI items still hides the
	 * empty view.
	 */
	private void updateEmptyView() {
		List<AlbumInfo> items = AlbumQueueUtil.getAlbumList();
		if (items.size() == 0) {
			showEmptyView(rootView, true);
		} else {
			showEmptyView(rootView, false);
		}
	}

    @Override
    public void initViews() {
		resources = WAApplication.appInstance.getResources();
		headerView = rootView.findViewById(R.id.vheader);
        listView = (ListView) rootView.findViewById(R.id.vlist);
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
		TextView textView = (TextView) rootView.findViewById(R.id.emtpy_textview);
        moreButton.setVisibility(View.VISIBLE);
		setEmptyText(rootView, SkinResources.getString("mymusic_No_song"));
		List<AlbumInfo> items = AlbumQueueUtil.getAlbumList();
        musicHistoryAdapter = new AlbumListAdapter(getActivity());
        musicHistoryAdapter.setData(items);
        listView.setAdapter(musicHistoryAdapter);
        titleView.setText(title);
        initPageView(rootView);
		updateEmptyView();
    }
    
    @Override
    public void deleteSelectedItem(){
		SongOptionsDialog dialog = optionsDialog;
		// Reads the item from the dialog's own album list. The adapter row is then removed by the
		// same index, so both lists must share the same order.
		AlbumInfo item = dialog.albumList.get(dialog.selectedIndex);
        if (item == null) {
            return ;
        }

		// The stored entry is deleted first, and only then is the on-screen row removed, so the
		// list does not show a row that still exists in storage.
		new MusicDeleteAction().deleteItem(item);
		musicHistoryAdapter.getData().remove(optionsDialog.selectedIndex);
        musicHistoryAdapter.notifyDataSetChanged();
		WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("devicelist_Delete_success"));
		if(optionsDialog!=null)optionsDialog.dismiss();
        // Notifies MenuSlideManager after the list has changed, once the dialog is dismissed.
        MenuSlideManager.getInstance().refresh();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public void bindListeners() {
        setupListView(listView);
        backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Outside edit mode this is a normal back navigation. Inside it, the parent
				// activity is asked to turn edit mode off, which is only possible when the host is
				// MusicContentPagersActivity.
				if (!editMode)
					FragmentNavigator.goBack(getActivity());
				else {
					if (getActivity() instanceof MusicContentPagersActivity) {
						MusicContentPagersActivity parent = (MusicContentPagersActivity) getActivity();
						parent.setEditMode(false);
					}
				}
			}
		});

        moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean hasRecently = hasRecentlyItems();

				// Place the menu right below the header
				int[] location = new int[2];
				// The screen y position plus the header's minimum height gives the menu's top
				// edge. For example, a header at y=75 with minimum height 48 places the menu at
				// y=123.
				headerView.getLocationOnScreen(location);
				int x = location[0];
				int y = location[1] + headerView.getMinimumHeight();

				String mgtstr = SkinResources.getString("mymusic_Manage");
				String recentStr = SkinResources.getString("mymusic_Preset");
				// hasRecently is passed to the dialog, which decides whether the preset entry is
				// usable. The labels are set after showMenu, once the dialog is shown.
				moreMenuDialog = new MoreMenuDialog(getActivity(),0 ,y , true, hasRecently);
				moreMenuDialog.setListener(menuListener);
				moreMenuDialog.showMenu();
				moreMenuDialog.setManageText(mgtstr);
				moreMenuDialog.setPresetText(recentStr);
			}
		});

        musicHistoryAdapter.setItemClickListener(new AlbumListAdapter.ItemClickListener() {

            @Override
            public void onItemClick(int position, List<AlbumInfo> items) {
                setOptionTracks(items, position);
                // Delete is disabled while prepareOptionMenu runs and re-enabled afterwards, so
                // the final state does not depend on what preparation resets.
                setDeleteEnabled(false);
                prepareOptionMenu();
				setPresetEnabled(true);
                // The album entry is enabled only for a non-blank album name. A name of "  " trims
                // to length 0 and disables it.
                if (items.get(position).album != null && items.get(position).album.trim().length() != 0) {
                    setAlbumEnabled(true);
                } else {
                    setAlbumEnabled(false);
                }
                setDeleteEnabled(true);
                showOptionMenu(listView);
            }
        });

		musicHistoryAdapter.setItemLongClickListener(new AlbumListAdapter.ItemLongClickListener() {
			@Override
			public void onItemLongClick(int position, List<AlbumInfo> items) {
				// Prepares the queue from the whole visible list, then starts playback at the
				// pressed position under a source item built from a.b, and opens the player.
				AlbumQueueUtil.prepareQueue(items);
				SourceItemBase itemNew = new SourceItemBase();
				itemNew.Source = a.b;
				itemNew.Name = a.b;
				itemNew.SearchUrl = "";
				itemNew.isRadio = false;
				PlayService.play(itemNew, items, position);
				goToPlayer();
			}
		});
    }
    
    @Override
	public void applyTheme() {
    	applyMoreIconSkin();
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with deleteObserver in onDestroy; without that removal the manager would keep
        // calling a destroyed fragment.
        MenuSlideManager.getInstance().addObserver(this);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across view recreation. Android throws if a view that already
		// has a parent is added again, so it is detached from its old parent first.
		if (rootView == null)
			rootView = inflater.inflate(R.layout.frag_music_playing_history, null);
		else {
			if (rootView.getParent() != null) {
				ViewGroup parent = (ViewGroup) rootView.getParent();
				parent.removeView(rootView);
			}
		}

		initViews();
		bindListeners();
		applyTheme();
		return rootView;
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
        MenuSlideManager.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data == null) {
            return;
        }

        if (data instanceof MessageMenuObject) {
            MessageMenuObject message = (MessageMenuObject) data;
            // Only the fragment-hide message triggers a reload. The list is re-read from
            // AlbumQueueUtil and the adapter is re-attached so that the ListView redraws from the
            // new data.
            if (message.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler == null) {
                    return;
                }
				Runnable r = new Runnable() {

					@Override
                    public void run() {
						List<AlbumInfo> items = AlbumQueueUtil.getAlbumList();
                        musicHistoryAdapter.setData(items);
                        listView.setAdapter(musicHistoryAdapter);
						updateEmptyView();
                    }
                };
				handler.post(r);

            }
        } else if (data instanceof SkinChangeMessage) {
			// onSkinChanged is empty here, so skin messages currently change nothing.
			onSkinChanged();
		}
    }

	private void applyMoreIconSkin() {
		// The more icon is tinted with a two-state color list, disabledColor and accentColor, so
		// it follows the theme colors.
		Drawable tintDrawable = SkinResources.tintDrawable(
				SkinResources.wrapDrawable(resources.getDrawable(R.drawable.select_icon_more)),
				SkinResources.createColorStateList(ThemeColors.disabledColor, ThemeColors.accentColor));

		moreButton.setBackground(tintDrawable);
	}

	@Override
	public void onSkinChanged() {}

    MoreMenuDialog.MoreMenuListener menuListener = new MoreMenuDialog.MoreMenuListener() {

		@Override
		public void onManageClick() {
			moreMenuDialog.closeMenu();
            openRecentlyManager();
		}

		@Override
		public void onPresetClick() {
            moreMenuDialog.closeMenu();
			openRecentlyPreset();
		}
	};
    
    void openRecentlyManager() {
        if (getActivity() == null) {
            return;
        }

        // The manager activity receives key 0 and the full unfiltered list. The list is cast to
        // Serializable to fit into the Bundle.
        Intent it = new Intent(getActivity(), TabMusicRecentlyMgtActivity.class);
        Bundle b = new Bundle();
        int key = 0;
        b.putInt("recently_key", key);
		b.putSerializable("recently_list", (Serializable) AlbumQueueUtil.getAlbumList());
        it.putExtras(b);
        startActivity(it);
    }

    /**
     * Builds the preset request from the same filtered items as hasRecentlyItems, so the presets
     * match what enabled the menu entry.
     */
    private void openRecentlyPreset() {
		List<AlbumInfo> items = AlbumQueueUtil.getAlbumList();
		List<AlbumInfo> valids = new ArrayList<AlbumInfo>();

		for (AlbumInfo item : items) {
			if (item.playUri.trim().length() <= 0)
				continue;
			if (item.getSourceType().equals(a.b)) {
				if (AppConfig.enableSourcePreset) {
					valids.add(item);
				}
			} else {
				valids.add(item);
			}
		}

		// queueName and sourceType are both "RecentlyQueue". Search and paging fields are zero or
		// empty because this list comes from local history, not from a search.
		PresetModeItem item = new PresetModeItem();
        item.activity = getActivity();
        item.parent = rootView;
        item.search_id = 0;
        item.searchUrl = "";
        item.title = title;
        item.search_page = 0;
        item.page_count = 0;
        item.strImgUrl = "";
		item.albumlist = valids;
		item.queueName = "RecentlyQueue";
		item.sourceType = "RecentlyQueue";
		item.isRadio = false;
		showPresetMode(item);
    }

	public void setTitle(String title) {
		this.title = title;
	}
}
