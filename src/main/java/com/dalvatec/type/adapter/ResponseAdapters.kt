/*
 * Apollo adapters for six schema enums. Each adapter reads one JSON string token, hands it to that
 * enum's fromRawValue, and writes an enum back as its rawValue string. The adapters keep no state,
 * so one object per enum serves every response. They handle only non-null values, so a nullable
 * field needs Apollo's nullable wrapper around the adapter.
 */
package com.dalvatec.type.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.dalvatec.type.AuthorizationType
import com.dalvatec.type.DataPointType
import com.dalvatec.type.HeaderIconDirection
import com.dalvatec.type.MatchFormat
import com.dalvatec.type.MatchStatus
import com.dalvatec.type.StreamingStatus

/** Each enum is read from and written as its raw value; unknown values read as UNKNOWN__. */
object AuthorizationType_ResponseAdapter : Adapter<AuthorizationType> {
  /**
   * The !! turns a null from nextString into a NullPointerException. A JSON null here fails the
   * parse instead of reading as UNKNOWN__.
   */
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters) = AuthorizationType.fromRawValue(reader.nextString()!!)
  /**
   * Writes the constant's rawValue, so any value that fromRawValue recognised round-trips to the
   * same string.
   */
  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AuthorizationType) { writer.value(value.rawValue) }
}

object DataPointType_ResponseAdapter : Adapter<DataPointType> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters) = DataPointType.fromRawValue(reader.nextString()!!)
  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: DataPointType) { writer.value(value.rawValue) }
}

object HeaderIconDirection_ResponseAdapter : Adapter<HeaderIconDirection> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters) = HeaderIconDirection.fromRawValue(reader.nextString()!!)
  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: HeaderIconDirection) { writer.value(value.rawValue) }
}

object MatchFormat_ResponseAdapter : Adapter<MatchFormat> {
  /**
   * For example, "T20" reads as MatchFormat.T20, while "t20" matches no rawValue exactly and reads
   * as UNKNOWN__.
   */
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters) = MatchFormat.fromRawValue(reader.nextString()!!)
  /**
   * Writing UNKNOWN__ sends the literal string "UNKNOWN__", not the unrecognised value that was
   * read, because fromRawValue keeps no copy of the input.
   */
  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: MatchFormat) { writer.value(value.rawValue) }
}

object MatchStatus_ResponseAdapter : Adapter<MatchStatus> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters) = MatchStatus.fromRawValue(reader.nextString()!!)
  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: MatchStatus) { writer.value(value.rawValue) }
}

object StreamingStatus_ResponseAdapter : Adapter<StreamingStatus> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters) = StreamingStatus.fromRawValue(reader.nextString()!!)
  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: StreamingStatus) { writer.value(value.rawValue) }
}
