/*
 * Holds eight stored composable lambdas that each draw one filled Material icon at a fixed 16dp
 * square with a null content description, so accessibility services treat it as decorative. Each
 * tint is looked up from FsTheme.colors inside the lambda body, so it is read at composition
 * rather than when the object is created.
 */
package com.vellenex.app.ui.me

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Sensors
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme

// The eight small 16dp icons shown on the Me screen.

object `ComposableSingletons$MeScreenKt` {

  /**
   * Notifications icon in the brand colour.
   */
  internal val `lambda$-1744844455`: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Notifications, contentDescription = null, modifier = Modifier.size(16.dp), tint = FsTheme.colors.brand)
  }

  /**
   * The only lambda here tinted goldDeep instead of brand.
   */
  internal val `lambda$-1671168652`: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Info, contentDescription = null, modifier = Modifier.size(16.dp), tint = FsTheme.colors.goldDeep)
  }

  /**
   * The same Info icon and brand tint recur in two later lambdas, but each is a separate value, so
   * editing one leaves the others unchanged.
   */
  internal val `lambda$347211586`: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Info, contentDescription = null, modifier = Modifier.size(16.dp), tint = FsTheme.colors.brand)
  }

  /**
   * Sensors icon, brand tint.
   */
  internal val `lambda$21016697`: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Sensors, contentDescription = null, modifier = Modifier.size(16.dp), tint = FsTheme.colors.brand)
  }

  internal val `lambda$-1145488738`: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Info, contentDescription = null, modifier = Modifier.size(16.dp), tint = FsTheme.colors.brand)
  }

  /**
   * Person icon, brand tint.
   */
  internal val `lambda$802437959`: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Person, contentDescription = null, modifier = Modifier.size(16.dp), tint = FsTheme.colors.brand)
  }

  /**
   * Place icon, brand tint.
   */
  internal val `lambda$1977177441`: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Place, contentDescription = null, modifier = Modifier.size(16.dp), tint = FsTheme.colors.brand)
  }

  internal val `lambda$-687824000`: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Info, contentDescription = null, modifier = Modifier.size(16.dp), tint = FsTheme.colors.brand)
  }
}
