package com.dorvero.ng.kotlin.io.swagger.client.models

/** One bid: the tag id it fills (impid), the ad markup, beacon URLs, size, ids and the SDK's extension. */
data class ResponseBid(
    val impid: String,
    val adm: String? = null,
    val burl: String? = null,
    val nurl: String? = null,
    val lurl: String? = null,
    val w: Int? = null,
    val h: Int? = null,
    val adid: Int? = null,
    val cid: Int? = null,
    val ext: Ext? = null
) {
    /** fallback: the bid to try when this one's ad fails to load. */
    data class Ext(val modules: Modules? = null, val adMeta: AdMeta? = null, val fallback: ResponseBid? = null)

    /** render.signature names the ad class that renders the markup. */
    data class Modules(val render: Render? = null)

    data class Render(val signature: String? = null)

    data class AdMeta(val name: String? = null, val campaignMeta: CampaignMeta? = null)

    data class CampaignMeta(val name: String? = null, val order: Order? = null, val marketer: Marketer? = null)

    data class Order(val id: String? = null, val name: String? = null)

    data class Marketer(val id: String? = null, val name: String? = null, val agency: String? = null, val brand: String? = null)
}
