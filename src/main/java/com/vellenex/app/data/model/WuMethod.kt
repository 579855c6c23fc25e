/*
 * Five methods, each constant carrying a fixed Chinese label as displayName.
 */
package com.vellenex.app.data.model

/** 五法(安/解/开/定/养) */
enum class WuMethod(val displayName: String) {
    An("安神"), Jie("解郁"), Kai("开窍"), Ding("定志"), Yang("养正"),
}
