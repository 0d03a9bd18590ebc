/*
 * A settings page with one check box that turns explicit content on or off for the account tied to
 * deviceId. initViews reads the cached user info to set the box, and bindListeners then sends "1"
 * or "0" through IHeartRadioApi on each toggle. On success the cached user info is updated and
 * saved, and turning the option off stops non-live playback and asks the linked settings fragment
 * to refresh. On failure the box is put back. The view is inflated once and reused on later
 * onCreateView calls.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalsabex.SkinResources;
import com.galsaza.R;
import com.galsaza.action.iheartradio.IHeartRadioAccountManager;
import com.galsaza.action.iheartradio.api.IHeartRadioApi;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.utils.callback.ResultCallback;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioBase;

public class NFragExplicitContent extends IHeartRadioBase {
   private Button backButton;
   private TextView titleView;
   private Button moreButton;
   private CheckBox explicitCheckBox;
   private TextView label1View;
   private TextView label2View;
   /**
    * Optional link to the settings page, set through setSettingsFragment; while it is null the
    * success path only skips that page's refresh.
    */
   private NFragPrivateMainSettings settingsFragment;
   private View contentView;

   // Stops the current iHeartRadio playback unless it is a live station.
   private void setupRefreshModes() {
      DeviceItem device = WAApplication.appInstance.currentDevice;
      if(device != null) {
         DeviceInfoExt deviceInfoExt = device.devInfoExt;
         // devInfoExt is dereferenced without a check, so a current device is expected to carry
         // one; any track source other than exactly "iHeartRadio" leaves playback alone.
         if(deviceInfoExt.getDlnaTrackSource().equals("iHeartRadio")) {
            AlbumInfo albumInfo = deviceInfoExt.albumInfo;
            if(albumInfo instanceof IHeartRadioAlbumInfo) {
               IHeartRadioAlbumInfo info = (IHeartRadioAlbumInfo)albumInfo;
               // The station type is upper-cased before comparing, so "live", "Live" and "LIVE"
               // all keep playing.
               if(!info.stationType.toUpperCase().equals("LIVE")) {
                  String playStatus = deviceInfoExt.getDlnaPlayStatus();
                  WAApplication.appInstance.getPlayController().stop();
                  // The stopped status is recorded on the local device model right after the stop
                  // call.
                  deviceInfoExt.setDlnaPlayStatusByLocal("STOPPED");
               }
            }
         }
      }
   }

   @Override
   public void initViews() {
      View top_header = this.contentView.findViewById(R.id.vheader);
      this.backButton = (Button)this.contentView.findViewById(R.id.vback);
      this.titleView = (TextView)this.contentView.findViewById(R.id.vtitle);
      this.moreButton = (Button)this.contentView.findViewById(R.id.vmore);
      this.explicitCheckBox = (CheckBox)this.contentView.findViewById(R.id.btn_explicit);
      this.label1View = (TextView)this.contentView.findViewById(R.id.tv_label1);
      this.label2View = (TextView)this.contentView.findViewById(R.id.tv_label2);
      this.label1View.setText(SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Custom_Radio_may_contain_explicit_content__which_may_be_inappropriate_for_users_under_th"));
      this.label2View.setText(SkinResources.getString(WAApplication.appInstance, 0, "iheartradio_Explicit"));
      this.moreButton.setVisibility(View.INVISIBLE);
      this.titleView.setText(SkinResources.getString("iheartradio_Explicit_Content"));
      NIHeartRadioGetUserInfoItem userInfoItem = IHeartRadioAccountManager.getInstance().getUserInfo(deviceId);
      // Only the exact string "0" clears the box; "1" or any other value checks it.
      if(userInfoItem.customRadio.equals("0")) {
         this.explicitCheckBox.setChecked(false);
      }
      else {
         this.explicitCheckBox.setChecked(true);
      }
   }

   @Override
   public void bindListeners() {
      this.backButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            FragmentNavigator.goBack(NFragExplicitContent.this.getActivity());
         }
      });
      this.explicitCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Without a handler the toggle is dropped: no request is sent and the box keeps its
            // new state.
            if(NFragExplicitContent.this.handler == null) {
               return;
            }
            String value;
            NFragExplicitContent.this.handler.postDelayed(new Runnable() {
               @Override
               public void run() {
               }
            }, 10000);
            if(isChecked) {
               value = "1";
            }
            else {
               value = "0";
            }

            // The selected value and this listener are copied to finals so the callback can save
            // the value and reattach the same listener after a revert.
            final String selectedValue = value;
            final CompoundButton.OnCheckedChangeListener listener = this;
            IHeartRadioApi.setExplicitContent(NFragExplicitContent.this.deviceId, value, new ResultCallback() {
               @Override
               public void onSuccess(Object result) {
                  NIHeartRadioGetUserInfoItem userInfoItem = IHeartRadioAccountManager.getInstance().getUserInfo(NFragExplicitContent.this.deviceId);
                  // If no user info is cached, the server change is not mirrored locally and
                  // neither refresh runs.
                  if(userInfoItem == null) {
                     return;
                  }

                  userInfoItem.customRadio = selectedValue;
                  IHeartRadioAccountManager.getInstance().saveUserInfo(userInfoItem, NFragExplicitContent.this.deviceId);
                  // Only the "0" value stops playback here; switching to "1" just saves and
                  // refreshes the settings page.
                  if(userInfoItem.customRadio.equals("0")) {
                     AppLogger.log("PLAYER-UI", "IHEART_NEW Explicit Content界面设置不可用");
                     NFragExplicitContent.this.setupRefreshModes();
                  }

                  if(NFragExplicitContent.this.settingsFragment != null) {
                     NFragExplicitContent.this.settingsFragment.setupRefreshModes();
                  }

               }

               @Override
               public void onFailure(Exception e) {
                  // The box is reverted with the change listener detached, so no new request is
                  // sent.
                  NFragExplicitContent.this.explicitCheckBox.setOnCheckedChangeListener(null);
                  NFragExplicitContent.this.explicitCheckBox.setChecked(!isChecked);
                  NFragExplicitContent.this.explicitCheckBox.setOnCheckedChangeListener(listener);
               }
            });
         }
      });
   }

   @Override
   public void initData() {
   }

   public void onVisibleChanged(boolean isVisible) {
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      FragMenuContentCT.setFooterHidden(this.getActivity(), true);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      if(this.contentView == null) {
         this.contentView = inflater.inflate(R.layout.frag_niheartradio_explicit_content, null);
         // initViews sets the initial check state before bindListeners attaches the listener, so
         // opening the page sends no request.
         this.initViews();
         this.bindListeners();
         this.initData();
         // initPageView receives the fully wired view, after data setup.
         this.initPageView(this.contentView);
      }

      return this.contentView;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
   }

   public void setSettingsFragment(NFragPrivateMainSettings fragment) {
      this.settingsFragment = fragment;
   }
}
