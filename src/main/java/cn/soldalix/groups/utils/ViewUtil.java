package cn.soldalix.groups.utils;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.utils.LogUtil;

import cn.soldalix.groups.ui.view.OptionsDialog;

/**
 * view 相关公用方法收集<br/>
 */
public class ViewUtil {

	/**
	 * 得到一个 view 在另一个 view 中的 rect<br/>
	 * 两个 view 间必须为标准对应关系<br/>
	 * 否则抛出异常
	 * @param parent 父 view
	 * @param child 创建 rect 的 view
	 * @return view 对应的 rect，任何情况不会为 {@code null}
	 * @exception IllegalArgumentException 传入 view 为 {@code null}<br/>
	 * 或 view 不在期望的父 view 中
	 */
	public static Rect getRelativeRect(View parent, View child){
		if(child == null || parent == null){
			throw new IllegalArgumentException("parent and child can not be null .");
		}
		
		//~ window 装饰 view
		View decorView = null;
		
		Context context = child.getContext();
		// Without an Activity context there is no decor view to stop at, so the walk ends only at
		// parent, or throws when the chain runs out.
		if(context instanceof Activity){
			decorView = ((Activity) context).getWindow().getDecorView();
		}

		/**
		 * 结果，将由 子 view 的 hit rect 叠加到 最终的父 view
		 */
		Rect ret = new Rect();
		Rect tmp = new Rect();

		// Same view: the result is its hit rect in its own parent's coordinates, not a zero-based
		// rect.
		if (child == parent) {
			child.getHitRect(ret);
		} else {
			//~ 逐层向上遍历父 view，直到期望的父 view 或 decor view
			View cur = child;
			// Sums each view's offset within its parent; the target parent's own offset is never
			// added.
			while(cur != decorView && cur != parent){
				LogUtil.i("tmp class:"+cur.getClass().getSimpleName());

				cur.getHitRect(tmp);
				LogUtil.i("tmp hit Rect:"+tmp);

				if(!cur.getClass().getSimpleName().equals("NoSaveStateFrameLayout")){//下面可能会出现此状态,不降低left,top的值
					ret.left += tmp.left;
					ret.top += tmp.top;
				}

				cur = (View) cur.getParent();

				if(cur == null){
					throw new IllegalArgumentException(
							"the view is not showing in the window!");
				}

				// Scrolled content appears shifted, e.g. a child at top 300 in a ScrollView
				// scrolled by 120 ends at top 180.
				if(cur!=null&&cur.getParent() instanceof ScrollView){
                    int scrollY = ((ScrollView) cur.getParent()).getScrollY();
                    LogUtil.i("scrollY:" + scrollY);
                    ret.top -= scrollY;
                }

                if(cur!=null&&cur.getParent() instanceof HorizontalScrollView){
                    int scrollX = ((HorizontalScrollView) cur.getParent()).getScrollX();
                    LogUtil.i("scrollX:" + scrollX);
                    ret.left -= scrollX;
                }

				// Skips the page view under a ViewPager, so the page's own offset inside the pager
				// is not added.
				if(cur!=null&& cur!=parent&& cur.getParent()!=null&& cur.getParent() instanceof ViewPager){
					cur = (View) cur.getParent();
				}
			}

			// Size comes from the measured size, so the child needs to have been measured.
			ret.right = ret.left + child.getMeasuredWidth();
			ret.bottom = ret.top + child.getMeasuredHeight();
		}
		
		return ret;
	}
	
	/**
	 * 设置 id 对应的 view，如果为 {@link TextView} 则设置相应文本<br/>
	 * 注：方法无法获取 id 对应的 view 时，会返回 null<br/>
	 * @see View#findViewById(int)
	 * @see TextView#setText(int)
	 * @param parent 父 view
	 * @param id view id
	 * @param textId 文本 资源 id
	 * @return id 对应的 view，如果找不到或为 {@code null} 将返回 {@code null}
	 */
	public static View findAndSetText(View parent, int id, int textId) {
		// parent must not be null; the found view is returned even when it is not a TextView.
		View view = parent.findViewById(id);
		if (view instanceof TextView) {
			((TextView) view).setText(textId);
		}

		return view;
	}

	/**
	 * 设置监听器到对应 view
	 * @see View#setOnClickListener(android.view.View.OnClickListener)
	 * @param listener 统一监听器接口
	 * @param views view 集合
	 */
	public static void setClickListeners(@Nullable View.OnClickListener listener, View...views){
		// A null entry in views throws; a null listener removes existing listeners.
		for (View view : views) {
            view.setOnClickListener(listener);
        }
	}

	/**
	 * 隐藏对应 id 的子 view，如果可以找到该子 view
	 * @see View#findViewById(int)
	 * @see View#getVisibility()
	 * @see View#setVisibility(int)
	 * @param parent 父 view
	 * @param idChild 需要隐藏 view 对应 id
	 */
	public static void hideChildById(View parent, int idChild){
		if(parent != null){
			View view = parent.findViewById(idChild);
			hideIfShown(view);
		}
	}

	/**
	 * 将 view 从 90 度旋转回 0 度
	 */
	public static void rotateView(View view, int duration, TimeInterpolator interpolator){
		// Always starts from 90 degrees, whatever the current rotation.
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view,"rotation",90F,0F);
		objectAnimator.setDuration(duration);
		objectAnimator.setInterpolator(interpolator);
		objectAnimator.start();
	}

	public static void bindToggle(View anchor, final Checkable checkable){
		if(anchor == null || checkable == null)return;

		// Replaces any click listener already set on anchor.
		anchor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkable.toggle();
			}
		});
	}

	public static void setVisibleState(View view, boolean visible){
		if(visible) showIfHidden(view);
		else hideIfShown(view);
	}

	public static void animateVisibility(final View view, AnimationState state, long duration){
		if(view == null)return;

        float to = 0, from = 0;
        // Visibility changes before the fade starts; any other state, including null, leaves
        // visibility alone and animates from 0 to 0.
        if(state == AnimationState.STATE_SHOW){
            view.setVisibility(View.VISIBLE);
            to = 1;
        }else if(state == AnimationState.STATE_HIDDEN){
            view.setVisibility(View.GONE);
            to = 0; from = 1;
        }

        AlphaAnimation alphaAnimation = new AlphaAnimation(from,to);
        alphaAnimation.setDuration(duration);

        // Fill-after holds the final alpha until onAnimationEnd clears the animation.
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        view.setAnimation(alphaAnimation);
        alphaAnimation.start();
	}

    public static enum AnimationState{
        STATE_SHOW, STATE_HIDDEN
    }

    public static void resetView(@Nullable OptionsDialog dialog){
        if(dialog != null){
            if(dialog.isShowing()){
                dialog.hide();
            }
            dialog.clear();
        }
    }

	public static void dismissDialog(@Nullable CustomDialog dialog){
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}

	public static void showViews(View...views){
		for (View view : views) {
            ViewUtil.show(view);
        }
    }

	public static boolean isNull(View view){
		return view == null;
	}

	public static boolean isEmptyText(EditText editText){
		return editText == null
				|| StringUtils.isEmpty(editText.getText().toString());
	}

	public static boolean isNotNull(View view){
		return view != null;
	}

	/**
	 * These helpers skip the setter when the state already matches; show and hide below always
	 * call it.
	 */
	public static void showIfHidden(View view) {
		if (view != null
				&& view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
		}
	}

	public static void hideIfShown(View view) {
		if (view != null
				&& view.getVisibility() != View.GONE) {
			view.setVisibility(View.GONE);
		}
	}

	public static void makeInvisible(View view) {
		if (view != null
				&& view.getVisibility() != View.INVISIBLE) {
			view.setVisibility(View.INVISIBLE);
		}
	}

	public static boolean isVisible(View view) {
		return view != null
				&& view.getVisibility() == View.VISIBLE;
	}

	public static void show(View view) {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}

	public static void hide(View view) {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	public static void setEnabled(View view) {
		if (view != null) {
			view.setEnabled(true);
		}
	}

	/** Gives a recycler view the usual defaults: a vertical list whose size its items don't change. */
	public static void setupRecycler(RecyclerView recyclerView) {
		recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
		recyclerView.setHasFixedSize(true);
	}

	/** A long-press vibration on the view, as for a copy action. */
	public static void hapticFeedback(View view) {
		if (view != null) {
			view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
		}
	}

	public static void hideSoftInput(View view) {
		KeyboardUtils.hideSoftInput(view);
	}

	public static void showKeyboard(Activity activity, EditText editText) {
		KeyboardUtils.showSoftInput(activity, editText);
	}

	public static void removeFromParent(View view) {
		if (view != null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	/** A title button back to its unused state: hidden, without text or click listener. */
	public static void reset(TextView button) {
		if (button != null) {
			button.setText(null);
			button.setOnClickListener(null);
			button.setVisibility(View.GONE);
		}
	}

	/** Fades the view in over 500 ms. */
	public static void fadeIn(View view) {
		animateVisibility(view, AnimationState.STATE_SHOW, 500L);
	}

	public static boolean hasFocus(View view) {
		return view != null && view.hasFocus();
	}

	/** True when the image view already shows a drawable. */
	public static boolean hasImage(android.widget.ImageView imageView) {
		return imageView != null && imageView.getDrawable() != null;
	}

	public static void hideViews(View parent, int[] ids) {
		if (ids != null) {
			for (int id : ids) {
				hideChildById(parent, id);
			}
		}
	}

	public static boolean isGone(View view) {
		return view == null || view.getVisibility() == View.GONE;
	}
}
