/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.alneren.video.players.alneren;

public class ResizeMode {
}
