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
     * All these values are created together the first time anything in this object is read, and
     * each one then lives for the rest of the process. Callers therefore always get the same
     * instance, so a parameter holding one of these lambdas compares equal from one recomposition
     * to the next.
     */
    internal val lambda_7: @Composable BoxScope.() -> Unit = MainActivityLambda67
    /**
     * This is the only entry with a LazyItemScope receiver, so it fits only an item slot of a lazy
     * list. It cannot be swapped with its BoxScope neighbours.
     */
    internal val lambda_8: @Composable LazyItemScope.() -> Unit = MainActivityLambda69
    internal val lambda_9: @Composable BoxScope.() -> Unit = MainActivityLambda70
    internal val lambda_15: @Composable BoxScope.() -> Unit = MainActivityLambda7
    internal val lambda_16: @Composable BoxScope.() -> Unit = MainActivityLambda8
    internal val lambda_17: @Composable BoxScope.() -> Unit = MainActivityLambda9
    // Button contents of the settings dialog (SettingsColumnContent): sensor dialog, account dialog, close.
    internal val lambda_25: @Composable BoxScope.() -> Unit = { Text("Sensor settings", fontSize = 12.sp) }
    internal val lambda_26: @Composable BoxScope.() -> Unit = { Text("Juggler account", fontSize = 12.sp) }
    internal val lambda_27: @Composable BoxScope.() -> Unit = {
        Icon(imageVector = Icons.Filled.Close, contentDescription = "Close settings", tint = Color.White, modifier = Modifier.size(35.dp))
    }
    // Cancel and confirm button contents and the name field label of the rename-juggler dialog.
    internal val lambda_52: @Composable BoxScope.() -> Unit = {
        Icon(imageVector = Icons.Filled.Close, contentDescription = "Cancel rename", tint = Color.White, modifier = Modifier.size(35.dp))
    }
    internal val lambda_53: @Composable BoxScope.() -> Unit = {
        Icon(imageVector = Icons.Filled.Check, contentDescription = "Rename juggler", tint = Color.White, modifier = Modifier.size(35.dp))
    }
    internal val lambda_55: @Composable () -> Unit = { Text("Juggler name") }
    internal val lambda_68: @Composable BoxScope.() -> Unit = MainActivityLambda65
    internal val lambda_69: @Composable () -> Unit = MainActivityLambda66
    internal val lambda_70: @Composable () -> Unit = MainActivityLambda68
}
