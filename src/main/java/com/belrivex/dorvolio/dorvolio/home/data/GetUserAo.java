/*
 * Serializable entry naming one user by id and app id, with a status.
 */
package com.belrivex.dorvolio.dorvolio.home.data;

import java.io.Serializable;

public class GetUserAo implements Serializable {
    public String userId;//用户id
    public int status;
    public String appId;
}
