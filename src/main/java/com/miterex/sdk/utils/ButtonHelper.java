package com.miterex.sdk.utils;

import android.view.MotionEvent;
import android.view.View;

public class ButtonHelper {
	public static void setStateToView(View button) {
		button.setOnTouchListener(new View.OnTouchListener() {
			// dims the view while it is pressed
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						setImageAlpha(v, 0.7f);
						break;
					case MotionEvent.ACTION_MOVE:
						// Keeps the view dimmed only while the finger stays inside its bounds, so
						// dragging off looks like releasing.
						if ((event.getX() > 0 && event.getX() < v.getWidth()) && (event.getY() > 0 && event.getY() < v.getHeight())) {
							setImageAlpha(v, 0.7f);
						} else {
							setImageAlpha(v, 1f);
						}
						break;
					// A cancelled gesture (a scrolling parent took it) undims the view as a release does.
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						setImageAlpha(v, 1f);
						break;
				}
				// Returning false lets the view still handle clicks and its own touch logic.
				return false;
			}
		});
	}

	private static void setImageAlpha(View v, float alpha){
		v.setAlpha(alpha);
	}
}
