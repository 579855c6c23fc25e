/*
 * Sorts clinics by registered tier into service-chain roles and display labels, matches list
 * filters given as codes or Chinese names, and describes how treatment, care store and cart are
 * separated. Both the role labels and the satellite and flagship filters are derived through
 * chainRole, while the community and public filters read the tier directly. The referral decision
 * is built on the community service list.
 */
package com.vellenex.app.domain.care

import com.vellenex.app.data.tcm.TcmCatalog
import com.vellenex.app.data.tcm.TcmClinic

/** 机构供给规则：等级、能力、服务链 */
object ClinicSupply {

    /** 登记层级中文名 */
    fun tierLabel(tier: String): String = when (tier) {
        "public_hospital" -> "公立医院"
        "own_clinic" -> "专家医养诊所"
        "community_station" -> "社区青年中医服务站"
        else -> "专业机构"
    }

    /** 服务链角色：flagship 旗舰 / community 社区 / public 公立托底 / satellite 卫星诊所 */
    fun chainRole(clinic: TcmClinic): String {
        val area = clinic.areaSqm
        // Tier is checked first, so a community station or public hospital is never satellite or
        // flagship, whatever its area or store.
        return when {
            clinic.tier == "community_station" -> "community"
            clinic.tier == "public_hospital" -> "public"
            // Any other clinic without a care store is satellite when its area is unknown or under
            // 600. For example, 450 gives satellite and 600 gives flagship, and a clinic with a
            // care store is flagship at any size.
            !clinic.careStore && (area == null || area < 600) -> "satellite"
            else -> "flagship"
        }
    }

    fun chainRoleLabel(role: String): String = when (role) {
        "flagship" -> "旗舰"
        "community" -> "社区"
        "public" -> "公立托底"
        "satellite" -> "卫星"
        else -> "专业机构"
    }

    fun chainRoleLabelOf(clinic: TcmClinic): String = chainRoleLabel(chainRole(clinic))

    /** 列表筛选匹配（tier 字段或中文层级名） */
    fun matchesFilter(clinic: TcmClinic, filter: String): Boolean = when (filter) {
        "", "全部" -> true
        "satellite", "卫星" -> chainRole(clinic) == "satellite"
        "community", "community_station", "社区" -> clinic.tier == "community_station"
        "flagship", "旗舰" -> chainRole(clinic) == "flagship"
        "public", "public_hospital", "公立" -> clinic.tier == "public_hospital"
        "own_clinic" -> clinic.tier == "own_clinic"
        else -> clinic.tier == filter
    }

    /** 可在线预约 */
    fun canBook(clinic: TcmClinic): Boolean = TcmCatalog.clinicBookable(clinic)

    /** 机构的诊疗、医养超市与购物车分区情况 */
    data class Split(val treatment: Boolean, val careStore: Boolean, val sharedCart: Boolean, val note: String)

    /**
     * The shared cart is false in every branch, and only tiers other than public hospital and
     * community station take the care-store flag from the clinic.
     */
    fun splitOf(clinic: TcmClinic): Split = when (clinic.tier) {
        "public_hospital" -> Split(
            treatment = true,
            careStore = false,
            sharedCart = false,
            note = "公立医院承接普惠与托底；检查、处置与支付以医院实际安排为准。",
        )
        "community_station" -> Split(
            treatment = true,
            careStore = false,
            sharedCart = false,
            note = "社区站只做家庭日常服务；超出登记能力时转上级机构。",
        )
        else -> Split(
            treatment = true,
            careStore = clinic.careStore,
            sharedCart = false,
            note = if (clinic.careStore) "诊疗与医养超市分区、分账；超市不进入诊疗购物车，可自提。"
                   else "以诊疗服务为主；未登记医养超市。",
        )
    }

    /** 社区站可签的服务项（空=未登记，一律转上级） */
    fun communityCanDo(clinic: TcmClinic): List<String> =
        if (clinic.tier == "community_station") clinic.communityServices else emptyList()

    /** 家庭医生需转上级机构：社区站遇到超出登记能力的需求 */
    fun mustReferUp(clinic: TcmClinic, need: String): Boolean {
        // Clinics that are not community stations never report a referral, and a blank need never
        // triggers one.
        if (clinic.tier != "community_station") return false
        val n = need.trim()
        if (n.isEmpty()) return false
        val can = communityCanDo(clinic)
        // A station with no registered services refers every non-blank need upward.
        if (can.isEmpty()) return true
        // Matching is a case-insensitive substring test in both directions, so need "针灸" matches
        // registered "针灸推拿" and no referral is needed.
        return can.none { it.contains(n, ignoreCase = true) || n.contains(it, ignoreCase = true) }
    }
}
