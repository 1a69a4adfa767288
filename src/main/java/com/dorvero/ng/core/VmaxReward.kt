/*
 * Holds one optional reward value of any type, null until set.
 */
package com.dorvero.ng.core

class VmaxReward<T> {
    var value: T? = null
    constructor(){}
}
