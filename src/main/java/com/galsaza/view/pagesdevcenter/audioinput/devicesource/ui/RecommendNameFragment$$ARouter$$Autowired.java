/* ARouter's syringe for RecommendNameFragment, as ARouter's compiler makes it: menuItem and deviceItem from the arguments "mMenuItem" and "mDeviceItem". */
package com.galsaza.view.pagesdevcenter.audioinput.devicesource.ui;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.model.MenuItem;

/**
 * Fills RecommendNameFragment's menuItem and deviceItem from its arguments. The fragment must have
 * arguments, or getArguments() returns null and the cast line throws.
 */
public class RecommendNameFragment$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    RecommendNameFragment substitute = (RecommendNameFragment)target;
    // The argument keys keep their "m" prefix, while the field names drop it. A missing key leaves
    // the field null.
    substitute.menuItem = (MenuItem)substitute.getArguments().getSerializable("mMenuItem");
    substitute.deviceItem = (DeviceItem)substitute.getArguments().getSerializable("mDeviceItem");
  }
}
