/*
 * Coroutine exception handler that ignores every exception it receives; EventsGlobalPropsManager
 * puts it in its IO context, so failures while filling props are dropped silently.
 */
package com.dream.sports.events

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class GlobalPropsExceptionHandler(key: CoroutineExceptionHandler.Key):
  AbstractCoroutineContextElement(key),
  CoroutineExceptionHandler {
  override fun handleException(context: CoroutineContext, exception: Throwable) {
    // exceptions are ignored
  }
}
