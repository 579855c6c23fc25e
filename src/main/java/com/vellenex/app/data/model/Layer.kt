/*
 * Three layers named Zongshen, Zhoushen and Cangshen, each with a Chinese label.
 */
package com.vellenex.app.data.model

enum class Layer(val displayName: String) {
    Zongshen("总神"),
    Zhoushen("轴神"),
    Cangshen("藏神");
}
