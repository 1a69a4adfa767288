/*
 * Wraps the item_splash_animation layout, whose root is a FrameLayout holding two image views
 * found by id. inflate creates the tree and passes it to bind. bind fills backgroundImage and then
 * foregroundImage, and throws on the first one it cannot find.
 */
package com.dalvatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvatec.R;

public final class ItemSplashAnimationBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView backgroundImage;

  @NonNull
  public final AppCompatImageView foregroundImage;

  private ItemSplashAnimationBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageView backgroundImage, @NonNull AppCompatImageView foregroundImage) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.foregroundImage = foregroundImage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSplashAnimationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent gives the root matching layout params; attaching happens only through
    // the explicit addView, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_splash_animation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSplashAnimationBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup jumps past the constructor to the throw below, with id still set to the failed
    // lookup; a missing backgroundImage stops binding before foregroundImage is searched.
    missingId: {
      id = R.id.backgroundImage;
      AppCompatImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.foregroundImage;
      AppCompatImageView foregroundImage = ViewBindings.findChildViewById(rootView, id);
      if (foregroundImage == null) {
        break missingId;
      }

      // Requires a FrameLayout root, so a layout with another root type throws ClassCastException
      // here.
      return new ItemSplashAnimationBinding((FrameLayout) rootView, backgroundImage, foregroundImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
