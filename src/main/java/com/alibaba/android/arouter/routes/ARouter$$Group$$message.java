/*
 * Adds the message group's one provider route to the map passed in, keyed by its path.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.telritix.hayya.message.service.SocketServiceImp;

import java.util.Map;

public class ARouter$$Group$$message implements IRouteGroup {

  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // As with the app group, the key is mixed case while the stored path is lowercase; the group
    // name "message" must match the one ARouter$$Root$$message registers.
    atlas.put("/message/SocketServiceImp", RouteMeta.build(RouteType.PROVIDER, SocketServiceImp.class, "/message/socketserviceimp", "message", null, -1, Integer.MIN_VALUE));
  }
}
