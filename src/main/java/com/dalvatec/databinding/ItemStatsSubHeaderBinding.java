/*
 * Wraps the item_stats_sub_header layout: inflate creates the tree and bind casts the root, then
 * resolves six required children in order. The root is also exposed as contentLayout. Four image
 * views and a text view are assigned to fields whose names do not match their ids, so the
 * constructor is the reference for the mapping. The first missing id throws a NullPointerException
 * naming it.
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

public final class ItemStatsSubHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The root itself, taken from the cast rather than from a lookup.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * Holds the view with id startIcon.
   */
  @NonNull
  public final AppCompatImageView secondImage;

  /**
   * Holds the view with id middleIcon.
   */
  @NonNull
  public final AppCompatImageView thirdImage;

  /**
   * Holds the view with id endIcon, although it is named first.
   */
  @NonNull
  public final AppCompatImageView firstImage;

  /**
   * Holds the view with id extraIcon.
   */
  @NonNull
  public final AppCompatImageView fourthImage;

  /**
   * Holds the view with id subHeaderText.
   */
  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final View rowDivider;

  private ItemStatsSubHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout subHeaderLayout, @NonNull AppCompatImageView startIcon,
      @NonNull AppCompatImageView middleIcon, @NonNull AppCompatImageView endIcon,
      @NonNull AppCompatImageView extraIcon, @NonNull AppCompatTextView subHeaderText,
      @NonNull View rowDivider) {
    this.rootView = rootView;
    this.contentLayout = subHeaderLayout;
    this.secondImage = startIcon;
    this.thirdImage = middleIcon;
    this.firstImage = endIcon;
    this.fourthImage = extraIcon;
    this.titleText = subHeaderText;
    this.rowDivider = rowDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStatsSubHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent gives correct layout params, while addView does the attaching and
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_stats_sub_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStatsSubHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast runs first, so a non-ConstraintLayout root fails before any lookup. The root
      // cannot be found by findChildViewById, which searches only descendants.
      ConstraintLayout subHeaderLayout = (ConstraintLayout) rootView;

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

      id = R.id.extraIcon;
      AppCompatImageView extraIcon = ViewBindings.findChildViewById(rootView, id);
      if (extraIcon == null) {
        break missingId;
      }

      id = R.id.subHeaderText;
      AppCompatTextView subHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (subHeaderText == null) {
        break missingId;
      }

      id = R.id.rowDivider;
      View rowDivider = ViewBindings.findChildViewById(rootView, id);
      if (rowDivider == null) {
        break missingId;
      }

      // When endIcon is missing, id still points at it and the message names endIcon. A full
      // success passes the root twice, as rootView and as subHeaderLayout.
      return new ItemStatsSubHeaderBinding((ConstraintLayout) rootView, subHeaderLayout, startIcon,
          middleIcon, endIcon, extraIcon, subHeaderText, rowDivider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
