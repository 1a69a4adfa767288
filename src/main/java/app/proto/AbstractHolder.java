/*
 * Declares an empty abstract class with no fields, constructors or methods.
 */
package app.proto;

public abstract class AbstractHolder {}
