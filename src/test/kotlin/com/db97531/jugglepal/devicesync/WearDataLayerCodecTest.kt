/*
 * Checks that the wear data-layer codec round-trips every DeviceSyncMessageType, picks the payload
 * form for each type, and decodes bad input to null. Encoding a message gives a frame with a path
 * and a payload. The path alone must map back to the type through typeForPath. The path and
 * payload together must decode to an equal message. The favorites catalog payload is
 * gzip-compressed, a training plan travels as raw JSON bytes, and request-style types carry an
 * empty payload.
 */
package com.db97531.jugglepal.devicesync

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class WearDataLayerCodecTest {
    @Test
    fun everyTypeSurvivesARoundTrip() {
        DeviceSyncMessageType.values().forEach { type ->
            val json = if (type in EMPTY) "" else """{"id":"x-$type"}"""
            val frame = WearDataLayerCodec.encode(DeviceSyncMessage(type, json))
            assertEquals(type, WearDataLayerCodec.typeForPath(frame.path))
            assertEquals(DeviceSyncMessage(type, json), WearDataLayerCodec.decode(frame.path, frame.payload))
        }
    }

    @Test
    fun onlyTheCatalogIsGzippedAndRequestsTravelEmpty() {
        val catalog = WearDataLayerCodec.encode(DeviceSyncMessage(DeviceSyncMessageType.FAVORITES_CATALOG, """{"items":[]}"""))
        // 0x1f and 0x8b are the first two bytes of every gzip stream; masking with 0xff turns the
        // signed byte into 0..255 so it compares with the int literal.
        assertEquals(0x1f, catalog.payload[0].toInt() and 0xff)
        assertEquals(0x8b, catalog.payload[1].toInt() and 0xff)
        assertEquals("""{"items":[]}""", WearDataLayerCodec.ungzipUtf8(catalog.payload))
        val plan = WearDataLayerCodec.encode(DeviceSyncMessage(DeviceSyncMessageType.TRAINING_PLAN, "{}"))
        assertArrayEquals("{}".toByteArray(), plan.payload)
        // The body "ignored" shows that a TEST_RESET frame drops whatever JSON it was given.
        val reset = WearDataLayerCodec.encode(DeviceSyncMessage(DeviceSyncMessageType.TEST_RESET, "ignored"))
        assertEquals(0, reset.payload.size)
    }

    @Test
    fun unknownPathsAndCorruptGzipDecodeToNull() {
        assertNull(WearDataLayerCodec.decode("/db97531/unknown", ByteArray(0)))
        // A known catalog path whose bytes are not gzip must yield null, not an exception.
        assertNull(WearDataLayerCodec.decode("/db97531/favorites-catalog", "not gzip".toByteArray()))
    }

    private companion object {
        /**
         * These types' frames travel with an empty payload, so their round trip can only return an
         * empty body.
         */
        val EMPTY = setOf(
            DeviceSyncMessageType.FAVORITES_REQUEST,
            DeviceSyncMessageType.SYNC_REQUEST,
            DeviceSyncMessageType.TEST_RESET,
        )
    }
}
