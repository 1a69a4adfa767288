package com.alneren.core.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledStringType
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.ObjectType
import com.apollographql.apollo3.api.notNull

/**
 * The selection set of RefreshTokenMutation: refreshToken(refreshToken: $refreshToken) { accessToken }.
 */
public object RefreshTokenMutationSelections {
  private val __refreshToken: List<CompiledSelection> = listOf(
        CompiledField.Builder(
          name = "accessToken",
          type = CompiledStringType.notNull()
        ).build()
      )

  public val root: List<CompiledSelection> = listOf(
        CompiledField.Builder(
          name = "refreshToken",
          type = ObjectType.Builder(name = "RefreshToken").build().notNull()
        ).arguments(listOf(
          CompiledArgument.Builder("refreshToken", CompiledVariable("refreshToken")).build()
        ))
        .selections(__refreshToken)
        .build()
      )
}
