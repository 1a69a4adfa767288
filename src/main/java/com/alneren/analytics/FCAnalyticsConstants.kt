/*
 * Declares an empty class whose companion object holds no members.
 */
package com.alneren.analytics

class FCAnalyticsConstants {
  companion object
}
