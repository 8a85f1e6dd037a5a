// Stand-in for the maker's install-attribution SDK (not available): the attribution an install came with.
package com.quvideo.mobile.platform.mediasource;

public class MediaSourceItem {
}
