/*
 * Shows a full-screen rear-camera preview and saves photos to the system gallery, taken either
 * from the on-screen shutter or when the connected wearable advances a shutter counter. The screen
 * picks one device from the domain's device list and asks for the CAMERA permission on entry. It
 * binds CameraX preview and capture use cases only once that permission is held, and unbinds them
 * when the effect is disposed. One takePhoto function, guarded by the saving flag and a bound
 * camera, serves both the button and the shutter-tick effect. While the screen is shown it asks a
 * device that supports remote shooting to enter camera mode, and tells it to stop on leave.
 */
package com.vellenex.app.ui.health

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.provider.MediaStore
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.vellenex.app.LocalLocator
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.domain.BindState
import com.vellenex.app.domain.DeviceRecord
import java.util.concurrent.Executor

@Composable
fun DeviceCameraScreen(
    onBack: () -> Unit,
    onOpenDevices: () -> Unit,
    onNavigate: (String) -> Unit,
) {
    val locator = LocalLocator.current
    val toast = LocalFsToast.current
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current

    val devices by locator.domain.devices.collectAsState()
    val selectedMac by locator.domain.selectedMac.collectAsState()
    // Device choice falls back in order: the selected MAC, then the first BOUND device, then the
    // first device of any state. For example, with [A unbound, B bound] and no MAC match, B is
    // chosen; an empty list gives null and the connect prompt.
    val device = devices.firstOrNull { it.mac == selectedMac }
        ?: devices.firstOrNull { it.state == BindState.BOUND }
        ?: devices.firstOrNull()
    val bleMac = device?.mac
    // connected only means some device record was chosen, not that it is bound; the smart cast of
    // device inside cameraExpected depends on this check coming first.
    val connected = device != null
    val cameraExpected = connected && locator.domain.supportsCameraRemote(device.mac)

    // CAMERA 权限，未授予时进入即请求
    var hasPermission by remember {
        // The permission is read synchronously, so an already granted permission binds the camera
        // on first composition without any request dialog.
        mutableStateOf(
            ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                android.content.pm.PackageManager.PERMISSION_GRANTED
        )
    }
    val permLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted -> hasPermission = granted }
    // Keyed on Unit, so the request fires only once per entry into composition; after a denial the
    // prompt card's button is the way to ask again.
    LaunchedEffect(Unit) {
        if (!hasPermission) permLauncher.launch(Manifest.permission.CAMERA)
    }

    // 绑定 CameraX 预览 + 拍照用例；离开本页（任何原因）都解绑
    val previewView = remember {
        // PreviewView and ImageCapture are remembered so the surface and use case survive
        // recomposition and are the same objects that get bound and that takePhoto uses.
        PreviewView(context).apply { scaleType = PreviewView.ScaleType.FILL_CENTER }
    }
    val imageCapture = remember {
        ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).build()
    }
    var boundCamera by remember { mutableStateOf<Camera?>(null) }
    var saving by remember { mutableStateOf(false) }
    // Main executor: the provider listener and capture callbacks write Compose state and show
    // toasts, so they run on the main thread.
    val executor: Executor = remember { ContextCompat.getMainExecutor(context) }

    // Keyed on permission and lifecycle owner: a grant re-runs this effect and binds, while
    // without permission only an empty dispose is registered.
    DisposableEffect(hasPermission, lifecycleOwner) {
        if (!hasPermission) return@DisposableEffect onDispose {}
        val providerFuture = ProcessCameraProvider.getInstance(context)
        // The disposed flag keeps a listener that completes after the effect has been disposed
        // from binding the camera again.
        var disposed = false
        val listener = Runnable {
            if (disposed) return@Runnable
            try {
                val provider = providerFuture.get()
                val preview = Preview.Builder().build().also {
                    it.setSurfaceProvider(previewView.surfaceProvider)
                }
                // Unbinding first clears use cases left from any earlier binding, so the back
                // camera ends up with exactly this preview and capture pair.
                provider.unbindAll()
                boundCamera = provider.bindToLifecycle(
                    lifecycleOwner,
                    CameraSelector.DEFAULT_BACK_CAMERA,
                    preview,
                    imageCapture,
                )
            } catch (e: Throwable) {
                // On any failure, such as no back camera, a toast is shown and boundCamera stays
                // null, which keeps takePhoto a no-op.
                toast("相机启动失败：${e.message}")
            }
        }
        providerFuture.addListener(listener, executor)
        onDispose {
            disposed = true
            // Any error while fetching the provider during teardown is swallowed so disposal
            // itself never throws.
            runCatching {
                val provider = ProcessCameraProvider.getInstance(context).get()
                provider.unbindAll()
            }
        }
    }

    fun takePhoto() {
        // Returning while saving or unbound means a repeated tap or tick cannot start a second
        // capture; saving is cleared in both callbacks below.
        if (saving || boundCamera == null) return
        saving = true
        // The millisecond timestamp gives each capture a distinct display name unless two start
        // within the same millisecond.
        val name = "Nimbus_${System.currentTimeMillis()}.jpg"
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, name)
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        }
        // Output goes through MediaStore into the external images collection, so the photo lands
        // in the gallery without a file path.
        val options = ImageCapture.OutputFileOptions.Builder(
            context.contentResolver,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            values,
        ).build()
        imageCapture.takePicture(
            options,
            executor,
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    saving = false
                    toast("已保存到相册")
                }

                override fun onError(exception: ImageCaptureException) {
                    saving = false
                    toast("拍照失败：${exception.message}")
                }
            },
        )
    }

    // 设备物理拍照：每次 shutterTick 递增 → 触发一次拍照
    val shutterTick by locator.domain.shutterTick.collectAsState()
    // lastTick starts at the value seen on entry, so ticks counted before the screen opened take
    // no photo; entering at 5 and then receiving 6 captures once.
    var lastTick by remember { mutableStateOf(shutterTick) }
    LaunchedEffect(shutterTick) {
        if (shutterTick > lastTick) {
            lastTick = shutterTick
            takePhoto()
        }
    }

    // 支持远程拍照的设备：进入时开启设备拍照模式，离开时关闭
    LaunchedEffect(bleMac, cameraExpected) {
        // Camera mode is started only with a MAC and reported support, and is re-requested when
        // either key changes.
        if (bleMac != null && cameraExpected) locator.domain.startCameraMode(bleMac)
    }
    // Keyed only on bleMac: dispose runs for the previous MAC when the chosen device changes or
    // the screen leaves, whether or not camera mode was started.
    DisposableEffect(bleMac) {
        onDispose { if (bleMac != null) locator.domain.stopCameraMode(bleMac) }
    }
    // cameraOpen drives the ready or waiting label in the top bar and the shake hint below.
    val cameraOpen by locator.domain.cameraOpen.collectAsState()

    Box(Modifier.fillMaxSize().background(FsTheme.colors.brandDeep)) {
        // 实时预览（权限就绪后）
        if (hasPermission) {
            // Passing the remembered previewView keeps the view whose surface provider was bound
            // in the effect.
            AndroidView(factory = { previewView }, modifier = Modifier.fillMaxSize())
        } else {
            Column(
                Modifier
                    .align(Alignment.Center)
                    .padding(horizontal = FsTheme.space.xl)
                    .clip(RoundedCornerShape(FsTheme.shape.card))
                    .background(FsTheme.colors.scrim)
                    .padding(FsTheme.space.xl),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
            ) {
                Text(
                    "远程拍照",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.onBrandText.copy(alpha = 0.62f),
                )
                Text(
                    "需要相机权限",
                    style = FsTheme.type.heading,
                    color = FsTheme.colors.onBrandText,
                )
                Text(
                    "授权后可用手机相机拍摄，照片保存到系统相册；设备摇一摇或按快门键也会触发拍照。",
                    style = FsTheme.type.caption,
                    color = FsTheme.colors.onBrandText.copy(alpha = 0.72f),
                    textAlign = TextAlign.Center,
                )
                FsButtonPrimary(
                    "授予权限",
                    onClick = { permLauncher.launch(Manifest.permission.CAMERA) },
                    modifier = Modifier.padding(top = FsTheme.space.xs),
                )
            }
        }

        // ── Top bar ──
        Row(
            Modifier
                .align(Alignment.TopStart)
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(horizontal = FsTheme.space.pageH, vertical = FsTheme.space.md),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Box(
                Modifier
                    .size(34.dp)
                    .clip(CircleShape)
                    .background(FsTheme.colors.onBrandText.copy(alpha = 0.14f))
                    .clickable(onClick = onBack),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "返回",
                    tint = FsTheme.colors.onBrandText,
                    modifier = Modifier.size(20.dp),
                )
            }
            Spacer(Modifier.width(FsTheme.space.sm))
            Column(Modifier.weight(1f)) {
                Text(
                    "第 1/1 步 · 远程相机",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.onBrandText.copy(alpha = 0.62f),
                )
                Text(
                    if (device == null) "未连接设备"
                    else "${displayName(device)} · ${if (cameraOpen) "设备已就绪" else "等待设备"}",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.onBrandText.copy(alpha = 0.8f),
                )
            }
            Text(
                "退出",
                style = FsTheme.type.captionXs,
                fontWeight = FontWeight.Medium,
                color = FsTheme.colors.onBrandText.copy(alpha = 0.88f),
                modifier = Modifier
                    .clip(RoundedCornerShape(FsTheme.shape.chip))
                    .background(FsTheme.colors.onBrandText.copy(alpha = 0.14f))
                    .clickable(onClick = { onNavigate("app/device-settings") })
                    .padding(horizontal = 8.dp, vertical = 4.dp),
            )
        }

        // ── Bottom: shutter ──
        Column(
            Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .padding(horizontal = FsTheme.space.xl)
                .padding(bottom = 28.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // 快门键：拍摄中或设备不支持远程拍照时置灰
            val shutterEnabled = !saving && cameraExpected
            // Clickability follows cameraExpected alone; shutterEnabled only greys the inner
            // circle, and a tap during a save is dropped by takePhoto's guard.
            Box(
                Modifier
                    .size(76.dp)
                    .border(4.dp, FsTheme.colors.onBrandText, CircleShape)
                    .clickable(enabled = cameraExpected) { takePhoto() },
                contentAlignment = Alignment.Center,
            ) {
                Box(
                    Modifier
                        .size(58.dp)
                        .background(
                            if (shutterEnabled) FsTheme.colors.onBrandText
                            else FsTheme.colors.brandMute,
                            CircleShape,
                        ),
                )
            }
            // Branch order decides the text: no device, then no support, then not bound, then
            // camera mode; a supported but unbound device shows the disconnected text even if
            // cameraOpen is true.
            val hint = when {
                device == null -> "请先连接设备"
                !cameraExpected -> "当前设备不支持远程拍照"
                device.state != BindState.BOUND -> "设备已断开 · 仍可用下方快门拍照"
                cameraOpen -> "摇一摇戒指或按手链拍照键"
                else -> "正在进入设备拍照模式…"
            }
            Text(
                hint,
                style = FsTheme.type.caption,
                color = FsTheme.colors.onBrandText.copy(alpha = 0.8f),
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = FsTheme.space.sm),
            )
            // Shown only when shooting is not possible: with no device it opens the device list,
            // otherwise it goes back.
            if (device == null || !cameraExpected) {
                FsButtonPrimary(
                    if (device == null) "去连接设备" else "返回设备",
                    onClick = { if (device == null) onOpenDevices() else onBack() },
                    modifier = Modifier.padding(top = FsTheme.space.sm),
                )
            }
        }
    }
}

/** model 含字母时优先用它，否则依次回退到名称、model、MAC。 */
private fun displayName(device: DeviceRecord): String {
    // Example: model " 123 " trims to "123", which has no letter, so the trimmed name is used; a
    // blank name falls back to "123", and an empty model and name fall back to the MAC.
    val m = device.model?.trim().orEmpty()
    if (m.any { it.isLetter() }) return m
    return device.name.trim().ifEmpty { m.ifEmpty { device.mac } }
}
