/*
 * Checks that the full lipid tier reports the same non-empty monitoring list as the core tier; !!
 * fails the test if either id has no profile.
 */
package com.vellenex.app.data.content

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PackageProfileRegistryTest {

    @Test
    fun aDerivedFullTierShowsTheSameMonitoringAsItsCore() {
        val core = PackageProfileRegistry.of("cat-lipids-core")!!
        val full = PackageProfileRegistry.of("cat-lipids-full")!!
        assertTrue("core: ${core.monitoring}", core.monitoring.isNotEmpty())
        assertEquals(core.monitoring, full.monitoring)
    }
}
