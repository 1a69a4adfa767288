/*
 * Declares an abstract base class whose static initialize method does nothing when called.
 */
package app.base;

public abstract class Bootstrap {
    public static void initialize() {}
}
