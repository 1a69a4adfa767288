package com.alneren.core.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.CustomScalarType
import com.apollographql.apollo3.api.ObjectType
import com.apollographql.apollo3.api.notNull

object RefreshTokenMutationSelections {
  private val refreshToken: List<CompiledSelection> = listOf(
    CompiledField.Builder(name = "accessToken", type = CustomScalarType("String", "kotlin.String").notNull()).build()
  )

  val root: List<CompiledSelection> = listOf(
    CompiledField.Builder(name = "refreshToken", type = ObjectType.Builder("RefreshTokenResponse").build().notNull())
      .arguments(listOf(CompiledArgument.Builder("refreshToken", CompiledVariable("refreshToken")).build()))
      .selections(refreshToken)
      .build()
  )
}
