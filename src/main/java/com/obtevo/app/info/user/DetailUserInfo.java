/*
 * Extends UserInfo without adding fields or methods, so it behaves exactly like UserInfo.
 */
package com.obtevo.app.info.user;

public class DetailUserInfo extends UserInfo {
}
