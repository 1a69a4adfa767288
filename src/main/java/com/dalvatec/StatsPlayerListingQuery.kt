/*
 * Defines an Apollo Kotlin GraphQL query that fetches, for one match id, a stats player listing
 * together with that match's details. The query class holds the two variables, and
 * serializeVariables passes them to a generated variables adapter. adapter() supplies the response
 * adapter that fills the nested Data classes, while document(), id(), name() and rootField() give
 * Apollo the operation text, identifier, name and selection tree. The nested data classes mirror
 * the selection set, and their nullable properties match the fields the query lets come back
 * empty.
 */
package com.dalvatec

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.dalvatec.adapter.StatsPlayerListingQuery_ResponseAdapter
import com.dalvatec.adapter.StatsPlayerListingQuery_VariablesAdapter
import com.dalvatec.selections.StatsPlayerListingQuerySelections
import com.dalvatec.type.AuthorizationType
import com.dalvatec.type.DataPointType
import com.dalvatec.type.HeaderIconDirection
import com.dalvatec.type.MatchFormat
import com.dalvatec.type.MatchStatus
import com.dalvatec.type.StreamingStatus

data class StatsPlayerListingQuery(
  val matchId: Int,
  val isLoggedIn: Boolean
) : Query<StatsPlayerListingQuery.Data> {
  /**
   * obj() wraps the generated Data adapter as an object adapter, so the JSON response object is
   * read straight into Data.
   */
  override fun adapter(): Adapter<Data> = StatsPlayerListingQuery_ResponseAdapter.Data.obj()

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    // Writes matchId and isLoggedIn through the generated variables adapter, which reads their
    // values from this query instance.
    StatsPlayerListingQuery_VariablesAdapter.serializeVariables(writer, customScalarAdapters, this)
  }

  override fun document(): String = OPERATION_DOCUMENT

  /**
   * Roots the generated selection tree at a field named data, typed as the schema's Query type.
   */
  override fun rootField(): CompiledField = CompiledField.Builder(name = "data", type = com.dalvatec.type.Query.type).selections(selections = StatsPlayerListingQuerySelections.root).build()

  override fun id(): String = OPERATION_ID

  override fun name(): String = OPERATION_NAME

  data class PlayerListing(
    val isLineupAnnounced: Boolean,
    val isPremium: Boolean?,
    val isUserEntitled: Boolean?,
    val lastUpdate: String?,
    val authorizationType: AuthorizationType,
    val resources: List<Resource>,
    val groups: List<Group>,
    val players: List<Player>
  )

  /**
   * playerListing and match are aliases from OPERATION_DOCUMENT for statsPlayerListingV2 and
   * matchWithScores, not the server's own field names.
   */
  data class Data(
    val playerListing: PlayerListing,
    val match: Match
  ) : Query.Data

  data class Resource(
    val artwork: Artwork,
    val key: String
  )

  data class Group(
    val title: String,
    val subTitle: String?,
    val info: String?,
    val id: String,
    val isDataAvailable: Boolean,
    val headers: List<Header>,
    val legendsInfo: List<LegendsInfo>
  )

  data class Player(
    val status: Status?,
    val basicInfo: BasicInfo,
    val dataPoints: List<DataPoint>
  )

  data class Artwork(
    val src: String
  )

  data class Header(
    val sortable: Boolean?,
    val title: String,
    val icon: Icon?,
    val id: String
  )

  data class LegendsInfo(
    val iconKey: String,
    val title: String
  )

  data class Status(
    val text: String,
    val color: String
  )

  data class BasicInfo(
    val id: String,
    val profilePic: ProfilePic?,
    val shortName: String,
    val teamColor: String,
    val teamShortName: String,
    val type: Type
  )

  data class DataPoint(
    val key: String,
    val point: List<Point>
  )

  /**
   * Header icon wrapper whose inner icon is an Icon1 holding only src, while direction is a
   * non-null enum.
   */
  data class Icon(
    val icon: Icon1?,
    val direction: HeaderIconDirection
  )

  data class Point(
    val headerId: String,
    val iconKey: String?,
    val type: DataPointType,
    val value: String
  )

  data class Icon1(
    val src: String
  )

  data class Type(
    val name: String,
    val subType: String?
  )

  data class ProfilePic(
    val src: String
  )

  /**
   * Filled from matchWithScores, which is queried with the same matchId as the listing.
   */
  data class Match(
    val id: Int,
    val sport: Sport?,
    val matchDesc: String?,
    val name: String,
    val status: MatchStatus,
    val startTime: String,
    val format: MatchFormat,
    val streamingStatus: StreamingStatus?,
    val deferredDeepLink: String?,
    val tour: Tour
  )

  data class Sport(
    val name: String
  )

  data class Tour(
    val id: Int,
    val name: String,
    val logo: Logo?
  )

  data class Logo(
    val src: String
  )

  companion object {
    // Returned by id() as a fixed string kept next to the document text.
    const val OPERATION_ID: String = "7ef2e3f2ec15407caa5b33a862017f5bd0e39cbb8c64c75ea36574fa8b658dfc"

    // The dollar signs are escaped so Kotlin does not treat the variable names as string
    // interpolation. This text has to stay in step with the selections and the response adapter,
    // or parsing will not match the reply.
    val OPERATION_DOCUMENT: String = "query StatsPlayerListing(\$matchId: Int!, \$isLoggedIn: Boolean!) { playerListing: statsPlayerListingV2(matchId: \$matchId) { isLineupAnnounced isPremium isUserEntitled @include(if: \$isLoggedIn) lastUpdate authorizationType resources { artwork { src } key } groups { title subTitle info id isDataAvailable headers { sortable title icon { icon { src } direction } id } legendsInfo { iconKey title } } players { status { text color } basicInfo { id profilePic { src } shortName teamColor teamShortName type { name subType } } dataPoints { key point { headerId iconKey type value } } } } match: matchWithScores(id: \$matchId) { id sport { name } matchDesc name status startTime format streamingStatus deferredDeepLink tour { id name logo { src } } } }"

    const val OPERATION_NAME: String = "StatsPlayerListing"
  }
}
