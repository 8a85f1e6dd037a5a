package com.belrivex.dorvolio.dorvolio.mine.data;

import java.io.Serializable;

/**
 * Upload settings for object storage. expirySeconds and configId are boxed Longs and may be null.
 */
public class DorvolioOssToken implements Serializable {
    public String  accessKey;
    public String  bucket;
    public String  region;
    public String  uploadHost;
    public String  securityToken;
    public String  accessSecret;
    public String  ossType;
    public String  domain;
    public String  accessUrl;
    public String  filePath;
    public Long  expirySeconds;
    public Long  configId;
}
