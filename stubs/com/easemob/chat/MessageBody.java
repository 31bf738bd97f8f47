// Stand-in for the Easemob IM SDK 2.x message body base class.
package com.easemob.chat;

public abstract class MessageBody {
}
