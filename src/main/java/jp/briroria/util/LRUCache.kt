package jp.briroria.util

import android.util.Log

/**
 * A doubly linked list from lru (oldest) to mru (newest), plus a map from key to node for lookup.
 */
internal class LRUCache<K, V>(
  private var capacity: Int,
  private val removeCallBack: ((K?, V?) -> Unit)? = null
) {

    private var mru: Node<K, V?>? = null
    private var lru: Node<K, V?>? = null
    private var currentSize = 0

    inner class Node<T, U>(var prev: Node<T, U>?, var next: Node<T, U>?, var key: T?, var value: U?)

    private val container: MutableMap<K?, Node<K, V?>> = HashMap()

    /**
     * A null-key placeholder node is both ends until the first put replaces it as lru.
     */
    init {
      lru = Node(null, null, null, null)
      mru = lru
    }

    operator fun get(key: K): V? {
      // retrieve the node having the given key
      // from the HashMap
      val node = container[key] ?: return null

      // the accessed node becomes the most recently used item,
      // so it is moved to the mru end of the list.
      if (node.key === mru!!.key) {
        return mru!!.value
      }
      val nextNode = node.next
      val prevNode = node.prev
      if (node.key === lru!!.key) {
        nextNode!!.prev = null
        lru = nextNode
      } else if (node.key !== mru!!.key) {
        prevNode!!.next = nextNode
        nextNode!!.prev = prevNode
      }

      // append the accessed node after the
      // current most recently used node
      node.prev = mru
      mru!!.next = node
      mru = node
      mru!!.next = null

      // return the value of the required node
      return node.value
    }

    /**
     * For an existing key, the value is not replaced and its recency does not change.
     */
    fun put(key: K, value: V?) {

      // if key already exists, just return.
      if (container.containsKey(key)) return

      // create a new node having the
      // given key : value pair.
      val node: Node<K, V?> = Node(mru, null, key, value)
      mru!!.next = node
      container[key] = node
      mru = node

      // if limit of the LRU cache is reached
      // remove the node which is at the head
      // of doubly linked list
      if (currentSize >= capacity) {
        if(removeCallBack != null) {
          // The map entry is removed before the callback runs. Callback exceptions are logged, and
          // unlinking still happens.
          try {
            val deletedValue = container.remove(lru!!.key)?.value
            removeCallBack.invoke(lru!!.key, deletedValue)
          } catch (e: Exception) {
            Log.e("LRU Cache", e.message)
          }
        } else {
          container.remove(lru!!.key)
        }
        lru = lru!!.next
        lru!!.prev = null
      } else if (currentSize < capacity) {

        // if cache capacity is not reached
        // simply increase the current size of the cache.
        if (currentSize == 0) {
          // The first real node replaces the placeholder as lru.
          lru = node
        }
        currentSize++
      }
    }
  fun updateCapacity(newCapacity: Int) {
    capacity = newCapacity
  }
}
