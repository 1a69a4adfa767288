package com.zensavel

import com.dream.sports.experiment.DRSPlugin

class ExperimentPlugin {
  companion object{
    val plugin = {
      DRSPlugin();
    };
  }
}
