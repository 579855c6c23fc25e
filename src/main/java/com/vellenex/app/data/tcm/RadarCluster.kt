package com.vellenex.app.data.tcm

/** The radar group a condition code falls in (picked from the first digit of its code). */
enum class RadarCluster {
    HEART_LUNG,
    LIVER_GALL_STOMACH,
    BLOOD_LIPID_METABOLISM,
    ENDOCRINE,
    SPLEEN_STOMACH_DIGESTION,
    EXTERNAL_DERMATOLOGIC_SENSORY,
}
