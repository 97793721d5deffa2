/*
 * Checks that three resources looked up by name resolve to fixed numeric ids, and that each id
 * loads real content: a string, a decodable bitmap, and a raw stream.
 */
package com.db97531.jugglepal

import android.graphics.BitmapFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    @Test
    fun resourcesResolveUnderTheTrackedIds() {
        val context = RuntimeEnvironment.getApplication()
        val res = context.resources
        // The tracked R.java numbers: string app_name, drawable club, raw tick.
        assertEquals(2131820575, res.getIdentifier("app_name", "string", context.packageName))
        assertEquals("JugglePal", res.getString(2131820575))
        assertEquals(2131230880, res.getIdentifier("club", "drawable", context.packageName))
        // decodeResource returns null when the bytes cannot be decoded as an image, so this checks
        // that the drawable is a usable bitmap.
        assertNotNull(BitmapFactory.decodeResource(res, 2131230880))
        assertEquals(2131755009, res.getIdentifier("tick", "raw", context.packageName))
        // use() closes the raw stream after its bytes are read.
        res.openRawResource(2131755009).use { assertTrue(it.readBytes().size > 44) }
    }
}
