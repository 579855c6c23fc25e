package com.inuker.bluetooth.library.search.response;

import com.inuker.bluetooth.library.search.SearchResult;

// Stand-in for BluetoothKit (com.inuker.bluetooth.library), written from the app's calls; not the library's code.
public interface SearchResponse {
    void onSearchStarted();
    void onDeviceFounded(SearchResult device);
    void onSearchStopped();
    void onSearchCanceled();
}
