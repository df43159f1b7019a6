/*
 * An abstract activity base adding nothing to GTHomeActivity.
 */
package cn.soldalix.oem.base;

import cn.soldalix.groups.ui.base.GTHomeActivity;

public abstract class LYBaseActvity extends GTHomeActivity {
}
