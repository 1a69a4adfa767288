/*
 * Wraps the item_legends_icon layout in a holder object. inflate builds the view tree and passes
 * its root to bind. bind looks up the two required children by id and stores them, with the root,
 * in final fields. Callers then read icon and label directly instead of calling findViewById
 * again.
 */
package com.dalvatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvatec.R;

public final class ItemLegendsIconBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final AppCompatTextView label;

  private ItemLegendsIconBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView legendIcon, @NonNull AppCompatTextView titleText) {
    this.rootView = rootView;
    this.icon = legendIcon;
    this.label = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLegendsIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params of the parent's type, while false
    // defers attaching to the explicit addView below. When attachToParent is true, parent must be
    // non-null.
    View root = inflater.inflate(R.layout.item_legends_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLegendsIconBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this labeled block to the shared error path below. Because id
    // always holds the last id tried, the exception names the first absent child, for example the
    // legendIcon resource name when that view is missing.
    missingId: {
      id = R.id.legendIcon;
      AppCompatImageView legendIcon = ViewBindings.findChildViewById(rootView, id);
      if (legendIcon == null) {
        break missingId;
      }

      id = R.id.titleText;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException after both
      // lookups have succeeded.
      return new ItemLegendsIconBinding((ConstraintLayout) rootView, legendIcon, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
