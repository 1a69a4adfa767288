package com.alneren.analytics;

/**
 * Has no members, so it carries no behavior of its own.
 */
public class AppSizeCalculator {
}
