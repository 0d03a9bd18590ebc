/*
 * Registers ReportDataMapper into a caller-supplied map under integer key 8; a later put with the
 * same key would replace it.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.alibaba.android.arouter.facade.template.IInterceptorGroup;
import com.zentalia.wiimu.common.router.interceptor.ReportDataMapper;

import java.util.Map;

public class ARouter$$Interceptors$$libcommon implements IInterceptorGroup {
  @Override
  public void loadInto(Map<Integer, Class<? extends IInterceptor>> interceptors) {
    interceptors.put(8, ReportDataMapper.class);
  }
}
