/*
 * Stand-in for the protection tool's marker annotation on MSProxy and OpDispatcher: it only marks
 * a class and changes nothing.
 */
package com.bytedance;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface JProtect {
}
