/*
 * Keeps typed references to the card and the twelve child views of the
 * layout_recent_points_summary layout, so callers reach them as fields instead of searching by id.
 * Both inflate overloads build the view tree and pass it to bind. bind looks up each child id in a
 * fixed order and then either builds the holder or throws for the first id it cannot find. The
 * constructor is private, so bind is the only way an instance is made, and every field is final
 * and set once there.
 */
package com.dalvatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvatec.R;

public final class LayoutRecentPointsSummaryBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final View divider1;

  @NonNull
  public final View divider2;

  @NonNull
  public final View divider3;

  @NonNull
  public final View divider4;

  @NonNull
  public final AppCompatTextView captionText;

  @NonNull
  public final AppCompatTextView dateText;

  @NonNull
  public final AppCompatTextView scoreText;

  @NonNull
  public final AppCompatImageView statusIcon;

  @NonNull
  public final AppCompatTextView subtitleText;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final AppCompatTextView totalText;

  @NonNull
  public final AppCompatTextView valueText;

  /**
   * Called only from bind after every lookup has succeeded, so each argument is non-null. The call
   * in bind passes arguments in this parameter order, not in lookup order, so reordering
   * parameters means reordering that call.
   */
  private LayoutRecentPointsSummaryBinding(@NonNull CardView rootView, @NonNull View divider1,
      @NonNull View divider2, @NonNull View divider3, @NonNull View divider4,
      @NonNull AppCompatTextView captionText, @NonNull AppCompatTextView dateText,
      @NonNull AppCompatTextView scoreText, @NonNull AppCompatImageView statusIcon,
      @NonNull AppCompatTextView subtitleText, @NonNull AppCompatTextView titleText,
      @NonNull AppCompatTextView totalText, @NonNull AppCompatTextView valueText) {
    this.rootView = rootView;
    this.divider1 = divider1;
    this.divider2 = divider2;
    this.divider3 = divider3;
    this.divider4 = divider4;
    this.captionText = captionText;
    this.dateText = dateText;
    this.scoreText = scoreText;
    this.statusIcon = statusIcon;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
    this.totalText = totalText;
    this.valueText = valueText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * The detached form passes a null parent and false, so the card gets no layout params from any
   * container and is not added anywhere.
   */
  @NonNull
  public static LayoutRecentPointsSummaryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRecentPointsSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets a non-null parent supply layout params for the
    // card, while the addView below decides attachment. parent must be non-null whenever
    // attachToParent is true, since addView is called on it.
    View root = inflater.inflate(R.layout.layout_recent_points_summary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional addView, so a layout missing a required child fails here even
    // though the view is already added to the parent.
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first absent id, e.g. "Missing required view with ID:
   * com.dalvatec:id/title_text". A root that is not a CardView throws ClassCastException
   * instead.
   */
  @NonNull
  public static LayoutRecentPointsSummaryBinding bind(@NonNull View rootView) {
    // Every failed lookup breaks out so the first missing view id is reported.
    int id;
    // The labelled block ends in a return on success, so control reaches the code after it only
    // through a break, with id left at the lookup that failed. Example: if status_icon is found
    // but title_text and date_text are both absent, the break comes at title_text, and that is the
    // name reported.
    missingId: {
      id = R.id.status_icon;
      AppCompatImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      id = R.id.title_text;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      AppCompatTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.value_text;
      AppCompatTextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = R.id.caption_text;
      AppCompatTextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = R.id.date_text;
      AppCompatTextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.score_text;
      AppCompatTextView scoreText = ViewBindings.findChildViewById(rootView, id);
      if (scoreText == null) {
        break missingId;
      }

      id = R.id.total_text;
      AppCompatTextView totalText = ViewBindings.findChildViewById(rootView, id);
      if (totalText == null) {
        break missingId;
      }

      id = R.id.divider_1;
      View divider1 = ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.divider_2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.divider_3;
      View divider3 = ViewBindings.findChildViewById(rootView, id);
      if (divider3 == null) {
        break missingId;
      }

      id = R.id.divider_4;
      View divider4 = ViewBindings.findChildViewById(rootView, id);
      if (divider4 == null) {
        break missingId;
      }

      // The CardView cast runs only after all twelve lookups succeed, so a missing child is
      // reported before a wrong root type is detected.
      return new LayoutRecentPointsSummaryBinding((CardView) rootView, divider1, divider2, divider3,
          divider4, captionText, dateText, scoreText, statusIcon, subtitleText, titleText,
          totalText, valueText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
