/*
 * Holds one multi-lead ECG detection snapshot: a per-lead flag array plus progress, heart, hrv and
 * qt, with the six lead fields copied out of the array by the full constructor.
 */
package com.evmero.protocol.multi_lead.data

class EcgMultiLeadDetectState {
    var leadFlag = IntArray(6)
    var leadI = 0;
    var leadII = 0;
    var leadIII = 0;
    var leadAVR = 0;
    var leadAVL = 0;
    var leadAVF = 0;
    var progress = 0
    var heart = 0
    var hrv = 0
    var qt = 0


    constructor()

    constructor(
        leadFlag: IntArray,
        progress: Int,
        heart: Int,
        rr: Int,
        qt: Int
    ) {
        this.leadFlag = leadFlag
        this.progress = progress
        this.heart = heart
        // The rr argument is stored in hrv.
        this.hrv = rr
        this.qt = qt

        // The six lead fields are filled only when the array has at least six entries; a shorter
        // array leaves them at 0, while leadFlag still holds that short array.
        if (leadFlag.isNotEmpty() && leadFlag.size > 5) {
            leadI = leadFlag[0]
            leadII = leadFlag[1]
            leadIII = leadFlag[2]
            leadAVR = leadFlag[3]
            leadAVL = leadFlag[4]
            leadAVF = leadFlag[5]
        }
    }

    override fun toString(): String {
        return "EcgMultiLeadDetectState(leadFlag=${leadFlag.contentToString()}, leadI=$leadI, leadII=$leadII, leadIII=$leadIII, leadAVR=$leadAVR, leadAVL=$leadAVL, leadAVF=$leadAVF, progress=$progress, heart=$heart, hrv=$hrv, qt=$qt)"
    }

}
