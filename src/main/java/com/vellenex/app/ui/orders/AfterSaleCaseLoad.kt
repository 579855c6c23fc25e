/*
 * Loads one after-sale case by its id into the given loading, error and item states through
 * afterSaleDetailScreenLoad.
 */
package com.vellenex.app.ui.orders

import androidx.compose.runtime.MutableState
import com.vellenex.app.api.AfterSaleCaseDto

suspend fun loadAfterSaleCase(loading: MutableState<Boolean>, error: MutableState<String>, caseId: String, item: MutableState<AfterSaleCaseDto?>) = afterSaleDetailScreenLoad(loading, error, caseId, item)
