/*
 * A fragment in the device-add flow that lets the user pick a speaker model from a dropdown list.
 * onCreateView loads the speaker names and icon names from SkinResources string arrays, builds the
 * views and wires the listeners. The chosen speaker lives in static fields of
 * LinkDeviceAddActivity (selectedSpeakerIndex, selectedSpeakerName, selectedSpeakerItem), so it
 * outlasts this fragment. onResume rebuilds the name and icon from the stored index. Tapping the
 * name opens a popup list whose item clicks rewrite that shared state, and the connect button
 * moves on to the Wi-Fi notice fragment.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.easylink.SpeakerSelectModeItem;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragEasySelectSpeaker extends FragEasyLinkBackBase {
    View rootView;
    private ImageView speakerIcon;
    private TextView speakerNameView;
    private Button connectButton;
    private ListView listView;
    private PopupWindow popupWindow;
    private View popupView;
    /**
     * Copied from speakerNames.length in initViews and used only to size the popup, one row per
     * speaker.
     */
    private int speakerCount;
    private TextView titleView;
    /**
     * Parallel to speakerNames, so entry i is the drawable name for speaker i, resolved to a
     * resource id through SkinResources.getDrawableId.
     */
    private String[] speakerIconNames = null;
    private String[] speakerNames = null;
    private String[] speakerSsids = null;
    /**
     * Replaced each time the popup opens, so the click listener always reads the list currently
     * shown.
     */
    private SpeakerListAdapter speakerAdapter;
    public static AnimationDrawable[] animationFrames = new AnimationDrawable[1];

	private void refreshItems() {
    }

	private void loadSelectedState() {
    }

    /**
     * Each row is a map with a "speaker_name" String and a "checked" Boolean, in the shape
     * buildSpeakerItems produces.
     */
    private class SpeakerListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<Map<String, Object>> items;

        public SpeakerListAdapter(Context ctx, List<Map<String, Object>> items) {
            this.inflater = LayoutInflater.from(ctx);
            this.items = items;
        }

        public List<Map<String, Object>> getItems() {
            return items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the item click handler relies only on position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View rowView = convertView;
            // A new row is inflated only when there is no recycled view, and its holder is stored
            // as the tag. Recycled rows reuse the holder and skip the findViewById lookups.
            if (rowView == null) {
                holder = new ViewHolder();
                rowView = inflater.inflate(R.layout.select_speaker_item, null);
                rowView.findViewById(R.id.container);
                holder.nameView = (TextView) rowView.findViewById(R.id.tv_name);
                holder.arrowView = (ImageView) rowView.findViewById(R.id.iv_arrow);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }
            // Unboxing requires every map to carry a "checked" entry, or this line throws a
            // NullPointerException.
            boolean isNeedDisplay = (Boolean) items.get(position).get("checked");
            if (isNeedDisplay) {
                holder.arrowView.setVisibility(View.VISIBLE);
            } else {
                holder.arrowView.setVisibility(View.GONE);
            }
               holder.nameView.setText((String) items.get(position).get("speaker_name"));
            
            return rowView;
        }

        public final class ViewHolder {
            public TextView nameView;
            public ImageView arrowView;
        }
    }
    
    /**
     * Builds one map per speaker in array order, so list position i matches speakerNames[i]. The
     * entry at the stored selectedSpeakerIndex is marked checked and is also copied into the
     * shared selectedSpeakerItem. For example, with index 1 and three speakers, only the second
     * map is checked. If the index matches no speaker, nothing is checked and the shared item is
     * left unchanged.
     */
    private List<Map<String, Object>> buildSpeakerItems() {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < speakerNames.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            if (i == LinkDeviceAddActivity.selectedSpeakerIndex) {
                LinkDeviceAddActivity.selectedSpeakerIndex = i;
                LinkDeviceAddActivity.selectedSpeakerName = speakerNames[i];
                if (LinkDeviceAddActivity.selectedSpeakerItem == null) {
                    LinkDeviceAddActivity.selectedSpeakerItem = new SpeakerSelectModeItem();
                }
                
                LinkDeviceAddActivity.selectedSpeakerItem.strContext = speakerNames[i];
                LinkDeviceAddActivity.selectedSpeakerItem.mode = LinkDeviceAddActivity.selectedSpeakerIndex;
                LinkDeviceAddActivity.selectedSpeakerItem.isChecked = true;
                LinkDeviceAddActivity.selectedSpeakerItem.id_icon = com.zalsabex.SkinResources.getDrawableId(speakerIconNames[i]);
                if (speakerSsids != null) {
                    LinkDeviceAddActivity.selectedSpeakerItem.ssid = speakerSsids[i];
                }
                map.put("checked", true);
            } else {
                map.put("checked", false);
            }
            
            map.put("speaker_name", speakerNames[i]);
            items.add(map);
        }
        return items;
    }

    /**
     * Rebuilds the shared selectedSpeakerItem from the stored index and stops at the first match.
     */
    private void restoreSelection() {
        for (int i = 0; i < speakerNames.length; i++) {
            if (i == LinkDeviceAddActivity.selectedSpeakerIndex) {
                LinkDeviceAddActivity.selectedSpeakerName = speakerNames[i];
                if (LinkDeviceAddActivity.selectedSpeakerItem == null) {
                    LinkDeviceAddActivity.selectedSpeakerItem = new SpeakerSelectModeItem();
                }
                LinkDeviceAddActivity.selectedSpeakerItem.strContext = speakerNames[i];
                LinkDeviceAddActivity.selectedSpeakerItem.mode = LinkDeviceAddActivity.selectedSpeakerIndex;
                LinkDeviceAddActivity.selectedSpeakerItem.isChecked = true;
                LinkDeviceAddActivity.selectedSpeakerItem.id_icon = com.zalsabex.SkinResources.getDrawableId(speakerIconNames[i]);
                if (speakerSsids != null) {
                    LinkDeviceAddActivity.selectedSpeakerItem.ssid = speakerSsids[i];
                }
                break;
            }
        }
        // This runs even when no index matched, so the view then shows whatever name was stored
        // earlier, or nothing if that name is null.
        speakerNameView.setText(LinkDeviceAddActivity.selectedSpeakerName);
    }

    /**
     * Reads id_icon from the shared item, so it depends on restoreSelection or a list click having
     * filled that item first.
     */
    private void updateSelectedIcon() {
        if (speakerIconNames == null || speakerIconNames.length == 0) {
            return;
        }
        Drawable resIcon = WAApplication.resourcesHolder.getDrawable(LinkDeviceAddActivity.selectedSpeakerItem.id_icon);
        speakerIcon.setImageDrawable(resIcon);
    }

    @Override
    public void onNextClicked() {
        super.onNextClicked();
    }

    @Override
    public void onPrevClicked() {
        super.onPrevClicked();
		// getActivity() is null once the fragment is detached. Popping the back stack returns to
		// the previous fragment.
		if (getActivity() != null) {
			getActivity().getSupportFragmentManager().popBackStack();
		}
    }

    public void setListeners() {
    	
    	connectButton.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v) {
                FragEasyWiFiNotice fragWifiNotice = new FragEasyWiFiNotice();
                ((LinkDeviceAddActivity)getActivity()).showFragment(fragWifiNotice,true);
			}
        });

        // Tapping the speaker name opens the selection popup anchored on that name.
        speakerNameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                applyBackIcon(speakerNameView);
            }
        });
    }

    public void setupData() {
        refreshItems();
    }

    /**
     * Needs speakerNames to be loaded already, because speakerCount is taken from its length.
     */
    public void initViews() {
    	listView = (ListView)rootView.findViewById(R.id.vlist);
    	connectButton = (Button)rootView.findViewById(R.id.btn_connect_speaker);
    	speakerIcon = (ImageView) rootView.findViewById(R.id.iv_speaker_icon);
        speakerNameView = (TextView) rootView.findViewById(R.id.tv_select_speaker);
        titleView = (TextView) rootView.findViewById(R.id.select_txt);
        if (titleView != null) {
        	titleView.setText(com.zalsabex.SkinResources.getString("adddevice_Please_select_your_device"));
        }
        if (connectButton != null)
        {
        	connectButton.setText(com.zalsabex.SkinResources.getString("adddevice_Connect_Speaker"));
        }
        speakerCount = speakerNames.length;
        
        // The shared footer shows only a Back control on this screen, and selection moves forward
        // through connectButton.
        setPrevText(rootView, com.zalsabex.SkinResources.getString("adddevice_BACK").toUpperCase());
		setPrevVisibleFlag(rootView, true);
		setNextVisibleFlag(rootView, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls. A view can have only one parent, so
        // it is first removed from the old one, or adding it again would throw.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_select_speaker, null);
        } else {
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }
        // These must be loaded before initViews, because initViews and the selection code index
        // into them.
        speakerNames = SkinResources.getStringArray("varo_speaker_array");
        speakerIconNames = SkinResources.getStringArray("varo_speaker_img_array");
        SkinResources.getStringArray("varo_speaker_selectmode_array");
        // Records in the activity's static state that this step has been shown.
        LinkDeviceAddActivity.speakerSelectVisited = true;
        initViews();
        setListeners();
        setupData();
        setupStepListeners(rootView);
		return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The order matters: restoreSelection fills selectedSpeakerItem, and updateSelectedIcon
        // then reads its id_icon.
        restoreSelection();
        updateSelectedIcon();
        loadSelectedState();
    }

    /**
     * Creates a new popup and adapter on every call, so the checked marks follow the current
     * selectedSpeakerIndex. Building the items also writes the selected speaker into shared state.
     */
    private void applyBackIcon(View view) {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = layoutInflater.inflate(R.layout.pop_select_speaker, null);
        // Points the listView field at the popup's list, replacing the one found in the fragment
        // layout.
        listView = (ListView) popupView.findViewById(R.id.vlist);

        List<Map<String, Object>> items = buildSpeakerItems();
        speakerAdapter = new SpeakerListAdapter(getActivity(), items);

        listView.setAdapter(speakerAdapter);
        // Popup is sized to show one row per speaker, plus a small margin
        int pwidth = speakerNameView.getMeasuredWidth();
        // For example, a measured height of 48 px with 3 speakers gives 48 * 3 + 20 = 164 px.
        int pheight = (speakerNameView.getMeasuredHeight()) * speakerCount + 20;
        popupWindow = new PopupWindow(popupView, pwidth, pheight);

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks only the clicked row as checked and clears every other row, keeping
                // exactly one checkmark.
                List<Map<String, Object>> items = speakerAdapter.getItems();
                for (int i = 0; i < items.size(); i++) {
                    Map<String, Object> item = items.get(i);
                    if (i == position) {
                        item.put("checked", true);
                        LinkDeviceAddActivity.selectedSpeakerName = (String) item.get("speaker_name");
                        LinkDeviceAddActivity.selectedSpeakerIndex = position;
                        if (LinkDeviceAddActivity.selectedSpeakerItem == null) {
                            LinkDeviceAddActivity.selectedSpeakerItem = new SpeakerSelectModeItem();
                        }
                        // Using index i to read the arrays holds because the items were built in
                        // array order, so i equals position here.
                        LinkDeviceAddActivity.selectedSpeakerItem.strContext = speakerNames[i];
                        LinkDeviceAddActivity.selectedSpeakerItem.mode = LinkDeviceAddActivity.selectedSpeakerIndex;
                        LinkDeviceAddActivity.selectedSpeakerItem.isChecked = true;
                        LinkDeviceAddActivity.selectedSpeakerItem.id_icon = com.zalsabex.SkinResources.getDrawableId(speakerIconNames[i]);
                        if (speakerSsids != null) {
                            LinkDeviceAddActivity.selectedSpeakerItem.ssid = speakerSsids[i];
                        }
                        speakerNameView.setText(LinkDeviceAddActivity.selectedSpeakerName);
                    } else {
                        item.put("checked", false);
                    }
                }
                // The icon, the list and the popup are updated after the shared item has been
                // rewritten, so the icon reflects the new choice.
                updateSelectedIcon();
                speakerAdapter.notifyDataSetChanged();
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        // The popup is focusable and outside-touchable with a background drawable set, so a tap
        // outside it closes it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The negative y offset equal to the anchor's height places the popup's top over the name
        // view, instead of just below it.
        popupWindow.showAsDropDown(view, 0, -speakerNameView.getMeasuredHeight());
    }
}
