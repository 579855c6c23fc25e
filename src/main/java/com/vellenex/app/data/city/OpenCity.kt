/*
 * Each entry pairs a stored code with display labels and the set of CityCapability keys it
 * unlocks. OpenCityStore saves an entry by its code and looks entries up by that code, so codes
 * must stay unique and unchanged.
 */
package com.vellenex.app.data.city

/** The cities Vellenex knows, and what each one can currently fulfil. */
enum class OpenCity(
    val code: String,
    val label: String,
    val shortLabel: String,
    val packName: String,
    val note: String,
    val capabilities: Set<String>,
) {
    /**
     * This entry unlocks every key except HERBAL_TEA, and the store falls back to it when no city
     * has been saved.
     */
    Pingdu(
        code = "qingdao_pingdu",
        label = "青岛·平度",
        shortLabel = "平度",
        packName = "院所预约",
        note = "失眠 / 糖尿病套餐可约国泰院所与入网药店",
        capabilities = setOf(
            CityCapability.RING_STEADY,
            CityCapability.PACKAGES_BROWSE,
            CityCapability.CLINIC_FULFILL,
            CityCapability.PHARMACY_NET,
            CityCapability.TEACHING,
            CityCapability.INTL_CLINIC,
        ),
    ),
    /**
     * This entry adds only HERBAL_TEA to the two base keys.
     */
    Gba(
        code = "gba",
        label = "粤港澳大湾区",
        shortLabel = "大湾区",
        packName = "凉茶定制",
        note = "凉茶细化定制（风寒 / 风热等）· 配方代煎或颗粒",
        capabilities = setOf(
            CityCapability.RING_STEADY,
            CityCapability.PACKAGES_BROWSE,
            CityCapability.HERBAL_TEA,
        ),
    ),
    /**
     * This entry has only the two base keys, and OpenCityStore.of returns it for any code it does
     * not recognise.
     */
    Other(
        code = "other",
        label = "其他城市",
        shortLabel = "其他",
        packName = "基础功能",
        note = "可看戒指与稳态解释；到店服务即将开通",
        capabilities = setOf(CityCapability.RING_STEADY, CityCapability.PACKAGES_BROWSE),
    ),
}
