// Stand-in for the maker's install-attribution SDK (not available): attribution data delivered to the app.
package com.quvideo.mobile.platform.mediasource;

public class MediaSourceData {
}
