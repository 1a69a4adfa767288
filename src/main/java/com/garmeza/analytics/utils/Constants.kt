package com.garmeza.analytics.utils
