/*
 * Declares an empty package-private class with no members.
 */
package com.alneren.video.quickmarkview;

class Version {
}
