/*
 * Contract for components that inject dependencies into a target of type T.
 */
package com.dream.sports.events.di

interface BaseEventComponent<in T> {
    fun inject(target: T)
}
