/*
 * Declares an empty abstract class with no members to inherit.
 */
package com.dalvatec.utils;

public abstract class UtilsBaseB2 {
}
