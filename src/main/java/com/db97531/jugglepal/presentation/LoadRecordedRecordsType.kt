/*
 * Gson type token for List<ThrowRecord>, keeping the element type while recorded records are
 * parsed.
 */
package com.db97531.jugglepal.presentation

import com.google.gson.reflect.TypeToken

class LoadRecordedRecordsType : TypeToken<List<ThrowRecord>>()
