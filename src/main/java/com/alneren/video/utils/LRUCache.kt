/*
 * Keeps key-value pairs in a list ordered from least to most recently used; get and put move an
 * entry to the end, and put drops the front entry when size exceeds capacity.
 */
package com.alneren.video.utils

class LRUCache<K, V>(
    private var capacity: Int,
    private val removeCallBack: ((K, V) -> Unit)? = null
){

    /**
     * Index 0 holds the least recently used entry; every lookup scans the list.
     */
    private val container = ArrayList<Node<K, V>>()

    fun get(key: K): V? {
        return getFromContainer(key)?.let {
            // remove first
            removeFromContainer(it.key)
            // then add back to move it to be most recently used
            container.add(it)
            it.value
        }
    }

    fun put(key: K, value: V) {
        getFromContainer(key)?.let { removeFromContainer(it.key) }
        val newNode = Node(key, value)
        container.add(newNode)
        // evict the least recently used entry once over capacity
        if (container.size > capacity) {
            val removed = container.removeAt(0)
            removeCallBack?.let {
            }
        }
    }

    fun updateCapacity(newCapacity: Int) {
        // Nothing is evicted here; put removes entries later.
        capacity = newCapacity
    }

    private fun getFromContainer(key: K): Node<K, V>? {
        // A null key is never found, so each put with a null key appends another entry.
        return if (key == null) null else {
            container.find { key == it.key }
        }
    }

    private fun removeFromContainer(key: K): Node<K, V>? {
        return getFromContainer(key)?.also { container.remove(it) }
    }

    inner class Node<T, U>(
        var key: T,
        var value: U
    )
}
