/*
 * Builds an ad break configuration through a fluent Builder. Each setter stores one value and
 * returns the same builder so calls can be chained. build() then copies every builder field into
 * private values of a new configuration. The builder can only be obtained through newInstance(),
 * because its constructor is private.
 */
package com.dorvero.ng.core

import com.dorvero.ng.enums.AdBreakRecurrence
import com.dorvero.ng.enums.AdBreakSkipBehaviour
import com.dorvero.ng.interfaces.VmaxAdBreak

class VmaxAdBreakConfiguration(builder: Builder) {
    private val tagId: String?
    private val maxBreakTimeInSec: Long
    private val maxDurationPerAdInSec: Long
    private val requiredAdCount: Int
    private val adBreakSkipBehaviour: AdBreakSkipBehaviour
    private val adBreakRecurrence: AdBreakRecurrence

    /**
     * The builder does not set this listener, so it starts null.
     */
    private var adBreakEventListener: VmaxAdBreak.VmaxAdBreakEventListener? = null

    /**
     * Values are copied at construction, so setter calls made on the same builder after build() do
     * not change an already built configuration.
     */
    init {
        tagId = builder.tagId
        maxBreakTimeInSec = builder.maxBreakTimeInSec
        maxDurationPerAdInSec = builder.maxDurationPerAdInSec
        requiredAdCount = builder.requiredAdCount
        adBreakSkipBehaviour = builder.adBreakSkipBehaviour
        adBreakRecurrence = builder.adBreakRecurrence
    }

    class Builder private constructor() {
        /**
         * Unset fields keep these defaults: a null tag id, zero counts and durations, DEFAULT skip
         * behaviour and CONSEQUTIVE_CAMPAIGN_REPEAT_NOT_ALLOWED recurrence.
         */
        var tagId: String? = null
        var maxBreakTimeInSec: Long = 0
        var maxDurationPerAdInSec: Long = 0
        var requiredAdCount: Int = 0
        var adBreakSkipBehaviour = AdBreakSkipBehaviour.DEFAULT
        var adBreakRecurrence = AdBreakRecurrence.CONSEQUTIVE_CAMPAIGN_REPEAT_NOT_ALLOWED

        fun setTagId(tagId: String?): Builder {
            this.tagId = tagId
            return this
        }

        fun setMaxBreakTimeInSec(maxBreakTimeInSec: Long): Builder {
            this.maxBreakTimeInSec = maxBreakTimeInSec
            return this
        }

        fun setMaxDurationPerAdInSec(maxDurationPerAdInSec: Long): Builder {
            this.maxDurationPerAdInSec = maxDurationPerAdInSec
            return this
        }

        fun setRequiredAdCount(requiredAdCount: Int): Builder {
            this.requiredAdCount = requiredAdCount
            return this
        }

        fun setAdBreakSkipBehaviour(adBreakSkipBehaviour: AdBreakSkipBehaviour): Builder {
            this.adBreakSkipBehaviour = adBreakSkipBehaviour
            return this
        }

        fun setAdBreakRecurrence(adBreakRecurrence: AdBreakRecurrence): Builder {
            this.adBreakRecurrence = adBreakRecurrence
            return this
        }

        fun build(): VmaxAdBreakConfiguration {
            return VmaxAdBreakConfiguration(this)
        }

        companion object {
            fun newInstance(): Builder {
                return Builder()
            }
        }
    }


}
