/*
 * Captures sixteen values at construction and replays them into DeviceBindCatalogSectionContent
 * every time it is invoked as a (Composer, Int) -> Unit. It holds no state besides those fields,
 * so repeated calls differ only in the composer and changed arguments.
 */
package com.vellenex.app.ui

import androidx.compose.runtime.Composer

/**
 * 保存捕获的参数，调用时连同 composer 与 changed 标志一并转交 [DeviceBindCatalogSectionContent]。
 */
class DeviceBindCatalogSectionContentLambda(
        @JvmField val list0: List<Any?>,
        @JvmField val list1: List<Any?>,
        @JvmField val list2: List<Any?>,
        @JvmField val map0: Map<Any?, Any?>,
        @JvmField val title: String,
        @JvmField val map1: Map<Any?, Any?>,
        @JvmField val subtitle: String,
        @JvmField val list3: List<Any?>,
        @JvmField val list4: List<Any?>,
        @JvmField val onSelect: Function1<Any?, Unit>,
        @JvmField val onChange: Function1<Any?, Unit>,
        @JvmField val onClear: Function0<Unit>,
        @JvmField val onEdit: Function1<Any?, Unit>,
        @JvmField val onDelete: Function1<Any?, Unit>,
        @JvmField val count: Int,
        @JvmField val mask: Int,
) : (Composer, Int) -> Unit {
  override fun invoke(composer: Composer, changed: Int) {
    // Arguments follow the field declaration order; reordering fields without matching the
    // callee's parameter order would send values to the wrong parameters.
    DeviceBindCatalogSectionContent(
        list0,
        list1,
        list2,
        map0,
        title,
        map1,
        subtitle,
        list3,
        list4,
        onSelect,
        onChange,
        onClear,
        onEdit,
        onDelete,
        count,
        mask,
        composer,
        changed,
    )
  }
}
