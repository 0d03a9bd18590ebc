/*
 * Shows the tracks of the device's current play queue as the USB disk list, and plays from that
 * queue when a row is tapped. onCreateView reuses one inflated rootView, detaching it from any old
 * parent, then runs initViews, bindListeners and loadData in that order. onActivityCreated shows
 * trackList when setTrackList or saved state supplied it, and otherwise asks DeviceService for the
 * current queue, posting the adapter update back through handler.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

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
import com.galsaza.adapter.AlbumInfoAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.DeviceService;
import com.galsaza.service.PlayService;
import com.galsaza.utils.ViewUtils2;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.io.Serializable;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;

public class FragTabMusicUSBFolder extends FragTabLocBase {

	AlbumInfoAdapter adapter;

	private Button backButton;
	private Button moreButton;
	View rootView;
	ListView listView;
	TextView titleView = null;
    /**
     * When non-null at onActivityCreated it is shown instead of querying the device; it is saved
     * and restored under the key trackList.
     */
    List<AlbumInfo> trackList = null;

	@Override
	public void initViews() {
		WAApplication.appInstance.getResources();

		rootView.findViewById(R.id.vheader);
		listView = (ListView) rootView.findViewById(R.id.vlist);

		backButton = (Button) rootView.findViewById(R.id.vback);

		moreButton = (Button) rootView.findViewById(R.id.vmore);
		moreButton.setVisibility(View.INVISIBLE);

		adapter = new AlbumInfoAdapter(getActivity());
		adapter.setViewMoreType(AlbumInfoAdapter.ViewMoreType.TYPE_INVISIBLE);
		listView.setAdapter(adapter );

		titleView = (TextView) rootView.findViewById(R.id.vtitle);
		titleView.setText(SkinResources.getString("mymusic_USB_Disk"));

		initPageView(rootView);
	}

	@Override
	public void refreshListData() {
		super.refreshListData();
		// After the base refresh, drops the entry held in MusicDataHolder.removedItem from the
		// adapter's list and redraws.
		adapter.getData().remove(MusicDataHolder.removedItem);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentNavigator.goBack(getActivity());
			}
		});

		adapter.setOnMoreClickListener(new AlbumInfoAdapter.OnMoreClickListener() {

			@Override
			public void onMoreClick(int position, List<AlbumInfo> playTrackList) {
				setOptionTracks(playTrackList, position);

				setDeleteOptionVisible(false);
				prepareOptionMenu();
				// The artist option is always offered; album only when the track's album is
				// non-blank, so an album of "  " trims to length 0 and stays hidden.
				setArtistOptionVisible(true);

				AlbumInfo theTrack = playTrackList.get(position);
				if (theTrack.album != null
						&& theTrack.album.trim().length() != 0) {
					setAlbumOptionVisible(true);
				} else {
					setAlbumOptionVisible(false);
				}

				showOptionMenu(listView);
			}
		});

		adapter.setOnItemClickListener(new AlbumInfoAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position,
							   List<AlbumInfo> playTrackList) {
				// Playback goes by queue name and row position, not by the list passed in, so rows
				// must stay in queue order.
				PlayService.playQueue("USBDiskQueue", position);
				goToPlayer();
			}
		});

	}

    @Override
	public void loadData() {
		ViewUtils2.applyFont((ViewGroup) rootView);
		releaseResources();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        if (trackList != null) {
            adapter.setData(trackList);
            adapter.notifyDataSetChanged();
        }else{
            loadUsbTracks();
        }
	}

	@Override
	public void onPause() {
		super.onPause();
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            trackList = (List<AlbumInfo>) savedInstanceState
                    .getSerializable("trackList");
        }
	}

    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        outState.putSerializable("trackList", (Serializable) trackList);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflated only once; on later calls the existing view is detached from its old parent so
		// it can be returned again, and the setup steps rerun on it.
		if (rootView == null) {
			rootView = inflater.inflate(
					R.layout.frag_music_folder_playing_details, null);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		initViews();
		bindListeners();
		loadData();

		return rootView;
	}

	private void loadUsbTracks() {
		DeviceService ds = WAApplication.appInstance.getPlayController();
		// With no play controller nothing loads and no dialog is shown.
		if (ds == null) {
			return;
		}

		WAApplication.appInstance.showLoading(getActivity(), true,SkinResources
				.getString("mymusic_Loading____"));
		ds.getCurrentQueue(new DeviceService.QueueCallback() {
			@Override
			public void onSuccess(final SourceCurrentQueueItem described) {
				final List<AlbumInfo> tracks = described.tracksList;
				// An empty or missing queue only closes the loading dialog; the adapter keeps its
				// previous rows.
				if (tracks == null || tracks.size() == 0) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							WAApplication.appInstance.showLoading(getActivity(), false, null);
						}
					});
					return;
				}

				// tag each track with the USB queue source
				for (AlbumInfo item : tracks) {
					item.sourceType = "USBDiskQueue";
				}
				// The data update, the redraw and the dialog dismissal are posted to the handler.
				handler.post(new Runnable() {
					@Override
					public void run() {
						adapter.setData(tracks);
						adapter.notifyDataSetChanged();
						WAApplication.appInstance.showLoading(getActivity(), false, null);
					}
				});
			}

			@Override
			public void onFailure(Throwable e) {
				// A failed query likewise only closes the dialog.
				handler.post(new Runnable() {
					@Override
					public void run() {
						WAApplication.appInstance.showLoading(getActivity(), false, null);
					}
				});
			}
		});
	}

	/**
	 * Built without a looper argument, so it posts to the looper of the thread that constructs the
	 * fragment; the queue callbacks reach the views through it.
	 */
	Handler handler = new Handler();

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		if(data != null && (data instanceof MessageMenuObject)
				&& ((MessageMenuObject)data).getType().equals(MessageMenuType.TYPE_FRAGMENT_HIDE)) {
			// A fragment-hide menu message posts a redraw of the rows.
			if(handler == null) return;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(adapter != null) adapter.notifyDataSetChanged();
				}
			});
		}
	}

	private void releaseResources() {

	}

    /**
     * Takes effect only when called before onActivityCreated, where it replaces the device query.
     */
    public void setTrackList(List<AlbumInfo> trackList) {
        this.trackList = trackList;
    }
}
