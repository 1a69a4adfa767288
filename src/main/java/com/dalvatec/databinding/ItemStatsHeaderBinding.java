/*
 * Wraps the item_stats_header layout: inflate creates the tree and bind resolves six required
 * children, a Barrier among them, into final fields. Lookups follow a fixed order: barrier,
 * headerIcon, headerStartContainer, headerEndContainer, headerTitleText, headerSubtitleText. The
 * first null result throws a NullPointerException carrying that id's resource name. The field
 * names number views by position, so firstText and secondText map to ids in the opposite order
 * from their names.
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
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvatec.R;

public final class ItemStatsHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A Barrier is a ConstraintLayout helper view, so it carries an id and is found like any other
   * child.
   */
  @NonNull
  public final Barrier statsHeaderBarrier;

  @NonNull
  public final AppCompatImageView iconImage;

  /**
   * Holds the view with id headerStartContainer.
   */
  @NonNull
  public final LinearLayoutCompat firstColumn;

  /**
   * Holds the view with id headerEndContainer.
   */
  @NonNull
  public final LinearLayoutCompat secondColumn;

  /**
   * Holds the view with id headerTitleText.
   */
  @NonNull
  public final AppCompatTextView secondText;

  /**
   * Holds the view with id headerSubtitleText, so it is not the title.
   */
  @NonNull
  public final AppCompatTextView firstText;

  private ItemStatsHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier statsHeaderBarrier, @NonNull AppCompatImageView headerIcon,
      @NonNull LinearLayoutCompat headerStartContainer,
      @NonNull LinearLayoutCompat headerEndContainer, @NonNull AppCompatTextView headerTitleText,
      @NonNull AppCompatTextView headerSubtitleText) {
    this.rootView = rootView;
    this.statsHeaderBarrier = statsHeaderBarrier;
    this.iconImage = headerIcon;
    this.firstColumn = headerStartContainer;
    this.secondColumn = headerEndContainer;
    this.secondText = headerTitleText;
    this.firstText = headerSubtitleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStatsHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params and attaching waits for addView, which fails if
    // attachToParent is true with a null parent.
    View root = inflater.inflate(R.layout.item_stats_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStatsHeaderBinding bind(@NonNull View rootView) {
    int id;
    // Each missing child breaks to the shared throw with id left on that child. If
    // headerStartContainer is absent, for example, the message names it, and the last three
    // lookups never run.
    missingId: {
      id = R.id.statsHeaderBarrier;
      Barrier statsHeaderBarrier = ViewBindings.findChildViewById(rootView, id);
      if (statsHeaderBarrier == null) {
        break missingId;
      }

      id = R.id.headerIcon;
      AppCompatImageView headerIcon = ViewBindings.findChildViewById(rootView, id);
      if (headerIcon == null) {
        break missingId;
      }

      id = R.id.headerStartContainer;
      LinearLayoutCompat headerStartContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerStartContainer == null) {
        break missingId;
      }

      id = R.id.headerEndContainer;
      LinearLayoutCompat headerEndContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerEndContainer == null) {
        break missingId;
      }

      id = R.id.headerTitleText;
      AppCompatTextView headerTitleText = ViewBindings.findChildViewById(rootView, id);
      if (headerTitleText == null) {
        break missingId;
      }

      id = R.id.headerSubtitleText;
      AppCompatTextView headerSubtitleText = ViewBindings.findChildViewById(rootView, id);
      if (headerSubtitleText == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a root of another type throws ClassCastException
      // once all lookups have passed.
      return new ItemStatsHeaderBinding((ConstraintLayout) rootView, statsHeaderBarrier, headerIcon,
          headerStartContainer, headerEndContainer, headerTitleText, headerSubtitleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
