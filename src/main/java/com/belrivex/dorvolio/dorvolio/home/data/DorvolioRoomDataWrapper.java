package com.belrivex.dorvolio.dorvolio.home.data;

import java.io.Serializable;

/**
 * Reply body that holds its result one level down, under data.
 */
public class DorvolioRoomDataWrapper<T> implements Serializable {
    private T data;

    public T getData() {
        return data;
    }
}
