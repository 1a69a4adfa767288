/*
 * Describes, as Apollo compiled selections, the field tree a stats player listing query requests:
 * two aliased root fields that share the matchId variable, each expanding into nested lists
 * declared above it. The tree is built bottom-up, because Kotlin initializes object properties in
 * textual order, and a list declared below the builder that passes it to selections() would still
 * be null at that point. Only root is public; every other list exists to be passed by reference
 * into a parent field's builder.
 */
package com.dalvatec.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledCondition
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull
import com.dalvatec.type.Artwork
import com.dalvatec.type.AuthorizationType
import com.dalvatec.type.DataPointType
import com.dalvatec.type.GraphQLBoolean
import com.dalvatec.type.GraphQLInt
import com.dalvatec.type.GraphQLString
import com.dalvatec.type.HeaderIcon
import com.dalvatec.type.HeaderIconDirection
import com.dalvatec.type.LegendInfo
import com.dalvatec.type.LineupStatus
import com.dalvatec.type.Match
import com.dalvatec.type.MatchFormat
import com.dalvatec.type.MatchStatus
import com.dalvatec.type.PlayerListingData
import com.dalvatec.type.Sport
import com.dalvatec.type.StatListingPlayer
import com.dalvatec.type.StatPlayerDataPoint
import com.dalvatec.type.StatPlayerGroupValue
import com.dalvatec.type.StatPlayerHeader
import com.dalvatec.type.StatPlayerHeaderGroup
import com.dalvatec.type.StatPlayerInfo
import com.dalvatec.type.StatPlayerType
import com.dalvatec.type.StatResource
import com.dalvatec.type.StreamingStatus
import com.dalvatec.type.Tour

object StatsPlayerListingQuerySelections {
  /**
   * src, src1, src2 and src3 are identical single-field lists holding an Artwork's required src
   * string, one per Artwork use, so editing one leaves the others unchanged.
   */
  private val src: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "src",
      type = GraphQLString.type.notNull()
    )
    .build()
  )
  
  /**
   * Selections for each StatResource in playerListing.resources: a required artwork object with
   * its src, plus a required key.
   */
  private val artwork: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "artwork",
      type = Artwork.type.notNull()
    )
    .selections(src)
    .build(),
    CompiledField.Builder(
      name = "key",
      type = GraphQLString.type.notNull()
    )
    .build()
  )
  
  private val src1: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "src",
      type = GraphQLString.type.notNull()
    )
    .build()
  )
  
  /**
   * icon is a nullable Artwork but direction is required, so a header icon can carry a direction
   * with no image.
   */
  private val icon: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "icon",
      type = Artwork.type
    )
    .selections(src1)
    .build(),
    CompiledField.Builder(
      name = "direction",
      type = HeaderIconDirection.type.notNull()
    )
    .build()
  )
  
  /**
   * Selected for each StatPlayerHeader of a group; sortable is nullable, so a missing value has to
   * be handled apart from false.
   */
  private val headers: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "sortable",
      type = GraphQLBoolean.type
    )
    .build(),
    CompiledField.Builder(
      name = "title",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "icon",
      type = HeaderIcon.type
    )
    .selections(icon)
    .build(),
    CompiledField.Builder(
      name = "id",
      type = GraphQLString.type.notNull()
    )
    .build()
  )
  
  /**
   * Both fields are non-null, so every legend entry has an iconKey and a title.
   */
  private val legendsInfo: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "iconKey",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "title",
      type = GraphQLString.type.notNull()
    )
    .build()
  )
  
  /**
   * headers and legendsInfo use notNull().list().notNull(), which wraps from the inside out:
   * StatPlayerHeader.type.notNull().list().notNull() reads as [StatPlayerHeader!]!, so neither the
   * list nor any element may be null, although an empty list is still allowed.
   */
  private val groups: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "title",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "subTitle",
      type = GraphQLString.type
    )
    .build(),
    CompiledField.Builder(
      name = "info",
      type = GraphQLString.type
    )
    .build(),
    CompiledField.Builder(
      name = "id",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "isDataAvailable",
      type = GraphQLBoolean.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "headers",
      type = StatPlayerHeader.type.notNull().list().notNull()
    )
    .selections(headers)
    .build(),
    CompiledField.Builder(
      name = "legendsInfo",
      type = LegendInfo.type.notNull().list().notNull()
    )
    .selections(legendsInfo)
    .build()
  )
  
  /**
   * Used for a player's LineupStatus, which is itself nullable; when it is present, both text and
   * color are required.
   */
  private val status: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "text",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "color",
      type = GraphQLString.type.notNull()
    )
    .build()
  )
  
  private val src2: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "src",
      type = GraphQLString.type.notNull()
    )
    .build()
  )
  
  /**
   * Used for the required StatPlayerType inside basicInfo, where name is required and subType is
   * optional.
   */
  private val type: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "name",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "subType",
      type = GraphQLString.type
    )
    .build()
  )
  
  /**
   * profilePic is the only nullable field here, so every other basicInfo value can be read without
   * a null check.
   */
  private val basicInfo: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "id",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "profilePic",
      type = Artwork.type
    )
    .selections(src2)
    .build(),
    CompiledField.Builder(
      name = "shortName",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "teamColor",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "teamShortName",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "type",
      type = StatPlayerType.type.notNull()
    )
    .selections(type)
    .build()
  )
  
  /**
   * iconKey is the only optional field of a point, and value is a required String whatever
   * DataPointType the point has.
   */
  private val point: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "headerId",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "iconKey",
      type = GraphQLString.type
    )
    .build(),
    CompiledField.Builder(
      name = "type",
      type = DataPointType.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "value",
      type = GraphQLString.type.notNull()
    )
    .build()
  )
  
  /**
   * Each StatPlayerGroupValue holds a key and a required list of points, so a player's data is a
   * list of lists, two levels deep.
   */
  private val dataPoints: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "key",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "point",
      type = StatPlayerDataPoint.type.notNull().list().notNull()
    )
    .selections(point)
    .build()
  )
  
  /**
   * Fields for each player: an optional status, a required basicInfo and a required list of
   * dataPoints groups.
   */
  private val players: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "status",
      type = LineupStatus.type
    )
    .selections(status)
    .build(),
    CompiledField.Builder(
      name = "basicInfo",
      type = StatListingPlayer.type.notNull()
    )
    .selections(basicInfo)
    .build(),
    CompiledField.Builder(
      name = "dataPoints",
      type = StatPlayerGroupValue.type.notNull().list().notNull()
    )
    .selections(dataPoints)
    .build()
  )
  
  private val playerListing: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "isLineupAnnounced",
      type = GraphQLBoolean.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "isPremium",
      type = GraphQLBoolean.type
    )
    .build(),
    CompiledField.Builder(
      name = "isUserEntitled",
      type = GraphQLBoolean.type
    )
    .condition(listOf(CompiledCondition("isLoggedIn", false)))
    .build(),
    CompiledField.Builder(
      name = "lastUpdate",
      type = GraphQLString.type
    )
    .build(),
    CompiledField.Builder(
      name = "authorizationType",
      type = AuthorizationType.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "resources",
      type = StatResource.type.notNull().list().notNull()
    )
    .selections(artwork)
    .build(),
    CompiledField.Builder(
      name = "groups",
      type = StatPlayerHeaderGroup.type.notNull().list().notNull()
    )
    .selections(groups)
    .build(),
    CompiledField.Builder(
      name = "players",
      type = StatPlayerInfo.type.notNull().list().notNull()
    )
    .selections(players)
    .build()
  )
  
  /**
   * Sub-selection of the nullable Sport object in match, selecting only its required name.
   */
  private val name: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "name",
      type = GraphQLString.type.notNull()
    )
    .build()
  )
  
  private val src3: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "src",
      type = GraphQLString.type.notNull()
    )
    .build()
  )
  
  /**
   * Used for the required Tour object in match: an Int id, a required name and an optional logo
   * artwork through src3.
   */
  private val logo: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "id",
      type = GraphQLInt.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "name",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "logo",
      type = Artwork.type
    )
    .selections(src3)
    .build()
  )
  
  /**
   * Here id is an Int, while the player and header ids above are Strings. sport is nullable and
   * tour is required; status, format and streamingStatus are leaf types selected without
   * sub-fields.
   */
  private val match: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "id",
      type = GraphQLInt.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "sport",
      type = Sport.type
    )
    .selections(name)
    .build(),
    CompiledField.Builder(
      name = "matchDesc",
      type = GraphQLString.type
    )
    .build(),
    CompiledField.Builder(
      name = "name",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "status",
      type = MatchStatus.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "startTime",
      type = GraphQLString.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "format",
      type = MatchFormat.type.notNull()
    )
    .build(),
    CompiledField.Builder(
      name = "streamingStatus",
      type = StreamingStatus.type
    )
    .build(),
    CompiledField.Builder(
      name = "deferredDeepLink",
      type = GraphQLString.type
    )
    .build(),
    CompiledField.Builder(
      name = "tour",
      type = Tour.type.notNull()
    )
    .selections(logo)
    .build()
  )
  
  /**
   * Both root fields are renamed by alias, so the response exposes statsPlayerListingV2 as
   * playerListing and matchWithScores as match. Both bind the same matchId variable, passed as
   * argument matchId to the first field and as id to the second, so a single value such as matchId
   * = 42 fetches the listing and the match for the same id.
   */
  val root: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "statsPlayerListingV2",
      type = PlayerListingData.type.notNull()
    )
    .alias("playerListing")
    .arguments(listOf(
      CompiledArgument.Builder("matchId", CompiledVariable("matchId")).build()
    ))
    .selections(playerListing)
    .build(),
    CompiledField.Builder(
      name = "matchWithScores",
      type = Match.type.notNull()
    )
    .alias("match")
    .arguments(listOf(
      CompiledArgument.Builder("id", CompiledVariable("matchId")).build()
    ))
    .selections(match)
    .build()
  )
}
