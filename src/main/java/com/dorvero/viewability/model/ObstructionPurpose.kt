package com.dorvero.viewability.model

/** Why a view over the ad is there, as the OM SDK's friendly obstruction purposes. */
enum class ObstructionPurpose { VIDEO_CONTROLS, CLOSE_AD, NOT_VISIBLE, OTHER }
