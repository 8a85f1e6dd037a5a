/*
 * Indexes the app provider by the fully qualified name of its service interface.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.telritix.metu.app.AppInfoServiceImp;

import java.util.Map;

public class ARouter$$Providers$$app implements IProviderGroup {

  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    // This is the same class as the app group's route, but here the path keeps its mixed case
    // instead of the lowercase form stored there.
    providers.put("com.telritix.service.app.IAppInfoService", RouteMeta.build(RouteType.PROVIDER, AppInfoServiceImp.class, "/app/IAppInfoServiceImp", "app", null, -1, Integer.MIN_VALUE));
  }
}
