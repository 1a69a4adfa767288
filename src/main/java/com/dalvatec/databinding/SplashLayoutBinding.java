/*
 * Binds the splash_layout tree: the root frame plus a button, two images, a text view and an
 * FCVideoPlayer. Both inflate overloads build the tree and pass it to bind. bind checks five child
 * ids in order and then constructs the holder, or throws naming the first id it cannot find.
 * overlayFrame is the root itself rather than a looked-up child.
 */
package com.dalvatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvatec.R;
import com.alneren.video.FCVideoPlayer;

public final class SplashLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout overlayFrame;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final AppCompatImageView logoImage;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final FCVideoPlayer videoPlayer;

  /**
   * Parameter order differs from field order. bind passes arguments in this parameter order, so
   * the two must change together.
   */
  private SplashLayoutBinding(@NonNull FrameLayout rootView, @NonNull Button actionButton,
      @NonNull AppCompatImageView logoImage, @NonNull ImageView backgroundImage,
      @NonNull FCVideoPlayer videoPlayer, @NonNull FrameLayout overlayFrame,
      @NonNull TextView messageText) {
    this.rootView = rootView;
    this.overlayFrame = overlayFrame;
    this.actionButton = actionButton;
    this.backgroundImage = backgroundImage;
    this.logoImage = logoImage;
    this.messageText = messageText;
    this.videoPlayer = videoPlayer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false lets a non-null parent provide layout params while the addView below
    // handles attachment. Passing attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.splash_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashLayoutBinding bind(@NonNull View rootView) {
    // Every failed lookup breaks out so the first missing view id is reported.
    int id;
    // Example: with logo_image and message_text both missing, action_button passes, the break
    // comes at logo_image, and only that id reaches the message.
    missingId: {
      id = R.id.action_button;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.logo_image;
      AppCompatImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.background_image;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.video_player;
      FCVideoPlayer videoPlayer = ViewBindings.findChildViewById(rootView, id);
      if (videoPlayer == null) {
        break missingId;
      }

      // This is a cast, not a lookup, so the root and overlayFrame are one object. It comes after
      // the video_player check, so a non-FrameLayout root throws ClassCastException only when the
      // first four ids were all found, before message_text is checked.
      FrameLayout overlayFrame = (FrameLayout) rootView;

      id = R.id.message_text;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      return new SplashLayoutBinding((FrameLayout) rootView, actionButton, logoImage,
          backgroundImage, videoPlayer, overlayFrame, messageText);
    }
    // id holds the failed lookup, e.g. "com.dalvatec:id/message_text" when only that view
    // is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
