/*
 * Gson type token for reading a list of CapabilitySpec.
 */
package com.vellenex.app.domain

import com.google.gson.reflect.TypeToken

private class CapabilitySpecListToken : TypeToken<List<CapabilitySpec>>()
