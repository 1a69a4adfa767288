/*
 * Declares a marker interface with no members, which UserInfo implements.
 */
package com.dalvatec.utils.userdata

interface IUserInfo {

}
