/*
 * Lists the media devices held in DeviceManager's adapter and opens a detail fragment for the
 * device the user taps, hiding this list behind it. The device list is copied into a separate list
 * at view creation and again on each device-change message, unless AppConfig.skipMdsRefresh is
 * set. The title survives recreation through the saved instance state: onCreate restores it and
 * marks it pending, and initViews then writes it to the title view.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.adapter.DeviceListAdapter2;
import com.galsaza.app.WAApplication;
import com.galsaza.model.BrowseItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.utils.ViewUtils2;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.model.meta.Device;

public class FragTabMusicRemote extends FragTabLocBase {
    private View rootView;
    ListView listView;
    DeviceListAdapter2 deviceAdapter;
    Button moreButton;
    Button backButton;
    String title = "";
    private ImageView lineView = null;

    TextView titleView = null;

    Handler handler = new Handler();

    /**
     * Set in onCreate so that the first initViews after creation pushes the title, which may have
     * been restored, into titleView.
     */
    private boolean titlePending = false;

    @Override
    public void initViews() {
        WAApplication.appInstance.getResources();
        lineView = ((ImageView) rootView.findViewById(R.id.tv_select_line));
        listView = (ListView) rootView.findViewById(R.id.vlist);
        rootView.findViewById(R.id.vheader);
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.INVISIBLE);
        ViewUtils2.applyFont((ViewGroup) rootView);
        // refreshTitle ignores its flag and always shows the current title.
        if (titlePending)
            refreshTitle(true);
        initPageView(rootView);
        lineView.setVisibility(View.VISIBLE);
        deviceAdapter = new DeviceListAdapter2(getActivity());
        listView.setAdapter(deviceAdapter);
        // The devices are copied one by one into a new list, so deviceAdapter keeps its own
        // snapshot and later changes in DeviceManager's adapter reach it only through update().
        ArrayAdapter<Device> adapter = DeviceManager.getInstance().getAdapter();
        List<Device> items = new ArrayList<Device>();
        for (int i = 0; i < adapter.getCount(); i++)
            items.add(adapter.getItem(i));
        deviceAdapter.setItems(items);
    }

    private void refreshTitle(boolean flag) {
        titleView.setText(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void bindListeners() {

        listView.setLongClickable(false);
        setupListView(listView);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When shown inside AlarmMusicSelectActivity, back closes that whole activity
                // rather than popping a fragment.
                if (getActivity() instanceof AlarmMusicSelectActivity) {
                    getActivity().finish();
                } else
                    FragmentNavigator.goBack(getActivity());
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The position indexes the adapter's snapshot, so the row always maps to the
                // device shown. The detail fragment starts with no current browse item, takes its
                // title from the device, replaces the vfrag container, and this list is then
                // hidden.
                Device device = deviceAdapter.getItems().get(position);
                FragTabMusicRemoteDetailsMultiX detail = new FragTabMusicRemoteDetailsMultiX();
                detail.setDevice(device);
                detail.setCurrentItem((BrowseItem) null);
                detail.setDetailTitle(device.j().d());
                FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, detail, true);
                FragmentNavigator.hideFragment(getActivity(), FragTabMusicRemote.this);
            }
        });
    }

	private void showEmptyText() {
		setEmptyTextColor(rootView, ThemeColors.titleColor);
	}

	@Override
    public void applyTheme() {
        
		showEmptyText();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the saved state has no "detailTitle" entry, getString yields null and the title
        // becomes null.
        titlePending = true;
        if (savedInstanceState != null)
            title = savedInstanceState.getString("detailTitle");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (rootView == null)
            rootView = inflater.inflate(
                    R.layout.frag_music_folder_playing_details, null);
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
    public void onResume() {
        super.onResume();
    }

    @Override
	public void onSkinChanged() {

	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, so the title shown survives the fragment being recreated.
        outState.putString("detailTitle", title);
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        // When this config flag is set, device-change messages are ignored and the list keeps its
        // last snapshot.
        if (AppConfig.skipMdsRefresh) {
            return;
        }

        if (data instanceof MessageMenuObject) {
            MessageMenuObject message = (MessageMenuObject) data;
            if (message.getType() == MessageMenuType.TYPE_MDS_CHANGED) {
                // The snapshot is taken on the notifying thread. Only setItems is posted to the
                // handler, so the adapter changes on the handler's thread, and the lambda captures
                // a list that is not changed later.
                ArrayAdapter<Device> adapter = DeviceManager.getInstance()
                        .getAdapter();
                List<Device> items = new ArrayList<Device>();
                for (int i = 0; i < adapter.getCount(); i++)
                    items.add(adapter.getItem(i));
                handler.post(() -> deviceAdapter.setItems(items));
            }
        }
    }

}
