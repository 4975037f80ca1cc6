/*
 * Runs a fling that slows down frame by frame: each update turns the velocities into an offset for
 * the listener, decays them, and reports whether to keep going.
 */
package com.cyterix.ikea.ui.views.gestureimageview;

public class FlingAnimation implements Animation {
	
	private float velocityX;
	private float velocityY;
	private float factor = 0.95f;
	private float threshold = 10f;
	private FlingAnimationListener listener;
	
	@Override
	public boolean update(GestureImageView view, long timeDiff) {
		// timeDiff is divided by 1000, so a velocity of 1000 with a timeDiff of 16 moves 16 units.
		float timeFactor = timeDiff / 1000f;
		
		float dX = velocityX * timeFactor;
		float dY = velocityY * timeFactor;
		
		velocityX = velocityX * factor; 
		velocityY = velocityY * factor;
		
		// Both axes must stay above threshold, so the fling ends once either slows to 10 or less,
		// and onComplete follows that last onMove.
		boolean inProgress = Math.abs(velocityX) > threshold && Math.abs(velocityY) > threshold;
		
		if (listener != null) {
			listener.onMove(dX, dY);
			if (!inProgress) {
				listener.onComplete();
			}
		}
		return inProgress;
	}

	
	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}

	
	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}

	
	public void setFactor(float factor) {
		this.factor = factor;
	}
	
	public void setListener(FlingAnimationListener listener) {
		this.listener = listener;
	}
}
