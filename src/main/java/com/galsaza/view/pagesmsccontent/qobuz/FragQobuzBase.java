/*
 * Base for the Qobuz content pages. It holds their list or grid views, a handler for posted UI
 * work, the shared loading-dialog item, and the source item used when adding tracks. While a page
 * exists it observes MessageBus. A login status reporting logged out shows a dialog that leads to
 * FragQobuzLogin, unless skipLoginUpdate consumes that message. addToPlayNext starts the play-next
 * chain: PlayNextCallback fetches the queue, then adds the track, removing an already-queued copy
 * first.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.CusDialogProgItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.qobuz.observable.LoginStatus;
import com.galsaza.model.qobuz.observable.MessageBus;
import com.galsaza.model.qobuz.observable.MessageType;
import com.galsaza.model.qobuz.observable.QobuzMessage;
import com.galsaza.service.PlayService;
import com.galsaza.utils.ProgressManager;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragQobuzBase extends FragTabBackBase {

	protected PTRListView listView;
	protected PTRGridView gridView;
	/**
	 * Bound to the looper of the thread that constructs the fragment. AddFailedTask,
	 * FallbackFailedTask and the logout dialog are posted to it.
	 */
	Handler handler = new Handler();

	/**
	 * When false, onResume leaves listView's pull mode unchanged, while gridView is still switched
	 * to both ends.
	 */
	public boolean useListMode = true;

	/**
	 * Set while a page waits for the answer that opens its options (a track's or album's
	 * favourite state); cleared when the options close, so a late answer is dropped.
	 */
	protected boolean isActive;

	/**
	 * This method is private, so a subclass's own applyRefreshMode does not override it. It runs
	 * on every resume and affects only the views that exist.
	 */
	private void applyRefreshMode() {
		if (gridView != null) {
			gridView.setMode(PullToRefreshBase.Mode.BOTH);
			gridView.setJustScrolling(true);
		}

		if (listView != null && useListMode) {
			listView.setMode(PullToRefreshBase.Mode.BOTH);
			listView.setJustScrolling(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		applyRefreshMode();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		WAApplication wa = WAApplication.appInstance;
		wa.getResources();
		super.onCreate(savedInstanceState);
		// The observer is added here and removed in onDestroy, so update() gets bus messages for
		// the whole fragment lifetime, not only while the page is visible.
		MessageBus.getInstance().addObserver(this);
	}

	@Override
	public void onDestroy() {
		MessageBus.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	public CusDialogProgItem dialogItem = new CusDialogProgItem();

	/**
	 * Closes the custom dialog by passing an item with visible false through showProgressDialog,
	 * so ProgressManager gets it too. If dialogItem was nulled, it is recreated first.
	 */
	@Override
	public void hideLoading() {
		super.hideLoading();
		if (dialogItem == null)
			dialogItem = new CusDialogProgItem();
		dialogItem.cxt = getActivity();
		dialogItem.message = "";
		dialogItem.visible = false;
		dialogItem.bNavigationBackClick = true;
		dialogItem.bAutoDefineDialog = true;
		showProgressDialog(dialogItem);
	}

	protected void onEnterAnimationEnd() {

	}

	@Override
	public void initPageView(View v) {
		super.initPageView(v);
	}

	/**
	 * With nextAnim 0 there is no resource to load, so the default animation is used. For an
	 * entering animation, onEnterAnimationEnd runs when the animation finishes.
	 */
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		if (nextAnim == 0) {
			return super.onCreateAnimation(transit, enter, nextAnim);
		}

		Animation a = AnimationUtils.loadAnimation(getActivity(), nextAnim);
		if (enter && a != null) {
			a.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					onEnterAnimationEnd();
				}
			});
		}
		return a;
	}

	/**
	 * The flag is static and shared by every Qobuz page. The first observer to get the next
	 * login-status message, in any state, resets the flag and ignores that message.
	 */
	public static boolean skipLoginUpdate;

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		if (data instanceof QobuzMessage) {
			QobuzMessage message = (QobuzMessage) data;
			if (message.getType() == MessageType.Type_Login_Status) {
				LoginStatus status = message.getStatus();
				if (skipLoginUpdate) {
					skipLoginUpdate = false;
					return;
				}
				if (status.loggedIn) {
					return;
				}

				// Observable calls update() on the thread that notified, so the dialog is posted
				// to handler.
				FragQobuzBase.this.handler.post(new Runnable() {
					@Override
					public void run() {
						showLogoutDialog();
					}
				});
			}
		}
	}

	private void showLogoutDialog() {
		// The host must be a MusicContentPagersActivity. Confirming clears its back stack and
		// shows FragQobuzLogin without adding it to the back stack.
		ContentQueueHelper.showDialog(getActivity(), "", SkinResources.getString("qobuz_Qobuz_account_has_logout"), SkinResources.getString("qobuz_I_got_it"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContentQueueHelper.dismissDialog();
				((MusicContentPagersActivity) getActivity()).clearBackStack();
				FragQobuzLogin frag = new FragQobuzLogin();
				FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, frag, false);
			}
		});
	}

	/**
	 * If the activity or its FragmentManager is null, nothing happens. commit() schedules the
	 * replacement; it is not applied at once.
	 */
	public static void replaceFragment(FragmentActivity activity, int id, Fragment frag, boolean addToBackStack) {
		if (activity == null)
			return;

		FragmentManager fm = activity.getSupportFragmentManager();
		if (fm == null)
			return;

		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.frag_left_in, R.anim.frag_left_out);
		if (ft == null)
			return;

		ft.replace(id, frag);
		if (addToBackStack) {
			ft.addToBackStack(null);
		}
		ft.commit();
	}

	public SourceItemBase sourceItem = new SourceItemBase();
	/**
	 * PlayNextCallback refills this list with the device's current queue and then searches it for
	 * the chosen track.
	 */
	List<AlbumInfo> trackQueue = new ArrayList<>();

	/**
	 * Works on the entry selected in optionsDialog, so that dialog must hold a valid
	 * selectedIndex. A disabled option does nothing. A missing device, or a play medium without a
	 * song list, gives the unable toast. A track that matches the playing one on title, album and
	 * artist gives the already-playing toast.
	 */
	public void addToPlayNext(SongOptionItem option) {
		if (!option.bEnable)
			return;

		final AlbumInfo info = optionsDialog.albumList.get(optionsDialog.selectedIndex);
		DeviceItem devItem = WAApplication.appInstance.currentDevice;
		if (devItem != null) {
			if (!devItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK") && !devItem.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL")) {
				WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("qobuz_Unable_to_complete_this_operation"));
				return;
			}
			AlbumInfo currentInfo = WAApplication.appInstance.currentDevice.devInfoExt.getAlbumInfo();
			if (currentInfo.title.equals(info.title) && currentInfo.album.equals(info.album) && currentInfo.artist.equals(info.artist)) {
				WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("qobuz_The_music_is_playing"));
				return;
			}

			// AddFailedTask, AddTrackCallback, FallbackAddCallback and FallbackFailedTask each
			// close this indicator.
			WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("qobuz_Please_wait"));
			PlayService.getCurrentQueue(new PlayNextCallback(this, info));
		} else {
			WAApplication.appInstance.showToast(getActivity(), true, SkinResources.getString("qobuz_Unable_to_complete_this_operation"));
		}
	}

	/** After a play was handed to the speaker: the host shows its play view. */
	protected void onPlayStarted() {
		if (getActivity() instanceof MusicContentPagersActivity) {
			((MusicContentPagersActivity) getActivity()).showPlayView(true);
		}
	}

	/** Before a page goes back: its loading dialog closes. */
	protected void prepareBack() {
		hideLoading();
	}

	/** Keeps the item's tracks in a preset slot of the speaker. */
	public void showPresetDialog(PresetModeItem item) {
		new PubPresetFuc().doPresetAlbums(item);
	}

	@Override
	public void showProgressDialog(CusDialogProgItem dialogItem) {
		 super.showProgressDialog(dialogItem);
		 ProgressManager.getInstance().show(dialogItem);
	}

	/** Whether the page picks an alarm's music (its host is AlarmMusicSelectActivity) instead of playing. */
	protected boolean bAlarmMode;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		bAlarmMode = context instanceof AlarmMusicSelectActivity;
	}

	/** Whether the page has its options sheet (made with the page). */
	protected boolean hasMoreDialog() {
		return optionsDialog != null;
	}

	/** Shuffle on the current speaker: on (play mode 2, the list shuffled) or off (0, the list in order). */
	protected void setShuffle(boolean shuffle) {
		if (WAApplication.appInstance.getPlayController() != null)
			WAApplication.appInstance.getPlayController().setPlayMode(shuffle ? 2 : 0);
	}

	/** In alarm mode: the source (its list address and the track to start at) becomes the alarm's music. */
	protected void setAlarmSource(SourceItemBase source) {
		org.teleal.cling.support.playqueue.callback.model.a queue = new org.teleal.cling.support.playqueue.callback.model.a();
		queue.c = source.SearchUrl;
		// A numeric LastPlayIndex is parsed, so "4" gives 4, and any other value gives 1.
		queue.f = StringUtils.isNumeric(source.LastPlayIndex) ? Integer.parseInt(source.LastPlayIndex) : 1;
		AlarmContextItem item = new AlarmContextItem(source.Source, queue);
		// The item is handed to the host's selectAlarmItem, so this needs the host to be an
		// AlarmMusicSelectActivity, which is what bAlarmMode reports.
		item.setName(source.Name);
		((AlarmMusicSelectActivity) getActivity()).selectAlarmItem(item);
	}
}
