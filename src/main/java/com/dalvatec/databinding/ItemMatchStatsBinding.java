/*
 * Wraps the item_match_stats layout: inflate creates the tree and bind resolves six required
 * children by id into final public fields. Lookups run in a fixed order: startIcon, middleIcon,
 * endIcon, matchTitleText, matchValueText, matchDivider. The first one that returns null stops
 * binding and throws a NullPointerException naming that id's resource. Field names follow position
 * rather than ids, so check the constructor mapping before wiring data to a view.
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

public final class ItemMatchStatsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView firstImage;

  @NonNull
  public final AppCompatImageView secondImage;

  @NonNull
  public final AppCompatImageView thirdImage;

  /**
   * Holds the view with id matchTitleText, even though the field is named second.
   */
  @NonNull
  public final AppCompatTextView secondText;

  /**
   * Holds the view with id matchValueText, so value text set here lands in the value view, not the
   * title.
   */
  @NonNull
  public final AppCompatTextView firstText;

  @NonNull
  public final View matchDivider;

  private ItemMatchStatsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView startIcon, @NonNull AppCompatImageView middleIcon,
      @NonNull AppCompatImageView endIcon, @NonNull AppCompatTextView matchTitleText,
      @NonNull AppCompatTextView matchValueText, @NonNull View matchDivider) {
    this.rootView = rootView;
    this.firstImage = startIcon;
    this.secondImage = middleIcon;
    this.thirdImage = endIcon;
    this.secondText = matchTitleText;
    this.firstText = matchValueText;
    this.matchDivider = matchDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMatchStatsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, but attaching waits for addView. When attachToParent is
    // true, a null parent would fail at that call.
    View root = inflater.inflate(R.layout.item_match_stats, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMatchStatsBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress, so the error path below reports exactly which child was
    // missing, such as the endIcon name if the first two icons were found.
    missingId: {
      id = R.id.startIcon;
      AppCompatImageView startIcon = ViewBindings.findChildViewById(rootView, id);
      if (startIcon == null) {
        break missingId;
      }

      id = R.id.middleIcon;
      AppCompatImageView middleIcon = ViewBindings.findChildViewById(rootView, id);
      if (middleIcon == null) {
        break missingId;
      }

      id = R.id.endIcon;
      AppCompatImageView endIcon = ViewBindings.findChildViewById(rootView, id);
      if (endIcon == null) {
        break missingId;
      }

      id = R.id.matchTitleText;
      AppCompatTextView matchTitleText = ViewBindings.findChildViewById(rootView, id);
      if (matchTitleText == null) {
        break missingId;
      }

      id = R.id.matchValueText;
      AppCompatTextView matchValueText = ViewBindings.findChildViewById(rootView, id);
      if (matchValueText == null) {
        break missingId;
      }

      id = R.id.matchDivider;
      View matchDivider = ViewBindings.findChildViewById(rootView, id);
      if (matchDivider == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a layout whose root is another type fails here
      // with ClassCastException.
      return new ItemMatchStatsBinding((ConstraintLayout) rootView, startIcon, middleIcon, endIcon,
          matchTitleText, matchValueText, matchDivider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
