package com.dorvero.ng.kotlin.io.swagger.client.models

/** The ad server's answer: seat bids, each with the bids for the requested tag ids. */
data class Response(val id: String? = null, val seatbid: List<ResponseSeatbid>? = null)

data class ResponseSeatbid(val bid: List<ResponseBid>? = null)
