/*
 * Converts the JSON response of the player listing stats query into the nested
 * StatsPlayerListingQuery model classes and back, with one singleton adapter per model type.
 * Parsing starts at Data, which reads playerListing and match and hands each nested object to the
 * adapter of its type: obj() wraps it for the object braces, list() for arrays and nullable() for
 * values that may be JSON null. From there PlayerListing descends into Resource, Group and Player,
 * and Match into Sport and Tour. Every fromJson collects fields into local variables by the index
 * selectName returns, leaves the loop on any other result, then builds the model with !! on the
 * required fields. Every toJson writes its names in the same order as its RESPONSE_NAMES list and
 * passes nested values to the same adapters, while enum fields go through the shared adapters in
 * the type.adapter package.
 */
package com.dalvatec.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.BooleanAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.IntAdapter
import com.apollographql.apollo3.api.NullableBooleanAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.dalvatec.StatsPlayerListingQuery
import com.dalvatec.type.AuthorizationType
import com.dalvatec.type.DataPointType
import com.dalvatec.type.HeaderIconDirection
import com.dalvatec.type.MatchFormat
import com.dalvatec.type.MatchStatus
import com.dalvatec.type.StreamingStatus
import com.dalvatec.type.adapter.AuthorizationType_ResponseAdapter
import com.dalvatec.type.adapter.DataPointType_ResponseAdapter
import com.dalvatec.type.adapter.HeaderIconDirection_ResponseAdapter
import com.dalvatec.type.adapter.MatchFormat_ResponseAdapter
import com.dalvatec.type.adapter.MatchStatus_ResponseAdapter
import com.dalvatec.type.adapter.StreamingStatus_ResponseAdapter

/**
 * Groups all adapters for this query under one name. None of them keeps state between calls,
 * because all parsing state lives in local variables of fromJson. The nested objects refer to each
 * other by simple name, so Player resolves BasicInfo to the sibling adapter here and not to the
 * model class.
 */
object StatsPlayerListingQuery_ResponseAdapter {
  /**
   * Reads and writes the artwork object of a Resource, which holds a single required src string.
   */
  object Artwork : Adapter<StatsPlayerListingQuery.Artwork> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): StatsPlayerListingQuery.Artwork {
      var src: String? = null
      while (true) {
        // selectName reads the next property name and returns its position in RESPONSE_NAMES. A
        // listed position assigns the matching variable, and any other result ends the loop. If a
        // name appears twice, the later value overwrites the earlier one.
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> src = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // src stays null when the object had no src property, for example {}, and the !! then throws
      // a NullPointerException instead of returning a partly filled model.
      return StatsPlayerListingQuery.Artwork(
        src = src!!
      )
    }

    /**
     * Writes only the property name and value. The surrounding braces come from the obj() wrapper
     * that Resource puts around this adapter.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: StatsPlayerListingQuery.Artwork) {
      writer.name("src")
      StringAdapter.toJson(writer, customScalarAdapters, value.src)
    }

    /**
     * The position of each name here must match the branch number in fromJson. If the list is
     * reordered or extended without renumbering the when branches, values are stored in the wrong
     * fields.
     */
    private val RESPONSE_NAMES: List<String> = listOf("src")
  }

  /**
   * Reads and writes the identity block of a Player. Only profilePic may be missing or null.
   */
  object BasicInfo : Adapter<StatsPlayerListingQuery.BasicInfo> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): StatsPlayerListingQuery.BasicInfo {
      var id: String? = null
      var profilePic: StatsPlayerListingQuery.ProfilePic? = null
      var shortName: String? = null
      var teamColor: String? = null
      var teamShortName: String? = null
      var type: StatsPlayerListingQuery.Type? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
          // Because of nullable(), a JSON null or an absent profilePic both leave the variable
          // null. That is why the constructor passes it without !!.
          1 -> profilePic = ProfilePic.obj().nullable().fromJson(reader, customScalarAdapters)
          2 -> shortName = StringAdapter.fromJson(reader, customScalarAdapters)
          3 -> teamColor = StringAdapter.fromJson(reader, customScalarAdapters)
          4 -> teamShortName = StringAdapter.fromJson(reader, customScalarAdapters)
          // type has no nullable() wrapper, so it is read as an object, and an absent type makes
          // the !! in the constructor throw.
          5 -> type = Type.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Every field except profilePic is forced with !!, so a response lacking id, shortName,
      // teamColor, teamShortName or type fails here as a whole.
      return StatsPlayerListingQuery.BasicInfo(
        id = id!!,
        profilePic = profilePic,
        shortName = shortName!!,
        teamColor = teamColor!!,
        teamShortName = teamShortName!!,
        type = type!!
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: StatsPlayerListingQuery.BasicInfo) {
      writer.name("id")
      StringAdapter.toJson(writer, customScalarAdapters, value.id)
      writer.name("profilePic")
      // When profilePic is null, the nullable wrapper still writes the name followed by an
      // explicit JSON null rather than leaving the property out.
      ProfilePic.obj().nullable().toJson(writer, customScalarAdapters, value.profilePic)
      writer.name("shortName")
      StringAdapter.toJson(writer, customScalarAdapters, value.shortName)
      writer.name("teamColor")
      StringAdapter.toJson(writer, customScalarAdapters, value.teamColor)
      writer.name("teamShortName")
      StringAdapter.toJson(writer, customScalarAdapters, value.teamShortName)
      writer.name("type")
      Type.obj().toJson(writer, customScalarAdapters, value.type)
    }

    /**
     * Six names map to branches 0 through 5 in the order id, profilePic, shortName, teamColor,
     * teamShortName, type.
     */
    private val RESPONSE_NAMES: List<String> = listOf("id", "profilePic", "shortName", "teamColor", "teamShortName", "type")
  }

  /**
   * Root adapter for the query data, holding the player listing and the match it belongs to.
   */
  object Data : Adapter<StatsPlayerListingQuery.Data> {
    /**
     * Unlike the nested adapters, this one is not wrapped by obj() inside this file. The reader
     * must therefore already be positioned inside the data object when this is called.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): StatsPlayerListingQuery.Data {
      var playerListing: StatsPlayerListingQuery.PlayerListing? = null
      var match: StatsPlayerListingQuery.Match? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> playerListing = PlayerListing.obj().fromJson(reader, customScalarAdapters)
          1 -> match = Match.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Both fields are required. A response that carries playerListing but no match is read in
      // full and then fails with a NullPointerException here.
      return StatsPlayerListingQuery.Data(
        playerListing = playerListing!!,
        match = match!!
      )
    }

    /**
     * Writes playerListing before match, the same order as RESPONSE_NAMES, so a value written here
     * and read back fills both fields.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: StatsPlayerListingQuery.Data) {
      writer.name("playerListing")
      PlayerListing.obj().toJson(writer, customScalarAdapters, value.playerListing)
      writer.name("match")
      Match.obj().toJson(writer, customScalarAdapters, value.match)
    }

    private val RESPONSE_NAMES: List<String> = listOf("playerListing", "match")
  }

  /**
   * One entry of a player's dataPoints, pairing a key string with its list of Point values.
   */
  object DataPoint : Adapter<StatsPlayerListingQuery.DataPoint> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): StatsPlayerListingQuery.DataPoint {
      var key: String? = null
      var point: List<StatsPlayerListingQuery.Point>? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> key = StringAdapter.fromJson(reader, customScalarAdapters)
          // list() reads a JSON array into a list of Point objects built by the Point adapter. An
          // empty array gives an empty list, which passes the !! check below.
          1 -> point = Point.obj().list().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // key and point are both required. A missing point array, as opposed to an empty one, throws
      // here.
      return StatsPlayerListingQuery.DataPoint(
        key = key!!,
        point = point!!
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: StatsPlayerListingQuery.DataPoint) {
      writer.name("key")
      StringAdapter.toJson(writer, customScalarAdapters, value.key)
      writer.name("point")
      Point.obj().list().toJson(writer, customScalarAdapters, value.point)
    }

    private val RESPONSE_NAMES: List<String> = listOf("key", "point")
  }

  /**
   * Reads and writes a group of the listing, with its column headers and legend entries.
   */
  object Group : Adapter<StatsPlayerListingQuery.Group> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): StatsPlayerListingQuery.Group {
      var title: String? = null
      var subTitle: String? = null
      var info: String? = null
      var id: String? = null
      var isDataAvailable: Boolean? = null
      var headers: List<StatsPlayerListingQuery.Header>? = null
      var legendsInfo: List<StatsPlayerListingQuery.LegendsInfo>? = null
      while (true) {
        // Trace for
        // {"title":"Runs","id":"g1","isDataAvailable":true,"headers":[],"legendsInfo":[]}:
        // selectName yields 0, 3, 4, 5 and 6 in turn. subTitle and info are never assigned and
        // stay null, and the group is built with two empty lists.
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> title = StringAdapter.fromJson(reader, customScalarAdapters)
          // subTitle and info use the nullable string adapter, so JSON null is accepted for them.
          // title and id use StringAdapter and are required.
          1 -> subTitle = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          2 -> info = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          3 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
          // isDataAvailable is a required boolean here, unlike the optional booleans read through
          // NullableBooleanAdapter elsewhere in this file.
          4 -> isDataAvailable = BooleanAdapter.fromJson(reader, customScalarAdapters)
          5 -> headers = Header.obj().list().fromJson(reader, customScalarAdapters)
          6 -> legendsInfo = LegendsInfo.obj().list().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Five of the seven fields are forced with !!. Only subTitle and info may end up null.
      return StatsPlayerListingQuery.Group(
        title = title!!,
        subTitle = subTitle,
        info = info,
        id = id!!,
        isDataAvailable = isDataAvailable!!,
        headers = headers!!,
        legendsInfo = legendsInfo!!
      )
    }

    /**
     * Both nullable strings are always written, as JSON null when absent, so the output always has
     * all seven names.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: StatsPlayerListingQuery.Group) {
      writer.name("title")
      StringAdapter.toJson(writer, customScalarAdapters, value.title)
      writer.name("subTitle")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.subTitle)
      writer.name("info")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.info)
      writer.name("id")
      StringAdapter.toJson(writer, customScalarAdapters, value.id)
      writer.name("isDataAvailable")
      BooleanAdapter.toJson(writer, customScalarAdapters, value.isDataAvailable)
      writer.name("headers")
      Header.obj().list().toJson(writer, customScalarAdapters, value.headers)
      writer.name("legendsInfo")
      LegendsInfo.obj().list().toJson(writer, customScalarAdapters, value.legendsInfo)
    }

    /**
     * Seven names for branches 0 through 6. id sits at position 3 even though it is read into the
     * fourth variable.
     */
    private val RESPONSE_NAMES: List<String> = listOf("title", "subTitle", "info", "id", "isDataAvailable", "headers", "legendsInfo")
  }

  /**
   * Reads and writes one column header of a group. The Point adapter's headerId refers to a header
   * by a string id.
   */
  object Header : Adapter<StatsPlayerListingQuery.Header> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): StatsPlayerListingQuery.Header {
      var sortable: Boolean? = null
      var title: String? = null
      var icon: StatsPlayerListingQuery.Icon? = null
      var id: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // sortable is optional and read with NullableBooleanAdapter. A header without it keeps
          // sortable null rather than false.
          0 -> sortable = NullableBooleanAdapter.fromJson(reader, customScalarAdapters)
          1 -> title = StringAdapter.fromJson(reader, customScalarAdapters)
          // The icon block is optional. When present, it is parsed by the Icon adapter, which in
          // turn requires a direction.
          2 -> icon = Icon.obj().nullable().fromJson(reader, customScalarAdapters)
          3 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Only title and id are required. sortable and icon pass through as possibly null.
      return StatsPlayerListingQuery.Header(
        sortable = sortable,
        title = title!!,
        icon = icon,
        id = id!!
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: StatsPlayerListingQuery.Header) {
      writer.name("sortable")
      NullableBooleanAdapter.toJson(writer, customScalarAdapters, value.sortable)
      writer.name("title")
      StringAdapter.toJson(writer, customScalarAdapters, value.title)
      writer.name("icon")
      Icon.obj().nullable().toJson(writer, customScalarAdapters, value.icon)
      writer.name("id")
      StringAdapter.toJson(writer, customScalarAdapters, value.id)
    }

    /**
     * Four names for branches 0 through 3 in the order sortable, title, icon, id.
     */
    private val RESPONSE_NAMES: List<String> = listOf("sortable", "title", "icon", "id")
  }

  /**
   * Reads and writes a header icon made of an optional image and a required direction.
   */
  object Icon : Adapter<StatsPlayerListingQuery.Icon> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): StatsPlayerListingQuery.Icon {
      var icon: StatsPlayerListingQuery.Icon1? = null
      var direction: HeaderIconDirection? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // The inner image uses the separate Icon1 adapter, since the image object and its
          // surrounding icon are distinct model types.
          0 -> icon = Icon1.obj().nullable().fromJson(reader, customScalarAdapters)
          // direction goes through the enum adapter without nullable(), so it must be present, and
          // the constructor forces it with !!.
          1 -> direction = HeaderIconDirection_ResponseAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return StatsPlayerListingQuery.Icon(
        icon = icon,
        direction = direction!!
      )
    }

    /**
     * Writes icon first, as null when there is no image, then the direction enum through the same
     * adapter that reads it.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: StatsPlayerListingQuery.Icon) {
      writer.name("icon")
      Icon1.obj().nullable().toJson(writer, customScalarAdapters, value.icon)
      writer.name("direction")
      HeaderIconDirection_ResponseAdapter.toJson(writer, customScalarAdapters, value.direction)
    }

    private val RESPONSE_NAMES: List<String> = listOf("icon", "direction")
  }

  /**
   * Reads and writes the image inside a header icon. It has the same single src shape as Artwork,
   * Logo and ProfilePic, but each adapter builds its own model class, so they can't be used in
   * place of each other.
   */
  object Icon1 : Adapter<StatsPlayerListingQuery.Icon1> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): StatsPlayerListingQuery.Icon1 {
      var src: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> src = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // A missing src throws here, which fails the whole Icon and so the whole Header.
      return StatsPlayerListingQuery.Icon1(
        src = src!!
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: StatsPlayerListingQuery.Icon1) {
      writer.name("src")
      StringAdapter.toJson(writer, customScalarAdapters, value.src)
    }

    private val RESPONSE_NAMES: List<String> = listOf("src")
  }

  /**
   * Reads and writes one legend entry of a group, an icon key paired with a title. Both are
   * required strings.
   */
  object LegendsInfo : Adapter<StatsPlayerListingQuery.LegendsInfo> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): StatsPlayerListingQuery.LegendsInfo {
      var iconKey: String? = null
      var title: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> iconKey = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> title = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Either field missing makes its !! throw, so a legend entry can't be partly filled.
      return StatsPlayerListingQuery.LegendsInfo(
        iconKey = iconKey!!,
        title = title!!
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: StatsPlayerListingQuery.LegendsInfo) {
      writer.name("iconKey")
      StringAdapter.toJson(writer, customScalarAdapters, value.iconKey)
      writer.name("title")
      StringAdapter.toJson(writer, customScalarAdapters, value.title)
    }

    private val RESPONSE_NAMES: List<String> = listOf("iconKey", "title")
  }

  /**
   * Reads and writes the optional logo of a Tour, holding one required src string.
   */
  object Logo : Adapter<StatsPlayerListingQuery.Logo> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): StatsPlayerListingQuery.Logo {
      var src: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> src = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // src is required even though the logo itself is optional. {"logo":null} is accepted by
      // Tour, but {"logo":{}} fails here.
      return StatsPlayerListingQuery.Logo(
        src = src!!
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: StatsPlayerListingQuery.Logo) {
      writer.name("src")
      StringAdapter.toJson(writer, customScalarAdapters, value.src)
    }

    private val RESPONSE_NAMES: List<String> = listOf("src")
  }

  /**
   * Reads and writes the match the listing belongs to, including its sport and tour.
   */
  object Match : Adapter<StatsPlayerListingQuery.Match> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): StatsPlayerListingQuery.Match {
      var id: Int? = null
      var sport: StatsPlayerListingQuery.Sport? = null
      var matchDesc: String? = null
      var name: String? = null
      var status: MatchStatus? = null
      var startTime: String? = null
      var format: MatchFormat? = null
      var streamingStatus: StreamingStatus? = null
      var deferredDeepLink: String? = null
      var tour: StatsPlayerListingQuery.Tour? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // id is read as an integer through IntAdapter, unlike the string ids used by BasicInfo,
          // Group and Header.
          0 -> id = IntAdapter.fromJson(reader, customScalarAdapters)
          1 -> sport = Sport.obj().nullable().fromJson(reader, customScalarAdapters)
          2 -> matchDesc = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          3 -> name = StringAdapter.fromJson(reader, customScalarAdapters)
          // status and format go through their enum adapters without nullable() and are required,
          // while streamingStatus is wrapped in nullable() and may be null.
          4 -> status = MatchStatus_ResponseAdapter.fromJson(reader, customScalarAdapters)
          5 -> startTime = StringAdapter.fromJson(reader, customScalarAdapters)
          6 -> format = MatchFormat_ResponseAdapter.fromJson(reader, customScalarAdapters)
          7 -> streamingStatus = StreamingStatus_ResponseAdapter.nullable().fromJson(reader, customScalarAdapters)
          8 -> deferredDeepLink = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          // tour is a required object, and its nested Tour adapter needs an id and a name in turn.
          9 -> tour = Tour.obj().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Required are id, name, status, startTime, format and tour. sport, matchDesc,
      // streamingStatus and deferredDeepLink may be null.
      return StatsPlayerListingQuery.Match(
        id = id!!,
        sport = sport,
        matchDesc = matchDesc,
        name = name!!,
        status = status!!,
        startTime = startTime!!,
        format = format!!,
        streamingStatus = streamingStatus,
        deferredDeepLink = deferredDeepLink,
        tour = tour!!
      )
    }

    /**
     * Writes all ten names in RESPONSE_NAMES order. Null optional values come out as explicit JSON
     * nulls.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: StatsPlayerListingQuery.Match) {
      writer.name("id")
      IntAdapter.toJson(writer, customScalarAdapters, value.id)
      writer.name("sport")
      Sport.obj().nullable().toJson(writer, customScalarAdapters, value.sport)
      writer.name("matchDesc")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.matchDesc)
      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)
      writer.name("status")
      MatchStatus_ResponseAdapter.toJson(writer, customScalarAdapters, value.status)
      writer.name("startTime")
      StringAdapter.toJson(writer, customScalarAdapters, value.startTime)
      writer.name("format")
      MatchFormat_ResponseAdapter.toJson(writer, customScalarAdapters, value.format)
      writer.name("streamingStatus")
      StreamingStatus_ResponseAdapter.nullable().toJson(writer, customScalarAdapters, value.streamingStatus)
      writer.name("deferredDeepLink")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.deferredDeepLink)
      writer.name("tour")
      Tour.obj().toJson(writer, customScalarAdapters, value.tour)
    }

    /**
     * Ten names for branches 0 through 9. Adding a field here requires a new variable, a new
     * branch, a constructor argument and a write in toJson.
     */
    private val RESPONSE_NAMES: List<String> = listOf("id", "sport", "matchDesc", "name", "status", "startTime", "format", "streamingStatus", "deferredDeepLink", "tour")
  }

  /**
   * Reads and writes one player row: an optional status badge, required identity data and the list
   * of data points shown under the group headers.
   */
  object Player : Adapter<StatsPlayerListingQuery.Player> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): StatsPlayerListingQuery.Player {
      var status: StatsPlayerListingQuery.Status? = null
      var basicInfo: StatsPlayerListingQuery.BasicInfo? = null
      var dataPoints: List<StatsPlayerListingQuery.DataPoint>? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // status is optional. A JSON null or a missing status leaves it null, while a present
          // status must carry both text and color.
          0 -> status = Status.obj().nullable().fromJson(reader, customScalarAdapters)
          1 -> basicInfo = BasicInfo.obj().fromJson(reader, customScalarAdapters)
          // dataPoints is a required list of non-null DataPoint objects. An empty array is valid
          // and yields an empty list.
          2 -> dataPoints = DataPoint.obj().list().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // basicInfo and dataPoints are forced with !!, so a player lacking either one fails the
      // whole players list and so the whole PlayerListing.
      return StatsPlayerListingQuery.Player(
        status = status,
        basicInfo = basicInfo!!,
        dataPoints = dataPoints!!
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: StatsPlayerListingQuery.Player) {
      writer.name("status")
      Status.obj().nullable().toJson(writer, customScalarAdapters, value.status)
      writer.name("basicInfo")
      BasicInfo.obj().toJson(writer, customScalarAdapters, value.basicInfo)
      writer.name("dataPoints")
      DataPoint.obj().list().toJson(writer, customScalarAdapters, value.dataPoints)
    }

    private val RESPONSE_NAMES: List<String> = listOf("status", "basicInfo", "dataPoints")
  }

  /**
   * Reads and writes the listing block: flags, last update, authorization type and the resources,
   * groups and players lists.
   */
  object PlayerListing : Adapter<StatsPlayerListingQuery.PlayerListing> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): StatsPlayerListingQuery.PlayerListing {
      var isLineupAnnounced: Boolean? = null
      var isPremium: Boolean? = null
      var isUserEntitled: Boolean? = null
      var lastUpdate: String? = null
      var authorizationType: AuthorizationType? = null
      var resources: List<StatsPlayerListingQuery.Resource>? = null
      var groups: List<StatsPlayerListingQuery.Group>? = null
      var players: List<StatsPlayerListingQuery.Player>? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // isLineupAnnounced is required and read with BooleanAdapter. isPremium and
          // isUserEntitled below use the nullable adapter and may stay null.
          0 -> isLineupAnnounced = BooleanAdapter.fromJson(reader, customScalarAdapters)
          1 -> isPremium = NullableBooleanAdapter.fromJson(reader, customScalarAdapters)
          2 -> isUserEntitled = NullableBooleanAdapter.fromJson(reader, customScalarAdapters)
          3 -> lastUpdate = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          // authorizationType goes through its enum adapter without nullable(), so it must be
          // present.
          4 -> authorizationType = AuthorizationType_ResponseAdapter.fromJson(reader, customScalarAdapters)
          // Each of the three lists is read by list() around the element adapter. An element that
          // fails its own required checks fails the whole list.
          5 -> resources = Resource.obj().list().fromJson(reader, customScalarAdapters)
          6 -> groups = Group.obj().list().fromJson(reader, customScalarAdapters)
          7 -> players = Player.obj().list().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Required are isLineupAnnounced, authorizationType and the three lists. isPremium,
      // isUserEntitled and lastUpdate pass through as possibly null.
      return StatsPlayerListingQuery.PlayerListing(
        isLineupAnnounced = isLineupAnnounced!!,
        isPremium = isPremium,
        isUserEntitled = isUserEntitled,
        lastUpdate = lastUpdate,
        authorizationType = authorizationType!!,
        resources = resources!!,
        groups = groups!!,
        players = players!!
      )
    }

    /**
     * The writes follow the read order, so a listing written here can be read back by fromJson
     * with the same branch numbers.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: StatsPlayerListingQuery.PlayerListing) {
      writer.name("isLineupAnnounced")
      BooleanAdapter.toJson(writer, customScalarAdapters, value.isLineupAnnounced)
      writer.name("isPremium")
      NullableBooleanAdapter.toJson(writer, customScalarAdapters, value.isPremium)
      writer.name("isUserEntitled")
      NullableBooleanAdapter.toJson(writer, customScalarAdapters, value.isUserEntitled)
      writer.name("lastUpdate")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.lastUpdate)
      writer.name("authorizationType")
      AuthorizationType_ResponseAdapter.toJson(writer, customScalarAdapters, value.authorizationType)
      writer.name("resources")
      Resource.obj().list().toJson(writer, customScalarAdapters, value.resources)
      writer.name("groups")
      Group.obj().list().toJson(writer, customScalarAdapters, value.groups)
      writer.name("players")
      Player.obj().list().toJson(writer, customScalarAdapters, value.players)
    }

    /**
     * Eight names for branches 0 through 7, ending with the lists resources, groups and players.
     */
    private val RESPONSE_NAMES: List<String> = listOf("isLineupAnnounced", "isPremium", "isUserEntitled", "lastUpdate", "authorizationType", "resources", "groups", "players")
  }

  /**
   * Reads and writes one value of a data point, tied to a column by headerId and typed by the
   * DataPointType enum.
   */
  object Point : Adapter<StatsPlayerListingQuery.Point> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): StatsPlayerListingQuery.Point {
      var headerId: String? = null
      var iconKey: String? = null
      var type: DataPointType? = null
      // The local named value holds the point's value field. In toJson the parameter is also named
      // value, so the field is reached as value.value.
      var value: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> headerId = StringAdapter.fromJson(reader, customScalarAdapters)
          // iconKey is the only optional field of a point. headerId, type and value are required.
          1 -> iconKey = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          // type is read through the DataPointType enum adapter without nullable(), so a missing
          // type makes the constructor throw.
          2 -> type = DataPointType_ResponseAdapter.fromJson(reader, customScalarAdapters)
          3 -> value = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // The value is always a string, whatever type the point declares.
      return StatsPlayerListingQuery.Point(
        headerId = headerId!!,
        iconKey = iconKey,
        type = type!!,
        value = value!!
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: StatsPlayerListingQuery.Point) {
      writer.name("headerId")
      StringAdapter.toJson(writer, customScalarAdapters, value.headerId)
      writer.name("iconKey")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.iconKey)
      writer.name("type")
      DataPointType_ResponseAdapter.toJson(writer, customScalarAdapters, value.type)
      writer.name("value")
      StringAdapter.toJson(writer, customScalarAdapters, value.value)
    }

    private val RESPONSE_NAMES: List<String> = listOf("headerId", "iconKey", "type", "value")
  }

  /**
   * Reads and writes the picture in a player's BasicInfo. The picture is optional there, but its
   * src is required once present.
   */
  object ProfilePic : Adapter<StatsPlayerListingQuery.ProfilePic> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): StatsPlayerListingQuery.ProfilePic {
      var src: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> src = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return StatsPlayerListingQuery.ProfilePic(
        src = src!!
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: StatsPlayerListingQuery.ProfilePic) {
      writer.name("src")
      StringAdapter.toJson(writer, customScalarAdapters, value.src)
    }

    private val RESPONSE_NAMES: List<String> = listOf("src")
  }

  /**
   * Reads and writes one listing resource, pairing a key string with required artwork.
   */
  object Resource : Adapter<StatsPlayerListingQuery.Resource> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): StatsPlayerListingQuery.Resource {
      var artwork: StatsPlayerListingQuery.Artwork? = null
      var key: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // artwork has no nullable() wrapper, so it must be an object, and its own src is
          // required by the Artwork adapter.
          0 -> artwork = Artwork.obj().fromJson(reader, customScalarAdapters)
          1 -> key = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Both artwork and key are forced with !!. A resource missing either fails the whole
      // resources list.
      return StatsPlayerListingQuery.Resource(
        artwork = artwork!!,
        key = key!!
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: StatsPlayerListingQuery.Resource) {
      writer.name("artwork")
      Artwork.obj().toJson(writer, customScalarAdapters, value.artwork)
      writer.name("key")
      StringAdapter.toJson(writer, customScalarAdapters, value.key)
    }

    private val RESPONSE_NAMES: List<String> = listOf("artwork", "key")
  }

  /**
   * Reads and writes the optional sport of a match. Its name is required once the sport object is
   * present.
   */
  object Sport : Adapter<StatsPlayerListingQuery.Sport> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): StatsPlayerListingQuery.Sport {
      var name: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> name = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return StatsPlayerListingQuery.Sport(
        name = name!!
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: StatsPlayerListingQuery.Sport) {
      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)
    }

    private val RESPONSE_NAMES: List<String> = listOf("name")
  }

  /**
   * Reads and writes a player's status badge. The badge is optional in Player, but text and color
   * are both required inside it.
   */
  object Status : Adapter<StatsPlayerListingQuery.Status> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): StatsPlayerListingQuery.Status {
      var text: String? = null
      var color: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> text = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> color = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // Either string missing throws here, so a badge with text but no color is rejected rather
      // than built half empty.
      return StatsPlayerListingQuery.Status(
        text = text!!,
        color = color!!
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: StatsPlayerListingQuery.Status) {
      writer.name("text")
      StringAdapter.toJson(writer, customScalarAdapters, value.text)
      writer.name("color")
      StringAdapter.toJson(writer, customScalarAdapters, value.color)
    }

    private val RESPONSE_NAMES: List<String> = listOf("text", "color")
  }

  /**
   * Reads and writes the tour of a match, with an integer id, a required name and an optional
   * logo.
   */
  object Tour : Adapter<StatsPlayerListingQuery.Tour> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): StatsPlayerListingQuery.Tour {
      var id: Int? = null
      var name: String? = null
      var logo: StatsPlayerListingQuery.Logo? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // The id is read as an integer, like the match id, so a quoted or fractional id doesn't
          // fit this adapter.
          0 -> id = IntAdapter.fromJson(reader, customScalarAdapters)
          1 -> name = StringAdapter.fromJson(reader, customScalarAdapters)
          // Because of nullable(), logo may be JSON null or absent. When present, the Logo adapter
          // requires its src.
          2 -> logo = Logo.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // id and name are forced with !!, while logo passes through as possibly null.
      return StatsPlayerListingQuery.Tour(
        id = id!!,
        name = name!!,
        logo = logo
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: StatsPlayerListingQuery.Tour) {
      writer.name("id")
      IntAdapter.toJson(writer, customScalarAdapters, value.id)
      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)
      writer.name("logo")
      Logo.obj().nullable().toJson(writer, customScalarAdapters, value.logo)
    }

    private val RESPONSE_NAMES: List<String> = listOf("id", "name", "logo")
  }

  /**
   * Reads and writes the type block of a player's BasicInfo: a required name and an optional
   * subType.
   */
  object Type : Adapter<StatsPlayerListingQuery.Type> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): StatsPlayerListingQuery.Type {
      var name: String? = null
      var subType: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> name = StringAdapter.fromJson(reader, customScalarAdapters)
          // subType uses the nullable string adapter, so JSON null is accepted, and an absent
          // subType also stays null.
          1 -> subType = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return StatsPlayerListingQuery.Type(
        name = name!!,
        subType = subType
      )
    }

    /**
     * subType is always written, as JSON null when absent, so the output always has both names.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: StatsPlayerListingQuery.Type) {
      writer.name("name")
      StringAdapter.toJson(writer, customScalarAdapters, value.name)
      writer.name("subType")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.subType)
    }

    /**
     * Two names for branches 0 and 1. The order must stay in step with the when in fromJson.
     */
    private val RESPONSE_NAMES: List<String> = listOf("name", "subType")
  }
}
