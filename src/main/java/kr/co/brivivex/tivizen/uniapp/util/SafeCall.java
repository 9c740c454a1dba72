/*
 * Wraps common View calls in a null check, so screens can update views that a layout may leave out
 * without testing each one; every method skips the call when the view is null.
 */
package kr.co.brivivex.tivizen.uniapp.util;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View calls that do nothing when the view is null, as when a layout lacks it.
 */
public final class SafeCall {
	private SafeCall() {
	}

	public static void setText(TextView view, CharSequence text) {
		if (view != null)
			view.setText(text);
	}

	public static void setText(TextView view, int resId) {
		if (view != null)
			view.setText(resId);
	}

	public static void setEnabled(View view, boolean enabled) {
		if (view != null)
			view.setEnabled(enabled);
	}

	public static void setVisibility(View view, int visibility) {
		if (view != null)
			view.setVisibility(visibility);
	}

	public static void startImageViewAnimation(Context context, ImageView view, int animResId) {
		// The animation is loaded only when there is a view to run it.
		if (view != null)
			view.startAnimation(AnimationUtils.loadAnimation(context, animResId));
	}
}
