// Stand-in for the maker's object-storage upload SDK (not available): what to upload, where, and who to tell.
package com.quvideo.mobile.component.oss;

import com.quvideo.mobile.component.oss.listener.OssUploadCallback;

public class OssUploadConfig {

    final String localFilePath;
    final String fileName;
    final OssToken ossToken;
    final OssUploadCallback uploadListener;

    private OssUploadConfig(Builder builder) {
        this.localFilePath = builder.localFilePath;
        this.fileName = builder.fileName;
        this.ossToken = builder.ossToken;
        this.uploadListener = builder.uploadListener;
    }

    /** The temporary upload grant the server hands out: the host to upload to and the URL the file is read from. */
    public static class OssToken {
        final String ossType;
        final Long expirySeconds;
        final String accessKey;
        final String accessSecret;
        final String securityToken;
        final String uploadHost;
        final String filePath;
        final String region;
        final String bucket;
        final String accessUrl;

        public OssToken(String ossType, Long expirySeconds, String accessKey, String accessSecret, String securityToken,
                        String uploadHost, String filePath, String region, String bucket, String accessUrl) {
            this.ossType = ossType;
            this.expirySeconds = expirySeconds;
            this.accessKey = accessKey;
            this.accessSecret = accessSecret;
            this.securityToken = securityToken;
            this.uploadHost = uploadHost;
            this.filePath = filePath;
            this.region = region;
            this.bucket = bucket;
            this.accessUrl = accessUrl;
        }
    }

    public static class Builder {
        private String localFilePath;
        private String fileName;
        private OssToken ossToken;
        private OssUploadCallback uploadListener;

        public Builder localFilePath(String localFilePath) {
            this.localFilePath = localFilePath;
            return this;
        }

        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder ossToken(OssToken ossToken) {
            this.ossToken = ossToken;
            return this;
        }

        public Builder uploadListener(OssUploadCallback uploadListener) {
            this.uploadListener = uploadListener;
            return this;
        }

        public OssUploadConfig build() {
            return new OssUploadConfig(this);
        }
    }
}
