/*
 * Declares an empty public class with no fields or methods.
 */
package com.fc.twitter;

public class TweetTheme {
}
