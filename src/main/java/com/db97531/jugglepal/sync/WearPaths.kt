/*
 * These are Data Layer message path strings, one for each kind of message, all under the same
 * /db97531 prefix.
 */
package com.db97531.jugglepal.sync

object WearPaths {
    const val TRAINING_PLAN = "/db97531/training-plan"
    const val FAVORITES_CATALOG = "/db97531/favorites-catalog"
    const val FAVORITES_REQUEST = "/db97531/favorites-request"
    const val TRAINING_RESULT = "/db97531/training-result"
    const val TRAINING_RESULT_ACK = "/db97531/training-result-ack"
    const val SYNC_REQUEST = "/db97531/sync-request"
    const val TEST_RESET = "/db97531/test-reset"
}
