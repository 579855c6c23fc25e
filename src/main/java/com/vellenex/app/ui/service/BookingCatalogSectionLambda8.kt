/*
 * Wraps one booking category's data as a Function3 over a column scope: the constructor keeps the
 * foundation meta and status, the enabled flag, the category, selection and options plus three
 * callbacks. When invoked, it hands all of them unchanged, followed by receiver, composer and
 * change flags, to bookingCategoryContent.
 */
package com.vellenex.app.ui.service

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import com.vellenex.app.data.mock.BookingCategory
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import kotlin.jvm.functions.Function3

/**
 * 预约分类条目的内容：持有捕获的基础定位、分类、选择状态与回调，调用时转交 [bookingCategoryContent]。
 */
@Suppress("ktlint:standard:function-naming")
internal class BookingCatalogSectionLambda8(
    private val serviceFoundationMeta: ServiceFoundationMeta,
    private val foundationStatus: SleepFoundationRegistry.FoundationStatus,
    private val bookingEnabled: Boolean,
    private val category: BookingCategory,
    private val onBookingClick: (BookingCategory) -> Unit,
    private val selection: Selection,
    private val onSelectionChange: (Selection) -> Unit,
    private val options: List<Any?>,
    private val onFoundationClick: (Any?) -> Unit,
) : Function3<ColumnScope, Composer, Int, Unit> {
    /**
     * Fields are fixed at construction, so changed category data needs a new instance.
     */
    override fun invoke(
        `$receiver`: ColumnScope,
        `$composer`: Composer,
        `$changed`: Int,
    ) {
        // Arguments follow constructor order; options and onFoundationClick are typed Any?, so
        // nothing here checks what they hold.
        bookingCategoryContent(
            serviceFoundationMeta,
            foundationStatus,
            bookingEnabled,
            category,
            onBookingClick,
            selection,
            onSelectionChange,
            options,
            onFoundationClick,
            `$receiver`,
            `$composer`,
            `$changed`,
        )
    }
}
