/*
 * Lets the user pick a gallery image or take a camera photo, shows a downscaled preview, uploads a
 * re-encoded JPEG through HerbLensApi.identify, and shows the answer as a fallback notice, a
 * candidate list or an undetermined card. imageUri is the central state. It drives preview
 * decoding through LaunchedEffect, and recognize() compares against it before writing result or
 * error, so answers for a replaced image are dropped. A camera launch needs nextCameraUri to
 * create the target file first, and pendingCameraUri carries that file to the callback. Decoding
 * and encoding run on Dispatchers.IO, and both turn any exception into null.
 */
package com.vellenex.app.ui.herbs

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.herbs.HerbLensApi
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 拍照识药 —— 中药小工具：
 * 选图（相册/相机）→ 预览 → 识别中 → 候选 / 无法确定 → 只读说明。
 *
 * 隐私脚注：照片仅用于本次识别，不在服务端长期保存。
 */
@Composable
fun HerbLensScreen(
    onBack: () -> Unit,
    onOpenHerbArchive: () -> Unit,
) {
    val context = LocalContext.current
    val toast = LocalFsToast.current
    val scope = rememberCoroutineScope()

    // imageUri and pendingCameraUri use rememberSaveable, so the chosen image and the camera
    // target survive activity recreation, including while the camera app is in front. The other
    // states use plain remember and start empty after recreation; preview is then rebuilt from
    // imageUri by the effect below.
    var imageUri by rememberSaveable { mutableStateOf<Uri?>(null) }
    var pendingCameraUri by rememberSaveable { mutableStateOf<Uri?>(null) }
    var preview by remember { mutableStateOf<ImageBitmap?>(null) }
    // busy stops recognize() from starting overlapping requests and disables the primary button.
    // The coroutine clears it both on the unreadable-image path and after identify answers.
    var busy by remember { mutableStateOf(false) }
    var result by remember { mutableStateOf<HerbLensApi.HerbLensResult?>(null) }
    var error by remember { mutableStateOf<String?>(null) }

    // Captures imageUri at call time and returns at once when there is no image or a run is in
    // flight. result and error are cleared before launching, so stale cards disappear while the
    // loading card shows. Every later write of result or error first checks imageUri == uri. If
    // the user picked, shot or reset the image in the meantime, the late answer is discarded,
    // though busy is still reset.
    fun recognize() {
        val uri = imageUri ?: return
        if (busy) return
        busy = true
        error = null
        result = null
        scope.launch {
            // Runs on the IO dispatcher because it opens content streams and decodes the full
            // image; null means the image could not be read or decoded.
            val encoded = withContext(Dispatchers.IO) { encodeForUpload(context, uri) }
            if (encoded == null) {
                busy = false
                if (imageUri == uri) error = "无法读取图片，请重拍或换一张"
                return@launch
            }
            val (base64, contentType) = encoded
            // The success and failure branches are chained on identify's return value; a failure
            // without a message falls back to the generic retry text.
            HerbLensApi.identify(context, base64, contentType)
                .onSuccess { if (imageUri == uri) result = it }
                .onFailure { if (imageUri == uri) error = it.message ?: "识别失败，请稍后重试" }
            busy = false
        }
    }

    // 相册选图
    val pickLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { picked ->
        picked?.let {
            // A null pick means the user cancelled, so the current image and any shown result are
            // kept. A new pick clears result and error but leaves busy alone, so a request still
            // running for the old image finishes and is then ignored by the uri check in
            // recognize().
            imageUri = it
            result = null
            error = null
        }
    }
    // 相机拍照（需先准备好一个 FileProvider 目标 Uri）
    val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        if (ok) {
            // TakePicture reports only success, and the photo was written to pendingCameraUri,
            // which is why every launch sets that value first. On cancel or failure the previous
            // image stays.
            imageUri = pendingCameraUri
            result = null
            error = null
        }
    }

    // 解码预览位图
    LaunchedEffect(imageUri) {
        // Keyed on imageUri: each change cancels a decode still running and starts a new one. A
        // null uri clears the preview, which brings back the placeholder box.
        val uri = imageUri
        preview = if (uri == null) null else withContext(Dispatchers.IO) { decodePreview(context, uri) }
    }

    // Decides whether the bottom action bar exists and which title the photo card uses. While a
    // selected image is still decoding, the card shows the placeholder under the preview title.
    val hasImage = imageUri != null

    FsScaffold(
        title = "拍照识药",
        onBack = onBack,
        bottomBar = if (hasImage) { {
            // Both buttons take weight 1f, so they share the bar width equally.
            androidx.compose.foundation.layout.Row(
                modifier = Modifier.fillMaxWidth()
                    .background(FsTheme.colors.card)
                    .padding(horizontal = FsTheme.space.pageH, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                FsButtonGhost(
                    "重拍",
                    onClick = {
                        val uri = nextCameraUri(context)
                        pendingCameraUri = uri
                        cameraLauncher.launch(uri)
                    },
                    modifier = Modifier.weight(1f),
                )
                // Disabled while busy so a second tap cannot start a parallel upload. recognize()
                // also checks busy itself, which covers the retry button that has no enabled flag.
                FsButtonPrimary(
                    if (busy) "识别中…" else "开始识别",
                    onClick = { recognize() },
                    enabled = !busy,
                    modifier = Modifier.weight(1f),
                )
            }
        } } else null,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text("中药小工具", color = FsTheme.colors.inkFaint, style = FsTheme.type.eyebrow)
            Text(
                "拍一张饮片或植物，给你候选",
                color = FsTheme.colors.ink,
                style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.SemiBold),
            )
            Text(
                "只识别品种与常见混淆品；不给剂量与处方，也不能替代中药师鉴定。",
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.caption,
            )

            FsNoticeBar("可能有毒植物与饮片外形相近：未确认前请勿煎服、泡饮或外敷。", tone = FsTone.Gold)

            // 选图区 / 预览
            FsSectionCard(if (!hasImage) "选择照片" else "照片预览") {
                // preview is read once into bmp, so the null check and the Image use the same
                // value.
                val bmp = preview
                if (bmp == null) {
                    Box(
                        modifier = Modifier.fillMaxWidth().height(180.dp)
                            .clip(RoundedCornerShape(FsTheme.shape.card))
                            .background(FsTheme.colors.cardAlt),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            "拍照时尽量让饮片/叶片占满画面，光线均匀；可加一枚硬币作参照。",
                            color = FsTheme.colors.inkA(0.5f),
                            style = FsTheme.type.captionXs,
                            modifier = Modifier.padding(horizontal = 24.dp),
                        )
                    }
                } else {
                    Image(
                        bitmap = bmp,
                        contentDescription = "待识别的药材或植物照片",
                        modifier = Modifier.fillMaxWidth().height(220.dp)
                            .clip(RoundedCornerShape(FsTheme.shape.card)),
                        contentScale = ContentScale.Crop,
                    )
                }
                androidx.compose.foundation.layout.Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    FsButtonPrimary(
                        "拍照",
                        onClick = {
                            val uri = nextCameraUri(context)
                            pendingCameraUri = uri
                            cameraLauncher.launch(uri)
                        },
                        modifier = Modifier.weight(1f),
                    )
                    FsButtonGhost(
                        "从相册选",
                        onClick = { pickLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
                        modifier = Modifier.weight(1f),
                    )
                }
            }

            // 识别中
            if (busy) {
                // result and error were cleared when the run began, so while busy only the photo
                // card and this loading card are shown.
                FsSectionCard {
                    LoadingState(message = "正在比对常见品种…")
                }
            }

            // 错误
            error?.let {
                FsSectionCard("识别未完成") {
                    Text(it, color = FsTheme.colors.risk, style = FsTheme.type.bodySm)
                    androidx.compose.foundation.layout.Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        FsButtonGhost("重试", onClick = { recognize() })
                        FsButtonGhost(
                            "换一张",
                            onClick = { pickLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
                        )
                    }
                }
            }

            // 识别结果：服务未开通 / 候选 / 无法确定
            result?.let { res ->
                if (res.manualFallback) {
                    // manualFallback is checked first, so a fallback response shows this card even
                    // if it also carries candidates.
                    FsSectionCard("识别服务未开通") {
                        Text(
                            res.reason.ifBlank { "服务端尚未配置识别密钥，请稍后再试。" },
                            color = FsTheme.colors.inkA(0.7f),
                            style = FsTheme.type.bodySm,
                        )
                        Text(
                            "当前可先查药材档案的法定类别、产区与渠道；需用药请走复诊开方。",
                            color = FsTheme.colors.inkA(0.5f),
                            style = FsTheme.type.captionXs,
                        )
                        FsButtonGhost("去药材档案", onClick = onOpenHerbArchive)
                    }
                } else if (!res.candidates.isNullOrEmpty()) {
                    // 候选列表
                    val list = res.candidates
                    // Candidates are shown in list order, and only the first is labelled most
                    // likely. The chip shows confidence as a truncated percentage and picks its
                    // tone by threshold: 0.823 gives 82% with Jade, 0.5 gives 50% with Gold, and
                    // 0.2 gives 20% with Neutral.
                    list.forEachIndexed { idx, cand ->
                        FsSectionCard(
                            title = (if (idx == 0) "最可能：" else "也可能：") + cand.name,
                            trailing = {
                                FsChip(
                                    cand.toneLabel + " " + (cand.confidence * 100).toInt() + "%",
                                    tone = if (cand.confidence >= 0.75) FsTone.Jade
                                    else if (cand.confidence >= 0.45) FsTone.Gold else FsTone.Neutral,
                                    solid = true,
                                )
                            },
                        ) {
                            // Aliases are appended only when the list is non-empty, joined with
                            // the ideographic comma.
                            Text(
                                "部位：" + cand.part + (if (cand.aliases.isNotEmpty()) " · 别名 " + cand.aliases.joinToString("、") else ""),
                                color = FsTheme.colors.inkA(0.55f),
                                style = FsTheme.type.captionXs,
                            )
                            if (cand.notes.isNotBlank()) {
                                Text(cand.notes, color = FsTheme.colors.inkA(0.75f), style = FsTheme.type.bodySm)
                            }
                            if (cand.confusable.isNotEmpty()) {
                                Text(
                                    "容易混淆",
                                    color = FsTheme.colors.inkA(0.6f),
                                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                                )
                                cand.confusable.forEach { cf ->
                                    val risk = cf.reason.contains("有毒")
                                    Text(
                                        "· " + cf.name + "：" + cf.reason,
                                        color = if (risk) FsTheme.colors.risk else FsTheme.colors.goldDeep,
                                        style = FsTheme.type.captionXs,
                                    )
                                }
                            }
                        }
                    }

                    // 使用边界
                    FsSectionCard("使用边界") {
                        // Blank text from the response is handled unevenly: safety falls back to a
                        // default warning, while note is shown as it is, even when empty.
                        Text(
                            res.safety.ifBlank { "识别结果仅为候选，不能作为用药依据；请交执业中药师复核后再使用。" },
                            color = FsTheme.colors.risk,
                            style = FsTheme.type.captionXs,
                        )
                        Text(res.note, color = FsTheme.colors.inkA(0.5f), style = FsTheme.type.captionXs)
                        androidx.compose.foundation.layout.Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            FsButtonGhost("查药材档案", onClick = onOpenHerbArchive)
                            // Clearing imageUri hides the bottom bar and, through the effect, the
                            // preview, returning the screen to its initial layout.
                            // pendingCameraUri is left alone because each camera launch sets a new
                            // one.
                            FsButtonGhost(
                                "再识一张",
                                onClick = {
                                    imageUri = null
                                    result = null
                                    error = null
                                },
                            )
                        }
                        Text("照片仅用于本次识别，不在服务端长期保存。", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                    }
                } else {
                    // 无法确定且无候选
                    FsSectionCard(
                        title = if (res.error != null) "识别未完成" else "暂时无法确定",
                    ) {
                        // Reached when the response is neither a fallback nor has candidates, a
                        // null list included. The title above switches on res.error, and a blank
                        // reason gets the reshoot hint.
                        Text(
                            res.reason.ifBlank { "请换角度、补光或拍更清晰的特写后再试。" },
                            color = FsTheme.colors.inkA(0.7f),
                            style = FsTheme.type.bodySm,
                        )
                        FsButtonGhost(
                            "重新拍一张",
                            onClick = {
                                val uri = nextCameraUri(context)
                                pendingCameraUri = uri
                                cameraLauncher.launch(uri)
                            },
                        )
                    }
                }
            }
        }
    }
}

/** 为相机拍照准备一个写入应用私有目录的 Uri（FileProvider）。 */
private fun nextCameraUri(context: Context): Uri {
    // Files go to a herb_lens folder under the cache dir, and mkdirs does nothing when the folder
    // exists. createTempFile adds a unique part to each name, so every launch gets a fresh file
    // and earlier shots are not overwritten.
    val dir = File(context.cacheDir, "herb_lens").apply { mkdirs() }
    val file = File.createTempFile("herb_", ".jpg", dir)
    // The authority is the package name plus .fileprovider. It must match the provider declared in
    // the manifest, and that provider's path config must cover this folder, or getUriForFile
    // throws.
    return FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
}

/** 解码预览：宽度超过 2400 时按 2 的倍数降采样。失败返回 null。 */
private fun decodePreview(context: Context, uri: Uri): ImageBitmap? {
    return runCatching {
        val cr = context.contentResolver
        // The first pass uses inJustDecodeBounds to read only the dimensions into opts, without
        // allocating pixels. If the stream cannot be opened, outWidth stays non-positive and the
        // loop below does not run.
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        cr.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opts) }
        var sample = 1
        // Only width is checked, and sample doubles so it stays a power of two. For width 6000:
        // 6000/1 > 2400, then 6000/2 = 3000 > 2400, then 6000/4 = 1500, so sample ends at 4.
        while (opts.outWidth / sample > 2400) sample *= 2
        // The stream is opened again because the bounds pass consumed the first one.
        val bmp = cr.openInputStream(uri)?.use {
            BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
        }
        bmp?.asImageBitmap()
    }.getOrNull()
}

/**
 * 编码为上传用 JPEG base64：长边缩到 ≤1280，质量 85。
 * 相机/相册 Uri 都走同一路径。失败返回 null。
 */
private fun encodeForUpload(context: Context, uri: Uri): Pair<String, String>? {
    return runCatching {
        val cr = context.contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        cr.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        // Uses the longer side, unlike decodePreview. A 4000x3000 photo gives 4000/2 = 2000, then
        // 4000/4 = 1000, so sample 4 decodes roughly 1000x750 and needs no further scaling.
        val longSide = maxOf(bounds.outWidth, bounds.outHeight)
        var sample = 1
        while (longSide / sample > 1280) sample *= 2
        // Because runCatching is inline, the elvis return leaves encodeForUpload directly with
        // null when the stream cannot be opened or decoding yields no bitmap.
        val raw = cr.openInputStream(uri)?.use {
            BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
        } ?: return null
        // 精确缩到长边 ≤1280
        val w = raw.width
        val h = raw.height
        val scale = if (maxOf(w, h) > 1280) 1280f / maxOf(w, h) else 1f
        val scaled = if (scale < 1f) {
            // Each target side is clamped to at least 1 because createScaledBitmap rejects zero
            // sizes. A 1300x1 bitmap scales by 1280/1300, which would otherwise give a height of
            // 0.
            Bitmap.createScaledBitmap(raw, (w * scale).toInt().coerceAtLeast(1), (h * scale).toInt().coerceAtLeast(1), true)
        } else {
            raw
        }
        val out = ByteArrayOutputStream()
        // Compression happens before either bitmap is recycled, since the pixels are needed until
        // the bytes are in out. raw is recycled separately only when a scaled copy was made, so
        // the same bitmap is never recycled twice.
        scaled.compress(Bitmap.CompressFormat.JPEG, 85, out)
        if (scaled != raw) raw.recycle()
        scaled.recycle()
        // NO_WRAP keeps the Base64 text free of line breaks. The returned pair holds the encoded
        // text and its MIME type.
        val b64 = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
        b64 to "image/jpeg"
    }.getOrNull()
}
