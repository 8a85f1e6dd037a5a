/*
 * Registers the socket provider under its service interface name for by-type lookup.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.telritix.hayya.message.service.SocketServiceImp;

import java.util.Map;

public class ARouter$$Providers$$message implements IProviderGroup {

  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    // The path keeps mixed case, unlike the lowercase path the message group stores for this same
    // class.
    providers.put("com.telritix.service.message.ISocketService", RouteMeta.build(RouteType.PROVIDER, SocketServiceImp.class, "/message/SocketServiceImp", "message", null, -1, Integer.MIN_VALUE));
  }
}
