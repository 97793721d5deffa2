/*
 * Result of a phone-to-watch send, with a user-facing message.
 */
package com.db97531.jugglepal.sync

data class SendOutcome(
    val ok: Boolean,
    val message: String,
)
