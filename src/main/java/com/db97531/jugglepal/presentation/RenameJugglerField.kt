package com.db97531.jugglepal.presentation

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

/**
 * Binds a single-line, full-width text field to the given name state. Every edit is written
 * straight into that state and the field always shows its current value, so any reader sees each
 * keystroke.
 */
class RenameJugglerField(private val newJugglerNameState: MutableState<String>) {
  @Composable
  public operator fun invoke() {
    OutlinedTextField(value = newJugglerNameState.value, onValueChange = { newJugglerNameState.value = it }, modifier = Modifier.fillMaxWidth(), singleLine = true, label = ComposableSingletonsMainActivity.jugglerNameLabel)
  }
}
