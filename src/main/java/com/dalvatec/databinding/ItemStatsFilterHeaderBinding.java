/*
 * Binds an already-inflated view whose root is a LinearLayout, offering bind but no inflate. bind
 * casts the root and then finds titleText and filterIndicator among its descendants. It throws a
 * NullPointerException naming the first id that is absent. The root is reachable both from getRoot
 * and from contentLayout.
 */
package com.dalvatec.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvatec.R;

public final class ItemStatsFilterHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same view as rootView, taken from the cast in bind.
   */
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final AppCompatTextView titleText;

  /**
   * Holds the view with id filterIndicator.
   */
  @NonNull
  public final View divider;

  private ItemStatsFilterHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout filterHeaderLayout, @NonNull AppCompatTextView titleText,
      @NonNull View filterIndicator) {
    this.rootView = rootView;
    this.contentLayout = filterHeaderLayout;
    this.titleText = titleText;
    this.divider = filterIndicator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStatsFilterHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is cast before any lookup, so a root that is not a LinearLayout throws
      // ClassCastException before any child is searched.
      LinearLayout filterHeaderLayout = (LinearLayout) rootView;

      id = R.id.titleText;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.filterIndicator;
      View filterIndicator = ViewBindings.findChildViewById(rootView, id);
      if (filterIndicator == null) {
        break missingId;
      }

      return new ItemStatsFilterHeaderBinding((LinearLayout) rootView, filterHeaderLayout, titleText, filterIndicator);
    }
    // getResourceName converts the numeric id back to a full resource name, so the message reads
    // as package, type and entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
