/*
 * Base for receivers that show, update, close, pause and resume companion ads by slot ID. It holds
 * their slot IDs, the selected slot and the companion cache.
 */
package com.dorvero.ng.videohelper.videoAdHelper.companions

abstract class VmaxCompanionEventReceiver {
    var adSlotIds: MutableSet<String?>? = HashSet()
    var selectedCompanionSlotId: String? = null
    var companionCache: VmaxCompanionCache? = null

    abstract fun doShow(vmaxCompanionCache: VmaxCompanionCache?)
    abstract fun doUpdate(slotId: String?)
    abstract fun doClose(slotId: String?)
    abstract fun doPause()
    abstract fun doResume()

    /**
     * Does nothing when given zero IDs, and a duplicate ID is stored once while the set is a
     * HashSet.
     */
    fun addSlotId(vararg slotIds: String) {
        if (slotIds.size == 0) return

        for (slotId in slotIds) adSlotIds?.add(slotId)
    }

    fun removeSlotId(slotId: String) {
        adSlotIds?.remove(slotId)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other == null || javaClass != other.javaClass) return false

        val receiver = other as VmaxCompanionEventReceiver
        // Equality compares hash codes, so two receivers of the same class whose slots, selected
        // slot and cache hash alike are equal.
        return this.hashCode() == receiver.hashCode()
    }

    override fun hashCode(): Int {
        var result = 17
        result = 31 * result + (adSlotIds?.hashCode() ?: 0)
        result = 31 * result + (selectedCompanionSlotId?.hashCode() ?: 0)
        result = 31 * result + (companionCache?.hashCode() ?: 0)
        return result
    }
}
