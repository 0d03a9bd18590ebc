/*
 * Shows the saved TuneIn stations as a list, with an empty-state label when there are none.
 * onCreate builds the ActionInitializer, and onActivityCreated then loads the stations through it,
 * so the loader exists before the first refresh. Tapping a row queues the whole list and plays
 * from that row. A row's more action stamps that album as TuneIn and saves it as a preset. The
 * header's more button opens the search page over this one, and an observed fragment-hide message
 * reloads the list.
 */
package com.galsaza.view.pagesmsccontent.radiotune;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.ActionInitializer;
import com.galsaza.action.skin.SkinChangeMessage;
import com.galsaza.adapter.AlbumInfoAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlayService;
import com.galsaza.utils.AlbumQueueUtil;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragTabRadioTuneMyStation extends FragTabTuneInBase {

	ListView listView = null;

	TextView titleView = null;

	Button backButton = null;

	Button moreButton = null;

	/**
	 * Created in onCreate and read by loadStations, so it must exist before refreshList runs.
	 */
	ActionInitializer adapterManager = null;

	TextView emptyLabel = null;

	@Override
	protected int getLayoutResId() {
		return R.layout.frag_tunein_mystation;
	}

	@Override
	public void initViews() {
		Resources resources = WAApplication.appInstance.getResources();
		View view = rootView.findViewById(R.id.vheader);
		emptyLabel = (TextView) rootView.findViewById(R.id.id_lable_empty);
		listView = (ListView) rootView.findViewById(R.id.vlist);
		titleView = (TextView) rootView.findViewById(R.id.vtitle);
		backButton = (Button) rootView.findViewById(R.id.vback);
		moreButton = (Button) rootView.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);

		titleView.setText(SkinResources.getString("tunein_My_Station"));
		initPageView(rootView);

		emptyLabel.setText(SkinResources.getString("tunein_No_stations"));
		// Stays hidden until loadStations finds the album list empty.
		emptyLabel.setVisibility(View.GONE);
	}

	@Override
	public void bindListeners() {

		moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The search page is added and this page is only hidden, not replaced, so it can
				// be shown again without being rebuilt.
				FragTabRadioTunePageSearchMain frag = new FragTabRadioTunePageSearchMain();
				FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
				FragmentNavigator.hideFragment(getActivity(),
						FragTabRadioTuneMyStation.this);
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentNavigator.goBack(getActivity());

			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {

				// Reads the adapter's own data so the tapped position indexes the list that is on
				// screen. The whole list is queued and play starts at that index, so tapping the
				// third row plays index 2 with the other rows queued.
				List<AlbumInfo> listfavorate = ((AlbumInfoAdapter) listView
						.getAdapter()).getData();
				String name = listfavorate.get(position).title;

				AlbumQueueUtil.prepareQueue(listfavorate);
				SourceItemBase sourceItem = new SourceItemBase();
				sourceItem.Name = name;
				sourceItem.Source = "TuneIn";
				sourceItem.SearchUrl = "";
				sourceItem.isRadio = true;
				PlayService.play(sourceItem, listfavorate, position);
				refreshPlayState();
				showPlayView();
			}

		});
	}

	@Override
	public void onSkinChanged() {
	}

	@Override
	public void initSkin() {

		applyEmptyLabelColor();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		adapterManager = new ActionInitializer();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setPageActive(true);

		refreshList();
	}

	/**
	 * Loads the stored station albums and shows the empty label when the count is zero. It returns
	 * a new adapter that is already attached to the list and whose more action saves the chosen
	 * station as a preset.
	 */
	private AlbumInfoAdapter loadStations() {
		List<AlbumInfo> albumlist = adapterManager.getAlbums("@TuneInStation5_@_2_@_0Default");
		if (albumlist.size() == 0) {
			emptyLabel.setText(SkinResources.getString("tunein_No_stations"));
			emptyLabel.setVisibility(View.VISIBLE);
		} else {
			emptyLabel.setVisibility(View.GONE);
		}

		final AlbumInfoAdapter adapter = new AlbumInfoAdapter(getActivity());
		adapter.setData(albumlist);
		listView.setAdapter(adapter);

		adapter.setOnMoreClickListener(new AlbumInfoAdapter.OnMoreClickListener() {

			@Override
			public void onMoreClick(int position, List<AlbumInfo> albums) {
				// selectedAlbum must be set before playSelectedStation runs, because that method
				// reads it.
				selectedAlbum = albums.get(position);
				playSelectedStation();
			}

		});
		return adapter;
	}

	public void refreshList() {

		// Does nothing until initViews has assigned listView.
		if (listView == null)
			return;
		listView.setAdapter(loadStations());
	}

	Handler handler = new Handler();

	/**
	 * Shared between the more-click listener and playSelectedStation, and null until a more action
	 * fires.
	 */
	private AlbumInfo selectedAlbum = null;

	/**
	 * Marks the selected album as TuneIn in its creator, artist and source type, then builds its
	 * metadata. It fills a PresetModeItem with empty search fields, zero paging and no album list,
	 * and passes it to savePreset.
	 */
	private void playSelectedStation() {
		selectedAlbum.creator = "TuneIn";
		selectedAlbum.artist = "TuneIn";
		selectedAlbum.playUri = selectedAlbum.playUri;

		selectedAlbum.sourceType = "TuneIn";
		String Metadata = org.teleal.cling.c.a.a.z.d_2.a(
				selectedAlbum, true);
		PresetModeItem presetItem = new PresetModeItem();
		presetItem.activity = getActivity();
		presetItem.parent = rootView;
		presetItem.search_id = 0;
		presetItem.searchUrl = "";
		presetItem.title = selectedAlbum.title;
		presetItem.search_page = 0;
		presetItem.page_count = 0;
		presetItem.strImgUrl = selectedAlbum.albumArtURI;
		presetItem.albumlist = null;
		presetItem.queueName = org.teleal.cling.c.a.a.z.e.b(selectedAlbum.title);
		presetItem.sourceType = "TuneIn";
		presetItem.Url = org.teleal.cling.c.a.a.n.a.b(selectedAlbum.playUri);
		presetItem.Metadata = Metadata;
		presetItem.isRadio = true;

		savePreset(presetItem);
	}

	private void applyEmptyLabelColor() {

		emptyLabel.setTextColor(ThemeColors.titleColor);

	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);

		if (data instanceof MessageMenuObject) {
			if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				// Posting the reload makes it run on the handler's thread after update returns.
				handler.post(new Runnable() {

					@Override
					public void run() {
						refreshList();
					}
				});
			}
		} else if (data instanceof SkinChangeMessage) {
			onSkinChanged();
		}
	}
}
