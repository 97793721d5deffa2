/*
 * Shows a short "History Updated!" toast on the given activity.
 */
package com.db97531.jugglepal.presentation

import android.widget.Toast

internal fun showHistoryUpdatedToast(activity: MainActivity) {
    Toast.makeText(activity, "History Updated!", Toast.LENGTH_SHORT).show()
}
