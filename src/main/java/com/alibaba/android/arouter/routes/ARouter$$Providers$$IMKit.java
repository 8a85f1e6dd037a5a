/*
 * Maps a service interface name to its implementation class so the router can resolve that
 * provider by type.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;

import io.rong.imkit.api.IRongIMServiceImp;

import java.util.Map;

public class ARouter$$Providers$$IMKit implements IProviderGroup {

  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    // The key is an interface name, not a path, while the path and group stored inside use
    // "imkit".
    providers.put("com.telritix.service.rongim.IRongIMService", RouteMeta.build(RouteType.PROVIDER, IRongIMServiceImp.class, "/imkit/IRongIMServiceImp", "imkit", null, -1, Integer.MIN_VALUE));
  }
}
