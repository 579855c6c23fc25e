package com.vellenex.app.data.transport

/** Which transport backs the data layer. */
enum class FsTransportMode { Mock, Http, Auto }
