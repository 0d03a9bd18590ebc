/*
 * Shows the contents of one USB disk folder, given by setContentItem before the page is shown, and
 * lets the user play its tracks or save them as a preset. After the activity is created,
 * loadContent asks DeviceService.browseUsbDisk for the folder's rows. It tags each row's album
 * info with the USBDiskQueue source and posts them to the handler, which stores them in trackList
 * and the adapter. Tapping a track plays the list's tracks from that one. Tapping a folder pushes
 * another page of this class and hides this one. The more button appears only when the loaded list
 * holds media.
 */
package com.galsaza.view.pagesmsccontent.mymusic.usb;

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
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.DeviceService;
import com.galsaza.service.PlayService;
import com.galsaza.utils.ViewUtils2;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabLocBase;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import config.ThemeColors;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragTabMusicUSBDiskDetails extends FragTabLocBase {
    View rootView;
    ListView listView;

    private Button moreButton;
    private Button backButton;

    USBDiskDetailsAdapter adapter;
    TextView titleView = null;

    /**
     * Folder whose rows this page lists; both the title and the browse request read it, so it must
     * be set before the view is created.
     */
    private USBDiskContentItem contentItem;
    /**
     * Rows from the last successful load; null until then, and kept across recreation through the
     * saved state.
     */
    List<USBDiskContentItem> trackList = null;

    /**
     * Bound to the thread that constructs the fragment; every posted UI update below runs there.
     */
    Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so a reused view is first detached
        // from its old parent, because Android refuses to add a view that already has one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_tab_music_usbdisk_details, null);
        } else {
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }

        // initViews must run before bindListeners, since the listeners attach to the buttons and
        // adapter that initViews creates.
        initViews();
        bindListeners();
        applyTheme();

        return rootView;
    }

    @Override
    public void initViews() {
        WAApplication.appInstance.getResources();
        rootView.findViewById(R.id.vheader);

        listView = rootView.findViewById(R.id.list_view);

        backButton = rootView.findViewById(R.id.vback);
        moreButton = rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.INVISIBLE);

        adapter = new USBDiskDetailsAdapter(getActivity());
        listView.setAdapter(adapter);

        titleView = rootView.findViewById(R.id.vtitle);
        // Only a folder row supplies the title; with no item, or a media item, the layout's own
        // text stays.
        if (contentItem != null && !contentItem.isMedia ) {
            titleView.setText(contentItem.name);
        }

        initPageView(rootView);
    }

    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTabMusicUSBDiskDetails.this.addToPresetQueue();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.goBack(FragTabMusicUSBDiskDetails.this.getActivity());
            }
        });

        adapter.setOnItemClickListener(new USBDiskDetailsAdapter.DetailsItemClickListener() {
            @Override
            public void onItemClick(int pos, USBDiskContentItem item) {
                if (item.isMedia) {
                    SourceItemBase sourceItem = new SourceItemBase();
                    // The "_#~" suffix is also used for the preset title, so both entries take the
                    // same name form.
                    sourceItem.Name = titleView.getText().toString() + "_#~";
                    sourceItem.Source = "USBDiskQueue";
                    sourceItem.SearchUrl = "";
                    sourceItem.isRadio = false;

                    // Only the folder's tracks go into the queue; the start index is the tapped
                    // track's place among them.
                    List<AlbumInfo> queueItems = new ArrayList<>();
                    int start = 0;
                    for (USBDiskContentItem row : adapter.getItems()) {
                        // The tapped row is compared before rows are added, so start is its index
                        // among tracks only: for rows [folder, A, folder, B], tapping B gives
                        // start 1 and queue [A, B].
                        if (row == item) start = queueItems.size();
                        if (row.isMedia) queueItems.add(row.albumInfo);
                    }
                    PlayService.play(sourceItem, queueItems, start);

                    ((MusicContentPagersActivity)getActivity()).showPlayView(true);
                } else {
                    // Folder: open it in a new details page
                    FragTabMusicUSBDiskDetails details = new FragTabMusicUSBDiskDetails();
                    details.setContentItem(item);
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, details, true);
                    // This page is hidden rather than removed, so its view and loaded rows remain
                    // in place under the new page.
                    FragmentNavigator.hideFragment(getActivity(), FragTabMusicUSBDiskDetails.this);
                }
            }
        });
    }

    @Override
    public void applyTheme() {
        ViewUtils2.applyFont((ViewGroup) rootView);
        setupPage();
    }

    private void setupPage() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The folder is browsed on every activity creation, even when trackList was restored from
        // saved state.
        loadContent();
    }

    private void loadContent() {
        DeviceService service = WAApplication.appInstance.getPlayController();
        // With no device controller, nothing loads and no loading dialog is shown.
        if (service == null) return;

        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("mymusic_Loading____"));
        // Hide the loading dialog if loading hasn't finished within 15 seconds
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This delayed hide is not removed when loading finishes, so it still fires 15
                // seconds later.
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        }, 15000);

        service.browseUsbDisk(contentItem, new DeviceService.LoadCallback() {
            @Override
            public void onSuccess(final List<USBDiskContentItem> trackItems) {
                // The dialog is hidden before the result is checked, so a null or empty result
                // leaves trackList, the list and the more button unchanged.
                WAApplication.appInstance.showLoading(getActivity(), false, null);
                if (trackItems == null || trackItems.size() == 0) {
                    return;
                }

                for (USBDiskContentItem item : trackItems) {
                    // Every row is tagged before it reaches the list, so playing or presetting any
                    // of them carries the USBDiskQueue source.
                    item.albumInfo.sourceType = "USBDiskQueue";
                }

                // Posted to handler, so the list update and refresh run on the thread that
                // constructed this fragment.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        trackList = trackItems;
                        adapter.setItems(trackList);
                        updateMoreButton();
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure no new rows exist; the list is reset to whatever trackList
                        // already held, which may be an earlier result or null.
                        updateMoreButton();
                        adapter.setItems(trackList);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The unchecked cast restores the list stored under the same key in
            // onSaveInstanceState.
            trackList = (List<USBDiskContentItem>) savedInstanceState.getSerializable("trackList");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The cast throws ClassCastException if the runtime list does not implement Serializable;
        // a null list passes the cast.
        outState.putSerializable("trackList", (Serializable) trackList);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPageDestroy() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // trackList may have changed while the page was paused or hidden, so the button is
        // re-evaluated.
        updateMoreButton();
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // Only a TYPE_FRAGMENT_HIDE menu message triggers a redraw, and the redraw is posted to
        // the handler's thread.
        if (data != null && (data instanceof MessageMenuObject)
                && ((MessageMenuObject) data).getType().equals(MessageMenuType.TYPE_FRAGMENT_HIDE)
                && handler != null) {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
            });
        }
    }

    public void setContentItem(USBDiskContentItem item) {
        contentItem = item;
    }

    /**
     * Turns every row now in the adapter into album info with USBQueueManager and hands it to
     * PubPresetFuc as one preset. The queue name is the title plus the current local time, so
     * saving the same folder twice gives different names.
     */
    private void addToPresetQueue() {
        if (adapter == null) return;

        PresetModeItem presetModeItem = new PresetModeItem();

        List<AlbumInfo> queueItems = USBQueueManager.getInstance().toAlbumInfoList(adapter.getItems());

        presetModeItem.activity = getActivity();
        presetModeItem.parent = rootView;
        presetModeItem.search_id = 0;
        presetModeItem.searchUrl = "";
        presetModeItem.title = titleView.getText().toString() + "_#~";
        presetModeItem.search_page = 0;
        presetModeItem.page_count = 1;
        presetModeItem.strImgUrl = "";

        presetModeItem.albumlist = queueItems;
        presetModeItem.queueName = titleView.getText().toString() + PresetModeItem.getLocalFormatTime();
        presetModeItem.sourceType = "USBDiskQueue";
        presetModeItem.isRadio = false;

        PubPresetFuc fuc = new PubPresetFuc();
        fuc.doPresetAlbums(presetModeItem);
    }

    private void updateMoreButton() {
        // Visibility follows USBQueueManager.containsMedia on trackList. When visible, the preset
        // icon is tinted with the title colors for normal and pressed states, and a null tint
        // result keeps the current background.
        if (USBQueueManager.getInstance().containsMedia(trackList)) {
            moreButton.setVisibility(View.VISIBLE);

            Drawable selectorIcon = SkinResources.wrapDrawable(WAApplication.resourcesHolder.getDrawable(R.drawable.select_icon_msc_preset));
            Drawable drawable = SkinResources.tintDrawable(selectorIcon,
                    SkinResources.createColorStateList(ThemeColors.titleColor, ThemeColors.titleColorPressed));

            if (drawable != null) {
                moreButton.setBackground(drawable);
            }
        } else {
            moreButton.setVisibility(View.INVISIBLE);
        }
    }

}
