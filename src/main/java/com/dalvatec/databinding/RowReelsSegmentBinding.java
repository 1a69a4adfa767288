/*
 * Satisfies ViewBinding by returning the CardView held in the private rootView field as its root.
 */
package com.dalvatec.databinding;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

public final class RowReelsSegmentBinding implements ViewBinding {
  private CardView rootView;

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }
}
