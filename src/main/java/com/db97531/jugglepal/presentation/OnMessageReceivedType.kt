/*
 * Gson type token for List<String>, used to parse a JSON string array.
 */
package com.db97531.jugglepal.presentation

import com.google.gson.reflect.TypeToken

class OnMessageReceivedType : TypeToken<List<String>>()
