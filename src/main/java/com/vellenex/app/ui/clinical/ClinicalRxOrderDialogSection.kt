/*
 * Shows a dialog confirming that a pharmacist-approved prescription is to be sent for delivery,
 * with a field for the delivery or contact address. The address is held by the caller: the field
 * shows the given value and reports each edit through onAddressChange, so typed text appears only
 * once the caller stores it and recomposes. Confirm calls onSubmit, while Cancel, back or an
 * outside tap all call onDismiss.
 */
package com.vellenex.app.ui.clinical

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.data.mock.Prescription

@Composable
fun ClinicalRxOrderDialog(
    target: Prescription,
    address: String,
    onAddressChange: (String) -> Unit,
    onDismiss: () -> Unit,
    onSubmit: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onSubmit) { Text("提交配送") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
        title = { Text("提交处方接单") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Only target.id is read from the prescription, and the wording states that review
                // has already passed whatever the prescription's actual status.
                Text(
                    "处方 ${target.id} · 药师审方已通过。提交后由合作药房接单调配并配送。",
                    color = FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs,
                )
                OutlinedTextField(
                    value = address,
                    onValueChange = onAddressChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("配送/联系地址") },
                    placeholder = { Text("请输入收件地址") },
                )
            }
        },
    )
}
