/* Fills AirplayFragment's mDeviceItem from its "mDeviceItem" argument, as ARouter's compiler would. */
package com.galsaza.view.pagesdevcenter.airplay;

import com.alibaba.android.arouter.facade.template.ISyringe;
import com.galsaza.model.DeviceItem;

public class AirplayFragment$$ARouter$$Autowired implements ISyringe {
  @Override
  public void inject(Object target) {
    AirplayFragment substitute = (AirplayFragment)target;
    substitute.mDeviceItem = (DeviceItem)substitute.getArguments().getSerializable("mDeviceItem");
  }
}
