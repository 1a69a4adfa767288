/*
 * Wraps the item_text layout, a ConstraintLayout root with one text view. bind exposes the root
 * both through getRoot and through textLayout. The text view comes from the valueText id and is
 * stored as textView.
 */
package com.dalvatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvatec.R;

public final class ItemTextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same view as rootView, set from the cast in bind.
   */
  @NonNull
  public final ConstraintLayout textLayout;

  /**
   * Holds the view with id valueText.
   */
  @NonNull
  public final AppCompatTextView textView;

  private ItemTextBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout textLayout, @NonNull AppCompatTextView labelText) {
    this.rootView = rootView;
    this.textLayout = textLayout;
    this.textView = labelText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses parent only for layout params; attaching happens through addView, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTextBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Cast before the lookup, so a wrong root type throws ClassCastException first.
      ConstraintLayout textLayout = (ConstraintLayout) rootView;

      id = R.id.valueText;
      AppCompatTextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      return new ItemTextBinding((ConstraintLayout) rootView, textLayout, labelText);
    }
    // Reached only when valueText is missing; the message then carries that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
