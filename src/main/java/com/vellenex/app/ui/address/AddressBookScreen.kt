/*
 * Shows addresses grouped by subject, with "sub-001" first and then each non-self profile that has
 * at least one address, and routes edits and deletions through two nullable state holders. A
 * non-null draft opens the editor and a non-null address opens the delete confirmation; setting
 * either back to null closes it. Saving checks the draft in order (required fields, phone format,
 * proxy fields, family grant) and only then upserts into AddressBookStore, with a toast for each
 * outcome.
 */
package com.vellenex.app.ui.address

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

import com.vellenex.app.core.subject.SubjectProfile
import com.vellenex.app.core.subject.SubjectRelation
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.address.Address
import com.vellenex.app.data.address.AddressBookStore
import com.vellenex.app.data.address.AddressProxy
import com.vellenex.app.data.family.FamilyGrantStore

@Composable
fun AddressBookScreen(onBack: () -> Unit, onNavigateModule: (String) -> Unit) {
    val toast = LocalFsToast.current
    val all by AddressBookStore.state.collectAsState()
    // Falls back to the first profile when none has id "sub-001"; only its name is used, to
    // prefill the receiver on new drafts.
    val currentId = SubjectSession.profileOf("sub-001") ?: SubjectSession.profiles[0]
    var editing by remember { mutableStateOf<AddressDraft?>(null) }
    var deleting by remember { mutableStateOf<Address?>(null) }
    // 本人在前，其余为非本人的家人；只保留有地址的分组
    val groups = (listOf("sub-001") + SubjectSession.profiles.filter { it.relation != SubjectRelation.Self }.map { it.id })
        .map { sid -> sid to all.filter { it.subjectId == sid } }.filter { it.second.isNotEmpty() }

    FsScaffold(
        header = { AddressBookHeaderSection(all.size, onBack) },
        footer = {}
    ) {
        AddressBookListSection(groups, { editing = blank(currentId) }, { onNavigateModule("app/family") }, { a -> AddressBookStore.setDefault(a.id); toast("已设为默认地址") }, { a -> editing = draftOf(a) }, { a -> deleting = a })
    }
    editing?.let { d ->
        AddressBookEditorSection(d, { editing = it }, { save(editing, toast) { editing = null } }) { editing = null }
    }
    deleting?.let { a ->
        AddressBookDeleteSection(a, { deleting = null }) { AddressBookStore.remove(a.id); deleting = null; toast("地址已删除") }
    }
}

/**
 * Timestamp ids keep each new draft distinct; new addresses always start under "sub-001".
 */
private fun blank(profile: SubjectProfile) = AddressDraft("addr-${System.currentTimeMillis()}", "sub-001", receiver = profile.name)
/**
 * With no proxy or a blank relation, the relation falls back to "前台".
 */
private fun draftOf(a: Address) = AddressDraft(
    a.id, a.subjectId, a.label, a.receiver, a.phone, a.region, a.detail, a.isDefault,
    a.proxy != null, a.proxy?.name ?: "", a.proxy?.phone ?: "", a.proxy?.relation?.ifBlank { "前台" } ?: "前台"
)

private fun save(d: AddressDraft?, toast: (String) -> Unit, close: () -> Unit) {
    if (d == null) return
    if (d.receiver.isBlank() || d.phone.isBlank() || d.region.isBlank() || d.detail.isBlank()) {
        toast("请补全收件人、电话、地区与详细地址")
        return
    }
    // The trimmed value must be exactly 11 ASCII digits: " 13800138000 " passes, while
    // "138-0013-8000" or a 10-digit number fails.
    if (d.phone.trim().let { p -> p.length != 11 || !p.all { it in '0'..'9' } }) {
        toast("手机号需为 11 位数字")
        return
    }
    if (d.proxyOn && (d.proxyName.isBlank() || d.proxyPhone.isBlank())) {
        toast("请补全代收人姓名与电话")
        return
    }
    // 为家人新建或修改地址需其开放「收货地址」授权
    if (d.subjectId != "sub-001" && FamilyGrantStore.grantsFor(d.subjectId)["address"] != true) {
        toast("该家人未开放「收货地址」授权，不能为其新建或修改地址")
        return
    }
    // Checked before the upsert so the toast can tell an edit from an addition.
    val existed = AddressBookStore.byId(d.id) != null
    AddressBookStore.upsert(
        Address(
            d.id, d.subjectId, d.label, d.receiver.trim(), d.phone.trim(), d.region.trim(), d.detail.trim(), d.isDefault,
            if (d.proxyOn) AddressProxy(d.proxyName.trim(), d.proxyPhone.trim(), d.proxyRelation) else null
        )
    )
    toast(if (existed) "地址已保存" else "地址已添加")
    close()
}
