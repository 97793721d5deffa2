/*
 * Each message kind carries a camel-case wire name; the Wear codec maps kinds to separate slash
 * paths instead.
 */
package com.db97531.jugglepal.devicesync

enum class DeviceSyncMessageType(val wireName: String) {
    TRAINING_PLAN("trainingPlan"),
    TRAINING_RESULT("trainingResult"),
    TRAINING_RESULT_ACK("trainingResultAck"),
    FAVORITES_CATALOG("favoritesCatalog"),
    FAVORITES_REQUEST("favoritesRequest"),
    SYNC_REQUEST("syncRequest"),
    TEST_RESET("testReset");
}
