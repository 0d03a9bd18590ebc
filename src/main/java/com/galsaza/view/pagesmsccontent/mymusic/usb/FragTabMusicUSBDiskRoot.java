/*
 * Shows the top level of the USB disk with a fixed localized title and lets the user play its
 * tracks, open its folders or save its tracks as a preset. Rows come from trackList when it was
 * restored or set through setTrackList. Otherwise they come from DeviceService.browseUsbDiskRoot,
 * whose result is tagged with the USBDiskQueue source and applied to the adapter on the handler's
 * thread. Tapping a folder pushes a FragTabMusicUSBDiskDetails page for it and hides this one;
 * tapping a track plays the disk's tracks from there. The more button shows only when trackList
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

public class FragTabMusicUSBDiskRoot extends FragTabLocBase {
    View rootView;
    ListView listView;

    private Button moreButton;
    private Button backButton;

    USBDiskRootAdapter adapter;
    TextView titleView = null;

    /**
     * When non-null by the time the activity is created, from saved state or setTrackList, the
     * device is not browsed at all.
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
            rootView = inflater.inflate(R.layout.frag_tab_music_usbdisk_root, null);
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

        adapter = new USBDiskRootAdapter(getActivity());
        listView.setAdapter(adapter);

        titleView = rootView.findViewById(R.id.vtitle);
        titleView.setText(SkinResources.getString("mymusic_USB_Disk"));

        initPageView(rootView);
    }

    @Override
    public void bindListeners() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTabMusicUSBDiskRoot.this.addToPresetQueue();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.goBack(FragTabMusicUSBDiskRoot.this.getActivity());
            }
        });

        adapter.setOnItemClickListener(new USBDiskRootAdapter.RootItemClickListener() {
            @Override
            public void onItemClick(int pos, USBDiskContentItem item) {
                if (item.isMedia) {
                    SourceItemBase sourceItem = new SourceItemBase();
                    sourceItem.Name = titleView.getText().toString() + "_#~";
                    sourceItem.Source = "USBDiskQueue";
                    sourceItem.SearchUrl = "";
                    sourceItem.isRadio = false;
                    // Only the root page sets bCustomList on its source item; the details page
                    // leaves it at its default.
                    sourceItem.bCustomList = true;

                    // Only the disk's tracks go into the queue; the start index is the tapped
                    // track's place among them.
                    List<AlbumInfo> queueItems = new ArrayList<>();
                    int start = 0;
                    for (USBDiskContentItem row : adapter.getItems()) {
                        // start is taken before the row is added, giving the tapped row's index
                        // among tracks: rows [folder, A, B] with B tapped give start 1 and queue
                        // [A, B].
                        if (row == item) start = queueItems.size();
                        if (row.isMedia) queueItems.add(row.albumInfo);
                    }
                    PlayService.play(sourceItem, queueItems, start);

                    ((MusicContentPagersActivity)getActivity()).showPlayView(true);
                } else {
                    // Folder: open it in a details page
                    FragTabMusicUSBDiskDetails details = new FragTabMusicUSBDiskDetails();
                    details.setContentItem(item);
                    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, details, true);
                    // Hiding rather than removing keeps this page's view and rows intact beneath
                    // the details page.
                    FragmentNavigator.hideFragment(getActivity(), FragTabMusicUSBDiskRoot.this);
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
        // A preset list is shown without asking the device; the more button for it is set later,
        // in onResume.
        if (trackList != null) {
            adapter.setItems(trackList);
            adapter.notifyDataSetChanged();
        } else {
            loadContent();
        }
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

        service.browseUsbDiskRoot(new DeviceService.LoadCallback() {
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

                // Posted to handler, so the list update, button and list refresh run on the thread
                // that created the fragment.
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
                        // On failure the list is reset to whatever trackList already held, which
                        // may be an earlier result or null.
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
            // onSaveInstanceState; a restored list then skips loadContent.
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
        // trackList may have been set or reloaded while the page was paused, so the button is
        // re-evaluated here.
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

    /**
     * Must be called before the activity is created to take effect in place of a browse; a later
     * call changes only trackList and the more button check.
     */
    public void setTrackList(List<USBDiskContentItem> items) {
        trackList = items;
    }

    private void addToPresetQueue() {
        if (adapter == null) return;

        PresetModeItem presetModeItem = new PresetModeItem();

        // Only the disk's tracks: a folder row would stand as an empty track.
        List<AlbumInfo> queueItems = new ArrayList<>();
        for (USBDiskContentItem row : adapter.getItems()) {
            // Rows [folder, A, folder, B] give the preset [A, B], in list order.
            if (row.isMedia) queueItems.add(row.albumInfo);
        }

        presetModeItem.activity = getActivity();
        presetModeItem.parent = rootView;
        presetModeItem.search_id = 0;
        presetModeItem.searchUrl = "";
        presetModeItem.title = titleView.getText().toString() + "_#~";
        presetModeItem.search_page = 0;
        presetModeItem.page_count = 1;
        presetModeItem.strImgUrl = "";

        presetModeItem.albumlist = queueItems;
        // The queue name is the title plus the current local time, so saving the disk twice gives
        // two different names.
        presetModeItem.queueName = titleView.getText().toString() + PresetModeItem.getLocalFormatTime();
        presetModeItem.sourceType = "USBDiskQueue";
        presetModeItem.isRadio = false;

        PubPresetFuc fuc = new PubPresetFuc();
        // The preset request takes its activity and parent view from this page, so it runs only
        // while the page has both.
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
