/*
 * RelativeLayout whose height is derived from its width as width × aspect, optionally shrinking
 * the width when the available height is too small. All work is in onMeasure, which rewrites the
 * measure specs before passing them to RelativeLayout. The setters only store values, so a change
 * takes effect at the next layout pass. An aspect of 0 or less, or a width of 0, leaves measuring
 * unchanged.
 */
package cn.soldalix.ui.comm_view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 宽高比固定的RelativeLayout
 * <br><b>功能：</b>宽高比固定的RelativeLayout
 */
public class FixedAspectRelativeLayout extends RelativeLayout {

	/**
	 * 宽高比
	 */
	private float aspect;
	/**
	 * 是否精确相等
	 */
	private boolean checkExactly = true;
	/**
	 * 是否宽高都精准
	 */
	private boolean checkBothWidthAndHeight;

	public FixedAspectRelativeLayout(Context context) {
		super(context);
	}

	public FixedAspectRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FixedAspectRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public FixedAspectRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int arWidth = MeasureSpec.getSize(widthMeasureSpec);
		if (arWidth <= 0 || aspect <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			// With both checks on, a height too small for width × aspect shrinks the width to fit:
			// width 1000, height 400 and aspect 0.5 give 400/1000 = 0.4 < 0.5, so width becomes
			// 400 / 0.5 = 800.
			if (checkBothWidthAndHeight) {
				int arHeight = MeasureSpec.getSize(heightMeasureSpec);
				if (arHeight > 0 && arHeight / (float) arWidth < aspect) {
					// 高度会超过
					arWidth = (int) (arHeight / aspect);
					// If the parent gave an exact width and checkExactly is on, the given width
					// and height are both kept and the ratio is not applied.
					if (checkExactly && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
						int aw = MeasureSpec.getSize(widthMeasureSpec);
						if (aw > 0) {
							super.onMeasure(MeasureSpec.makeMeasureSpec(aw, MeasureSpec.EXACTLY),
									MeasureSpec.makeMeasureSpec(arHeight, MeasureSpec.EXACTLY));
							return;
						}
					}
					super.onMeasure(MeasureSpec.makeMeasureSpec(arWidth, MeasureSpec.EXACTLY),
							heightMeasureSpec);
					return;
				}
			}

			// Normal case: width 600 with aspect 0.75 gives height 450, forced as an exact height
			// unless the next branch keeps an exact height from the parent.
			int arHeight = (int) (arWidth * aspect);

			if (checkExactly && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
				int ah = MeasureSpec.getSize(heightMeasureSpec);
				if (ah > 0) {
					// The width is passed as exact even when the parent gave only an upper bound.
					super.onMeasure(MeasureSpec.makeMeasureSpec(arWidth, MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(ah, MeasureSpec.EXACTLY));
					return;
				}
			}

			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(arHeight, MeasureSpec.EXACTLY));
		}
	}

	/**
	 * 设置布局宽高比
     * <p/>
	 * 此值是一个比率：height = width * aspect。
	 * <b>设置为0或者负数时按照系统默认处理</b>
	 * @param aspect height/width
     */
	public void setAspect(float aspect) {
		this.aspect = aspect;
	}

	/**
	 * 设置是否同时检查宽高
     * @param checkBothWidthAndHeight true - 同时检查宽高，false - 只检查宽
     */
	public void setCheckBothWidthAndHeight(boolean checkBothWidthAndHeight) {
		this.checkBothWidthAndHeight = checkBothWidthAndHeight;
	}

	/**
	 * 设置 android:layout_width 或者 android:layout_height
	 * 其中之一是 “fill_parent” 时，对宽高比的处理
	 * <p/>
	 * <ol>
	 * <li>true - 宽/高 以指定的值为准，高度/宽度通过系数的方式计算，因此有可能与
     * 指定的值不同</li>
	 * <li>false - 高度/宽度通过系数的方式计算，然后按照结果调整 layout_width 或者
	 * layout_height 的值</li>
     * </ol>
	 * <p/>
	 * 默认值为true。
	 *
	 * @param checkExactly 是否检查精确值
     */
	public void setCheckExactly(boolean checkExactly) {
		this.checkExactly = checkExactly;
	}

	public float getAspect() {
		return aspect;
	}
}
