/*
 * Three source kinds: Observation, SelfReported and Professional, with no display labels.
 */
package com.vellenex.app.data.model

enum class LayerSourceKind { Observation, SelfReported, Professional }
