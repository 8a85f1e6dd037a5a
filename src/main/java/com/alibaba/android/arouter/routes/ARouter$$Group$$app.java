/*
 * Fills a route map with the app group's single provider route.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.telritix.metu.app.AppInfoServiceImp;

import java.util.Map;

public class ARouter$$Group$$app implements IRouteGroup {

  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key keeps mixed case but the stored path is lowercase; lookups by key are
    // case-sensitive.
    atlas.put("/app/IAppInfoServiceImp", RouteMeta.build(RouteType.PROVIDER, AppInfoServiceImp.class, "/app/iappinfoserviceimp", "app", null, -1, Integer.MIN_VALUE));
  }
}
