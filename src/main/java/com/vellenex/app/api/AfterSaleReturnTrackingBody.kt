package com.vellenex.app.api

/**
 * The order screens' name for the return-shipment body of after-sales/{id}/return-ship
 * (carrier, tracking_no).
 */
typealias AfterSaleReturnTrackingBody = ReturnShipRequest
