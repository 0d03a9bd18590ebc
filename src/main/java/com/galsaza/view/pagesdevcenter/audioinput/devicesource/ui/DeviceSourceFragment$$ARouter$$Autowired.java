/*
 * Fills DeviceSourceFragment's menuItem and deviceItem from the Serializable arguments stored
 * under "mMenuItem" and "mDeviceItem", the same keys the navigating code writes. It must run
 * before the fragment reads either field. The values are cast straight back to their types, so a
 * key holding another type would fail with a ClassCastException here.
 */
package com.galsaza.view.pagesdevcenter.audioinput.devicesource.ui;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.model.MenuItem;

public class DeviceSourceFragment$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    DeviceSourceFragment substitute = (DeviceSourceFragment)target;
    substitute.menuItem = (MenuItem)substitute.getArguments().getSerializable("mMenuItem");
    substitute.deviceItem = (DeviceItem)substitute.getArguments().getSerializable("mDeviceItem");
  }
}
