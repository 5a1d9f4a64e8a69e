/*
 * Declares the Retrofit GET endpoints, resolved against the base URL given to Retrofit. Each is a
 * suspend call returning Retrofit's Response, so non-2xx replies arrive as values with status and
 * error body instead of throwing. Network failures can still throw. All except getPortfolioList
 * send locale, widget-name and widget-family query parameters.
 */
package com.cynorix.helpers

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {
    @GET("widget/portfolio")
    suspend fun getAllPortfolios(
        @Query("withGraphs") withGraphs: Boolean,
        @Query("locale") locale: String,
        @Query("widget-name") widgetName: WidgetName,
        @Query("widget-family") widgetFamily: WidgetFamily,
    ): Response<PortfolioDetail>

    @GET("widget/following/list")
    suspend fun getFollowingList(
        @Query("locale") locale: String,
        @Query("widget-name") widgetName: WidgetName,
        @Query("widget-family") widgetFamily: WidgetFamily,
    ): Response<List<FollowedItem>>

    /**
     * The {id} path segment is filled from portfolioId.
     */
    @GET("widget/portfolio/{id}")
    suspend fun getPortfolioById(
        @Path("id") portfolioId: Long,
        @Query("withGraphs") withGraphs: Boolean,
        @Query("locale") locale: String,
        @Query("widget-name") widgetName: WidgetName,
        @Query("widget-family") widgetFamily: WidgetFamily,
    ): Response<PortfolioDetail>

    /**
     * Only this endpoint takes a single query flag and none of the widget parameters.
     */
    @GET("widget/portfolio/list")
    suspend fun getPortfolioList(
        @Query("shouldIncludeAllPortfolios") shouldIncludeAllPortfolios: Boolean
    ): Response<List<Portfolio>>

    @GET("widget/markets/top-gainers")
    suspend fun getTopGainers(
        @Query("type") type: GainersType,
        @Query("locale") locale: String,
        @Query("widget-name") widgetName: WidgetName,
        @Query("widget-family") widgetFamily: WidgetFamily,
    ): Response<List<TopGainer>>
}
