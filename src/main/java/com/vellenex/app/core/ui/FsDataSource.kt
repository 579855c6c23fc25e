package com.vellenex.app.core.ui

/** 数据来源：区分真实数据与 mock 数据 */
enum class FsDataSource { Live, Mock }
