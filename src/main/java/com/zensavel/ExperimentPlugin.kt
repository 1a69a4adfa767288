/*
 * Exposes a DRSPlugin constructor reference, typed as a no-argument function that returns
 * DRSPlugin<ExperimentPlugin, ExperimentConfig>.
 */
package com.zensavel

import com.dream.sports.experiment.DRSPlugin
import com.dream.sports.experiment.ExperimentConfig
import kotlin.reflect.KFunction0

class ExperimentPlugin {
  companion object{
    val plugin: KFunction0<DRSPlugin<ExperimentPlugin, ExperimentConfig>> = ::DRSPlugin
  }
}
