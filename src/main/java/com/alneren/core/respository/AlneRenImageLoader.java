/*
 * Declares an empty image loader type with no fields or methods.
 */
package com.alneren.core.respository;

public class AlneRenImageLoader {
}
