package com.vellenex.app.config

/** 应用级固定配置。 */
object AppConfig {
    /** 服务端数据库 schema 名（与 si-api 同名）。 */
    const val SCHEMA_NAME = "si"
}
