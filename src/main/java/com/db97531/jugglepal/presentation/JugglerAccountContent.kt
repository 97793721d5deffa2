/*
 * Shows a scrollable account form with name, nickname and PIN fields, plus a close button and a
 * save button. Each field writes its edits straight into a MutableState owned by the caller, so
 * the typed values outlive this composable. Saving stamps the new name, nickname and encoded PIN
 * onto every history item. It then persists the list and the account fields to the app_prefs
 * SharedPreferences, mirrors them in the snapshot list and on the activity, and finally closes the
 * dialog. Both buttons are enabled only while the caller-supplied allFilled flag is true.
 */
package com.db97531.jugglepal.presentation

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.wear.compose.material.ButtonDefaults
import androidx.wear.compose.material.Button
import androidx.wear.compose.material.Icon
import androidx.wear.compose.material.MaterialTheme
import androidx.wear.compose.material.Text
import com.google.gson.Gson

/**
 * allFilled is a plain Boolean captured at construction, so the buttons' enablement and colours
 * change only when the caller builds a new instance with a new value.
 */
class JugglerAccountContent(
    private val newJugglerName: MutableState<String>,
    private val newJugglerNickName: MutableState<String>,
    private val newJugglerPass: MutableState<String>,
    private val allFilled: Boolean,
    private val onCloseAccountDialog: () -> Unit,
    private val context: Context,
    private val activity: MainActivity,
    private val items: SnapshotStateList<HistoryItem>
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // fillMaxSize together with verticalScroll lets the fields scroll when they are taller
        // than the screen.
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(8.dp))

            // The three fields share one style and colour set; only their length limits and input
            // handling differ.
            OutlinedTextField(
                modifier = Modifier.fillMaxWidth(0.8f),
                value = newJugglerName.value,
                onValueChange = {
                    if (it.length <= 15) {
                        // Any edit that would go past 15 characters is dropped whole rather than
                        // truncated, so pasting 20 characters leaves the old name unchanged.
                        newJugglerName.value = it
                    }
                },
                textStyle = LocalTextStyle.current.copy(
                    color = MaterialTheme.colors.primary,
                    fontSize = 14.sp
                ),
                colors = TextFieldDefaults.outlinedTextFieldColors(
                    textColor = MaterialTheme.colors.onSurface,
                    backgroundColor = Color.Transparent,
                    focusedBorderColor = MaterialTheme.colors.primary,
                    unfocusedBorderColor = MaterialTheme.colors.primary,
                    cursorColor = MaterialTheme.colors.primary
                ),
                label = { Text("Juggler name", style = MaterialTheme.typography.caption2) },
                placeholder = { Text("Bob123", style = MaterialTheme.typography.caption2) },
                singleLine = true
            )
            Spacer(modifier = Modifier.height(8.dp))
            OutlinedTextField(
                modifier = Modifier.fillMaxWidth(0.8f),
                value = newJugglerNickName.value,
                onValueChange = {
                    if (it.length <= 5) {
                        // The same rule applies with a 5-character limit, so a sixth typed
                        // character is ignored.
                        newJugglerNickName.value = it
                    }
                },
                textStyle = LocalTextStyle.current.copy(
                    color = MaterialTheme.colors.primary,
                    fontSize = 14.sp
                ),
                colors = TextFieldDefaults.outlinedTextFieldColors(
                    textColor = MaterialTheme.colors.onSurface,
                    backgroundColor = Color.Transparent,
                    focusedBorderColor = MaterialTheme.colors.primary,
                    unfocusedBorderColor = MaterialTheme.colors.primary,
                    cursorColor = MaterialTheme.colors.primary
                ),
                label = { Text("Juggler nick name", style = MaterialTheme.typography.caption2) },
                placeholder = { Text("Bobby", style = MaterialTheme.typography.caption2) },
                singleLine = true
            )
            Spacer(modifier = Modifier.height(8.dp))

            // This can be null when no software keyboard controller is available, which is why
            // onDone uses a safe call.
            val keyboardController = LocalSoftwareKeyboardController.current
            // This reads state during composition, so it is recomputed after each PIN edit and
            // onDone sees the current length.
            val pinComplete = newJugglerPass.value.length == 4
            // Input is filtered to digits and cut to four characters, so typing "12a345" stores
            // "1234". Unlike the name fields, over-long input here is truncated instead of
            // rejected.
            OutlinedTextField(
                modifier = Modifier.fillMaxWidth(0.8f),
                value = newJugglerPass.value,
                onValueChange = {
                    newJugglerPass.value = it.filter { char -> char.isDigit() }.take(4)
                },
                textStyle = LocalTextStyle.current.copy(
                    color = MaterialTheme.colors.primary,
                    fontSize = 14.sp
                ),
                colors = TextFieldDefaults.outlinedTextFieldColors(
                    textColor = MaterialTheme.colors.onSurface,
                    backgroundColor = Color.Transparent,
                    focusedBorderColor = MaterialTheme.colors.primary,
                    unfocusedBorderColor = MaterialTheme.colors.primary,
                    cursorColor = MaterialTheme.colors.primary
                ),
                label = { Text("4-digit PIN", style = MaterialTheme.typography.caption2) },
                placeholder = { Text("1234", style = MaterialTheme.typography.caption2) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(
                    onDone = {
                        if (pinComplete) keyboardController?.hide()
                    }
                )

            )

            // SpaceEvenly puts equal gaps around the two 48 dp buttons, with close on the left and
            // save on the right.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // Besides being disabled, onClick rechecks allFilled. It only calls
                // onCloseAccountDialog and saves nothing, so the typed values stay in the caller's
                // states.
                Button(
                    onClick = { if (allFilled) onCloseAccountDialog() },
                    modifier = Modifier
                        .size(48.dp),
                    enabled = allFilled,
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = if(allFilled) Color.Red else Color.DarkGray
                    ),
                    shape = CircleShape
                ) {
                    Icon(
                        contentDescription = "Clear history and close juggler account",
                        imageVector = Icons.Filled.Close,
                        tint = Color.White,
                        modifier = Modifier.size(35.dp)
                    )
                }

                // Save is gated by enabled alone, and its onClick does not recheck allFilled.
                Button(
                    onClick = {
                        saveJugglerAccount(
                            items,
                            context,
                            activity,
                            onCloseAccountDialog,
                            newJugglerPass,
                            newJugglerName,
                            newJugglerNickName
                        )
                    },
                    modifier = Modifier
                        .size(48.dp),
                    enabled = allFilled,
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = if(allFilled) Color(0xFF006400) else Color.DarkGray
                    ),
                    shape = CircleShape
                ) {
                    Icon(
                        contentDescription = "Save juggler account",
                        imageVector = Icons.Filled.Check,
                        tint = Color.White,
                        modifier = Modifier.size(35.dp)
                    )
                }
            }
        }
    }

    /**
     * The steps run in a fixed order: history JSON, the in-memory list, the account prefs, the
     * activity fields, and last the dialog callback. This order means the caller is told to close
     * only after every store holds the new values.
     */
    private fun saveJugglerAccount(
        items: SnapshotStateList<HistoryItem>,
        context: Context,
        activity: MainActivity,
        onCloseAccountDialog: () -> Unit,
        newJugglerPass: MutableState<String>,
        newJugglerName: MutableState<String>,
        newJugglerNickName: MutableState<String>
    ) {
        // Per-digit offsets added to the PIN characters
        val secretSalt = listOf(0, 0, 0, 0)
        val secretCode = newJugglerPass.value

        // Each PIN character is shifted by the offset at its index, since Char plus Int gives the
        // character that many code points later. For example, '3' shifted by 2 would become '5'.
        // getOrElse supplies 0 for any index past the end of the offset list, and the shifted
        // characters are joined back into the string stored in place of the typed PIN.
        val saltedHash = secretCode.mapIndexed { index, char ->
            char + (secretSalt.getOrElse(index) { 0 })
        }.joinToString("")

        // Update each item in the history
        val updatedItems = items.map { item ->
            item.copy(
                jugglerName = newJugglerName.value,
                jugglerNickName = newJugglerNickName.value,
                jugglerPass = saltedHash
            )
        }

        // Save the updated list to SharedPreferences
        val updatedJson = Gson().toJson(updatedItems)
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a failed disk write is not reported here.
        context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
            .edit()
            .putString("history", updatedJson)
            .apply()

        // The existing SnapshotStateList is cleared and refilled rather than replaced, so every
        // holder of this same list sees the updated items.
        items.clear()
        items.addAll(updatedItems)

        // Save the new juggler name, nickname and PIN
        context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
            .edit()
            .putString("juggler_name", newJugglerName.value)
            .putString("juggler_nickname", newJugglerNickName.value)
            .putString("juggler_pass", saltedHash)
            .apply()

        // The activity fields receive the same values written to prefs, including the encoded PIN
        // rather than the typed digits.
        activity.jugglerName = newJugglerName.value
        activity.jugglerNickName = newJugglerNickName.value
        activity.jugglerPass = saltedHash

        // This runs only after prefs, the list and the activity fields all hold the new account
        // values.
        onCloseAccountDialog()
    }

}
