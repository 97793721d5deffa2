/*
 * Holds composable content lambdas as fields of one object, so each is built once and the same
 * instance is passed to the screens on every recomposition. The receiver type of each field
 * decides where it can be used: BoxScope lambdas fit box-based slots such as button content, the
 * LazyItemScope one fits a lazy list item, and the receiver-less ones fit plain slots such as
 * dialog titles, text and field labels.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.wear.compose.material.Icon
import androidx.wear.compose.material.Text

/*
 * Shared composable lambda instances used by the MainActivity screens.
 */
object ComposableSingletonsMainActivity {
    /**
     * Exposes DeleteLastRunIcon under a field so callers reuse one instance instead of writing a
     * new lambda in place.
     */
    internal val deleteLastRunIcon: @Composable BoxScope.() -> Unit = DeleteLastRunIcon
    /**
     * Typed with LazyItemScope, so it can only be invoked inside a lazy list item.
     */
    internal val controlsTitle: @Composable LazyItemScope.() -> Unit = ControlsTitle
    internal val keepLabel: @Composable BoxScope.() -> Unit = KeepLabel
    internal val addIcon: @Composable BoxScope.() -> Unit = AddIcon
    internal val subtractIcon: @Composable BoxScope.() -> Unit = SubtractIcon
    internal val quickControlsIcon: @Composable BoxScope.() -> Unit = QuickControlsIcon
    // Button contents of the settings dialog (SettingsColumnContent): sensor dialog, account dialog, close.
    internal val sensorSettingsLabel: @Composable BoxScope.() -> Unit = { Text("Sensor settings", fontSize = 12.sp) }
    /**
     * Uses the same 12 sp size as sensorSettingsLabel, so both settings buttons show text alike.
     */
    internal val jugglerAccountLabel: @Composable BoxScope.() -> Unit = { Text("Juggler account", fontSize = 12.sp) }
    /**
     * The Close icon appears twice with different meanings, so each use gets its own
     * contentDescription for accessibility.
     */
    internal val closeSettingsIcon: @Composable BoxScope.() -> Unit = {
        Icon(imageVector = Icons.Filled.Close, contentDescription = "Close settings", tint = Color.White, modifier = Modifier.size(35.dp))
    }
    // Cancel and confirm button contents and the name field label of the rename-juggler dialog.
    internal val cancelRenameIcon: @Composable BoxScope.() -> Unit = {
        Icon(imageVector = Icons.Filled.Close, contentDescription = "Cancel rename", tint = Color.White, modifier = Modifier.size(35.dp))
    }
    internal val renameJugglerIcon: @Composable BoxScope.() -> Unit = {
        Icon(imageVector = Icons.Filled.Check, contentDescription = "Rename juggler", tint = Color.White, modifier = Modifier.size(35.dp))
    }
    /**
     * Has no receiver because a text field label slot takes a plain composable.
     */
    internal val jugglerNameLabel: @Composable () -> Unit = { Text("Juggler name") }
    internal val yesLabel: @Composable BoxScope.() -> Unit = YesLabel
    internal val confirmDeleteTitle: @Composable () -> Unit = ConfirmDeleteTitle
    internal val confirmDeleteText: @Composable () -> Unit = ConfirmDeleteText
}
