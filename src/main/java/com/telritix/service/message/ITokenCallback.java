/*
 * An ARouter provider that receives a token request's outcome: success with the token, or one of
 * three failure kinds.
 */
package com.telritix.service.message;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface ITokenCallback extends IProvider {

    void onSuccess(String token);

    void onTokenIncorrect();

    void onRequestFailed();

    void onError(AuthStatusCallback.ErrorCode error);
}
