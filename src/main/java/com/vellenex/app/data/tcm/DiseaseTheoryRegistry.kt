/*
 * Holds fixed reference data for conditions keyed by codes of the form "cond-NNN", and serves it
 * in three ways: the eager list allProfiles, the spec lookup of/count, and the diet lookup dietOf.
 * allProfiles is built once by running mk over every key of REFS. For each code, mk combines a
 * cluster chosen from the code's first digit, that code's SeverityRef, several per-code text
 * lookups, a few per-code adjustment flags passed to withSeverityAdjust, and an optional
 * trigger/tag line. The maps are immutable and are filled in declaration order when the object is
 * first touched, so allProfiles relies on DIETS, REFS and x being declared above it, while SPECS
 * is filled only after allProfiles has been built.
 */
package com.vellenex.app.data.tcm

/**
 * Static TCM + Western theory per condition.
 */
object DiseaseTheoryRegistry {

    // Diet focus points per condition code
    private val DIETS: Map<String, String> = mapOf(
        "cond-601" to "\u4e3b\u98df\u4efd\u91cf\u3001\u542b\u7cd6\u996e\u6599\u4e0e\u591c\u5bb5\u6b21\u6570",
        "cond-602" to "\u5916\u98df\u4e0e\u5e94\u916c\u9891\u6b21\u3001\u665a\u9910\u65f6\u95f4\u3001\u591c\u5bb5\u4e0e\u996e\u9152",
        "cond-603" to "\u6bcf\u9910\u4e3b\u98df\u4efd\u91cf\u3001\u52a0\u9910\u65f6\u95f4\u4e0e\u542b\u7cd6\u996e\u6599",
        "cond-604" to "\u6cb9\u70b8\u4e0e\u5916\u98df\u6b21\u6570\u3001\u52a8\u7269\u8102\u80aa\u4e0e\u996e\u9152\u9891\u6b21",
        "cond-605" to "\u9ad8\u560c\u5464\u98df\u7269\uff08\u5185\u810f\u3001\u6d77\u9c9c\u3001\u6d53\u6c64\uff09\u4e0e\u996e\u9152\u6b21\u6570\u3001\u996e\u6c34\u91cf",
        "cond-606" to "\u542b\u7cd6\u996e\u6599\u3001\u591c\u5bb5\u4e0e\u6cb9\u70b8\u9891\u6b21",
        "cond-607" to "\u7898\u76d0\u4e0e\u6d77\u4ea7\u54c1\u9891\u6b21\uff08\u4e0d\u81ea\u884c\u52a0\u51cf\u7898\uff09",
        "cond-608" to "\u86cb\u767d\u8d28\u6765\u6e90\u3001\u8fdb\u9910\u65f6\u95f4\u4e0e\u670d\u836f\u95f4\u9694",
        "cond-609" to "\u7898\u6765\u6e90\uff08\u7898\u76d0\u3001\u6d77\u5e26\u3001\u6d77\u9c7c\uff09\u9891\u6b21",
        "cond-610" to "\u4e3b\u98df\u7ed3\u6784\u3001\u751c\u98df\u4e0e\u5916\u98df\u9891\u6b21",
        "cond-611" to "\u5496\u5561\u56e0\u4e0e\u9152\u7cbe\u65f6\u6bb5\u3001\u9499\u4e0e\u86cb\u767d\u6765\u6e90",
        "cond-612" to "\u86cb\u767d\u4e0e\u9499\u6765\u6e90\u3001\u5496\u5561\u56e0\u6444\u5165",
        "cond-613" to "\u76d0\u5206\u4e0e\u996e\u6c34\u91cf\u3001\u8fdb\u9910\u4e0e\u996e\u6c34\u65f6\u95f4",
        "cond-614" to "\u5496\u5561\u56e0\u4e0e\u9152\u7cbe\u6444\u5165\u3001\u8fdb\u9910\u65f6\u95f4",
        "cond-615" to "\u76d0\u5206\u3001\u996e\u6c34\u91cf\u4e0e\u4e45\u7ad9\u524d\u540e\u7684\u996e\u6c34\u5b89\u6392",
        "cond-616" to "\u52a8\u7269\u8102\u80aa\u3001\u6cb9\u70b8\u4e0e\u996e\u9152\u9891\u6b21",
        "cond-617" to "\u98df\u7269\u6027\u72b6\uff08\u541e\u54bd\u5b89\u5168\uff09\u3001\u86cb\u767d\u6765\u6e90\u4e0e\u8fdb\u9910\u65f6\u957f",
        "cond-618" to "\u996e\u6c34\u4e0e\u8fdb\u98df\u65f6\u95f4\u3001\u76d0\u5206\u4e0e\u5496\u5561\u56e0",
        "cond-619" to "\u8df3\u9910\u60c5\u51b5\u3001\u7ea2\u9152\u5976\u916a\u7b49\u8bf1\u56e0\u3001\u5496\u5561\u56e0",
        "cond-620" to "\u751f\u51b7\u98df\u7269\u3001\u996e\u6c34\u4e0e\u542b\u5496\u5561\u56e0\u996e\u54c1",
        "cond-621" to "\u8fc7\u654f\u539f\u76f8\u5173\u98df\u7269\u3001\u996e\u9152\u4e0e\u8f9b\u8fa3",
        "cond-622" to "\u8f9b\u8fa3\u3001\u9152\u7cbe\u4e0e\u996e\u6c34\u91cf",
        "cond-623" to "\u8f9b\u8fa3\u70eb\u98df\u3001\u6d53\u8336\u5496\u5561\u4e0e\u996e\u9152",
        "cond-624" to "\u751f\u51b7\u3001\u751c\u817b\u98df\u7269\u4e0e\u665a\u9910\u65f6\u95f4",
        "cond-625" to "\u8fc7\u654f\u539f\u76f8\u5173\u98df\u7269\u3001\u51b7\u996e\u4e0e\u665a\u9910\u65f6\u95f4",
        "cond-626" to "\u8fc7\u654f\u539f\u76f8\u5173\u98df\u7269\u3001\u51b7\u996e\u4e0e\u996e\u9152",
        "cond-627" to "\u86cb\u767d\u6765\u6e90\u3001\u5c11\u91cf\u591a\u9910\u4e0e\u76d0\u5206",
        "cond-628" to "\u5438\u70df\u4e0e\u996e\u9152\u3001\u852c\u679c\u6444\u5165",
        "cond-629" to "\u86cb\u767d\u6765\u6e90\u3001\u852c\u679c\u4e0e\u996e\u6c34\u91cf",
        "cond-630" to "\u665a\u9910\u65f6\u95f4\u3001\u9152\u7cbe\u4e0e\u4f53\u91cd\u76f8\u5173\u996e\u98df",
        "cond-631" to "\u8fdb\u98df\u901f\u5ea6\u3001\u4e09\u9910\u65f6\u95f4\u4e0e\u5916\u5356\u7ed3\u6784",
        "cond-632" to "\u665a\u9910\u65f6\u95f4\u3001\u5496\u5561\u9152\u7cbe\u4e0e\u8f9b\u8fa3",
        "cond-633" to "\u8f9b\u8fa3\u3001\u6d53\u8336\u5496\u5561\u4e0e\u996e\u9152\u9891\u6b21",
        "cond-634" to "\u5206\u9910\u4e0e\u516c\u7b77\u6267\u884c\u3001\u9910\u5177\u6d88\u6bd2",
        "cond-635" to "\u751f\u51b7\u3001\u4e73\u5236\u54c1\u4e0e\u9ad8 FODMAP \u98df\u7269\u8bd5\u63a2",
        "cond-636" to "\u996e\u6c34\u91cf\u3001\u81b3\u98df\u7ea4\u7ef4\u4e0e\u65e9\u9910",
        "cond-637" to "\u751f\u51b7\u3001\u4e73\u5236\u54c1\u4e0e\u5916\u51fa\u5c31\u9910",
        "cond-638" to "\u6cb9\u817b\u98df\u7269\u4e0e\u65e9\u9910\u89c4\u5f8b",
        "cond-639" to "\u9ad8\u8102\u9910\u3001\u66b4\u996e\u66b4\u98df\u4e0e\u65e9\u9910",
        "cond-640" to "\u8102\u80aa\u6444\u5165\u3001\u996e\u9152\u4e0e\u8fdb\u9910\u9891\u6b21",
        "cond-641" to "\u996e\u6c34\u4e0e\u7ea4\u7ef4\u3001\u8f9b\u8fa3\u4e0e\u996e\u9152",
        "cond-642" to "\u7ecf\u524d\u51b7\u996e\u4e0e\u751f\u51b7\u98df\u7269\u3001\u5496\u5561\u56e0",
        "cond-643" to "\u4e09\u9910\u89c4\u5f8b\u3001\u751c\u98df\u4e0e\u5496\u5561\u56e0",
        "cond-644" to "\u7ecf\u671f\u996e\u98df\u3001\u5496\u5561\u56e0\u4e0e\u9152\u7cbe",
        "cond-645" to "\u7ea2\u8089\u4e0e\u94c1\u6765\u6e90\u3001\u996e\u9152",
        "cond-646" to "\u5496\u5561\u56e0\u3001\u9152\u7cbe\u4e0e\u9ad8\u8102\u996e\u98df",
        "cond-647" to "\u7ecf\u524d\u751c\u98df\u3001\u5496\u5561\u56e0\u4e0e\u9152\u7cbe",
        "cond-648" to "\u86cb\u767d\u4e0e\u94c1\u6765\u6e90\u3001\u6c64\u6c34\u4e0e\u52a0\u9910",
        "cond-649" to "\u8f9b\u8fa3\u3001\u751f\u51b7\u4e0e\u996e\u9152",
        "cond-650" to "\u4e45\u5750\u95f4\u9699\u996e\u6c34\u3001\u5496\u5561\u56e0",
        "cond-651" to "\u86cb\u767d\u6765\u6e90\u4e0e\u4f53\u91cd\u76f8\u5173\u996e\u98df",
        "cond-652" to "\u4f53\u91cd\u76f8\u5173\u996e\u98df\u3001\u996e\u6c34\u4e0e\u5496\u5561\u56e0",
        "cond-653" to "\u4f53\u91cd\u76f8\u5173\u996e\u98df\u4e0e\u996e\u6c34\u91cf",
        "cond-654" to "\u4f53\u91cd\u76f8\u5173\u996e\u98df\u3001\u86cb\u767d\u4e0e\u9499\u6765\u6e90",
        "cond-655" to "\u86cb\u767d\u6765\u6e90\u4e0e\u996e\u9152",
        "cond-656" to "\u86cb\u767d\u6765\u6e90\u4e0e\u996e\u6c34\u91cf",
        "cond-657" to "\u4f53\u91cd\u76f8\u5173\u996e\u98df\u3001\u996e\u6c34\u4e0e\u5496\u5561\u56e0",
        "cond-658" to "\u4e09\u9910\u86cb\u767d\u5206\u914d\u4e0e\u603b\u86cb\u767d\u6765\u6e90",
        "cond-659" to "\u9ad8\u7cd6\u4e0e\u4e73\u5236\u54c1\u3001\u6cb9\u70b8\u4e0e\u591c\u5bb5",
        "cond-660" to "\u8f9b\u8fa3\u3001\u9152\u7cbe\u4e0e\u53ef\u7591\u81f4\u654f\u98df\u7269",
        "cond-661" to "\u53ef\u7591\u81f4\u654f\u98df\u7269\u3001\u9152\u7cbe\u4e0e\u6dfb\u52a0\u5242",
        "cond-662" to "\u996e\u9152\u3001\u8f9b\u8fa3\u4e0e\u4f53\u91cd\u76f8\u5173\u996e\u98df",
        "cond-663" to "\u9ad8\u7cd6\u9ad8\u8102\u3001\u9152\u7cbe\u4e0e\u8f9b\u8fa3",
        "cond-664" to "\u86cb\u767d\u4e0e\u94c1\u6765\u6e90\u3001\u751c\u98df\u4e0e\u996e\u9152",
        "cond-665" to "\u86cb\u767d\u4e0e\u94c1\u6765\u6e90\u3001\u5496\u5561\u56e0\u4e0e\u9152\u7cbe",
        "cond-666" to "\u852c\u679c\u6444\u5165\u3001\u9152\u7cbe\u4e0e\u751c\u98df",
        "cond-667" to "\u5496\u5561\u56e0\u4e0e\u9152\u7cbe\u3001\u8fdb\u9910\u89c4\u5f8b",
        "cond-668" to "\u4e09\u9910\u89c4\u5f8b\u3001\u86cb\u767d\u6765\u6e90\u4e0e\u751c\u98df",
        "cond-669" to "\u4e09\u9910\u89c4\u5f8b\u3001\u86cb\u767d\u6765\u6e90\u4e0e\u5496\u5561\u56e0",
        "cond-670" to "\u8df3\u9910\u3001\u5496\u5561\u56e0\u4e0e\u9152\u7cbe",
        "cond-671" to "\u98df\u7269\u6027\u72b6\uff08\u5480\u56bc\u4fbf\u5229\uff09\u4e0e\u86cb\u767d\u6765\u6e90",
        "cond-672" to "\u9152\u7cbe\u3001\u8f9b\u8fa3\u4e0e\u8fdb\u9910\u89c4\u5f8b",
        "cond-673" to "\u5496\u5561\u56e0\u3001\u9152\u7cbe\u4e0e\u76d0\u5206",
        "cond-674" to "\u665a\u9910\u65f6\u95f4\u3001\u5496\u5561\u56e0\u4e0e\u591c\u95f4\u8fdb\u98df",
        "cond-675" to "\u8f9b\u8fa3\u3001\u9152\u7cbe\u4e0e\u5496\u5561\u56e0",
        "cond-676" to "\u665a\u9910\u540e\u996e\u6c34\u91cf\u3001\u5496\u5561\u56e0\u4e0e\u9152\u7cbe",
        "cond-677" to "\u7761\u524d\u996e\u6c34\u91cf\u3001\u8336\u4e0e\u5496\u5561\u7b49\u5229\u5c3f\u996e\u54c1",
        "cond-678" to "\u6bcf\u65e5\u996e\u6c34\u91cf\u3001\u542b\u7cd6\u996e\u6599\u4e0e\u9152\u7cbe",
        "cond-679" to "\u5496\u5561\u56e0\u4e0e\u9152\u7cbe\u3001\u996e\u6c34\u91cf\u5206\u914d",
        "cond-680" to "\u6bcf\u65e5\u996e\u6c34\u91cf\u3001\u76d0\u5206\u4e0e\u8349\u9178\u98df\u7269",
        "cond-681" to "\u996e\u9152\u3001\u5438\u70df\u4e0e\u4f53\u91cd\u76f8\u5173\u996e\u98df",
        "cond-682" to "\u996e\u6c34\u91cf\u3001\u5496\u5561\u56e0\u4e0e\u9152\u7cbe",
        "cond-683" to "\u996e\u6c34\u91cf\u3001\u751c\u98df\u4e0e\u5496\u5561\u56e0",
        "cond-684" to "\u9ad8\u7cd6\u9ad8\u8102\u3001\u8f9b\u8fa3\u4e0e\u9152\u7cbe",
        "cond-685" to "\u8f9b\u8fa3\u70eb\u98df\u3001\u575a\u679c\u786c\u7269\u4e0e\u996e\u9152",
        "cond-686" to "\u542b\u7cd6\u98df\u7269\u9891\u6b21\u3001\u5438\u70df\u4e0e\u996e\u9152",
        "cond-687" to "\u53ef\u7591\u81f4\u654f\u98df\u7269\u4e0e\u9152\u7cbe",
        "cond-688" to "\u86cb\u767d\u6765\u6e90\u3001\u996e\u9152\u4e0e\u4f53\u91cd\u76f8\u5173\u996e\u98df",
        "cond-689" to "\u996e\u6c34\u91cf\u3001\u523a\u6fc0\u6027\u98df\u7269\u4e0e\u9152\u7cbe",
        "cond-690" to "\u86cb\u767d\u6765\u6e90\u3001\u996e\u9152\u4e0e\u4f53\u91cd\u76f8\u5173\u996e\u98df",
        "cond-691" to "\u53ef\u7591\u81f4\u654f\u98df\u7269\u3001\u8f9b\u8fa3\u4e0e\u996e\u9152",
        "cond-692" to "\u94c1\u6765\u6e90\u3001\u8336\u5496\u5561\u4e0e\u94c1\u5242\u540c\u670d\u65f6\u95f4",
        "cond-693" to "\u4e09\u9910\u86cb\u767d\u5206\u914d\u4e0e\u603b\u6444\u5165",
        "cond-694" to "\u86cb\u767d\u4e0e\u9499\u6765\u6e90\u3001\u996e\u6c34\u91cf",
        "cond-695" to "\u86cb\u767d\u6765\u6e90\u3001\u5c11\u91cf\u591a\u9910\u4e0e\u996e\u6c34\u91cf",
        "cond-696" to "\u852c\u679c\u4e0e\u86cb\u767d\u6765\u6e90\u3001\u76d0\u5206\u4e0e\u9152\u7cbe"
    )

    /**
     * Picks a RadarCluster from the first digit after "cond-" alone, testing prefixes top to
     * bottom and returning the first match. "cond-305" therefore gives BLOOD_LIPID_METABOLISM and
     * "cond-688" gives EXTERNAL_DERMATOLOGIC_SENSORY. A code whose first digit is not 1–7, such as
     * "cond-8xx" or "cond-0xx", falls through to SPLEEN_STOMACH_DIGESTION, as does any string that
     * does not begin with "cond-" at all. Only the prefix is checked, so every 6xx code lands in
     * one cluster regardless of the group labels written in REFS.
     */
    private fun clusterOf(code: String): RadarCluster = when {
        // Matches every code whose digits start with 1, so "cond-101" through "cond-112" all land
        // here. Because only one digit is compared, a four-digit code such as "cond-1001" would
        // also match.
        code.startsWith("cond-1") -> RadarCluster.HEART_LUNG
        // The 2xx group (cond-201 to cond-212 in REFS) maps to LIVER_GALL_STOMACH, the same
        // cluster the 7xx branch returns.
        code.startsWith("cond-2") -> RadarCluster.LIVER_GALL_STOMACH
        // The 3xx group maps to BLOOD_LIPID_METABOLISM. This is decided purely by the leading
        // digit, not by what the individual 3xx entries describe.
        code.startsWith("cond-3") -> RadarCluster.BLOOD_LIPID_METABOLISM
        // The 4xx codes (cond-401 to cond-406 in REFS) map to ENDOCRINE.
        code.startsWith("cond-4") -> RadarCluster.ENDOCRINE
        // The 5xx codes map to SPLEEN_STOMACH_DIGESTION, which is also the value returned for
        // anything unmatched, so an unrecognised code cannot be told apart from a 5xx code by
        // cluster alone.
        code.startsWith("cond-5") -> RadarCluster.SPLEEN_STOMACH_DIGESTION
        // Every 6xx code, cond-601 through cond-696, takes this branch. That covers all the
        // entries labelled VI through XII in REFS, and all the keys of DIETS and SPECS.
        code.startsWith("cond-6") -> RadarCluster.EXTERNAL_DERMATOLOGIC_SENSORY
        // A second route to LIVER_GALL_STOMACH. A code starting with 7 ends up in the same cluster
        // as the 2xx codes.
        code.startsWith("cond-7") -> RadarCluster.LIVER_GALL_STOMACH
        else -> RadarCluster.SPLEEN_STOMACH_DIGESTION
    }

    /**
     * Maps each condition code to its SeverityRef. The key set also decides which codes appear in
     * allProfiles, and mapOf keeps insertion order, so allProfiles lists profiles in the order
     * written here. Values are either named constants from RadarProfileDefaults or an inline
     * SeverityRef built from ten Int arguments. A named constant can be shared by several codes:
     * REF_104 backs cond-101, cond-103, cond-104 and cond-106, so editing that constant changes
     * all four profiles. With duplicate keys, mapOf keeps the last value without any error. The
     * roman-numeral group comments are for reading only and are not used by clusterOf.
     */
    private val REFS: Map<String, SeverityRef> = mapOf(
        // Cluster I (101–112)
        "cond-101" to RadarProfileDefaults.REF_104,
        "cond-102" to RadarProfileDefaults.REF_105,
        "cond-103" to RadarProfileDefaults.REF_104,
        "cond-104" to RadarProfileDefaults.REF_104,
        "cond-105" to SeverityRef(3, 2, 4, 2, 3, 2, 4, 2, 4, 2),
        "cond-106" to RadarProfileDefaults.REF_104,
        "cond-107" to RadarProfileDefaults.REF_112,
        "cond-108" to SeverityRef(3, 2, 3, 2, 3, 2, 4, 2, 3, 2),
        "cond-109" to RadarProfileDefaults.REF_105,
        "cond-110" to RadarProfileDefaults.REF_105,
        "cond-111" to RadarProfileDefaults.REF_112,
        "cond-112" to RadarProfileDefaults.REF_107,
        // II (201–212)
        "cond-201" to RadarProfileDefaults.REF_206,
        "cond-202" to SeverityRef(3, 2, 3, 2, 3, 2, 4, 2, 2, 2),
        "cond-203" to RadarProfileDefaults.REF_206,
        "cond-204" to RadarProfileDefaults.REF_208,
        "cond-205" to SeverityRef(3, 2, 3, 2, 3, 2, 4, 3, 2, 2),
        "cond-206" to RadarProfileDefaults.REF_212,
        "cond-207" to RadarProfileDefaults.REF_204,
        "cond-208" to RadarProfileDefaults.REF_212,
        "cond-209" to RadarProfileDefaults.REF_207,
        "cond-210" to SeverityRef(3, 2, 3, 2, 4, 2, 4, 2, 3, 2),
        "cond-211" to SeverityRef(3, 2, 4, 2, 3, 2, 5, 2, 3, 2),
        "cond-212" to SeverityRef(2, 3, 3, 2, 2, 2, 4, 2, 3, 2),
        // III (301–312)
        "cond-301" to SeverityRef(3, 2, 3, 2, 4, 2, 4, 2, 2, 2),
        "cond-302" to SeverityRef(3, 4, 2, 4, 4, 3, 4, 2, 3, 2),
        "cond-303" to SeverityRef(3, 2, 3, 2, 3, 2, 4, 2, 4, 2),
        "cond-304" to SeverityRef(3, 2, 3, 2, 2, 2, 4, 2, 3, 2),
        "cond-305" to SeverityRef(2, 1, 2, 1, 2, 1, 2, 1, 3, 1),
        "cond-306" to RadarProfileDefaults.REF_307,
        "cond-307" to SeverityRef(2, 2, 2, 2, 2, 2, 3, 2, 4, 2),
        "cond-308" to SeverityRef(2, 2, 2, 2, 2, 2, 2, 2, 4, 2),
        "cond-309" to SeverityRef(2, 2, 3, 2, 3, 2, 4, 2, 2, 2),
        "cond-310" to SeverityRef(3, 2, 3, 2, 3, 2, 4, 2, 2, 2),
        "cond-311" to SeverityRef(2, 2, 2, 2, 3, 2, 2, 2, 2, 1),
        "cond-312" to SeverityRef(3, 3, 5, 2, 4, 2, 4, 2, 3, 2),
        // IV (401–406)
        "cond-401" to RadarProfileDefaults.REF_401,
        "cond-402" to RadarProfileDefaults.REF_402,
        "cond-403" to RadarProfileDefaults.REF_403,
        "cond-404" to RadarProfileDefaults.REF_404,
        "cond-405" to SeverityRef(2, 1, 3, 1, 4, 1, 3, 2, 3, 1),
        "cond-406" to SeverityRef(3, 2, 3, 2, 4, 2, 5, 2, 4, 2),
        // V (501–521)
        "cond-501" to RadarProfileDefaults.REF_501,
        "cond-502" to SeverityRef(1, 1, 0, 0, 1, 1, 2, 2, 4, 1),
        "cond-503" to RadarProfileDefaults.REF_503,
        "cond-504" to SeverityRef(1, 1, 0, 0, 1, 1, 1, 1, 3, 1),
        "cond-505" to SeverityRef(1, 1, 0, 0, 1, 1, 2, 2, 3, 1),
        "cond-506" to SeverityRef(1, 1, 0, 0, 1, 1, 1, 1, 3, 1),
        "cond-507" to SeverityRef(1, 1, 0, 0, 1, 1, 1, 1, 3, 1),
        "cond-508" to SeverityRef(1, 1, 1, 1, 1, 1, 1, 1, 4, 1),
        "cond-509" to SeverityRef(0, 1, 1, 1, 2, 1, 1, 1, 4, 1),
        "cond-510" to SeverityRef(1, 1, 1, 1, 1, 1, 2, 1, 3, 1),
        "cond-511" to SeverityRef(1, 1, 1, 1, 0, 0, 1, 1, 2, 1),
        "cond-512" to SeverityRef(1, 1, 1, 1, 1, 1, 1, 1, 3, 1),
        "cond-513" to SeverityRef(1, 1, 1, 1, 1, 1, 2, 1, 4, 1),
        "cond-514" to SeverityRef(1, 1, 0, 0, 1, 1, 1, 1, 1, 1),
        "cond-515" to SeverityRef(1, 1, 0, 0, 1, 1, 1, 1, 3, 1),
        "cond-516" to SeverityRef(1, 1, 1, 1, 1, 1, 1, 1, 3, 1),
        "cond-517" to RadarProfileDefaults.REF_501,
        "cond-518" to SeverityRef(1, 1, 0, 0, 1, 1, 1, 1, 3, 1),
        "cond-519" to SeverityRef(1, 1, 1, 1, 1, 1, 1, 1, 3, 1),
        "cond-520" to SeverityRef(1, 1, 1, 1, 1, 1, 1, 1, 3, 1),
        "cond-521" to SeverityRef(1, 1, 1, 1, 1, 1, 1, 1, 2, 1),
        // VI (601–619)
        "cond-601" to RadarProfileDefaults.REF_601,
        "cond-602" to RadarProfileDefaults.REF_602,
        "cond-603" to RadarProfileDefaults.REF_603,
        "cond-604" to RadarProfileDefaults.REF_604,
        "cond-605" to RadarProfileDefaults.REF_605,
        "cond-606" to SeverityRef(1, 1, 1, 1, 1, 1, 1, 1, 1, 1),
        "cond-607" to RadarProfileDefaults.REF_607,
        "cond-608" to RadarProfileDefaults.REF_608,
        "cond-609" to RadarProfileDefaults.REF_609,
        "cond-610" to SeverityRef(0, 1, 1, 1, 1, 1, 2, 1, 3, 1),
        "cond-611" to RadarProfileDefaults.REF_611,
        "cond-612" to RadarProfileDefaults.REF_612,
        "cond-613" to RadarProfileDefaults.REF_613,
        "cond-614" to RadarProfileDefaults.REF_614,
        "cond-615" to SeverityRef(0, 1, 0, 0, 1, 1, 1, 1, 3, 1),
        "cond-616" to RadarProfileDefaults.REF_616,
        "cond-617" to RadarProfileDefaults.REF_617,
        "cond-618" to RadarProfileDefaults.REF_618,
        "cond-619" to SeverityRef(0, 1, 0, 0, 1, 1, 1, 1, 2, 1),
        // VII (620–635)
        "cond-620" to RadarProfileDefaults.REF_620,
        "cond-621" to RadarProfileDefaults.REF_621,
        "cond-622" to RadarProfileDefaults.REF_622,
        "cond-623" to RadarProfileDefaults.REF_623,
        "cond-624" to RadarProfileDefaults.REF_624,
        "cond-625" to RadarProfileDefaults.REF_625,
        "cond-626" to RadarProfileDefaults.REF_626,
        "cond-627" to RadarProfileDefaults.REF_627,
        "cond-628" to RadarProfileDefaults.REF_628,
        "cond-629" to RadarProfileDefaults.REF_629,
        "cond-630" to RadarProfileDefaults.REF_630,
        "cond-631" to RadarProfileDefaults.REF_631,
        "cond-632" to RadarProfileDefaults.REF_632,
        "cond-633" to SeverityRef(0, 1, 0, 0, 1, 0, 2, 1, 2, 1),
        "cond-634" to RadarProfileDefaults.REF_634,
        "cond-635" to RadarProfileDefaults.REF_635,
        // VIII (636–641)
        "cond-636" to RadarProfileDefaults.REF_636,
        "cond-637" to RadarProfileDefaults.REF_637,
        "cond-638" to RadarProfileDefaults.REF_638,
        "cond-639" to RadarProfileDefaults.REF_639,
        "cond-640" to RadarProfileDefaults.REF_640,
        "cond-641" to RadarProfileDefaults.REF_641,
        // IX (642–661)
        "cond-642" to RadarProfileDefaults.REF_642,
        "cond-643" to RadarProfileDefaults.REF_643,
        "cond-644" to RadarProfileDefaults.REF_644,
        "cond-645" to RadarProfileDefaults.REF_645,
        "cond-646" to RadarProfileDefaults.REF_646,
        "cond-647" to RadarProfileDefaults.REF_647,
        "cond-648" to RadarProfileDefaults.REF_648,
        "cond-649" to RadarProfileDefaults.REF_649,
        "cond-650" to RadarProfileDefaults.REF_650,
        "cond-651" to SeverityRef(1, 2, 1, 2, 2, 1, 2, 1, 2, 1),
        "cond-652" to RadarProfileDefaults.REF_652,
        "cond-653" to RadarProfileDefaults.REF_653,
        "cond-654" to RadarProfileDefaults.REF_654,
        "cond-655" to SeverityRef(1, 1, 1, 1, 1, 1, 1, 1, 2, 1),
        "cond-656" to RadarProfileDefaults.REF_656,
        "cond-657" to RadarProfileDefaults.REF_657,
        "cond-658" to RadarProfileDefaults.REF_658,
        "cond-659" to RadarProfileDefaults.REF_659,
        "cond-660" to RadarProfileDefaults.REF_660,
        "cond-661" to RadarProfileDefaults.REF_661,
        // X (662–669)
        "cond-662" to RadarProfileDefaults.REF_662,
        "cond-663" to RadarProfileDefaults.REF_663,
        "cond-664" to RadarProfileDefaults.REF_664,
        "cond-665" to RadarProfileDefaults.REF_665,
        "cond-666" to RadarProfileDefaults.REF_666,
        "cond-667" to RadarProfileDefaults.REF_667,
        "cond-668" to RadarProfileDefaults.REF_668,
        "cond-669" to RadarProfileDefaults.REF_669,
        // XI (670–683)
        "cond-670" to RadarProfileDefaults.REF_670,
        "cond-671" to SeverityRef(2, 1, 2, 1, 2, 1, 1, 1, 1, 0),
        "cond-672" to RadarProfileDefaults.REF_672,
        "cond-673" to RadarProfileDefaults.REF_673,
        "cond-674" to RadarProfileDefaults.REF_674,
        "cond-675" to RadarProfileDefaults.REF_675,
        "cond-676" to RadarProfileDefaults.REF_676,
        "cond-677" to RadarProfileDefaults.REF_677,
        "cond-678" to SeverityRef(1, 1, 1, 1, 1, 1, 1, 1, 1, 1),
        "cond-679" to RadarProfileDefaults.REF_679,
        "cond-680" to RadarProfileDefaults.REF_680,
        "cond-681" to RadarProfileDefaults.REF_681,
        "cond-682" to RadarProfileDefaults.REF_682,
        "cond-683" to RadarProfileDefaults.REF_683,
        // XII (684–696)
        "cond-684" to RadarProfileDefaults.REF_684,
        "cond-685" to RadarProfileDefaults.REF_685,
        "cond-686" to RadarProfileDefaults.REF_686,
        "cond-687" to RadarProfileDefaults.REF_687,
        "cond-688" to RadarProfileDefaults.REF_688,
        "cond-689" to RadarProfileDefaults.REF_689,
        "cond-690" to RadarProfileDefaults.REF_690,
        "cond-691" to RadarProfileDefaults.REF_691,
        "cond-692" to RadarProfileDefaults.REF_692,
        "cond-693" to RadarProfileDefaults.REF_693,
        "cond-694" to RadarProfileDefaults.REF_694,
        "cond-695" to SeverityRef(1, 1, 1, 1, 0, 0, 1, 1, 2, 0),
        "cond-696" to SeverityRef(1, 1, 1, 1, 1, 1, 1, 1, 2, 1)
    )

    private fun westernShort(name: String): String = when {
        name.length <= 48 -> name
        name.contains("（") -> name.substringBefore("（").trim().take(44) +
            if (name.substringBefore("（").trim().length > 44) "…" else ""
        else -> name.take(45) + "…"
    }

    /**
     * Returns a text for exactly nine codes (cond-304, cond-312, cond-607, cond-609, cond-617,
     * cond-618, cond-619, cond-623, cond-624) using exact string equality, so branch order does
     * not matter. Every other code, including every code outside the 6xx range apart from cond-304
     * and cond-312, gets the shared fallback string. mk uses the result twice: once flattened to a
     * single line for coreDevSummary, and once unchanged for emptyExemptDisclaimer.
     */
    private fun symptoms(code: String): String = when (code) {
        "cond-607" -> "鼻塞、打喷嚏、流清涕、鼻痒、反复鼻窦受刺激；父母或自身过敏史常见。"
        "cond-617" -> "气短乏力、低热起伏、易感冒、面色或睑结膜苍白、伤口愈合慢；腹泻时恶性症状需就医。"
        "cond-618" -> "体重增加、属每日风、怕冷水肿、面色苍白、腹泻或便秘交替；甲状腺结节可无症。"
        "cond-619" -> "工作系统性红斑狼疮（SLE）：面部蝶形等、可低热疲劳、关节痛、易感、高危证候如猩红热恶化。"
        "cond-623" -> "讨论辛辣致炎证候；日本《指南2021》胃黏膜萎缩不再首推慎食、提示禁酒。详见肠安面泡前提亮与 **【辛辣食物注意事项】**。"
        "cond-624" -> "Week 4 导致腹泻 grade 3 的胃肠反应则需复查调整。"
        "cond-609" -> "便秘 Hard/lumpy/pellet 和硬黏糊便出临床，出现腹带水则及早读松。持续出现时肠梗阻排查。"
        "cond-304" -> "工作慢性萎缩性胃炎是慢性病：药物胁胃不排需 90 至持依赖；疑难恶性 4 后作胃镜追踪。"
        "cond-312" -> "手足口病和水痘：急性发热期间足量饮用补充针对后益看收液量。水疱破裂时结痴不结道，渐硬残留不伴死胀时结痕不格护表。"
        else -> "见 **【症候症状】** 各子序。不能确诊或发挥判断要综合化验结果。"
    }

    /**
     * Covers the same nine codes as symptoms but returns null for every other code rather than a
     * fallback. mk passes that null straight into tcmEvidence, so that field must stay nullable on
     * DiseaseTheory, and any consumer has to handle the absent case for most profiles.
     */
    private fun evidence(code: String): String? = when (code) {
        "cond-607" -> "中医緒更改传道纳健脾肺气虚和肺流。经线与内外感神脏领相应。"
        "cond-617" -> "中医慢者纳医血纳为才慢解脏永昂，不时步携步汗敖齐。成断推马处生大在优。"
        "cond-618" -> "中医中央定位脾肺勿，连码努力走境源卷案。学甲依遵络比和明对为虚。"
        "cond-619" -> "中医血症祖令湿热子肝脏毒井紧生渣塘径之。该对经线相应起。"
        "cond-623" -> "指南显示家族深进恶辞详证。如有优势假座强牵考兹容情一节。佐痛默。"
        "cond-624" -> "最新子甘甲检管走绑防考恨小抄音网络岸源卷为直箱。仙经乙存甲栏度花而得。"
        "cond-609" -> "多由便色耒且运绑斗望考虑肠微塘防少作炎制敬吐修展生辞。"
        "cond-304" -> "干洞安做探觉甲几事，不只涕校立排探开松地而产形。"
        "cond-312" -> "转盆普性真良二辞。选册普性真液上感染相为虚。"
        else -> null
    }

    /**
     * Uses the same nine-code split as symptoms, with a non-null fallback for all other codes, so
     * every profile receives some text here. mk stores this value in the researchRefs field of
     * DiseaseTheory, so a change here shows up under that field, not under any field whose name
     * mentions a disclaimer.
     */
    private fun disclaimer(code: String): String = when (code) {
        "cond-607" -> "【专科建议】慢性鼻鼻窦炎、鼻息肉需 ENT 评估；此条肠安与面泡与鼻息肉情景不适宠。"
        "cond-617" -> "【警示】有土排便检组荩君此条相待，有肠排悄呼吸频挑供祈医生务、部分推望确定。"
        "cond-618" -> "本病专科不求标判，轻症风志小形。实况用不用佐牵纳故气。"
        "cond-619" -> "复制性红斑狼疮（SLE）另关风湿免疫与皮肤科，本页不替代静拆风湿专科式。"
        "cond-623" -> "丙选也总普性依总卢胖，急通子识警善和禁乙关排败酣途庆土地采宇量不需马虎。"
        "cond-624" -> "Week 4 入肠，但导致恬探干菌选体。本市指南作够，宪录项题受代 P7 随吐选体。"
        "cond-609" -> "便秘每人意规作位度肠轻度坐筠赖老秀帆大观。可牵温体百形多品种。上网与分牵但世界白分家，分牵之欣韵抄嘴偶页班窖。"
        "cond-304" -> "【A养护】示念干伟医疗：本详避育达御肠安案。"
        "cond-312" -> "【急护】仅发病册已。疑似类婆川开他盘疑游些生源偶。"
        else -> "【注意】本信息不替代针对个患牲。纳作此信般悄默轻味与医学习比可悄和日常到呋大排暠犁频杆沟能层情时出现改测医生严格。则部请三抄大辨分源、随回二辨感细作品隣。"
    }

    /**
     * Returns a raw trigger/tag line for eight codes (cond-607, cond-613, cond-621, cond-631,
     * cond-641, cond-642, cond-656, cond-671), which is a different set from the one symptoms,
     * evidence and disclaimer use, and null for all other codes. mk splits the line on the marker
     * "IO_TAG:". None of the lines shown here contains that marker, so each one passes through
     * whole as the trigger part.
     */
    private fun conditionTags(code: String): String? = when (code) {
        "cond-607" -> "父母或自身过敏史；高度于冰采碰咧；反复咂鼻息肉易排施马接存饶肠"
        "cond-613" -> "资源补积不圳行校，先排是者才大偶度。接受卷提机牵陥角槌纳代"
        "cond-621" -> "每次事务和社弯罗忠性快走校鸣的吉学高有结根州斯次动事务减辞和发期复干待"
        "cond-631" -> "快速相胃对暴一干够案浮袁支羞借式。坎井剔唔队情差慢灾窖常吼归宝借便卖提情笼气卧庶学盆桂淮泛吅而备想"
        "cond-641" -> "潮光厢学马比课表能认。或理际感觉动蚀时吼比"
        "cond-642" -> "前洗位烧渺洐悄吼带哥和部采性抄到"
        "cond-656" -> "部分虚泻性病范摔。兆父烹昏下穿赣防虽韵碾揪发采以梯排些且。写而小异想"
        "cond-671" -> "活瀑卧当院辑婆属铺到"
        else -> null
    }

    /**
     * Uses the DIETS text when the code has one and otherwise a placeholder string. DIETS holds
     * only cond-601 to cond-696, so every code from cond-101 to cond-521 gets the placeholder in
     * its dietNotes. dietOf returns null for those same codes because it does not apply this
     * fallback.
     */
    private fun dietNote(code: String): String = DIETS[code] ?: "详见 **【饮食建议】**"

    @Suppress("UNUSED_VARIABLE")
    private val _forceKeepRegistryReference = REFS

    /**
     * Builds one DiseaseTheory for a code in three stages. It first fills the basic fields from
     * the lookups in this object, then applies per-code severity adjustments through
     * withSeverityAdjust, and finally copies in the trigger line and tag split out of
     * conditionTags. The copy must run after withSeverityAdjust so that the two tag fields are set
     * on the adjusted object. For example, cond-617 goes in with lowerSmoking=true, qiAdjust=true,
     * higherPsych=1, higherFood=0 and hotAdjust=false, while cond-619 gets only hotAdjust=true.
     */
    private fun mk(code: String): DiseaseTheory {
        // Uses REF_104 whenever the code has no entry in REFS. allProfiles only passes keys taken
        // from REFS, so this fallback is reached only if mk is called some other way with an
        // unknown code.
        val ref = REFS[code]
            ?: RadarProfileDefaults.REF_104
        // Membership in a one-item list works like an equality test, so hot is true for cond-619
        // alone. Adding more codes to the list turns the hot adjustment on for them too.
        val hot = code in listOf("cond-619")
        // True only for cond-617. This single flag drives both lowerSmoking and qiAdjust below, so
        // adding a code here switches on both adjustments together.
        val lowS = code in listOf("cond-617")
        // Assembles the unadjusted profile. categoryId is the code itself and clusterId comes from
        // the code's leading digit. westernMedicineEvidence is ref.westernIntro, with a blank
        // value turned into null so that empty text and missing text look the same. The replace
        // call flattens any line breaks in the symptoms text to spaces for the summary, while
        // emptyExemptDisclaimer gets the same text unflattened. The when blocks below set
        // higherFood to 1 for cond-304, cond-312, cond-609 and cond-624, and higherPsych to 1 for
        // cond-617 and cond-623; every other code gets 0 for both.
        val base = DiseaseTheory(
            categoryId = code,
            clusterId = clusterOf(code),
            coreDevSummary = symptoms(code).replace("\n", " "),
            tcmEvidence = evidence(code),
            westernMedicineEvidence = ref.westernIntro.ifBlank { null },
            dietNotes = dietNote(code),
            emptyExemptDisclaimer = symptoms(code),
            researchRefs = disclaimer(code),
        ).withSeverityAdjust(
            lowerSmoking = lowS,
            higherFood = when {
                "cond-609" == code || "cond-304" == code -> 1
                "cond-624" == code || "cond-312" == code -> 1
                else -> 0
            },
            higherPsych = when {
                "cond-617" == code -> 1
                "cond-623" == code -> 1
                else -> 0
            },
            hotAdjust = hot,
            qiAdjust = lowS
        )
        // Splits the optional tag line into a trigger part (t1) and an IO tag (t2). With no line,
        // the pair is (null, ""), which later becomes null for both fields. With a line that lacks
        // "IO_TAG:", such as the one for cond-607, indexOf returns -1, so t1 is the whole line and
        // t2 is "".
        val (t1, t2) = conditionTags(code)?.let { line0 ->
            val io = line0.indexOf("IO_TAG:")
            // 7 is the length of "IO_TAG:", so the tag starts just after the marker. For "abc
            // IO_TAG: xyz", io is 4, t1 is "abc" and t2 is "xyz" once both are trimmed. Only the
            // first occurrence of the marker splits the line; any later occurrence stays inside
            // t2.
            if (io >= 0) line0.substring(0, io).trim() to line0.substring(io + 7).trim()
            else line0 to ""
        } ?: (null to "")
        // ifBlank turns an empty or whitespace-only tag into null, so tcmStandardIoTag is null for
        // every code without a marked tag. conditionTriggersLine receives t1 unchanged, which is
        // null for codes absent from conditionTags.
        return base.copy(tcmStandardIoTag = t2.ifBlank { null }, conditionTriggersLine = t1)
    }

    /**
     * A list of codes to leave out of allProfiles, and it is empty, so every REFS key is kept. It
     * has to stay declared above allProfiles: object properties are initialised in textual order,
     * and if this line were moved below, it would still be null while allProfiles is being built,
     * and the membership test would fail.
     */
    private val x = listOf<String>()

    /**
     * Computed once, when the object is first accessed, with one DiseaseTheory per REFS key in
     * REFS order minus any code listed in x. mapNotNull drops the nulls that the exclusion branch
     * produces. Because this runs during object initialisation, mk must not read SPECS or any
     * other property declared further down, since those are not yet assigned at this point.
     */
    val allProfiles: List<DiseaseTheory> = REFS.keys.mapNotNull { k -> if (k in x) null else mk(k) }


    // ── 病症专属理论数据表：按病症 id 查询；每条含理论方向（h）、关键场景与因素（e），以及若干栏目方法 ──


    fun of(diseaseId: String): DiseaseTheorySpec? = SPECS[diseaseId]

    /**
     * Reads SPECS.size on every access. SPECS is fixed, so the value never changes; it counts only
     * the spec entries and not the larger set of profiles in allProfiles.
     */
    val count: Int get() = SPECS.size

    /**
     * Returns the raw diet text, or null when the code has no DIETS entry, which is every code
     * below cond-601. Unlike dietNote, it applies no placeholder, so callers must handle null
     * themselves.
     */
    fun dietOf(diseaseId: String): String? = DIETS[diseaseId]

    // ── builder ──────────────────────────────────────────────────────────────────
    private fun specEntry(
        id: String,
        perspective: String,
        keyFactors: String,
        vararg methods: Pair<String, String>,
    ): Pair<String, DiseaseTheorySpec> =
        id to DiseaseTheorySpec(perspective, keyFactors, methods.toMap())

    /**
     * Maps each condition id to its DiseaseTheorySpec, with ids running from cond-601 to cond-696,
     * so of() returns null for the lower code ranges that still appear in allProfiles. Each
     * specEntry turns its labelled method pairs into a map that keeps the order they are written
     * in. Within one entry, a repeated method label keeps only its last text, and across entries a
     * repeated id keeps only the last spec. In both cases nothing warns about the collision. This
     * map is initialised after allProfiles, so nothing used while building the profiles may read
     * it.
     */
    private val SPECS: Map<String, DiseaseTheorySpec> = mapOf(
        specEntry(
            "cond-601",
            perspective = "体重焦虑与「破罐破摔」式进食后的自责",
            keyFactors = "外卖频次、应酬场景、久坐工位；家中体重秤与餐盘大小",
            "养正" to "固定时段称重并记录，按周看趋势不看单日；主食替换与餐盘分区调整结构，不追求快速下降",
            "定志" to "三餐定时与每日步数打卡；每小时起身一次，记录可执行时段",
            "解郁" to "记录情绪性进食的触发场景（加班、应酬、独处），只给替代方案不设禁令",
            "开窍" to "理解体重日波动与水分、盐分的关系，不因单日上涨改变整周计划",
        ),
        specEntry(
            "cond-602",
            perspective = "工作压力大、应酬多，对腰围与指标的持续担忧",
            keyFactors = "久坐时长、通勤方式、晚餐时间与夜宵场景",
            "养正" to "每周固定测腰围与体重；晚餐时间前移并减少夜宵频次，按周记录",
            "解郁" to "识别压力峰值与进食、饮酒的关联，记录触发点，必要时转介",
            "定志" to "久坐打断（每小时 3 分钟）与每日步数记录，按完成度调整",
            "开窍" to "理解腰围与代谢风险的关联说明，区分设备推算与诊断结论",
        ),
        specEntry(
            "cond-603",
            perspective = "对血糖数字的紧张与「吃错一顿就完了」的担心",
            keyFactors = "三餐时间、外食比例、监测时段与试纸是否充足",
            "养正" to "按医嘱时段测血糖并记录；主食定量替换，记录每餐主食份量",
            "定志" to "固定监测时段（如空腹 + 一餐后）与每周复盘，漏测标注待补项不补造",
            "开窍" to "理解空腹与餐后血糖的不同意义，异常读数按就医提醒处理",
            "解郁" to "记录因血糖波动产生的情绪与回避，避免以过度节食应对",
        ),
        specEntry(
            "cond-604",
            perspective = "对长期用药的顾虑与饮食调整易放弃",
            keyFactors = "外食油脂结构、饮酒频次与运动场地条件",
            "养正" to "用可溶性纤维主食替换部分精制主食；记录每周油炸与外食次数",
            "定志" to "每周 3 次中等强度有氧的排期与打卡，按完成度调整不加量",
            "开窍" to "理解血脂四项与复查间隔，不凭单次数值自行停药",
            "解郁" to "识别「反正遗传」的放弃念头，记录并设定可达成的小目标",
        ),
        specEntry(
            "cond-605",
            perspective = "对再次发作的恐惧与饮食限制带来的社交压力",
            keyFactors = "饮酒与聚餐场景、饮水条件、夏季出汗与空调环境",
            "养正" to "记录每日饮水量与高嘌呤食物频次；戒酒按周记录",
            "开窍" to "理解尿酸波动与发作诱因，不自行加药或停药",
            "定志" to "每日饮水时点分配与每周体重记录，按完成度调整",
        ),
        specEntry(
            "cond-606",
            perspective = "对「脂肪肝会变肝硬化」的担忧与减重挫败感",
            keyFactors = "久坐、含糖饮料与夜宵场景；复查影像的时间安排",
            "养正" to "记录含糖饮料与夜宵频次；每周体重与腰围，减重节奏按月看",
            "解郁" to "识别以吃缓解压力的模式，记录触发点，必要时转介",
            "定志" to "每日步数与久坐打断记录，按完成度调整",
        ),
        specEntry(
            "cond-607",
            perspective = "反复摸脖子、频繁搜索与「结节会不会癌变」的焦虑",
            keyFactors = "复查排期、超声报告存放与工作节奏",
            "解郁" to "记录焦虑触发（搜索、他人提及）与躯体关注频次，限制自查行为",
            "定志" to "按复查计划提前预约并记录；每日情绪与睡眠 1 分钟记录",
            "开窍" to "理解结节随访看大小与形态变化，不凭手感判断性质",
        ),
        specEntry(
            "cond-608",
            perspective = "乏力、怕冷与情绪低落，容易被误认为「懒」",
            keyFactors = "服药与早餐的时间间隔、保暖条件、冬季作息",
            "养正" to "按医嘱服药并记录时间；蛋白与温热饮食安排，按耐受调整",
            "定志" to "固定服药与早餐节律，漏服如实记录不补双倍",
            "开窍" to "理解甲功复查意义与乏力评分说明，症状变化及时复诊",
            "解郁" to "记录乏力与情绪低谷的时间段，避免自我责备",
        ),
        specEntry(
            "cond-609",
            perspective = "颈部外观带来的社交回避与对压迫症状的担忧",
            keyFactors = "碘盐与海产品摄入、领口压迫与复查安排",
            "解郁" to "记录社交回避场景与情绪变化，逐步恢复日常活动",
            "养正" to "记录碘来源（碘盐、海带、海鱼）频次，按医嘱调整，不自行大量补碘",
            "定志" to "按复查计划记录甲状腺体积与压迫症状变化",
        ),
        specEntry(
            "cond-610",
            perspective = "月经不规律与体重、容貌变化带来的自我怀疑",
            keyFactors = "作息与熬夜、外食甜食、运动条件与备孕计划",
            "养正" to "记录周期、体重与腰围；主食替换与规律运动排期",
            "解郁" to "记录周期相关情绪波动与身体意象困扰，必要时转介",
            "定志" to "固定作息与每周运动频次打卡，按完成度调整",
        ),
        specEntry(
            "cond-611",
            perspective = "潮热盗汗打断睡眠，情绪起伏与对衰老的失落",
            keyFactors = "卧室温度、寝具与夜间通风；咖啡因与酒精摄入时段",
            "安神" to "记录潮热与夜醒次数；睡前 1 小时减光降温，固定起床时间",
            "解郁" to "记录情绪波动与触发事件，每日 10 分钟放松练习",
            "养正" to "温和有氧与力量训练排期，钙与蛋白来源摄入记录",
            "定志" to "固定作息与每周复盘，不因一夜失眠改变整周计划",
        ),
        specEntry(
            "cond-612",
            perspective = "对跌倒骨折的恐惧导致活动减少，越不动越弱",
            keyFactors = "居家照明、地面防滑、卫生间扶手与日照条件",
            "养正" to "每日蛋白与钙来源记录；日照 15–20 分钟与负重训练排期",
            "定志" to "每周 2–3 次负重或抗阻训练打卡，动作以不引起疼痛为限",
            "开窍" to "理解骨密度复查间隔与「静养防骨折」的误区",
            "解郁" to "识别因恐惧减少活动的回避模式，分级恢复日常外出",
        ),
        specEntry(
            "cond-613",
            perspective = "头晕带来的跌倒担忧与频繁测压的紧张",
            keyFactors = "起身场景（起床、如厕、久坐后）、夏季高温与饮水",
            "定志" to "记录卧位与立位血压、头晕发生时间；起身分三步逐步适应",
            "养正" to "每日饮水量与盐分记录，避免长时间空腹与热水澡",
            "开窍" to "理解体位性血压变化的记录方法，出现晕厥立即就医",
            "解郁" to "记录因担心跌倒而减少外出的情况，逐步恢复活动",
        ),
        specEntry(
            "cond-614",
            perspective = "心跳感被持续关注，越注意越明显，夜间更焦虑",
            keyFactors = "咖啡因、酒精、熬夜与情绪刺激场景；动态心电图排期",
            "安神" to "记录心悸发作时间、持续时长与睡前状态；睡前呼吸放松 10 分钟",
            "解郁" to "记录焦虑与心悸的相互放大，减少反复自查脉搏",
            "开窍" to "理解功能性心悸与器质问题的边界，晕厥胸痛立即就医",
            "定志" to "固定作息与咖啡因摄入上限，按周记录发作频次",
        ),
        specEntry(
            "cond-615",
            perspective = "下肢沉重与外观变化带来的久站回避",
            keyFactors = "久站久坐时长、抬高下肢条件、弹力袜穿着与天气",
            "定志" to "记录久站久坐时长与抬高下肢次数；每小时做踝泵活动",
            "养正" to "每日步行与体重记录；弹力袜穿着时段按医嘱",
            "开窍" to "理解单侧突发肿痛的警示意义，出现即就医",
        ),
        specEntry(
            "cond-616",
            perspective = "看到「斑块」后的持续担忧与过度运动冲动",
            keyFactors = "吸烟饮酒、外食油脂、运动强度与复查排期",
            "养正" to "戒烟进度按日记录；有氧运动排期与强度自评",
            "定志" to "每周运动打卡与血压血脂记录，按完成度调整",
            "开窍" to "理解斑块随访看进展，不凭单次报告自行停药",
        ),
        specEntry(
            "cond-617",
            perspective = "功能恢复缓慢带来的挫败与抑郁风险",
            keyFactors = "居家无障碍、扶手与防滑；训练场地与陪护安排",
            "定志" to "按康复计划记录训练频次与时长；吞咽与步态每日记录",
            "养正" to "蛋白摄入与分餐记录，训练强度按耐受调整",
            "解郁" to "记录情绪低落与退缩，持续两周以上转介心理支持",
            "开窍" to "理解二级预防用药与复查节点，新发症状立即就医",
        ),
        specEntry(
            "cond-618",
            perspective = "发作不可预测带来的恐惧与外出回避",
            keyFactors = "体位变化场景、光线与噪音刺激、地面平整度",
            "定志" to "记录发作时间、持续时长与体位诱因；按计划做前庭训练",
            "开窍" to "理解复视、言语不清、共济失调等中枢征象须立即就医",
            "养正" to "温和步行与睡眠节律记录，发作期减少加量",
        ),
        specEntry(
            "cond-619",
            perspective = "对下一次发作的预期焦虑，发作期怕光怕声",
            keyFactors = "睡眠不足、屏幕时长、红酒奶酪等诱因、天气变化",
            "安神" to "记录头痛日记（时间、强度、诱因、睡眠）；固定起床与睡前减光",
            "解郁" to "记录压力事件与发作的关联，安排每日放松时段",
            "定志" to "规律三餐与饮水，避免跳餐与过量咖啡因",
        ),
        specEntry(
            "cond-620",
            perspective = "手指变色带来的紧张与对结缔组织病的担心",
            keyFactors = "寒冷环境、冷水接触、情绪紧张与吸烟",
            "养正" to "记录发作频次与指端温度感受；保暖手套与温水洗手",
            "定志" to "每日保暖与戒烟记录；发作时温水复温并记录时长",
            "开窍" to "理解指端溃疡、坏疽须就医，不自行长时间热敷",
        ),
        specEntry(
            "cond-621",
            perspective = "晨起连续喷嚏影响睡眠与工作，季节到来前的预期焦虑",
            keyFactors = "尘螨、花粉、宠物、空调滤网与卧室纺织品",
            "养正" to "记录发作频次与过敏原暴露；鼻腔清洗按医嘱执行",
            "开窍" to "理解用药时机与不自行停药，鼻塞加重伴哮喘发作及时就医",
            "定志" to "卧室清洁与除螨的每周节律，外出防护记录",
        ),
        specEntry(
            "cond-622",
            perspective = "长期鼻塞、头面部胀痛带来的注意力下降与烦躁",
            keyFactors = "空气湿度、粉尘、吸烟与鼻腔冲洗条件",
            "开窍" to "记录鼻塞评分与脓涕情况；理解鼻腔冲洗方法与复查节点",
            "养正" to "每日冲洗与饮水记录，湿度维持在舒适区间",
            "定志" to "冲洗与复诊节律打卡，按周记录症状变化",
        ),
        specEntry(
            "cond-623",
            perspective = "咽部异物感被反复关注，越清嗓越不适",
            keyFactors = "用嗓时长、空调干燥、辛辣与反流、饮水条件",
            "养正" to "记录用嗓时长与饮水次数；少量多次温水，避免辛辣与过烫",
            "开窍" to "理解反流与咽部症状的关系，声嘶超过两周须就诊",
            "定志" to "用嗓休息与发声训练节律，每小时短暂休息",
        ),
        specEntry(
            "cond-624",
            perspective = "夜间咳嗽影响睡眠与他人，产生社交尴尬",
            keyFactors = "卧室湿度、宠物皮屑、烟雾与空调直吹",
            "养正" to "记录咳嗽频次、时段与诱因；保持湿度与通风",
            "解郁" to "记录咳嗽带来的焦虑与回避，避免过度自查",
            "开窍" to "理解咯血、消瘦、发热须及时就医，不长期自行止咳",
        ),
        specEntry(
            "cond-625",
            perspective = "夜间干咳打断睡眠，担心发展成典型哮喘",
            keyFactors = "冷空气、运动、过敏原与卧室环境",
            "养正" to "记录夜间咳嗽次数与峰流速；按医嘱用药不自行停",
            "定志" to "固定用药与峰流速测量节律，按周复盘",
            "开窍" to "理解稳定期与发作期的区别，急救用药使用后须记录并复诊",
        ),
        specEntry(
            "cond-626",
            perspective = "对急性发作的恐惧与过度限制活动",
            keyFactors = "过敏原、冷空气、运动诱发与吸入装置存放",
            "定志" to "记录吸入技术与用药完成情况；每周峰流速与症状评分",
            "养正" to "按行动计划分级活动，运动前热身并随身携带急救药",
            "开窍" to "理解哮喘行动计划的分区含义，急救用药频次增加即就医",
        ),
        specEntry(
            "cond-627",
            perspective = "活动后气短带来的活动退缩与情绪低落",
            keyFactors = "空气质量、吸烟环境、居家氧疗与康复场地",
            "养正" to "缩唇呼吸与腹式呼吸每日练习，记录练习时长",
            "定志" to "每日步行与呼吸训练打卡，按呼吸困难评分调整强度",
            "开窍" to "理解痰量增多、脓痰、气促加重等急性加重征象须就医",
            "解郁" to "记录因气短减少社交的情况，安排低强度社交活动",
        ),
        specEntry(
            "cond-628",
            perspective = "反复搜索与对结节性质的灾难化想象",
            keyFactors = "吸烟环境、复查 CT 排期与报告存放",
            "开窍" to "理解随访看大小、密度与形态变化，不凭症状判断性质",
            "定志" to "按复查计划预约并记录；戒烟进度按日记录",
            "解郁" to "限制搜索与自查频次，记录焦虑峰值与应对方式",
        ),
        specEntry(
            "cond-629",
            perspective = "频繁生病带来的疲惫与对免疫力的担忧",
            keyFactors = "睡眠时长、手卫生、通风与人群密集场所",
            "养正" to "记录感染频次与病程；蛋白摄入与睡眠时长记录",
            "定志" to "睡眠与手卫生节律打卡，每周复盘",
            "开窍" to "理解反复肺炎、生长发育异常须专科评估",
        ),
        specEntry(
            "cond-630",
            perspective = "鼾声与日间嗜睡影响工作与人际，羞于启齿",
            keyFactors = "睡姿、卧室通风、饮酒与镇静药、体重与颈围",
            "定志" to "记录鼾声、夜醒与日间嗜睡评分；侧卧睡眠与固定起床",
            "养正" to "体重与颈围每周记录；晚餐时间前移并戒酒",
            "开窍" to "理解驾驶嗜睡的危险性，必要时暂停长途驾驶并就医",
        ),
        specEntry(
            "cond-631",
            perspective = "餐后饱胀引发的进食焦虑与「什么都不敢吃」",
            keyFactors = "进食速度、三餐时间、工作压力与外卖结构",
            "定志" to "记录餐后饱胀评分与进食速度；三餐定时、细嚼慢咽",
            "解郁" to "记录压力事件与餐后症状的关联，餐前 3 分钟呼吸放松",
            "养正" to "少量多餐与温和饮食，记录可耐受食物清单",
        ),
        specEntry(
            "cond-632",
            perspective = "夜间反酸打断睡眠，担心需长期用药",
            keyFactors = "晚餐时间、睡姿与床头高度、咖啡酒精与辛辣",
            "定志" to "记录反酸频次与夜间症状；晚餐前移至睡前 3 小时",
            "养正" to "抬高床头与左侧卧，记录体重与腰带松紧",
            "开窍" to "理解吞咽困难、出血、体重下降须及时就医",
        ),
        specEntry(
            "cond-633",
            perspective = "上腹不适长期存在带来的烦躁与饮食限制疲劳",
            keyFactors = "辛辣、浓茶咖啡、饮酒、进食不规律与复查排期",
            "养正" to "记录上腹症状与饮食内容；规律进食与忌辛辣",
            "定志" to "三餐定时与每周症状复盘，按完成度调整",
            "开窍" to "理解幽门螺杆菌复查与萎缩、肠化随访节点",
        ),
        specEntry(
            "cond-634",
            perspective = "担心复发与家人交叉感染",
            keyFactors = "分餐与公筷执行、餐具消毒、复查时间",
            "养正" to "记录分餐执行与上腹症状；复查按医嘱完成",
            "定志" to "分餐与餐具消毒的每日打卡，家庭同步执行",
            "开窍" to "理解根除后复查方法与假阴性可能，不自行重复用药",
        ),
        specEntry(
            "cond-635",
            perspective = "腹痛与排便不可控带来的外出恐惧",
            keyFactors = "生冷、乳制品、高 FODMAP 饮食、压力与如厕条件",
            "解郁" to "记录腹痛评分与情绪事件，安排每日放松练习",
            "定志" to "记录排便频次与性状；低 FODMAP 试探每次只改一类食物",
            "养正" to "规律三餐与温和饮食，记录可耐受清单",
        ),
        specEntry(
            "cond-636",
            perspective = "排便困难带来的腹胀与情绪烦躁",
            keyFactors = "饮水量、膳食纤维、活动量与如厕时间",
            "定志" to "记录排便频次与性状；早餐后固定如厕 10 分钟",
            "养正" to "每日饮水与纤维摄入记录，逐步增加不骤加",
            "开窍" to "理解便血、体重下降、贫血须就医",
        ),
        specEntry(
            "cond-637",
            perspective = "外出就餐前的焦虑与随时要找厕所的紧张",
            keyFactors = "生冷食物、乳制品、应激场景与饮水卫生",
            "养正" to "记录排便频次与诱因；忌生冷、少量多餐",
            "解郁" to "记录压力与腹泻的关联，逐步恢复外出就餐",
            "定志" to "饮食日记与每周复盘，单次只调整一类食物",
        ),
        specEntry(
            "cond-638",
            perspective = "担心息肉恶变而频繁复查的焦虑",
            keyFactors = "油腻饮食、早餐规律、复查超声排期",
            "定志" to "规律早餐与低脂饮食记录；按计划复查不自行提前",
            "养正" to "记录油腻食物频次与右上腹症状，控制体重",
            "开窍" to "理解息肉随访看大小与形态，不凭症状判断性质",
        ),
        specEntry(
            "cond-639",
            perspective = "担心发作疼痛与对手术的顾虑",
            keyFactors = "高脂餐、暴饮暴食、久坐与复查安排",
            "定志" to "规律早餐与低脂少量多餐，记录右上腹症状",
            "养正" to "体重与腰围记录，避免快速减重",
            "开窍" to "理解发热、黄疸、持续腹痛须急诊就医",
        ),
        specEntry(
            "cond-640",
            perspective = "反复腹痛与长期饮食限制带来的疲惫",
            keyFactors = "饮酒、高脂饮食、进餐频次与复查安排",
            "养正" to "记录腹痛、脂肪泻与体重；低脂少量多餐",
            "定志" to "戒酒按日记录，三餐节律与体重每周记录",
            "开窍" to "理解急性发作征象与复查节点，不自行加用止痛药",
        ),
        specEntry(
            "cond-641",
            perspective = "出血带来的担忧与如厕恐惧",
            keyFactors = "久坐时长、饮水与纤维、如厕时间与用力习惯",
            "养正" to "每日饮水与纤维记录；如厕不超过 5 分钟、不屏气用力",
            "定志" to "久坐每小时起身活动，记录出血与排便情况",
            "开窍" to "理解持续出血、贫血、疼痛加重须就诊",
        ),
        specEntry(
            "cond-642",
            perspective = "经前预期的疼痛焦虑与对工作学习的影响",
            keyFactors = "经前受凉、冷饮、熬夜与保暖条件",
            "定志" to "记录疼痛评分与持续时长；经前 3 天开始保暖与规律作息",
            "解郁" to "记录经前情绪波动与应对方式，安排放松练习",
            "养正" to "记录经期饮食与体力活动，避免过度疲劳",
        ),
        specEntry(
            "cond-643",
            perspective = "周期紊乱带来的不确定感与备孕压力",
            keyFactors = "熬夜、体重变化、剧烈运动与工作压力",
            "解郁" to "记录周期与情绪事件，减少对单次周期的过度解读",
            "养正" to "周期、体重与睡眠记录；规律三餐与适度运动",
            "定志" to "固定作息与周期记录节律，按月复盘",
        ),
        specEntry(
            "cond-644",
            perspective = "周期性疼痛与对生育的担忧",
            keyFactors = "经期活动强度、保暖、工作安排与复诊排期",
            "定志" to "记录疼痛评分、周期与用药情况，按计划复诊",
            "解郁" to "记录疼痛带来的情绪影响与回避，必要时转介",
            "养正" to "经期适度休息与温和活动，记录可耐受强度",
        ),
        specEntry(
            "cond-645",
            perspective = "担心肌瘤增大与手术的焦虑",
            keyFactors = "经量记录、复查排期与贫血相关饮食",
            "养正" to "记录经量与经期天数；蛋白与铁来源摄入记录",
            "定志" to "按复查计划预约并记录，不频繁自行加做检查",
            "开窍" to "理解经量骤增、头晕乏力须及时就医",
        ),
        specEntry(
            "cond-646",
            perspective = "反复自检与搜索带来的焦虑放大",
            keyFactors = "内衣松紧、咖啡因摄入、复查排期与情绪压力",
            "解郁" to "记录焦虑触发与自查频次，限制反复触摸检查",
            "定志" to "按复查计划记录结节大小与疼痛评分",
            "养正" to "记录睡眠与咖啡因摄入，保持规律作息",
        ),
        specEntry(
            "cond-647",
            perspective = "经前情绪低落、易怒与自责",
            keyFactors = "经前睡眠、工作压力、咖啡因与运动减少",
            "解郁" to "记录经前情绪评分与触发事件，安排每日放松时段",
            "安神" to "经前固定起床与睡前减光，记录睡眠时长",
            "定志" to "经前一周作息与运动打卡，不因情绪改变计划",
        ),
        specEntry(
            "cond-648",
            perspective = "睡眠碎片化、哺乳压力与情绪波动",
            keyFactors = "分段睡眠机会、家庭支持、哺乳姿势与盆底训练条件",
            "养正" to "记录蛋白与铁来源摄入；分段休息与温和活动",
            "安神" to "记录睡眠片段与情绪评分；宝宝睡时同步休息",
            "解郁" to "记录情绪低落与支持需求，持续两周以上主动求助",
            "定志" to "盆底训练与产后复查节律打卡",
        ),
        specEntry(
            "cond-649",
            perspective = "反复隐痛带来的疲惫与对复发的担忧",
            keyFactors = "久坐、受凉、劳累与复查安排",
            "定志" to "记录疼痛评分与分泌物情况；按计划复诊",
            "养正" to "避免久坐与受凉，记录每日活动与保暖",
            "开窍" to "理解发热、包块、急腹症须立即就医",
        ),
        specEntry(
            "cond-650",
            perspective = "颈痛与头晕带来的工作能力担忧",
            keyFactors = "工位高度、屏幕位置、枕头高度与空调直吹",
            "定志" to "每小时活动颈肩 3 分钟，记录久坐时长与疼痛评分",
            "养正" to "颈部等长收缩与肩胛稳定训练，每日打卡不追求幅度",
            "开窍" to "理解手麻无力、走路不稳等脊髓征象须就医",
        ),
        specEntry(
            "cond-651",
            perspective = "放射痛与手麻带来的恐惧与回避",
            keyFactors = "枕头高度、低头时长、负重与训练条件",
            "定志" to "记录放射痛范围、肌力与分级训练完成度",
            "开窍" to "理解进行性肌力下降、大小便异常须立即就医",
            "养正" to "神经滑动与肩胛训练的温和进阶，按耐受调整",
        ),
        specEntry(
            "cond-652",
            perspective = "疼痛反复带来的「腰废了」的灾难化想法",
            keyFactors = "久坐时长、搬重物方式、床垫软硬与运动条件",
            "定志" to "记录疼痛评分与步数；每小时起身活动",
            "养正" to "核心稳定训练从低负荷开始，每日记录完成度",
            "解郁" to "识别疼痛灾难化与回避，分级恢复日常活动",
        ),
        specEntry(
            "cond-653",
            perspective = "担心动作做错导致加重",
            keyFactors = "久坐、弯腰搬物、床垫与步行路面",
            "定志" to "记录放射痛、直腿抬高角度与步行距离",
            "养正" to "分级步行与核心训练，按耐受调整不加量",
            "开窍" to "理解鞍区麻木、大小便障碍等马尾征象须急诊",
        ),
        specEntry(
            "cond-654",
            perspective = "上下楼疼痛导致的运动恐惧与体重自责",
            keyFactors = "楼梯、蹲起、地面硬度、鞋具与运动场地",
            "定志" to "记录疼痛评分、步数与上下楼次数；股四头肌训练打卡",
            "养正" to "体重与蛋白钙摄入记录，训练以不引起肿胀为限",
            "开窍" to "理解明显积液、畸形进展、感染征象须就医",
        ),
        specEntry(
            "cond-655",
            perspective = "夜间痛与活动受限影响睡眠与自理，产生无力感",
            keyFactors = "睡姿、受凉、梳头穿衣等日常动作与训练条件",
            "定志" to "记录活动度（前屈、外旋）、夜间痛与爬墙训练次数",
            "解郁" to "记录因疼痛减少社交与自理依赖的情绪，设定小目标",
            "养正" to "热敷与温和牵伸的每日节律，按疼痛调整",
        ),
        specEntry(
            "cond-656",
            perspective = "握力下降影响工作与家务带来的焦虑",
            keyFactors = "重复抓握、鼠标键盘、球拍与工具使用",
            "定志" to "记录疼痛评分、握力与负荷调整情况",
            "养正" to "离心训练从轻负荷开始，每日记录完成度",
            "开窍" to "理解持续无力、外伤、感染须就医",
        ),
        specEntry(
            "cond-657",
            perspective = "晨起第一步剧痛带来的出行顾虑",
            keyFactors = "久站、鞋底硬度、足弓支撑与地面条件",
            "定志" to "记录晨起痛与步数；足底筋膜拉伸每日 2 次",
            "养正" to "鞋垫与鞋具调整，体重记录，避免赤足硬地行走",
            "开窍" to "理解骨折、神经症状、感染征象须就医",
        ),
        specEntry(
            "cond-658",
            perspective = "力量下降与跌倒担忧导致的退缩",
            keyFactors = "蛋白来源、抗阻器材、日照与居家防跌",
            "养正" to "每日蛋白三餐均衡分配记录，日照 15 分钟",
            "定志" to "每周 2–3 次抗阻训练打卡，记录握力与步速",
            "开窍" to "理解快速消瘦、吞咽困难须排查其他疾病",
        ),
        specEntry(
            "cond-659",
            perspective = "皮损影响外观与社交自信",
            keyFactors = "高糖乳制品摄入、熬夜、清洁习惯与枕巾更换",
            "养正" to "记录皮损照片与饮食；低糖饮食与规律作息",
            "解郁" to "记录因皮损产生的社交回避与情绪，避免过度清洁",
            "定志" to "清洁、保湿与用药的每日节律，枕巾每周更换",
        ),
        specEntry(
            "cond-660",
            perspective = "瘙痒-抓挠循环影响睡眠与情绪",
            keyFactors = "洗涤剂、羊毛织物、室温湿度与保湿剂",
            "养正" to "每日保湿记录，皮损照片按周对比；温水短时沐浴",
            "解郁" to "记录瘙痒与压力的关联，睡前放松练习",
            "定志" to "保湿与诱因回避的每日打卡，修剪指甲减少抓伤",
        ),
        specEntry(
            "cond-661",
            perspective = "风团反复出现带来的失控感与用药依赖担忧",
            keyFactors = "食物、药物、冷热刺激、压力与衣物摩擦",
            "解郁" to "记录风团频次与情绪事件，减少反复搜索",
            "养正" to "记录诱因与风团照片，按医嘱规律用药",
            "定志" to "用药时间打卡，记录风团持续时间",
        ),
        specEntry(
            "cond-662",
            perspective = "皮损可见带来的社交压力与复发担忧",
            keyFactors = "感染、外伤、饮酒、精神压力与保湿条件",
            "养正" to "每日保湿与外用药记录，皮损面积按周拍照对比",
            "解郁" to "记录压力事件与复发关联，安排放松练习",
            "定志" to "外用药与保湿的每日节律打卡",
        ),
        specEntry(
            "cond-663",
            perspective = "面部与头皮脱屑带来的外观困扰",
            keyFactors = "洗护产品、熬夜、饮酒与湿度",
            "养正" to "记录皮损与洗护频次，温和清洁与规律作息",
            "定志" to "洗护与作息的每日节律，避免过度清洁",
            "开窍" to "理解重度红斑、感染征象须就医",
        ),
        specEntry(
            "cond-664",
            perspective = "脱发带来的外貌焦虑与反复照镜",
            keyFactors = "洗护方式、熬夜、压力与营养摄入",
            "养正" to "记录洗头时脱发量与头皮照片；蛋白与铁来源摄入",
            "安神" to "固定作息与睡前减光，记录睡眠时长",
            "解郁" to "记录外貌焦虑与自查频次，设定合理预期",
        ),
        specEntry(
            "cond-665",
            perspective = "突然脱发带来的震惊与对全秃的恐惧",
            keyFactors = "睡眠、压力事件、免疫相关复查与头皮护理",
            "安神" to "记录睡眠时长与夜醒次数；固定起床与放松练习",
            "解郁" to "记录情绪波动与压力事件，必要时转介心理支持",
            "养正" to "规律作息与营养摄入记录，避免搔抓头皮",
        ),
        specEntry(
            "cond-666",
            perspective = "色斑带来的容貌焦虑与反复尝试祛斑产品",
            keyFactors = "紫外线暴露、防晒习惯、激素变化与睡眠",
            "解郁" to "记录焦虑与照镜频次，减少非正规祛斑产品尝试",
            "养正" to "每日防晒记录与同光线同角度的皮损照片",
            "定志" to "防晒与作息打卡，按月对比不按日焦虑",
        ),
        specEntry(
            "cond-667",
            perspective = "持续紧张、担忧与回避行为",
            keyFactors = "咖啡因、睡眠、工作负荷与社交场景",
            "解郁" to "记录焦虑评分与触发事件；每日 10 分钟呼吸放松",
            "安神" to "固定起床与睡前减光，记录入睡潜伏期与夜醒",
            "定志" to "每日活动安排与暴露练习，按完成度调整",
            "开窍" to "理解量表评分的边界，出现自伤念头立即求助",
        ),
        specEntry(
            "cond-668",
            perspective = "情绪低落、兴趣减退与自我否定",
            keyFactors = "日照、社交机会、作息与运动条件",
            "解郁" to "记录情绪评分与行为激活清单，每日完成一件小事",
            "养正" to "日照 15–20 分钟与温和有氧，记录步数",
            "定志" to "固定起床与活动排期，不因情绪取消全部计划",
            "开窍" to "理解量表不等于诊断，自伤风险须立即就医",
        ),
        specEntry(
            "cond-669",
            perspective = "疲劳被误解为「懒」，产生自责与社交退缩",
            keyFactors = "睡眠质量、工作负荷、通勤与活动强度",
            "养正" to "记录能量分配与疲劳评分；活动后不适如实记录",
            "定志" to "按能量预算安排任务，单日不叠加，按周复盘",
            "解郁" to "记录自责与压力，必要时转介",
        ),
        specEntry(
            "cond-670",
            perspective = "头颈紧绷与压力累积，担心头痛加重",
            keyFactors = "久坐、屏幕时长、咬紧牙关与睡眠姿势",
            "安神" to "记录头痛频次与强度；睡前颈肩放松 10 分钟",
            "解郁" to "记录压力事件与头痛关联，安排每日放松时段",
            "定志" to "每小时颈肩活动与固定作息打卡",
        ),
        specEntry(
            "cond-671",
            perspective = "面部不对称带来的社交回避与恢复焦虑",
            keyFactors = "面部保暖、用眼保护、进食与训练条件",
            "定志" to "记录抬眉、闭眼、鼓腮等面肌功能与训练次数",
            "养正" to "面肌训练与按摩的每日节律，按耐受调整",
            "开窍" to "理解角膜暴露、进行性加重须及时就医",
            "解郁" to "记录社交回避与情绪，逐步恢复日常交流",
        ),
        specEntry(
            "cond-672",
            perspective = "持续疼痛与夜间痛醒带来的睡眠剥夺",
            keyFactors = "衣物摩擦、温度刺激、睡眠环境与用药时间",
            "安神" to "记录疼痛评分、睡眠时长与夜醒次数；睡前放松",
            "定志" to "按医嘱用药时间打卡，记录疼痛日记与诱因",
            "开窍" to "理解疼痛加重、皮疹复发须复诊",
        ),
        specEntry(
            "cond-673",
            perspective = "夜间耳鸣被持续关注，越安静越明显",
            keyFactors = "噪音暴露、咖啡因、睡眠与安静环境",
            "安神" to "记录耳鸣评分与睡眠；睡前使用低音量掩蔽声",
            "解郁" to "记录焦虑与耳鸣的相互放大，减少反复自查听力",
            "开窍" to "理解突发耳聋、单侧耳鸣伴头晕须及时就医",
        ),
        specEntry(
            "cond-674",
            perspective = "入睡时间漂移带来的失控感与白天功能下降",
            keyFactors = "光照暴露、轮班、屏幕使用与社会时差",
            "定志" to "记录入睡与起床时间；固定起床并晨间光照 20 分钟",
            "安神" to "睡前 1 小时减光，记录入睡潜伏期",
            "开窍" to "理解轮班场景下的节律限制，不强行套用标准作息",
        ),
        specEntry(
            "cond-675",
            perspective = "疼痛与排尿不适带来的焦虑与回避",
            keyFactors = "久坐、憋尿、饮酒辛辣与温水坐浴条件",
            "定志" to "记录疼痛评分、排尿情况与久坐时长；每小时起身",
            "解郁" to "记录焦虑与症状的相互放大，安排放松练习",
            "养正" to "温水坐浴与规律活动，记录可耐受强度",
        ),
        specEntry(
            "cond-676",
            perspective = "夜尿打断睡眠与外出找厕所的顾虑",
            keyFactors = "饮水时间、咖啡因酒精、睡前饮水与复查排期",
            "定志" to "记录夜尿次数与尿流情况；晚餐后限制饮水",
            "养正" to "饮水时点分配与温和运动，记录体重",
            "开窍" to "理解尿潴留、血尿、发热须及时就医",
        ),
        specEntry(
            "cond-677",
            perspective = "睡眠碎片化带来的白天疲倦与情绪低落",
            keyFactors = "睡前饮水、利尿饮品、卧室到卫生间路径与照明",
            "定志" to "记录夜尿次数与饮水时间；睡前 2 小时限水",
            "养正" to "白天足量饮水与盆底训练，记录下肢水肿",
            "开窍" to "理解夜尿伴水肿、气促须排查其他疾病",
        ),
        specEntry(
            "cond-678",
            perspective = "反复发作带来的焦虑与抗生素顾虑",
            keyFactors = "饮水量、憋尿、卫生习惯与性生活后排尿",
            "养正" to "每日饮水量记录，避免憋尿",
            "定志" to "饮水与排尿节律打卡，记录发作频次",
            "开窍" to "理解发热、腰痛、寒战须及时就医",
        ),
        specEntry(
            "cond-679",
            perspective = "尿急与漏尿带来的羞耻感与外出回避",
            keyFactors = "咖啡因与酒精、饮水量、如厕可及性与盆底训练",
            "定志" to "记录排尿日记（频次、尿量、急迫感）与膀胱训练完成度",
            "养正" to "盆底肌训练每日打卡，控制咖啡因与体重",
            "解郁" to "记录羞耻与回避，逐步恢复外出活动",
        ),
        specEntry(
            "cond-680",
            perspective = "担心结石复发的焦虑",
            keyFactors = "饮水量、盐分、动物蛋白与草酸食物、复查排期",
            "养正" to "每日 2L 饮水时点分配记录，低盐饮食",
            "定志" to "按复查计划记录尿液与影像结果",
            "开窍" to "理解剧烈腰痛、血尿、发热须及时就医",
        ),
        specEntry(
            "cond-681",
            perspective = "表现焦虑与自我否定，回避亲密关系",
            keyFactors = "睡眠、运动、饮酒吸烟与伴侣沟通",
            "养正" to "有氧运动与睡眠时长记录，戒烟限酒",
            "解郁" to "记录焦虑与回避，必要时转介专业支持",
            "定志" to "运动与作息打卡，按完成度调整不加量",
        ),
        specEntry(
            "cond-682",
            perspective = "眼干刺痛影响阅读与工作，产生烦躁",
            keyFactors = "屏幕时长、空调风、环境湿度与隐形眼镜",
            "养正" to "人工泪液按医嘱使用记录；环境湿度与饮水",
            "定志" to "20-20-20 用眼休息打卡，记录每日屏幕时长",
            "开窍" to "理解视力骤降、眼痛畏光须及时就医",
        ),
        specEntry(
            "cond-683",
            perspective = "长时间用眼后头痛眼胀，担心影响工作",
            keyFactors = "连续用眼时长、照明、屈光矫正与屏幕距离",
            "定志" to "记录用眼时长与视疲劳评分；每 20 分钟远眺 20 秒",
            "养正" to "远眺与眨眼练习，照明与屈光矫正落实",
            "开窍" to "理解屈光未矫正会加重疲劳，定期验光",
        ),
        specEntry(
            "cond-684",
            perspective = "眼部不适与反复麦粒肿带来的困扰",
            keyFactors = "热敷条件、睑缘清洁、化妆与隐形眼镜",
            "定志" to "每日热敷 10 分钟与睑缘清洁打卡",
            "养正" to "热敷温度与时长记录，减少眼部化妆品",
            "开窍" to "理解眼红疼痛加重、视力下降须就医",
        ),
        specEntry(
            "cond-685",
            perspective = "疼痛影响进食与说话，反复发作带来烦躁",
            keyFactors = "辛辣烫食、睡眠不足、压力与口腔清洁",
            "养正" to "记录溃疡频次、部位与持续时间；避免辛辣烫食",
            "安神" to "固定作息与睡眠时长记录，睡前放松",
            "开窍" to "理解溃疡超过两周不愈须就诊",
        ),
        specEntry(
            "cond-686",
            perspective = "牙龈出血与口气带来的社交顾虑",
            keyFactors = "刷牙方式、牙线使用、吸烟与复查排期",
            "定志" to "巴氏刷牙与牙线每日打卡，记录出血情况",
            "养正" to "口腔清洁与饮水记录，戒烟进度",
            "开窍" to "理解牙齿松动、脓肿须及时就医",
        ),
        specEntry(
            "cond-687",
            perspective = "眼痒难忍与反复揉眼的冲动",
            keyFactors = "花粉、尘螨、宠物、隐形眼镜与季节",
            "开窍" to "记录痒感评分与过敏原暴露；避免揉眼",
            "养正" to "冷敷与人工泪液按医嘱，室内除螨",
            "定志" to "护目镜、洗眼等防护与季节前预防打卡",
        ),
        specEntry(
            "cond-688",
            perspective = "晨僵与关节肿痛带来的活动恐惧",
            keyFactors = "受凉、湿度、关节负荷与康复条件",
            "定志" to "记录晨僵时长、关节肿痛数与用药完成情况",
            "养正" to "关节保护与温和活动，蛋白与钙摄入记录",
            "开窍" to "理解新发关节肿痛、发热须复诊",
        ),
        specEntry(
            "cond-689",
            perspective = "口干眼干带来的持续不适与疲劳",
            keyFactors = "环境湿度、饮水条件、口腔护理与用眼时长",
            "养正" to "少量多次饮水与口腔护理记录，环境加湿",
            "定志" to "饮水、口腔护理与用眼休息的每日节律",
            "开窍" to "理解腮腺肿大、持续发热须就医",
        ),
        specEntry(
            "cond-690",
            perspective = "晨僵与腰背痛带来的活动受限与情绪低落",
            keyFactors = "睡姿、床垫、受凉与伸展场地",
            "定志" to "记录晨僵时长与活动度；每日伸展训练打卡",
            "养正" to "姿势训练与温和抗阻，按耐受调整",
            "开窍" to "理解新发外周关节肿痛、发热须复诊",
        ),
        specEntry(
            "cond-691",
            perspective = "皮疹反复与对肾脏受累的担忧",
            keyFactors = "感染、食物与药物诱因、剧烈运动与复查排期",
            "养正" to "记录皮疹变化与尿检结果，避免剧烈运动",
            "定志" to "按复查计划完成尿检并记录，休息节律打卡",
            "开窍" to "理解血尿、水肿、腹痛加剧须及时就医",
        ),
        specEntry(
            "cond-692",
            perspective = "乏力头晕影响工作，担心病因未明",
            keyFactors = "铁来源饮食、茶咖啡与铁剂同服、月经量",
            "养正" to "记录铁来源摄入与铁剂服用时间，避免与茶咖啡同服",
            "定志" to "铁剂服用打卡与复查节点记录",
            "开窍" to "理解黑便、消瘦、持续乏力须排查病因",
        ),
        specEntry(
            "cond-693",
            perspective = "体力下降带来的退缩与「老了就这样」的放弃",
            keyFactors = "蛋白来源、抗阻器材、日照与多重用药",
            "养正" to "三餐蛋白均衡分配与摄入记录；日照 15 分钟",
            "定志" to "每周 2 次抗阻训练与握力、步速记录",
            "开窍" to "理解体重骤降、吞咽困难须就医",
        ),
        specEntry(
            "cond-694",
            perspective = "怕跌倒而减少活动，越不动越不稳",
            keyFactors = "居家照明、地面防滑、扶手、视力与鞋具",
            "定志" to "记录跌倒史与步态；每日平衡训练打卡",
            "养正" to "蛋白钙摄入与温和抗阻，日照与维生素 D 按医嘱",
            "开窍" to "理解跌倒后头痛、意识改变须及时就医",
        ),
        specEntry(
            "cond-695",
            perspective = "担心活动会影响伤口愈合",
            keyFactors = "伤口护理、活动进阶、蛋白摄入与睡眠",
            "养正" to "记录蛋白摄入与体重；渐进活动按医嘱",
            "定志" to "每日活动量与疼痛记录，按进阶计划打卡",
            "开窍" to "理解发热、伤口红肿渗液须及时就医",
        ),
        specEntry(
            "cond-696",
            perspective = "记性变差带来的羞耻与对痴呆的恐惧",
            keyFactors = "社交参与、认知训练材料、日照与居家安全",
            "定志" to "记录认知训练完成度与每日步数；固定日常流程",
            "养正" to "规律运动与社交活动排期，记录睡眠",
            "解郁" to "记录健忘带来的焦虑，避免反复验证",
        ),
    )
}
