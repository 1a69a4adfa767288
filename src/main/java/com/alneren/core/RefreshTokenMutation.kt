/*
 * Describes the Apollo GraphQL RefreshToken mutation, which sends a refresh token and reads back a
 * new access token. Variables are written by the variables adapter, the response is parsed into
 * Data by the response adapter, and rootField ties the selection set to the schema's Mutation
 * type. The operation id, document and name come from the companion constants.
 */
package com.alneren.core

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.alneren.core.adapter.RefreshTokenMutation_ResponseAdapter
import com.alneren.core.adapter.RefreshTokenMutation_VariablesAdapter
import com.alneren.core.selections.RefreshTokenMutationSelections

data class RefreshTokenMutation(
  val refreshToken: String,
) : Mutation<RefreshTokenMutation.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    RefreshTokenMutation_VariablesAdapter.write(writer, customScalarAdapters, this)
  }

  override fun adapter(): com.apollographql.apollo3.api.Adapter<Data> = RefreshTokenMutation_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField = com.apollographql.apollo3.api.CompiledField.Builder(
      name = "data",
      type = com.alneren.core.type.Mutation.type
  )
  .selections(RefreshTokenMutationSelections.root)
  .build()

  /**
   * Holds the refreshToken payload, whose only field read is accessToken.
   */
  data class Data(
    val refreshToken: RefreshToken,
  ) : Mutation.Data
  data class RefreshToken(
    val accessToken: String,
  )
  companion object {
    const val OPERATION_ID: String =
        "7ffe72f9bf956c4c5e754a70eabb02ddb547a30c8470646e05ae1250d17563cb"

    /**
     * The escaped dollar signs keep $refreshToken as a literal GraphQL variable rather than Kotlin
     * string interpolation.
     */
    val OPERATION_DOCUMENT: String =
        "mutation RefreshToken(\$refreshToken: String!) { refreshToken(refreshToken: \$refreshToken) { accessToken } }"

    const val OPERATION_NAME: String = "RefreshToken"
  }
}
