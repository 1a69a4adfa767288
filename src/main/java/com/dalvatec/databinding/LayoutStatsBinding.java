/*
 * Holds typed references to the frame, filter group, tab strip, labels, list and the five filter
 * headers of the layout_stats layout. The inflate overloads build the tree and hand it to bind.
 * bind searches each required id in a fixed order and wraps each header view in its own
 * ItemStatsFilterHeaderBinding as soon as it is found. If every lookup passes, bind constructs the
 * holder; if one fails, it stops at that id and throws naming it. The root FrameLayout serves both
 * as getRoot and as contentFrame.
 */
package com.dalvatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvatec.R;
import com.dalvatec.utils.viewutils.CustomHorizontalScrollView;

public final class LayoutStatsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final Group filterGroup;

  @NonNull
  public final ItemStatsFilterHeaderBinding incFilterAll;

  @NonNull
  public final ItemStatsFilterHeaderBinding incFilterBat;

  @NonNull
  public final ItemStatsFilterHeaderBinding incFilterBowl;

  @NonNull
  public final ItemStatsFilterHeaderBinding incFilterWk;

  @NonNull
  public final ItemStatsFilterHeaderBinding incFilterAr;

  @NonNull
  public final AppCompatTextView labelFour;

  @NonNull
  public final AppCompatTextView labelOne;

  @NonNull
  public final AppCompatTextView labelThree;

  @NonNull
  public final AppCompatTextView labelTwo;

  @NonNull
  public final View placeholderView;

  @NonNull
  public final RecyclerView statsRecycler;

  /**
   * Filled from the scroll_view id. The field name differs from both the id and the constructor
   * parameter, so search for scroll_view when tracing it in the layout.
   */
  @NonNull
  public final CustomHorizontalScrollView hsvHeaders;

  @NonNull
  public final LinearLayoutCompat tabsLayout;

  @NonNull
  public final View divider;

  /**
   * Private and called only by bind once every lookup has passed. The call there lists arguments
   * in this parameter order, which is unrelated to lookup order.
   */
  private LayoutStatsBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout contentFrame,
      @NonNull Group filterGroup, @NonNull ItemStatsFilterHeaderBinding headerFilter1,
      @NonNull ItemStatsFilterHeaderBinding headerFilter2,
      @NonNull ItemStatsFilterHeaderBinding headerFilter3,
      @NonNull ItemStatsFilterHeaderBinding headerFilter4,
      @NonNull ItemStatsFilterHeaderBinding headerFilter5, @NonNull AppCompatTextView labelFour,
      @NonNull AppCompatTextView labelOne, @NonNull AppCompatTextView labelThree,
      @NonNull AppCompatTextView labelTwo, @NonNull View placeholderView,
      @NonNull RecyclerView statsRecycler, @NonNull CustomHorizontalScrollView scrollView,
      @NonNull LinearLayoutCompat tabsLayout, @NonNull View divider) {
    this.rootView = rootView;
    this.contentFrame = contentFrame;
    this.filterGroup = filterGroup;
    // The numbered header parameters map in order onto incFilterAll, incFilterBat, incFilterBowl,
    // incFilterWk and incFilterAr. So header_filter_1 backs incFilterAll and header_filter_5 backs
    // incFilterAr.
    this.incFilterAll = headerFilter1;
    this.incFilterBat = headerFilter2;
    this.incFilterBowl = headerFilter3;
    this.incFilterWk = headerFilter4;
    this.incFilterAr = headerFilter5;
    this.labelFour = labelFour;
    this.labelOne = labelOne;
    this.labelThree = labelThree;
    this.labelTwo = labelTwo;
    this.placeholderView = placeholderView;
    this.statsRecycler = statsRecycler;
    this.hsvHeaders = scrollView;
    this.tabsLayout = tabsLayout;
    this.divider = divider;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutStatsBinding inflate(@NonNull LayoutInflater inflater) {
    // The detached form uses a null parent and no attach, so no container layout params are
    // applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutStatsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets a non-null parent supply layout params, and the
    // addView below performs any attachment. Passing attachToParent true with a null parent fails
    // at addView.
    View root = inflater.inflate(R.layout.layout_stats, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional addView, so a failed bind leaves the root already added to the
    // parent.
    return bind(root);
  }

  @NonNull
  public static LayoutStatsBinding bind(@NonNull View rootView) {
    // Every failed lookup breaks out so the first missing view id is reported.
    int id;
    // The order of the ids decides what is reported when several are absent. Example: with
    // scroll_view and label_two both missing, the break comes at scroll_view, the second lookup,
    // and label_two is never reached.
    missingId: {
      id = R.id.filter_group;
      Group filterGroup = ViewBindings.findChildViewById(rootView, id);
      if (filterGroup == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      CustomHorizontalScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.header_filter_1;
      View headerFilter1 = ViewBindings.findChildViewById(rootView, id);
      if (headerFilter1 == null) {
        break missingId;
      }
      // Each header's nested binding is built right after its view is found, so whatever that
      // nested bind does runs before the later ids here are checked.
      ItemStatsFilterHeaderBinding binding_headerFilter1 = ItemStatsFilterHeaderBinding.bind(headerFilter1);

      id = R.id.header_filter_2;
      View headerFilter2 = ViewBindings.findChildViewById(rootView, id);
      if (headerFilter2 == null) {
        break missingId;
      }
      ItemStatsFilterHeaderBinding binding_headerFilter2 = ItemStatsFilterHeaderBinding.bind(headerFilter2);

      id = R.id.header_filter_3;
      View headerFilter3 = ViewBindings.findChildViewById(rootView, id);
      if (headerFilter3 == null) {
        break missingId;
      }
      ItemStatsFilterHeaderBinding binding_headerFilter3 = ItemStatsFilterHeaderBinding.bind(headerFilter3);

      id = R.id.header_filter_4;
      View headerFilter4 = ViewBindings.findChildViewById(rootView, id);
      if (headerFilter4 == null) {
        break missingId;
      }
      ItemStatsFilterHeaderBinding binding_headerFilter4 = ItemStatsFilterHeaderBinding.bind(headerFilter4);

      id = R.id.header_filter_5;
      View headerFilter5 = ViewBindings.findChildViewById(rootView, id);
      if (headerFilter5 == null) {
        break missingId;
      }
      ItemStatsFilterHeaderBinding binding_headerFilter5 = ItemStatsFilterHeaderBinding.bind(headerFilter5);

      id = R.id.tabs_layout;
      LinearLayoutCompat tabsLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabsLayout == null) {
        break missingId;
      }

      id = R.id.stats_recycler;
      RecyclerView statsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (statsRecycler == null) {
        break missingId;
      }

      // This is a cast of the root, not a lookup, and it sits after the first nine lookups and
      // before the labels. A root that is not a FrameLayout throws ClassCastException only if
      // filter_group through stats_recycler were all found; otherwise the missing-id exception
      // comes first.
      FrameLayout contentFrame = (FrameLayout) rootView;

      id = R.id.label_one;
      AppCompatTextView labelOne = ViewBindings.findChildViewById(rootView, id);
      if (labelOne == null) {
        break missingId;
      }

      id = R.id.label_two;
      AppCompatTextView labelTwo = ViewBindings.findChildViewById(rootView, id);
      if (labelTwo == null) {
        break missingId;
      }

      id = R.id.label_three;
      AppCompatTextView labelThree = ViewBindings.findChildViewById(rootView, id);
      if (labelThree == null) {
        break missingId;
      }

      id = R.id.label_four;
      AppCompatTextView labelFour = ViewBindings.findChildViewById(rootView, id);
      if (labelFour == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.placeholder_view;
      View placeholderView = ViewBindings.findChildViewById(rootView, id);
      if (placeholderView == null) {
        break missingId;
      }

      // The root is cast a second time for the rootView argument. Both casts yield the same
      // object, so getRoot and contentFrame refer to one frame.
      return new LayoutStatsBinding((FrameLayout) rootView, contentFrame, filterGroup,
          binding_headerFilter1, binding_headerFilter2, binding_headerFilter3, binding_headerFilter4,
          binding_headerFilter5, labelFour, labelOne, labelThree, labelTwo, placeholderView,
          statsRecycler, scrollView, tabsLayout, divider);
    }
    // id holds the value from the failed lookup, e.g. "com.dalvatec:id/placeholder_view"
    // when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
