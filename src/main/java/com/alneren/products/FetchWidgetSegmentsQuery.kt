/*
 * Describes one GraphQL query for Apollo: the variableId given at construction is sent as the $id
 * argument, and the JSON reply is parsed into a Data tree. Apollo calls serializeVariables to
 * write that argument, and document, id and name to describe the operation. It calls rootField to
 * get the selection set and adapter to turn the response into Data. Query objects compare and hash
 * by variableId alone.
 */
package com.alneren.products

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.alneren.products.adapter.FetchWidgetSegmentsQuery_ResponseAdapter
import com.alneren.products.adapter.FetchWidgetSegmentsQuery_VariablesAdapter
import com.alneren.products.selections.FetchWidgetSegmentsQuerySelections

class FetchWidgetSegmentsQuery(
    val variableId: Int,
) : Query<FetchWidgetSegmentsQuery.Data> {
    class Data(
        val fetchWidgetSegments: FetchWidgetSegments?,
    ) : Query.Data {
        override fun toString(): String = "Data(fetchWidgetSegments=$fetchWidgetSegments)"

        /**
         * Two Data values are equal when their fetchWidgetSegments are equal, and two nulls count
         * as equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Data) return false

            if (fetchWidgetSegments != other.fetchWidgetSegments) return false

            return true
        }

        override fun hashCode(): Int {
            // Kotlin's hashCode on a nullable receiver gives 0 for null, so a Data with no result
            // still hashes without failing.
            return fetchWidgetSegments.hashCode()
        }
    }

    class FetchWidgetSegments(
        val id: Int,
        val title: String,
        val seeAllTargetUrl: String?,
    ) {
        override fun toString(): String = "FetchWidgetSegments(id=$id, title=$title, seeAllTargetUrl=$seeAllTargetUrl)"

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FetchWidgetSegments) return false

            if (id != other.id) return false
            if (title != other.title) return false
            if (seeAllTargetUrl != other.seeAllTargetUrl) return false

            return true
        }

        /**
         * Combines the three fields with the usual 31 multiplier, and a null seeAllTargetUrl adds
         * 0; for id 2 and a title hash of 5 with no url, this gives 31*2+5 = 67, then 31*67+0 =
         * 2077.
         */
        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + title.hashCode()
            result = 31 * result + (seeAllTargetUrl?.hashCode() ?: 0)
            return result
        }
    }

    override fun adapter(): Adapter<Data> {
        return FetchWidgetSegmentsQuery_ResponseAdapter.Data.obj()
    }

    override fun serializeVariables(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
    ) {
        FetchWidgetSegmentsQuery_VariablesAdapter.toJson(writer, customScalarAdapters, this)
    }

    override fun document(): String = Companion.document()

    /**
     * Builds a root field named data of the schema's Query type and attaches this query's
     * selection set to it.
     */
    override fun rootField(): CompiledField =
        CompiledField.Builder(
            name = "data",
            type = com.alneren.products.type.Query.type,
        ).selections(FetchWidgetSegmentsQuerySelections.selections).build()

    override fun id() = "39269fe6dd8e7d143588f05619875fb9feea6acec90d4d83dacc2c85ee589438"

    override fun name(): String = "fetchWidgetSegments"

    /**
     * Only variableId takes part, so two queries for the same id are equal and hash alike, which
     * matches the only value serializeVariables sends.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FetchWidgetSegmentsQuery) return false

        return variableId == other.variableId
    }

    override fun hashCode(): Int {
        return variableId.hashCode()
    }

    override fun toString(): String = "FetchWidgetSegmentsQuery(id=$variableId)"

    companion object {
        /**
         * ${'$'} yields a literal dollar sign inside the Kotlin string, so the text reads $id; the
         * Int! type makes the argument required, in line with variableId being a plain non-null
         * Int.
         */
        fun document() =
            "query fetchWidgetSegments(${'$'}id: Int!) { fetchWidgetSegments(id: ${'$'}id) { id title seeAllTargetUrl } }"
    }
}
