package com.db97531.jugglepal.presentation

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

class SensorSettingsSurface(
  private val screenHeightPx: Float,
  private val sliderThresholdValue: MutableState<Float>,
  private val sliderGapValue: MutableState<Float>,
  private val onGapChange: (Float) -> Unit,
  private val sliderWindowSizeValue: MutableState<Int>,
  private val onThresholdChange: (Float) -> Unit,
  private val onWindowSizeChange: (Int) -> Unit,
  private val showSensorDialog: MutableState<Boolean>,
  private val showSensorInfoDialog: MutableState<Boolean>,
) {
  @Composable
  public operator fun invoke() {
    // Fills the whole screen with no inset behind all main-screen content.
    // State holders and callbacks are passed on unchanged, so writes made in mainScreenContent
    // reach the same state objects this class holds.
    Surface(modifier = Modifier.fillMaxSize().padding(0.dp), color = Color.Black, content = { SensorSettingsContent(screenHeightPx, sliderThresholdValue, sliderGapValue, onGapChange, sliderWindowSizeValue, onThresholdChange, onWindowSizeChange, showSensorDialog, showSensorInfoDialog).Content() })
  }
}
