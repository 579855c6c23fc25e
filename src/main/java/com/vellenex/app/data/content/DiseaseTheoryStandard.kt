/*
 * Holds one disease's layered narrative text and its ordered WanfangStep list; citeChapters and
 * boundary default to fixed text, so builders pass only the other fields.
 */
package com.vellenex.app.data.content

data class DiseaseTheoryStandard(
    val diseaseId: String,
    val status: String,
    val citeChapters: String = "本书第 04、45、54、57、59 章",
    val publicLayer: String,
    val personalLayer: String,
    val serviceLayer: String,
    val wanfang: List<WanfangStep>,
    val boundary: String = "本页为万方归一管理标准叙事，不构成诊断、处方或疗效承诺。",
)
