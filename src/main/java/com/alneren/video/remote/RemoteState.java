/*
 * Declares an empty public class with no fields or methods.
 */
package com.alneren.video.remote;

public class RemoteState {
}
