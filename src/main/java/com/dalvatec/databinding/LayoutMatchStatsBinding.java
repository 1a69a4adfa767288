/*
 * Wraps the layout_match_stats layout, whose root is a CardView holding a list container and a
 * title. The one-argument inflate delegates to the three-argument form, which inflates and then
 * passes the root to bind. bind finds statsList and titleText among the descendants and throws on
 * the first one missing. The list container is exposed under the field name contentRow.
 */
package com.dalvatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvatec.R;

public final class LayoutMatchStatsBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Holds the view with id statsList.
   */
  @NonNull
  public final LinearLayoutCompat contentRow;

  @NonNull
  public final AppCompatTextView titleText;

  private LayoutMatchStatsBinding(@NonNull CardView rootView,
      @NonNull LinearLayoutCompat statsList, @NonNull AppCompatTextView titleText) {
    this.rootView = rootView;
    this.contentRow = statsList;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMatchStatsBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attaching, so the root gets no parent layout params until a caller
    // adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMatchStatsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    View root = inflater.inflate(R.layout.layout_match_stats, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMatchStatsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.statsList;
      LinearLayoutCompat statsList = ViewBindings.findChildViewById(rootView, id);
      if (statsList == null) {
        break missingId;
      }

      id = R.id.titleText;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root must be a CardView; any other root type throws ClassCastException here after both
      // lookups succeed.
      return new LayoutMatchStatsBinding((CardView) rootView, statsList, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
