package com.dorvero.ng.videohelper.videoAdHelper.companions

/** The companion slots the app registered (each receiver names the slot ids it shows). */
class VmaxCompanionRegistry private constructor() {
    private val receivers = LinkedHashSet<VmaxCompanionEventReceiver>()

    @Synchronized
    fun register(receiver: VmaxCompanionEventReceiver) {
        receivers.add(receiver)
    }

    @Synchronized
    fun unregister(receiver: VmaxCompanionEventReceiver) {
        receivers.remove(receiver)
    }

    @Synchronized
    fun getReceivers(): List<VmaxCompanionEventReceiver> = receivers.toList()

    companion object {
        private val instance = VmaxCompanionRegistry()

        @JvmStatic
        fun getInstance(): VmaxCompanionRegistry? = instance
    }
}
