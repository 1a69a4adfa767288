/*
 * Holds constants for the DAI asset key and its custom field name.
 */
package jp.briroria.util

object Configuration {
  const val DAI_ASSET_KEY = "YOUR_DAI_ASSET_KEY"
  const val CUSTOM_FIELD_DAI =  "dai_asset_key"
}
