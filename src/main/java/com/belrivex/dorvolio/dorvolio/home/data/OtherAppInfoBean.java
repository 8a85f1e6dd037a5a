/*
 * Serializable app description: name, package name, and version name and code, both stored as
 * strings.
 */
package com.belrivex.dorvolio.dorvolio.home.data;

import java.io.Serializable;

public class OtherAppInfoBean implements Serializable {
    public String name;
    public String packageName;
    public String versionName;
    public String versionCode;
}
