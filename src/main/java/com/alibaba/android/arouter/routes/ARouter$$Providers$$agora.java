/*
 * Adds one by-type provider entry linking a service interface name to its implementation class.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import io.agora.openlive.service.ArgoraServiceImp;

import java.util.Map;

public class ARouter$$Providers$$agora implements IProviderGroup {

  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    // The group and path prefix are spelled "argora", so that group name, not "agora", applies to
    // this route.
    providers.put("com.telritix.service.agora.IArgoraService", RouteMeta.build(RouteType.PROVIDER, ArgoraServiceImp.class, "/argora/IArgoraServiceImp", "argora", null, -1, Integer.MIN_VALUE));
  }
}
