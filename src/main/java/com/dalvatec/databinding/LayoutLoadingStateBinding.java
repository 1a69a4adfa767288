/*
 * Binds an already-inflated view with a plain View root, offering bind but no inflate. bind finds
 * the progressBar child by id and throws a NullPointerException naming it when it is absent.
 */
package com.dalvatec.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvatec.R;

public final class LayoutLoadingStateBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ProgressBar progressBar;

  private LayoutLoadingStateBinding(@NonNull View rootView, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLoadingStateBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // findChildViewById returns null when rootView is not a ViewGroup, so a non-container root
      // also ends in the missing-view exception for progressBar.
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // No cast is needed because the root is kept as a plain View.
      return new LayoutLoadingStateBinding(rootView, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
