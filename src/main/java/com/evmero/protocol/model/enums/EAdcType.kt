/*
 * Byte tags that say whether ADC data is absent, filtered or original.
 */
package com.evmero.protocol.model.enums

enum class EAdcType(val tag:Byte){
    NO_ADC_DATA(0x00),
    ADC_DATA_FILTERING(0x01),
    ADC_DATA_ORIGINAL(0x02)
}
