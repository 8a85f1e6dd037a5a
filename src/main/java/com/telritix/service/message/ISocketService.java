/*
 * An ARouter provider interface exposing a single connect call.
 */
package com.telritix.service.message;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface ISocketService extends IProvider {

    void connect();
}
