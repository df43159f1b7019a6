/*
 * Implements every animator listener callback as an empty method, so a subclass can override only
 * the callbacks it needs.
 */
package cn.soldalix.groups.utils;

import com.nineoldandroids.animation.Animator;

public class AnimationEndAdapter implements Animator.AnimatorListener {
	@Override
	public void onAnimationEnd(Animator animation) {
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}
}
