/*
 * Satisfies ViewBinding by returning whatever ConstraintLayout is held in the private rootView
 * field as the root.
 */
package com.dalvatec.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class PagerRowReelBinding implements ViewBinding {
  private ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
