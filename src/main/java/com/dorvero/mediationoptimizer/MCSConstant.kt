/*
 * Holds shared constants: the debug log tag and an 85 percent memory-consumption threshold.
 */
package com.dorvero.mediationoptimizer

class MCSConstant {
    interface Config {
        companion object {
            const val LOG_TAG: String = "vmax_mcs_debug_logs"
            const val THRESHOLD_MEMORY_CONSUMPTION_PERCENTAGE: Double = 85.0
        }
    }
}
