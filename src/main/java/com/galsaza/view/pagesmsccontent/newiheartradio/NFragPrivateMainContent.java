/*
 * The main page of the radio section. It has a header with back and search buttons, a tab group
 * that swaps child fragments in R.id.container, and a slide-out menu that opens the live radio,
 * custom radio, podcasts and settings pages. onCreateView builds the view once, runs initViews,
 * bindListeners and initData in that order, and then starts catalog, category and account
 * preloads. The selected tab is kept in a static index shared by every instance. A logout dialog
 * appears from dismissPopups unless a one-shot skip flag is set. The settings page receives a list
 * of rows built from the cached user info.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.iheartradio.IHeartRadioAccountManager;
import com.galsaza.action.iheartradio.api.IHeartRadioApi;
import com.galsaza.action.iheartradio.api.IHeartRadioUrls;
import com.galsaza.adapter.iheartradio.MenuAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.newiheartradio.IHeartMenuItem;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.SettingItem;
import com.galsaza.view.dialog.AlertDialog2;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioBase;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioCustomRadio;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioForYou;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioLiveRadio;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioMyStations1;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioPerfectFor;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioPodcasts;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioSearch;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

public class NFragPrivateMainContent extends IHeartRadioBase implements Observer {
   private Button backButton = null;
   private Button searchButton = null;
   private TextView titleView = null;
   private ImageView slideMenuButton = null;

   private LinearLayout slideMenuLayout = null;
   private PTRListView menuListView = null;
   private MenuAdapter menuAdapter = null;

   private RadioGroup tabRadioGroup = null;
   private RadioButton forYouRadio = null;
   private RadioButton myStationsRadio = null;
   private RadioButton perfectForRadio = null;

   private Fragment forYouFragment = null;
   private Fragment myStationsFragment = null;
   private Fragment perfectForFragment = null;

   private List<IHeartMenuItem> menuItems = new ArrayList();
   /**
    * Static, so it is shared by all instances and survives this fragment: 0 for For You, 1 for My
    * Stations, 2 for Perfect For. Only tabCheckedListener writes it.
    */
   public static int selectedTabIndex = 0;

   /**
    * One listener serves four views and tells them apart by identity. A view that matches none of
    * them does nothing.
    */
   View.OnClickListener tabClickListener = new View.OnClickListener() {
      @Override
      @TargetApi(19)
      public void onClick(View v) {
         if(v == NFragPrivateMainContent.this.backButton) {
            // When the host is the pager activity, back closes its pages; any other host activity
            // is simply finished.
            if(NFragPrivateMainContent.this.itemInfo.getFragmentActivity() instanceof MusicContentPagersActivity) {
               ((MusicContentPagersActivity)NFragPrivateMainContent.this.itemInfo.getFragmentActivity()).closePages(true);
            } else {
               NFragPrivateMainContent.this.itemInfo.getFragmentActivity().finish();
            }
         } else if(v == NFragPrivateMainContent.this.searchButton) {
            IHeartRadioBase fragment = new IHeartRadioSearch();
            fragment.setItemInfo(NFragPrivateMainContent.this.itemInfo);
            // Search is pushed into the item's fragment slot with the final flag true, like the
            // menu pages; tab swaps pass false.
            IHeartRadioBase.replaceFragment(NFragPrivateMainContent.this.itemInfo.getFragmentActivity(), NFragPrivateMainContent.this.itemInfo.getFragId(), fragment, true);
         } else if(v == NFragPrivateMainContent.this.slideMenuLayout) {
            // Tapping the open menu layout itself hides it again; the slide-menu button shows it.
            NFragPrivateMainContent.this.slideMenuLayout.setVisibility(View.GONE);
         } else if(v == NFragPrivateMainContent.this.slideMenuButton) {
            NFragPrivateMainContent.this.slideMenuLayout.setVisibility(View.VISIBLE);
         }

      }
   };

   /**
    * Each tab fragment is created on first use and reused on later switches. For You and Perfect
    * For get itemInfo on every switch; My Stations gets it only when it is created.
    */
   RadioGroup.OnCheckedChangeListener tabCheckedListener = new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
         // Any tab change closes the slide menu first.
         NFragPrivateMainContent.this.slideMenuLayout.setVisibility(View.GONE);
         if(NFragPrivateMainContent.this.forYouRadio.getId() == checkedId) {
            NFragPrivateMainContent.selectedTabIndex = 0;
            if(NFragPrivateMainContent.this.forYouFragment == null) {
               NFragPrivateMainContent.this.forYouFragment = new IHeartRadioForYou();
            }
            ((IHeartRadioForYou)NFragPrivateMainContent.this.forYouFragment).setItemInfo(NFragPrivateMainContent.this.itemInfo);
            FragmentNavigator.replaceFragment(NFragPrivateMainContent.this.getActivity(), R.id.container, NFragPrivateMainContent.this.forYouFragment, false);
         } else if(NFragPrivateMainContent.this.myStationsRadio.getId() == checkedId) {
            NFragPrivateMainContent.selectedTabIndex = 1;
            if(NFragPrivateMainContent.this.myStationsFragment == null) {
               NFragPrivateMainContent.this.myStationsFragment = new IHeartRadioMyStations1();
               ((IHeartRadioMyStations1)NFragPrivateMainContent.this.myStationsFragment).setItemInfo(NFragPrivateMainContent.this.itemInfo);
            }
            FragmentNavigator.replaceFragment(NFragPrivateMainContent.this.getActivity(), R.id.container, NFragPrivateMainContent.this.myStationsFragment, false);
         } else if(NFragPrivateMainContent.this.perfectForRadio.getId() == checkedId) {
            NFragPrivateMainContent.selectedTabIndex = 2;
            if(NFragPrivateMainContent.this.perfectForFragment == null) {
               NFragPrivateMainContent.this.perfectForFragment = new IHeartRadioPerfectFor();
            }
            ((IHeartRadioPerfectFor)NFragPrivateMainContent.this.perfectForFragment).setItemInfo(NFragPrivateMainContent.this.itemInfo);
            FragmentNavigator.replaceFragment(NFragPrivateMainContent.this.getActivity(), R.id.container, NFragPrivateMainContent.this.perfectForFragment, false);
         }
      }
   };

   /**
    * Holds the current logout dialog so a second call can close the old one first.
    */
   AlertDialog2 logoutDialog = null;

   /**
    * Builds the settings rows. The int is 0 for the Account, Options and Legal section titles and
    * 1 for the rows under them. For example, customRadio "1" gives the Explicit Content row the
    * "On" text, and any value other than "0" or "1" leaves that text null.
    */
   private List<SettingItem> setupRefreshModes() {
      ArrayList list = new ArrayList();
      list.add(new SettingItem(SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Account"), 0, null));
      NIHeartRadioGetUserInfoItem userInfoItem = IHeartRadioAccountManager.getInstance().getUserInfo(this.deviceId);
      String name = userInfoItem.name;
      // A missing account name is shown as an empty string rather than null.
      if(name == null) {
         name = "";
      }

      list.add(new SettingItem(SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Logged_In_As"), 1, name));
      list.add(new SettingItem(SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Options"), 0, null));
      String value = SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Explicit_Content");
      String customRadio = IHeartRadioAccountManager.getInstance().getUserInfo(this.deviceId).customRadio;
      String name1 = null;
      if(customRadio.equals("0")) {
         name1 = SkinResources.getString("iheartradio_Off");
      } else if(customRadio.equals("1")) {
         name1 = SkinResources.getString("iheartradio_On");
      }

      list.add(new SettingItem(value, 1, name1));
      list.add(new SettingItem(SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Legal"), 0, null));
      list.add(new SettingItem(SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Terms_of_Use"), 1, null));
      list.add(new SettingItem(SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Privacy_Policy"), 1, null));
      return list;
   }

   private void showLogoutDialog() {
      if(itemInfo.getFragmentActivity() != null || itemInfo.getFragmentActivity() instanceof MusicContentPagersActivity) {
         // Any dialog still showing is dismissed and dropped, so at most one logout dialog is on
         // screen.
         if(this.logoutDialog != null && this.logoutDialog.isShowing()) {
            this.logoutDialog.dismiss();
            this.logoutDialog = null;
         }

         this.logoutDialog = new AlertDialog2(itemInfo.getFragmentActivity(), R.style.CustomDialog);
         this.logoutDialog.show();
         this.logoutDialog.setTitleText(null);
         this.logoutDialog.setMessage(SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_iHeartRadio_account_has_logout"));
         this.logoutDialog.setConfirmText(SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_I_got_it"));
         // The dialog has no cancel button and ignores outside touches and back, so the confirm
         // button is the only way out.
         this.logoutDialog.setCancelVisible(false);
         this.logoutDialog.setCanceledOnTouchOutside(false);
         this.logoutDialog.setCancelable(false);
         this.logoutDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               NFragPrivateMainContent.this.logoutDialog.dismiss();
               // On confirm, inside the pager activity, the back stack is cleared and
               // NFragTabIndexPage replaces this page. Any other host only loses the dialog.
               if(NFragPrivateMainContent.this.itemInfo.getFragmentActivity() != null && NFragPrivateMainContent.this.itemInfo.getFragmentActivity() instanceof MusicContentPagersActivity) {
                  ((MusicContentPagersActivity)NFragPrivateMainContent.this.itemInfo.getFragmentActivity()).clearBackStack();
                  IHeartRadioBase base = new NFragTabIndexPage();
                  base.setItemInfo(NFragPrivateMainContent.this.itemInfo);
                  FragmentNavigator.replaceFragment(NFragPrivateMainContent.this.itemInfo.getFragmentActivity(), NFragPrivateMainContent.this.itemInfo.getFragId(), base, false);
               }

            }
         });
      }

   }

   /**
    * The menu order is Live Radio, Custom Radio, Podcasts and Settings. Items are appended without
    * clearing, and initData is the only caller, so this runs once per inflated root view.
    */
   private void populateMenu() {
      if(this.menuItems == null) {
         this.menuItems = new ArrayList();
      }

      IHeartMenuItem liveRadioMEnuItem = new IHeartMenuItem();
      liveRadioMEnuItem.title = SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Live_Radio");
      this.menuItems.add(liveRadioMEnuItem);
      IHeartMenuItem customRadioMEnuItem = new IHeartMenuItem();
      customRadioMEnuItem.title = SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Custom_Radio");
      this.menuItems.add(customRadioMEnuItem);
      IHeartMenuItem podcastsMEnuItem = new IHeartMenuItem();
      podcastsMEnuItem.title = SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Podcasts");
      // Podcasts is listed only when the app flag is on and the current device reports a non-empty
      // new_iheart_podcast property; otherwise the menu has three items.
      if(AppConfig.iHeartPodcastEnabled) {
         DeviceItem deviceItem = WAApplication.appInstance.currentDevice;
         DeviceProperty deviceProperty = deviceItem != null?deviceItem.devStatus:null;
         if(deviceItem != null && deviceProperty != null && !TextUtils.isEmpty(deviceProperty.new_iheart_podcast)) {
            this.menuItems.add(podcastsMEnuItem);
         }
      }

      IHeartMenuItem settingsMenuItem = new IHeartMenuItem();
      settingsMenuItem.title = SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Settings");
      this.menuItems.add(settingsMenuItem);
      // The adapter is attached only when the host activity is known; otherwise the list stays
      // empty.
      if(itemInfo != null && itemInfo.getFragmentActivity() != null) {
         this.menuAdapter = new MenuAdapter(this.itemInfo.getFragmentActivity());
         this.menuAdapter.setItems(this.menuItems);
         this.menuListView.setAdapter(this.menuAdapter);
      }

   }

   private void applyThemeColors() {
      this.forYouRadio.setTextColor(ThemeColors.textColorPrimary);
      this.myStationsRadio.setTextColor(ThemeColors.textColorPrimary);
      this.perfectForRadio.setTextColor(ThemeColors.textColorPrimary);
      this.titleView.setTextColor(ThemeColors.textColorPrimary);
   }

   @Override
   protected void dismissPopups() {
      super.dismissPopups();
      if(IHeartRadioUrls.skipLogoutNotice) {
         IHeartRadioUrls.skipLogoutNotice = false;
      } else {
         this.showLogoutDialog();
      }

   }

   @Override
   public boolean canSlideMenu() {
      return false;
   }

   @Override
   public void initViews() {
      FrameLayout container = (FrameLayout)this.rootView.findViewById(R.id.container);
      View top_header = this.rootView.findViewById(R.id.vheader);
      this.backButton = (Button)this.rootView.findViewById(R.id.vback);
      this.titleView = (TextView)this.rootView.findViewById(R.id.vtitle);
      LinearLayout tabhost_layout = (LinearLayout)this.rootView.findViewById(R.id.tabhost_layout);
      this.tabRadioGroup = (RadioGroup)this.rootView.findViewById(R.id.vradio_group);
      this.forYouRadio = (RadioButton)this.rootView.findViewById(R.id.radio_one);
      this.myStationsRadio = (RadioButton)this.rootView.findViewById(R.id.radio_two);
      this.perfectForRadio = (RadioButton)this.rootView.findViewById(R.id.radio_three);
      this.searchButton = (Button)this.rootView.findViewById(R.id.vmore);
      this.searchButton.setBackgroundResource(R.drawable.select_icon_navigation_search);
      this.searchButton.setVisibility(View.VISIBLE);
      // The Perfect For tab is hidden, so only two tabs show, although its listener branch is
      // still wired.
      this.perfectForRadio.setVisibility(View.GONE);
      this.forYouRadio.setText(SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_For_You"));
      this.myStationsRadio.setText(SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_My_Stations"));
      this.perfectForRadio.setText(SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Perfect_For"));
      this.slideMenuButton = (ImageView)this.rootView.findViewById(R.id.viv_slidemenu);
      RelativeLayout slidecontainer = (RelativeLayout)this.rootView.findViewById(R.id.vslidecontent);
      this.slideMenuLayout = (LinearLayout)this.rootView.findViewById(R.id.layout_slide_menu);
      this.menuListView = (PTRListView)this.rootView.findViewById(R.id.vcombox_list);
      this.menuListView.setMode(PullToRefreshBase.Mode.BOTH);
      this.menuListView.setJustScrolling(true);
      this.titleView.setText(SkinResources.getString("iheartradio_iHeartRadio"));
   }

   @Override
   public void bindListeners() {
      this.searchButton.setOnClickListener(this.tabClickListener);
      this.backButton.setOnClickListener(this.tabClickListener);
      this.slideMenuButton.setOnClickListener(this.tabClickListener);
      this.slideMenuLayout.setOnClickListener(this.tabClickListener);
      this.tabRadioGroup.setOnCheckedChangeListener(this.tabCheckedListener);
      this.menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         // The titles are read once when the listener is built. Items are matched by comparing
         // this localized text with the titles populateMenu gave them.
         String liveRadioTitle = SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Live_Radio");
         String customRadioTitle = SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Custom_Radio");
         String podcastsTitle = SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Podcasts");
         String settingsTitle = SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Settings");

         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list has one header row before the menu items.
            int index = position - 1;
            // Header clicks, where index is -1, and positions past the last item are ignored. For
            // example, position 1 maps to index 0, the Live Radio item.
            if(index >= 0 && index < NFragPrivateMainContent.this.menuAdapter.getItems().size()) {
               IHeartMenuItem selectedMenuItem = NFragPrivateMainContent.this.menuAdapter.getItems().get(index);
               // The clicked title is marked in the adapter and the list redrawn before
               // navigating.
               NFragPrivateMainContent.this.menuAdapter.setSelectedTitle(selectedMenuItem.title);
               NFragPrivateMainContent.this.menuAdapter.notifyDataSetChanged();
               IHeartRadioBase fragment = null;
               if(selectedMenuItem.title.equals(this.liveRadioTitle)) {
                  fragment = new IHeartRadioLiveRadio();
                  fragment.setItemInfo(NFragPrivateMainContent.this.itemInfo);
                  IHeartRadioBase.replaceFragment(NFragPrivateMainContent.this.itemInfo.getFragmentActivity(), NFragPrivateMainContent.this.itemInfo.getFragId(), fragment, true);
               } else if(selectedMenuItem.title.equals(this.customRadioTitle)) {
                  fragment = new IHeartRadioCustomRadio();
                  fragment.setItemInfo(NFragPrivateMainContent.this.itemInfo);
                  IHeartRadioBase.replaceFragment(NFragPrivateMainContent.this.itemInfo.getFragmentActivity(), NFragPrivateMainContent.this.itemInfo.getFragId(), fragment, true);
               } else if(selectedMenuItem.title.equals(this.podcastsTitle)) {
                  fragment = new IHeartRadioPodcasts();
                  fragment.setItemInfo(NFragPrivateMainContent.this.itemInfo);
                  IHeartRadioBase.replaceFragment(NFragPrivateMainContent.this.itemInfo.getFragmentActivity(), NFragPrivateMainContent.this.itemInfo.getFragId(), fragment, true);
               } else if(selectedMenuItem.title.equals(this.settingsTitle)) {
                  // Each visit to Settings builds a fresh row list from the cached user info at
                  // that moment.
                  selectedMenuItem.selected = true;
                  fragment = new NFragPrivateMainSettings();
                  ((NFragPrivateMainSettings)fragment).setItems(NFragPrivateMainContent.this.setupRefreshModes());
                  fragment.setItemInfo(NFragPrivateMainContent.this.itemInfo);
                  IHeartRadioBase.replaceFragment(NFragPrivateMainContent.this.itemInfo.getFragmentActivity(), NFragPrivateMainContent.this.itemInfo.getFragId(), fragment, true);
               }
            }

         }
      });
   }

   /**
    * Applies theme colors, fills the menu, then shows For You in the container as the first child.
    * The radio group and selectedTabIndex are not changed here.
    */
   @Override
   public void initData() {
      this.applyThemeColors();
      this.populateMenu();
      if(this.forYouFragment == null) {
         this.forYouFragment = new IHeartRadioForYou();
      }

      ((IHeartRadioForYou)this.forYouFragment).setItemInfo(this.itemInfo);
      FragmentNavigator.replaceFragment(this.getActivity(), R.id.container, this.forYouFragment, false);
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // Shows the shared footer, which the explicit-content page hides.
      FragMenuContentCT.setFooterHidden(this.getActivity(), false);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The root view is kept across view recreation, so setup and preloads run only on the first
      // inflation.
      if(this.rootView == null) {
         this.rootView = inflater.inflate(R.layout.frag_niheartradio_private_maincontent, null);
         this.initViews();
         this.bindListeners();
         this.initData();
         this.initPageView(this.rootView);
         // The three preloads run with no callbacks after the page is built; the catalog and
         // category calls take no device, the account call takes deviceId.
         IHeartRadioApi.preloadCatalog(false, null);
         IHeartRadioApi.preloadCategories(false, null);
         IHeartRadioApi.preloadAccountData(this.deviceId, false, null);
      }

      return this.rootView;
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
   }
}
