/*
 * Holds a ConstraintLayout root view and returns it from getRoot, with no inflate or bind factory
 * to build one.
 */
package com.dalvatec.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ActivityRnmainBinding implements ViewBinding {
  private ConstraintLayout rootView;

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
