/*
 * Abstract class declaring no members, so subclasses inherit no behavior from it.
 */
package com.alneren.video.players.alneren;

public abstract class BasePlayerComponent {
}
