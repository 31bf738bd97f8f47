package com.easemob.chatuidemo.domain;

/**
 * A pseudo-contact for one channel of system or party notices (ExtraUserDao); its user name is
 * the msgid of its ExtraMsg rows.
 */
public class ExtraUser extends ContactUser {
}
