/*
 * Shows the logged-in user's Pandora stations in a pull-to-refresh list and plays the one that is
 * tapped. Each onResume starts a RefreshThread that calls PandoraLoader.load every three seconds
 * while needsRefresh is true. loadCallback clears that flag once every returned station has a
 * picture URL, so polling stops by itself, and onPause also stops the thread. Results reach the
 * list by posting to handler, which also holds the 25-second loading timeout that a finished or
 * failed load cancels. The top-right button shows the session name and opens the login page.
 */
package com.galsaza.view.pagesmsccontent.pandora;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.pandora.PandoraListAdapter;
import com.galsaza.action.pandora.PandoraLoader;
import com.galsaza.action.pandora.PandoraLoginSessions;
import com.galsaza.action.skin.SkinChangeMessage;
import com.galsaza.app.WAApplication;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlayService;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.b_2;

public class FragTabPandoraContent extends FragTabPandoraBase {

    /**
     * Replaced with a new loader on each onResume, and used from the refresh thread through
     * requestPandoraList.
     */
    PandoraLoader pandoraLoader = null;
    /**
     * Bound to the thread that creates the fragment; the load callback posts list updates through
     * it rather than touching views directly.
     */
    Handler handler = new Handler();
    /**
     * Set by the adapter's item click just before playSelectedItem reads its name and picture URL.
     */
    SourceItemBase selectedItem = null;
    PandoraListAdapter listAdapter;
    RelativeLayout contentLayout;
    PTRListView listView;
    TextView titleView;
    Button backButton;
    Button moreButton;
    /**
     * Written by loadCallback and read by RefreshThread's loop condition, hence volatile; true
     * means some station still lacks a picture URL.
     */
    private volatile boolean needsRefresh = true;
    private RefreshThread refreshThread = null;

    PandoraLoader.PandoraLoadCallback loadCallback = new PandoraLoader.PandoraLoadCallback() {
        @Override
        public void onLoaded(String category, b_2 queue) {
            // Takes the Pandora entries from the returned queue; each one is cast to
            // SourceItemPandora below.
            final List<SourceItemBase> items = queue.a("Pandora");
            // The loop ends with needsRefresh true if any PicUrl is blank after trimming, and
            // false if all have one. For URLs "a" then "", the first sets false and the second
            // sets true and breaks. An empty list leaves the flag unchanged, so polling goes on.
            for (SourceItemBase item : items) {
                SourceItemPandora PD = (SourceItemPandora) item;
                if (PD.PicUrl.trim().length() == 0) {
                    needsRefresh = true;
                    break;
                }
                needsRefresh = false;
            }
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            if (handler != null) {
                // Drops pending posts, including the 25-second loading timeout from onResume,
                // since the indicator is already hidden.
                handler.removeCallbacksAndMessages(null);
            }
            if (handler != null) {
                // View and adapter changes are made inside the posted runnable, on handler's
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        moreButton.setText(PandoraLoginSessions.Name);
                        listAdapter.setItems(items);
                        listAdapter.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public void onError(Throwable error) {
            // Hides the indicator and cancels the timeout; the list keeps its old items, and
            // polling continues while needsRefresh stays true.
            WAApplication.appInstance.showLoading(getActivity(), false, null);
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
    };

    // Polls the station list every 3 seconds until every station has a picture URL
    private class RefreshThread extends Thread {
        /**
         * Cleared by onPause through stopRunning and checked only after each sleep, so a stop
         * takes effect at the next wake-up, or at once when the sleep is interrupted.
         */
        private volatile boolean running = true;

        public void stopRunning() {
            this.running = false;
        }

        @Override
        public void run() {
            super.run();
            // Requests at least once per start because onResume sets needsRefresh to true first.
            // An interrupt from onPause lands in the catch, and the running check then returns.
            while (needsRefresh) {
                requestPandoraList();
                try {
                    sleep(3*1000);
                } catch (InterruptedException error) {
                    error.printStackTrace();
                }
                if (!running) return;
            }
            stopRunning();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_menu_netradio1, null);
        findViews();
        bindListeners();
        applyTheme();

        return rootView;
    }

    @Override
    public void findViews() {
        WAApplication.appInstance.getResources();
        listView = ((PTRListView) rootView.findViewById(R.id.vlist));
        titleView = ((TextView) rootView.findViewById(R.id.vtitle));
        backButton = ((Button) rootView.findViewById(R.id.vback));
        moreButton = ((Button) rootView.findViewById(R.id.vmore));
        contentLayout = ((RelativeLayout) rootView.findViewById(R.id.vcontent));
        titleView.setText(SkinResources.getString("Pandora"));
        moreButton.setPadding(10, 10, 10, 10);
        moreButton.setBackgroundDrawable(null);
        moreButton.setSingleLine(true);
        moreButton.setEllipsize(TextUtils.TruncateAt.END);
        // Long session names are cut with an ellipsis within 200 pixels.
        moreButton.setMaxWidth(200);
        moreButton.setTextColor(ThemeColors.titleColor);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(rootView);

        // The adapter is created here, and bindListeners uses it, so findViews must run first.
        listAdapter = new PandoraListAdapter(this.getActivity());
        listView.setAdapter(listAdapter);
    }

    @Override
    public void bindListeners() {
        bindBackButton(backButton);
        // Opens the login page in place of this fragment, where the account can be changed.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final FragTabPandoraLogin fragment = new FragTabPandoraLogin();
                if (FragTabPandoraContent.this.getActivity() == null) return;
                FragmentNavigator.replaceFragment(FragTabPandoraContent.this.getActivity(), R.id.vfrag, fragment, false);
            }
        });

        listAdapter.setItemClickListener(new PandoraListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, List<SourceItemBase> list) {
                // Taps reported by the adapter's own listener go through playSelectedItem, which
                // opens a preset item; the list view listener below instead plays the queue by
                // name.
                selectedItem = list.get(position);
                playSelectedItem();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's first row is the pull-to-refresh header
                SourceItemBase item = listAdapter.getItems().get(position-1);
                // A tap on the first station row arrives as position 1 and reads item 0; playback
                // starts at index 0 of the queue named after that station.
                PlayService.playQueue(item.Name, 0);
                FragTabPandoraContent.this.afterItemClick();
            }
        });
    }

    @Override
    public void applyTheme() {
        applyBackgroundColor();
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject msg = (MessageMenuObject)data;
            // A fragment-hide message only redraws the list from its current items, on handler's
            // thread.
            if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listView != null && listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        } else if (data instanceof SkinChangeMessage) {
            onSkinChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops and interrupts the poller so that it wakes from its sleep and exits; onResume
        // creates a new one.
        if (refreshThread != null) {
            refreshThread.stopRunning();
            refreshThread.interrupt();
            refreshThread = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The indicator is hidden after 25 seconds unless a load result arrives first and cancels
        // this post.
        WAApplication.appInstance.showLoading(getActivity(), true, SkinResources.getString("content_Please_wait"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.appInstance.showLoading(getActivity(), false, null);
            }
        }, 25000);
        // Reset before the thread starts so its loop runs at least once, even if the last load had
        // cleared the flag.
        needsRefresh = true;
        pandoraLoader = new PandoraLoader();
        refreshThread = new RefreshThread();
        refreshThread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSkinChanged() {

    }

    private void
    requestPandoraList() {
        pandoraLoader.load(loadCallback);
    }

    private void
    playSelectedItem() {
        // Describes the chosen station as a radio preset of source type Pandora with no search or
        // paging; title and queueName are both the station name.
        PresetModeItem pm = new PresetModeItem();
        pm.activity = getActivity();
        pm.parent = rootView;
        pm.search_id = 0;
        pm.searchUrl = "";
        pm.title = selectedItem.Name;
        pm.search_page = 0;
        pm.page_count = 0;
        pm.strImgUrl = selectedItem.PicUrl;
        pm.albumlist = null;
        pm.queueName = pm.title;
        pm.sourceType = "Pandora";
        pm.Url = "";
        pm.Metadata = "";
        pm.isRadio = true;
        openPresetItem(pm);
    }

    private void applyBackgroundColor() {
        // contentLayout is null until findViews has run.
        if (contentLayout != null) {
            contentLayout.setBackgroundColor(ThemeColors.contentBgColor);
        }
    }
}
