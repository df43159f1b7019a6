/*
 * A runtime-retained annotation for types that carries one name string, which code can read
 * through reflection.
 */
package cn.soldalix.groups.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注 fragment 的名称
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface FragmentName {

	public String value();
}
