/*
 * Reports whether an experiments fetch succeeded, or the cause of failure.
 */
package com.dream.sports.experiment

interface IExperimentCallback {
    fun onSuccess()
    fun onFailure(exception: Throwable)
}
