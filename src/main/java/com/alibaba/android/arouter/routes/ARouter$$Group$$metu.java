/*
 * Registers the metu group's two provider routes into the caller's map, one entry per
 * implementation class, with no ordering between them.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.telritix.metu.metu.api.DateUServiceImp;
import com.telritix.metu.metu.callback.TokenCallbackImpl;

import java.util.Map;

public class ARouter$$Group$$metu implements IRouteGroup {

  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Both entries pass null parameter types, priority -1 and extra Integer.MIN_VALUE; a duplicate
    // key would overwrite the earlier put.
    atlas.put("/metu/DateUServiceImp", RouteMeta.build(RouteType.PROVIDER, DateUServiceImp.class, "/metu/dateuserviceimp", "metu", null, -1, Integer.MIN_VALUE));
    atlas.put("/metu/TokenCallbackImpl", RouteMeta.build(RouteType.PROVIDER, TokenCallbackImpl.class, "/metu/tokencallbackimpl", "metu", null, -1, Integer.MIN_VALUE));
  }
}
