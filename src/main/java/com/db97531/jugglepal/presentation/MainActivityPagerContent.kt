/*
 * Composable entry that renders the activity's MyPagerScreen as the pager content.
 */
package com.db97531.jugglepal.presentation

import androidx.compose.runtime.Composable

@Composable
internal fun MainActivityPagerContent(activity: MainActivity) {
    activity.MyPagerScreen()
}
