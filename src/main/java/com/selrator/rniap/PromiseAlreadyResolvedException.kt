/*
 * Unchecked exception type that carries no message or cause of its own.
 */
package com.selrator.rniap

class PromiseAlreadyResolvedException() : RuntimeException()
