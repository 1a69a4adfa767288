/*
 * Fetches the player stats listing for one match through the inherited Apollo client. Any
 * ApolloException is logged and turned into a null result, so callers need only a null check.
 */
package com.dalvatec.feature.playerstats.repo

import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.exception.ApolloException
import com.dalvatec.StatsPlayerListingQuery
import com.alneren.core.respository.BaseRepository
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.LogInstrumentation

@Instrumented
class PlayerStatsRepository : BaseRepository() {

    /**
     * Only ApolloException is caught; any other exception propagates to the calling coroutine.
     */
    suspend fun getPlayerStatsData(matchId : Int = 49605, isLoggedIn: Boolean = false): ApolloResponse<StatsPlayerListingQuery.Data>? {
        return try {
            apolloClient.query(StatsPlayerListingQuery(matchId, isLoggedIn)).execute()
        }
        catch (e : ApolloException) {
            LogInstrumentation.e("ERROR_PlayerStats", e.message ?: "")
            null
        }
    }
}
