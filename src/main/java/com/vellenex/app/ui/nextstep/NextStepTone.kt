package com.vellenex.app.ui.nextstep

/** 下一步语义色（Jade 翡绿 / Gold 金）。 */
enum class NextStepTone { Jade, Gold }
