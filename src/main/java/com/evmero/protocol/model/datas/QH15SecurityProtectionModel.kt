/*
 * Carries one QH15 location fix (signal strength, GNSS state, coordinates, altitude) and converts
 * it to and from GnssLocationData, mapping the state enum in each direction.
 */
package com.evmero.protocol.model.datas

import com.evmero.protocol.model.enums.EQH15SecurityProtectionState

class QH15SecurityProtectionModel {
    /**
     * -128 stays in place until a reading is assigned, which is the case for an object built with
     * the no-arg constructor.
     */
    var rssi = -128// RSSI
    var gnssState: EQH15SecurityProtectionState = EQH15SecurityProtectionState.NONE
    var latitude: Double = 0.0// 纬度
    var longitude: Double = 0.0// 经度
    var altitude: Int = 0// 海拔

    constructor()
    /**
     * Each parameter is copied into its field through let; all parameters are non-null, so every
     * assignment runs.
     */
    constructor(rssi: Int, latitude: Double, longitude: Double, gnssState: EQH15SecurityProtectionState, altitude: Int) {
        rssi.let {
            this.rssi = it
        }

        gnssState.let {
            this.gnssState = it
        }
        latitude.let {
            this.latitude = it
        }
        altitude.let {
            this.altitude = it
        }
        longitude.let {
            this.longitude = it
        }
    }

    fun toGnssLocationData(): GnssLocationData {
        // Keep longitude before latitude in this call, even though this class's own constructor
        // takes latitude first.
        return GnssLocationData(gnssState.toEGNSSState(), rssi, longitude, latitude, altitude)
    }

    override fun toString(): String {
        return "QH15SecurityProtectionModel(rssi=$rssi, latitude=$latitude, longitude=$longitude, gnssState=$gnssState, altitude=$altitude)"
    }

    companion object {

        /**
         * Does the reverse of toGnssLocationData: it copies the fields back and maps the state
         * through fromEGNSSState.
         */
        fun fromGnssLocationData(gnssLocationData: GnssLocationData): QH15SecurityProtectionModel {
            return QH15SecurityProtectionModel(
                gnssLocationData.rssi,
                gnssLocationData.latitude,
                gnssLocationData.longitude,
                EQH15SecurityProtectionState.fromEGNSSState(gnssLocationData.state),
                gnssLocationData.altitude
            )
        }

    }


}
