/*
 * Wraps the item_player_stats_info layout: inflate creates the tree and bind casts the root and
 * then resolves four required children by id. The root is exposed both through getRoot and through
 * playerStatsInfoLayout. Some fields take names that differ from their ids: infoIcon comes from
 * statIcon, infoContainer from splitValueGroup, and labelText from valueText. A missing child
 * stops binding with a NullPointerException naming its id.
 */
package com.dalvatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvatec.R;

public final class ItemPlayerStatsInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the root view itself, since child lookups cannot find the root.
   */
  @NonNull
  public final ConstraintLayout playerStatsInfoLayout;

  @NonNull
  public final AppCompatImageView infoIcon;

  @NonNull
  public final LinearLayoutCompat infoContainer;

  /**
   * Bound to the view with id valueText, despite the field being named as a label.
   */
  @NonNull
  public final AppCompatTextView labelText;

  @NonNull
  public final View rowDivider;

  private ItemPlayerStatsInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout playerStatsInfoLayout, @NonNull AppCompatImageView infoIcon,
      @NonNull LinearLayoutCompat infoContainer, @NonNull AppCompatTextView labelText,
      @NonNull View rowDivider) {
    this.rootView = rootView;
    this.playerStatsInfoLayout = playerStatsInfoLayout;
    this.infoIcon = infoIcon;
    this.infoContainer = infoContainer;
    this.labelText = labelText;
    this.rowDivider = rowDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPlayerStatsInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent, but attaching happens only through addView, which requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_player_stats_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPlayerStatsInfoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast comes before any lookup, so a root of another type fails with ClassCastException
      // before any child is searched.
      ConstraintLayout playerStatsInfoLayout = (ConstraintLayout) rootView;

      id = R.id.statIcon;
      AppCompatImageView infoIcon = ViewBindings.findChildViewById(rootView, id);
      if (infoIcon == null) {
        break missingId;
      }

      id = R.id.splitValueGroup;
      LinearLayoutCompat infoContainer = ViewBindings.findChildViewById(rootView, id);
      if (infoContainer == null) {
        break missingId;
      }

      // The valueText id is read here. If it is absent, the error message names valueText, not
      // labelText.
      id = R.id.valueText;
      AppCompatTextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = R.id.rowDivider;
      View rowDivider = ViewBindings.findChildViewById(rootView, id);
      if (rowDivider == null) {
        break missingId;
      }

      // The root appears twice in this call, as rootView and as playerStatsInfoLayout, so both
      // fields refer to one view.
      return new ItemPlayerStatsInfoBinding((ConstraintLayout) rootView, playerStatsInfoLayout, infoIcon, infoContainer, labelText, rowDivider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
