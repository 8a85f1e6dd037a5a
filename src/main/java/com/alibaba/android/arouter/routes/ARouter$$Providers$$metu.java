/*
 * Indexes both metu providers by interface name, so the router can find each implementation from
 * the interface it serves.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.telritix.metu.metu.api.DateUServiceImp;
import com.telritix.metu.metu.callback.TokenCallbackImpl;

import java.util.Map;

public class ARouter$$Providers$$metu implements IProviderGroup {

  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    providers.put("com.telritix.service.metu.MetUService", RouteMeta.build(RouteType.PROVIDER, DateUServiceImp.class, "/metu/DateUServiceImp", "metu", null, -1, Integer.MIN_VALUE));
    // This interface name sits under a message package, yet it is registered here with group
    // "metu" and a metu path.
    providers.put("com.telritix.service.message.ITokenCallback", RouteMeta.build(RouteType.PROVIDER, TokenCallbackImpl.class, "/metu/TokenCallbackImpl", "metu", null, -1, Integer.MIN_VALUE));
  }
}
