package com.vellenex.app.data.tcm

// This file shows part of the object TcmCatalog. This part builds the package
// references for each disease and the list of base clinics.
// Members used here, declared in other parts:
//   private val curatedPackageRefs: Map<String, List<String>>
//   val diseases: List<TcmDisease>
//   fun catalogTierId(diseaseId: String, key: String): String
object TcmCatalog {
    // Curated refs win; otherwise tier C gets a follow-up package, the rest lite and core.
    private val packageRefsByDisease: Map<String, List<String>> = diseases.associate { disease ->
        val refs = curatedPackageRefs[disease.id] ?: if (disease.tier == "C") {
            // The fallback applies only when the disease id has no curated entry. A curated empty
            // list is still used and leaves that disease with no package refs. Tier matching is an
            // exact, case-sensitive comparison with "C", and only that tier gets the single
            // follow-up ref.
            listOf(catalogTierId(disease.id, "follow"))
        } else {
            // Every other tier, including blank or unrecognised values, gets two refs in a fixed
            // order: lite first, then core.
            listOf(catalogTierId(disease.id, "lite"), catalogTierId(disease.id, "core"))
        }
        // associate keeps the last pair for a repeated key, so if diseases held the same id twice,
        // the later disease's refs would replace the earlier ones. Object initializers run in
        // declaration order, so diseases and curatedPackageRefs must already be initialized when
        // this map is built.
        disease.id to refs
    }

    /**
     * clinic-community-hk points back to "clinic-hk" through representativeClinicId, so that id
     * must stay in this list and keep its exact spelling. The entries cover three licenseStatus
     * values: "valid", "expiring" and "expired". clinic-bj and clinic-cd have empty slot lists, so
     * they list no times at all. Only clinic-hk and clinic-community-hk set spaceM2 and
     * networkNodeType; the rest take TcmClinic's defaults for those fields. Only one service, the
     * out-of-scope example in clinic-sh, passes false as the third ClinicService argument.
     */
    private val baseClinics: List<TcmClinic> = listOf(
        TcmClinic(
            id = "clinic-hk",
            name = "杏林馆·专家医养诊所（示例 · 600㎡）",
            city = "海口市",
            address = "海南省海口市龙华区示例路 1 号（示例地址）",
            licenseNo = "DEMO-MED-HK-0001",
            licenseStatus = "valid",
            spaceM2 = 600,
            departments = listOf(
                "中医科", "内科", "针灸科", "推拿科", "康复医学科",
                "中医内科", "针灸", "推拿", "艾灸", "拔罐", "穴位贴敷", "代煎",
            ),
            services = listOf(
                ClinicService("中医内科问诊", 20_000, true, true),
                ClinicService("针灸治疗", 15_000, true, true),
                ClinicService("推拿治疗", 18_000, true, true),
                ClinicService("艾灸调理", 12_000, true, true),
                ClinicService("拔罐", 8_000, true, true),
                ClinicService("穴位贴敷", 10_000, true, true),
                ClinicService("饮片代煎", 3_000, true, true),
                ClinicService("康复评估与训练", 16_000, true, true),
            ),
            doctors = listOf(
                ClinicDoctor("示例医师甲", "主任医师（示例）", "中医内科/针灸", "示例中医诊所·HK（示例）", "DEMO-DOC-HK-001"),
                ClinicDoctor("示例医师乙", "副主任医师（示例）", "推拿/康复", "示例中医诊所·HK（示例）", "DEMO-DOC-HK-002"),
                ClinicDoctor("示例医师丙", "主治医师（示例）", "针灸/艾灸", "示例中医诊所·HK（示例）", "DEMO-DOC-HK-003"),
            ),
            slots = listOf(
                ClinicSlot("10-20", listOf("09:00", "10:00")),
                ClinicSlot("10-21", listOf("14:00")),
            ),
            cancelPolicy = "到店前 24 小时可免费取消/改期；24 小时内取消按诊所规则处理（示例）。",
            wasteDisposal = "一次性针具、消毒与医疗废物按机构规范执行（示例）。",
            portalLogin = true,
            portalAccounts = true,
            portalManagedHours = true,
            networkNodeType = "own_clinic",
            needSelfTreatableDecoction = true,
        ),
        TcmClinic(
            id = "clinic-bj",
            name = "示例中医诊所·北京",
            city = "北京市",
            address = "北京市北京市朝阳区示例街 2 号（示例地址）",
            licenseNo = "DEMO-MED-BJ-0002",
            licenseStatus = "expiring",
            departments = listOf("中医科", "针灸科", "推拿科", "中医内科", "针灸", "推拿", "艾灸", "穴位贴敷", "代煎"),
            services = listOf(
                ClinicService("中医内科问诊", 30_000, true, true),
                ClinicService("针灸治疗", 20_000, true, true),
                ClinicService("推拿治疗", 22_000, true, true),
                ClinicService("艾灸调理", 15_000, true, true),
                ClinicService("穴位贴敷", 12_000, true, true),
                ClinicService("饮片代煎", 4_000, true, true),
            ),
            doctors = listOf(
                ClinicDoctor("示例医师丁", "主任医师（示例）", "中医内科/针灸", "示例中医诊所·BJ（示例）", "DEMO-DOC-BJ-001"),
                ClinicDoctor("示例医师戊", "副主任医师（示例）", "推拿/艾灸", "示例中医诊所·BJ（示例）", "DEMO-DOC-BJ-002"),
            ),
            slots = emptyList(),
            cancelPolicy = "到店前 24 小时可免费取消/改期；24 小时内取消按诊所规则处理（示例）。",
            wasteDisposal = "一次性针具、消毒与医疗废物按机构规范执行（示例）。",
            portalLogin = true,
            portalAccounts = false,
            portalManagedHours = true,
        ),
        TcmClinic(
            id = "clinic-sh",
            name = "示例中医诊所·上海",
            city = "上海市",
            address = "上海市上海市徐汇区示例路 3 号（示例地址）",
            licenseNo = "DEMO-MED-SH-0003",
            licenseStatus = "valid",
            departments = listOf("中医科", "针灸科", "推拿科", "中医内科", "针灸", "推拿", "艾灸", "拔罐", "代煎"),
            services = listOf(
                ClinicService("中医内科问诊", 28_000, true, true),
                ClinicService("针灸治疗", 18_000, true, true),
                ClinicService("推拿治疗", 20_000, true, true),
                ClinicService("艾灸调理", 14_000, true, true),
                ClinicService("拔罐", 9_000, true, true),
                ClinicService("饮片代煎", 3_500, true, true),
                ClinicService("正骨手法（超范围示例）", 26_000, false, true),
            ),
            doctors = listOf(
                ClinicDoctor("示例医师己", "主任医师（示例）", "中医内科/针灸", "示例中医诊所·SH（示例）", "DEMO-DOC-SH-001"),
                ClinicDoctor("示例医师庚", "主治医师（示例）", "推拿/艾灸", "示例中医诊所·SH（示例）", "DEMO-DOC-SH-002"),
            ),
            slots = listOf(
                ClinicSlot("10-20", listOf("11:00")),
                ClinicSlot("10-22", listOf("15:00")),
            ),
            cancelPolicy = "到店前 24 小时可免费取消/改期；24 小时内取消按诊所规则处理（示例）。",
            wasteDisposal = "一次性针具、消毒与医疗废物按机构规范执行（示例）。",
            portalLogin = true,
            portalAccounts = true,
            portalManagedHours = true,
        ),
        TcmClinic(
            id = "clinic-hz",
            name = "示例中医诊所·杭州",
            city = "杭州市",
            address = "浙江省杭州市西湖区示例街 4 号（示例地址）",
            licenseNo = "DEMO-MED-HZ-0004",
            licenseStatus = "valid",
            departments = listOf("中医科", "针灸科", "推拿科", "康复医学科", "中医内科", "针灸", "推拿", "艾灸", "拔罐", "中药熏蒸", "代煎", "康复"),
            services = listOf(
                ClinicService("中医内科问诊", 22_000, true, true),
                ClinicService("推拿治疗", 19_000, true, true),
                ClinicService("艾灸调理", 13_000, true, true),
                ClinicService("拔罐", 8_000, true, true),
                ClinicService("中药熏蒸", 16_000, true, true),
                ClinicService("饮片代煎", 3_000, true, true),
                ClinicService("康复评估与训练", 15_000, true, true),
            ),
            doctors = listOf(
                ClinicDoctor("示例医师辛", "副主任医师（示例）", "中医内科/推拿", "示例中医诊所·HZ（示例）", "DEMO-DOC-HZ-001"),
                ClinicDoctor("示例医师壬", "主治医师（示例）", "针灸/康复", "示例中医诊所·HZ（示例）", "DEMO-DOC-HZ-002"),
            ),
            slots = listOf(
                ClinicSlot("10-20", listOf("14:00")),
                ClinicSlot("10-21", listOf("10:00")),
                ClinicSlot("10-22", listOf("09:30")),
            ),
            cancelPolicy = "到店前 24 小时可免费取消/改期；24 小时内取消按诊所规则处理（示例）。",
            wasteDisposal = "一次性针具、消毒与医疗废物按机构规范执行（示例）。",
            portalLogin = true,
            portalAccounts = false,
            portalManagedHours = true,
        ),
        TcmClinic(
            id = "clinic-cd",
            name = "示例中医诊所·成都",
            city = "成都市",
            address = "四川省成都市武侯区示例路 5 号（示例地址）",
            licenseNo = "DEMO-MED-CD-0005",
            licenseStatus = "expired",
            departments = listOf("中医科", "针灸科", "推拿科", "中医内科", "针灸", "推拿", "艾灸", "穴位贴敷", "代煎"),
            services = listOf(
                ClinicService("中医内科问诊", 18_000, true, true),
                ClinicService("针灸治疗", 14_000, true, true),
                ClinicService("推拿治疗", 16_000, true, true),
                ClinicService("艾灸调理", 11_000, true, true),
                ClinicService("穴位贴敷", 9_000, true, true),
                ClinicService("饮片代煎", 3_000, true, true),
            ),
            doctors = listOf(
                ClinicDoctor("示例医师癸", "副主任医师（示例）", "中医内科/针灸", "示例中医诊所·CD（示例）", "DEMO-DOC-CD-001"),
                ClinicDoctor("示例医师子", "主治医师（示例）", "推拿/艾灸", "示例中医诊所·CD（示例）", "DEMO-DOC-CD-002"),
            ),
            slots = emptyList(),
            cancelPolicy = "到店前 24 小时可免费取消/改期；24 小时内取消按诊所规则处理（示例）。",
            wasteDisposal = "一次性针具、消毒与医疗废物按机构规范执行（示例）。",
            portalLogin = false,
            portalAccounts = false,
            portalManagedHours = true,
        ),
        TcmClinic(
            id = "clinic-community-hk",
            name = "杏林馆·社区青年中医服务站（示例 · 100㎡）",
            city = "海口市",
            address = "海南省海口市龙华区示例社区 6 号（示例地址）",
            licenseNo = "DEMO-COMM-HK-0006",
            licenseStatus = "valid",
            spaceM2 = 100,
            departments = listOf("中医科", "针灸", "推拿", "艾灸", "穴位贴敷", "代煎自提"),
            services = listOf(
                ClinicService("中医随访与评估", 8_000, true, true),
                ClinicService("按穴与艾灸", 6_000, true, true),
                ClinicService("推拿调理", 9_000, true, true),
                ClinicService("穴位贴敷", 5_000, true, true),
                ClinicService("代煎自提", 3_000, true, true),
            ),
            doctors = listOf(
                ClinicDoctor("示例青年医师甲", "主治医师（示例）", "中医内科/针灸", "杏林馆·社区青年中医服务站（示例）", "DEMO-DOC-COMM-001"),
            ),
            slots = listOf(
                ClinicSlot("10-20", listOf("09:00", "15:00")),
                ClinicSlot("10-21", listOf("10:00")),
            ),
            cancelPolicy = "到店前 12 小时可免费取消/改期；12 小时内取消按服务站规则处理（示例）。",
            wasteDisposal = "一次性针具、消毒与医疗废物按机构规范执行（示例）。",
            portalLogin = false,
            portalAccounts = false,
            portalManagedHours = true,
            networkNodeType = "community_station",
            serviceScopes = listOf("就近随访", "按穴与艾灸", "打卡复核", "设备协助", "代煎自提"),
            representativeClinicId = "clinic-hk",
        ),
    )
}
