package com.vellenex.app.ui.home

import com.vellenex.app.data.model.Domain

/** 缺口行：领域名、项名、证据 id 与所属 domain。 */
data class HomeGapRow(val domainName: String, val label: String, val evidenceId: String, val domain: Domain)
