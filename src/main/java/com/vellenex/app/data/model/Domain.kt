package com.vellenex.app.data.model

/** The four basic domains. */
enum class Domain(val displayName: String) {
    /**
     * Constant names are single letters; displayName holds each domain's readable label.
     */
    H("人文神识"),
    D("饮食摄入"),
    E("环境参数"),
    B("生理生化"),
}
