/*
 * Declares IEventManager as an interface that has no members.
 */
package com.alneren.shop.component.productrail.interfaces

interface IEventManager
