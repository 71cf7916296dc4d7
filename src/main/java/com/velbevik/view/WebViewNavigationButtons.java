/*
 * Drives next and previous buttons from the activity's WebView history. onNext and onPrevious move
 * forward or back only when the WebView allows it. The two update methods ignore their state
 * argument and enable each button to match canGoForward or canGoBack. With no WebView yet, the
 * updates do nothing and the buttons keep their prior enabled state.
 */
package com.velbevik.view;

import android.view.View;
import android.view.ViewGroup;

import com.velbevik.view.component.ButtonStateController;
import com.reor_global.barbados.guide.R;

final class WebViewNavigationButtons extends ButtonStateController<String> {
  private final InternalWebViewPageActivity activity;

  public WebViewNavigationButtons(final InternalWebViewPageActivity activity, final View nextView, final View previousView) {
    super(nextView, previousView, (byte) 0);

    this.activity = activity;
    // Runs only after activity is stored, because both update methods read activity.webView.
    updateNextState(nextButton, false);
    updatePreviousState(previousButton, false);
  }

  @Override
  public final void onNext() {
    if (activity.webView != null) {
      if (activity.webView.canGoForward()) {
        activity.webView.goForward();
      }
    }
  }

  @Override
  public final void onPrevious() {
    if (activity.webView != null) {
      if (activity.webView.canGoBack()) {
        activity.webView.goBack();
      }
    }
  }

  @Override
  public final void updateNextState(final View view, final boolean state) {
    if (activity.webView != null) {
      final boolean canGoForward;
      canGoForward = activity.webView.canGoForward();

      if (canGoForward) {
        // When the button is a container, the arrow image inside it follows the same enabled
        // state.
        if (view instanceof ViewGroup) {
          view.findViewById(R.id.nextPictureIV).setEnabled(true);
        } else {
          view.setEnabled(true);
        }
      } else {
        if (view instanceof ViewGroup) {
          view.findViewById(R.id.nextPictureIV).setEnabled(false);
        } else {
          view.setEnabled(false);
        }
      }

      // The container itself is then set too, so the outer view and its arrow agree.
      view.setEnabled(canGoForward);
    }
  }

  @Override
  public final void updatePreviousState(final View view, final boolean state) {
    if (activity.webView != null) {
      final boolean canGoBack;

      canGoBack = activity.webView.canGoBack();

      if (canGoBack) {
        // As with next, a container button passes the state to its inner arrow image.
        if (view instanceof ViewGroup) {
          view.findViewById(R.id.previousPictureIV).setEnabled(true);
        } else {
          view.setEnabled(true);
        }
      } else {
        if (view instanceof ViewGroup) {
          view.findViewById(R.id.previousPictureIV).setEnabled(false);
        } else {
          view.setEnabled(false);
        }
      }

      // The outer view is set last, so it always matches canGoBack.
      view.setEnabled(canGoBack);
    }
  }
}
