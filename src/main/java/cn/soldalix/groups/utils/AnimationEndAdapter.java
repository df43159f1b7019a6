package cn.soldalix.groups.utils;

import com.nineoldandroids.animation.Animator;

/**
 * Empty implementations of all four listener callbacks, so subclasses override only the ones they
 * need.
 */
public class AnimationEndAdapter implements Animator.AnimatorListener {
	@Override
	public void a(Animator animation) {
	}

	@Override
	public void b(Animator animation) {
	}

	@Override
	public void c(Animator animation) {
	}

	@Override
	public void d(Animator animation) {
	}
}
