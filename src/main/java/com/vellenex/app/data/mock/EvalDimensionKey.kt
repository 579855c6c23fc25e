/*
 * Seven fixed keys, one of which EvalDimension.key holds to identify a dimension.
 */
package com.vellenex.app.data.mock

enum class EvalDimensionKey { Goal, Link, Local, Exec, Coverage, Stability, Safety }
