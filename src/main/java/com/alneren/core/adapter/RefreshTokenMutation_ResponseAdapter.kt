/*
 * Converts the refresh-token mutation's JSON response to and from its model classes. Data reads
 * the top-level "refreshToken" object and passes it to the RefreshToken adapter, which reads the
 * "accessToken" string. Each reader loops on selectName and stops at any index other than 0. A
 * required field that never appeared makes construction throw instead of returning partial data.
 */
package com.alneren.core.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.alneren.core.RefreshTokenMutation

public object RefreshTokenMutation_ResponseAdapter {
  public object Data: Adapter<RefreshTokenMutation.Data> {
    private val RESPONSE_NAMES: List<String> = listOf("refreshToken")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        RefreshTokenMutation.Data {
      // Stays null unless the key was seen, so the !! below throws NullPointerException when
      // "refreshToken" is missing from the response.
      var _refreshToken: RefreshTokenMutation.RefreshToken? = null
      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // obj() wraps the nested adapter so that it opens and closes the JSON object around the
          // accessToken field.
          0 -> _refreshToken = RefreshToken.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return RefreshTokenMutation.Data(
        refreshToken = _refreshToken!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: RefreshTokenMutation.Data,
    ) {
      // The name must be written before its value, because the writer pairs each value with the
      // preceding name.
      writer.name("refreshToken")
      RefreshToken.obj().toJson(writer, customScalarAdapters, value.refreshToken)
    }
  }

  public object RefreshToken: Adapter<RefreshTokenMutation.RefreshToken> {
    private val RESPONSE_NAMES: List<String> = listOf("accessToken")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        RefreshTokenMutation.RefreshToken {
      // A missing or absent accessToken leaves this null, and the !! at construction throws.
      var _accessToken: String? = null
      while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _accessToken = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return RefreshTokenMutation.RefreshToken(
        accessToken = _accessToken!!
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: RefreshTokenMutation.RefreshToken,
    ) {
      writer.name("accessToken")
      StringAdapter.toJson(writer, customScalarAdapters, value.accessToken)
    }
  }
}
