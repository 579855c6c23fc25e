package com.vellenex.app.domain.theory

/** 字段交互形态。 */
enum class EvidenceFieldType { Choice, MultiChoice, Number, Note }
