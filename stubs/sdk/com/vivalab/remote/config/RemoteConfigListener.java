// Stand-in for the maker's remote config SDK (not available): told when a fetch has finished.
package com.vivalab.remote.config;

public interface RemoteConfigListener {

    void onFetchComplete(boolean success);
}
