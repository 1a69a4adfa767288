/*
 * Runs the product GraphQL queries through the apolloClient inherited from BaseRepository,
 * suspending until each response returns. fetchShopProducts wraps the segment filter as an
 * explicitly present optional variable, while fetchWidgetSegments queries by a numeric id.
 */
package com.alneren.shop.repo

import com.apollographql.apollo3.api.Optional
import com.alneren.core.respository.BaseRepository
import com.alneren.products.FetchWidgetSegmentsQuery
import com.alneren.products.ShopProductsBarQuery
import com.alneren.products.type.ShopSegmentFilter

class ProductRepository() : BaseRepository() {

    suspend fun fetchShopProducts(filter: ShopSegmentFilter) =
        apolloClient.query(ShopProductsBarQuery(Optional.present(filter))).execute()

    suspend fun fetchWidgetSegments(variableId: Int) =
        apolloClient.query(FetchWidgetSegmentsQuery(variableId)).execute()
}
