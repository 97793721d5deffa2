/*
 * Holds the constant message paths for Wear Data Layer traffic: favorites and sync requests, the
 * favorites catalog, training plan, training result and its acknowledgement, and test reset.
 */
package com.db97531.jugglepal.devicesync

object WearDataLayerRoutes {
    const val FAVORITES_REQUEST = "/db97531/favorites-request"
    const val SYNC_REQUEST = "/db97531/sync-request"
    const val FAVORITES_CATALOG = "/db97531/favorites-catalog"
    const val TRAINING_PLAN = "/db97531/training-plan"
    const val TRAINING_RESULT = "/db97531/training-result"
    const val TRAINING_RESULT_ACK = "/db97531/training-result-ack"
    const val TEST_RESET = "/db97531/test-reset"
}
