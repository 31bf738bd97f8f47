package com.easemob.chatuidemo.domain;

/**
 * A chat contact: a friend (UserDao), or a peer met in a post or a space (TempUserDao).
 */
public class EasemobUser extends ContactUser {
}
