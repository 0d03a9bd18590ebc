/*
 * The AirPlay page of a speaker's audio output settings: the name the speaker shows in AirPlay (its
 * own name) and whether it is playing from AirPlay now. ARouter injects the speaker as
 * mDeviceItem from the route's argument of that name.
 */
package com.galsaza.view.pagesdevcenter.airplay;

import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.galsaza.databinding.FragAirplayBinding;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.zalsabex.SkinResources;
import com.zentalia.wiimu.common.app.XFragment;

@Route(path = "/fragment/audio/output/airplay")
public class AirplayFragment extends XFragment<FragAirplayBinding> {
    @Autowired
    DeviceItem mDeviceItem;

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public void initView(FragAirplayBinding binding) {
        initTitleBar(SkinResources.getString("AirPlay")).setBackListener(this::onBackClicked);
        binding.airplayName.setText(String.format(SkinResources.getString("Shown in AirPlay as %s"), mDeviceItem.Name));
        binding.airplayState.setText(SkinResources.getString(mDeviceItem.devInfoExt.isAirPlay()
                ? "Playing from AirPlay" : "Not playing from AirPlay"));
    }

    private void onBackClicked(View view) {
        ContainerActivity.close(this);
    }
}
