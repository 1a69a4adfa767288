/*
 * Top-level holder joining an optional Inventory with optional Services.
 */
package com.dorvero.ng.internal.sourceconfig.models

data class VmaxSourceConfigurationData(val inventory: Inventory?, val services: Services?)
