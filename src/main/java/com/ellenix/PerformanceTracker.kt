/*
 * Declares an empty singleton object that has no members or behavior.
 */
package com.ellenix

object PerformanceTracker
{

}
