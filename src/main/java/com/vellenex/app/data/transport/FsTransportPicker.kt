package com.vellenex.app.data.transport

import com.vellenex.app.api.ApiClient

/** Resolves the active [FsTransport] per [FsTransportMode]. */
object FsTransportPicker {
    /** When [api] is null, every mode resolves to [MockTransport]. */
    fun resolve(mode: FsTransportMode, api: ApiClient?): FsTransport = when (mode) {
        FsTransportMode.Mock -> MockTransport
        // Without an api, Http mode still resolves to the mock.
        FsTransportMode.Http -> if (api != null) HttpTransport(api) else MockTransport
        FsTransportMode.Auto -> if (api != null) {
            // Each resolve builds new transports; MockTransport is one shared object.
            AutoTransport(http = HttpTransport(api), mock = MockTransport)
        } else {
            MockTransport
        }
    }
}
