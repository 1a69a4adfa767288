/*
 * Satisfies ViewBinding by returning the FrameLayout held in the private rootView field as its
 * root.
 */
package com.dalvatec.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class PlayerFullscreenBinding implements ViewBinding {
  private FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
