/*
 * Wraps the item_player_stats layout so callers reach its views through typed final fields.
 * inflate creates the tree and hands the root to bind. bind casts the root, looks up ten required
 * descendants in a fixed order, and throws on the first missing one. The root is stored twice, as
 * rootView and as contentLayout, because it is never looked up by id. Several field names differ
 * from the ids behind them, so the constructor assignments are the reference for which view each
 * field holds.
 */
package com.dalvatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvatec.R;
import com.dalvatec.utils.viewutils.CustomHorizontalScrollView;
import com.google.android.material.imageview.ShapeableImageView;

public final class ItemPlayerStatsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Barrier playerStatsBarrier;

  /**
   * The same object as rootView; bind takes it from the cast root rather than from a lookup.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final CustomHorizontalScrollView scrollView;

  @NonNull
  public final ShapeableImageView avatar;

  @NonNull
  public final LinearLayout statsRow;

  @NonNull
  public final AppCompatTextView nameText;

  /**
   * Holds the view with id subtitleText.
   */
  @NonNull
  public final AppCompatTextView pointsText;

  /**
   * Holds the view with id detailText.
   */
  @NonNull
  public final AppCompatTextView scoreText;

  /**
   * Holds the view with id valueText.
   */
  @NonNull
  public final AppCompatTextView rankText;

  /**
   * Holds the view with id columnDivider.
   */
  @NonNull
  public final View topDivider;

  @NonNull
  public final View bottomDivider;

  private ItemPlayerStatsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier playerStatsBarrier, @NonNull ConstraintLayout playerStatsLayout,
      @NonNull CustomHorizontalScrollView horizontalScrollView,
      @NonNull ShapeableImageView playerImage, @NonNull LinearLayout statsContainer,
      @NonNull AppCompatTextView nameText, @NonNull AppCompatTextView subtitleText,
      @NonNull AppCompatTextView detailText, @NonNull AppCompatTextView valueText,
      @NonNull View columnDivider, @NonNull View bottomDivider) {
    this.rootView = rootView;
    this.playerStatsBarrier = playerStatsBarrier;
    this.contentLayout = playerStatsLayout;
    this.scrollView = horizontalScrollView;
    this.avatar = playerImage;
    this.statsRow = statsContainer;
    this.nameText = nameText;
    this.pointsText = subtitleText;
    this.scoreText = detailText;
    this.rankText = valueText;
    this.topDivider = columnDivider;
    this.bottomDivider = bottomDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPlayerStatsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent supplies correct layout params without attaching; the explicit addView
    // attaches only on request and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_player_stats, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPlayerStatsBinding bind(@NonNull View rootView) {
    int id;
    // Each null result breaks to the shared throw, and id then still names the failed lookup. If
    // playerImage is absent, for example, the message carries the playerImage resource name, and
    // later views are never searched.
    missingId: {
      id = R.id.playerStatsBarrier;
      Barrier playerStatsBarrier = ViewBindings.findChildViewById(rootView, id);
      if (playerStatsBarrier == null) {
        break missingId;
      }

      // findChildViewById searches only the root's descendants and never matches the root itself,
      // so the root's own view is taken by a direct cast. This throws ClassCastException if the
      // root is not a ConstraintLayout.
      ConstraintLayout playerStatsLayout = (ConstraintLayout) rootView;

      id = R.id.horizontalScrollView;
      CustomHorizontalScrollView horizontalScrollView = ViewBindings.findChildViewById(rootView, id);
      if (horizontalScrollView == null) {
        break missingId;
      }

      id = R.id.playerImage;
      ShapeableImageView playerImage = ViewBindings.findChildViewById(rootView, id);
      if (playerImage == null) {
        break missingId;
      }

      id = R.id.statsContainer;
      LinearLayout statsContainer = ViewBindings.findChildViewById(rootView, id);
      if (statsContainer == null) {
        break missingId;
      }

      id = R.id.nameText;
      AppCompatTextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      AppCompatTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.detailText;
      AppCompatTextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      id = R.id.valueText;
      AppCompatTextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = R.id.columnDivider;
      View columnDivider = ViewBindings.findChildViewById(rootView, id);
      if (columnDivider == null) {
        break missingId;
      }

      id = R.id.bottomDivider;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as playerStatsLayout, so getRoot and
      // contentLayout return the same view.
      return new ItemPlayerStatsBinding((ConstraintLayout) rootView, playerStatsBarrier,
          playerStatsLayout, horizontalScrollView, playerImage, statsContainer, nameText,
          subtitleText, detailText, valueText, columnDivider, bottomDivider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
