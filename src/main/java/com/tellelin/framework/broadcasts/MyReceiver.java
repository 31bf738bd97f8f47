/*
 * Handles JPush broadcasts in two ways. When the user opens a notification, onReceive reads the
 * integer "type" from the extra JSON and starts the matching screen. For every other action,
 * handlePushMessage stores the pushed data as invite messages, channel contacts, party notices or
 * system notices through the DAOs, and then calls notifyActivity to send an "mra" broadcast. The
 * context field is set on each onReceive before any other step, because the async callbacks and
 * notifyActivity read it later.
 */
package com.tellelin.framework.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.androidquery.AQuery;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.framework.utils.EaseUtils;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.sns.Global;
import com.tellelin.sns.activity.TucaoDetailActivity;
import com.tellelin.sns.acts.ExtraMsgActivity;
import com.tellelin.sns.acts.NewFriendsMsgActivity;
import com.tellelin.sns.entities.Dynamic;
import com.easemob.chatuidemo.db.ExtraMsgDao;
import com.easemob.chatuidemo.db.ExtraUserDao;
import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.easemob.chatuidemo.db.TempUserDao;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.EasemobUser;
import com.easemob.chatuidemo.domain.ExtraMsg;
import com.easemob.chatuidemo.domain.ExtraMsg.EventType;
import com.easemob.chatuidemo.domain.ExtraUser;
import com.easemob.chatuidemo.domain.InviteMessage;
import com.easemob.chatuidemo.domain.InviteMessage.InviteMesageStatus;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver{
	
	private static final String TAG = "framework";
	/**
	 * Values of the integer "type" field in the push extra JSON; both onReceive and
	 * handlePushMessage switch on these, and any other value matches no case and is ignored.
	 */
	private static final int ADD_FRIEND = 1000;//添加好友
	private static final int ISCHOSE = 2000;//选定了参与活动
	private static final int INVITE_ACT = 2200;//活动邀请
	private static final int ACT_BEGIN = 2400;//活动即将开始
	private static final int FRIEND_ACT = 2600;//好友活动
	private static final int SYSMSG = 3000;//系统消息
	private static final int AGREE_FRIEND = 1200;//同意添加好友
	private static final int REFUSE_FRIEND = 1210;//拒绝添加好友
	private static final int GAMEMSG = 4000;
	private static final int SECRETMSG = 5000;
	private static final int SECRETMSG_REPLY = 5200;
	/**
	 * Replaced on every onReceive, so the helper methods and network callbacks use the context of
	 * the latest broadcast.
	 */
	private Context context;
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		Bundle bundle = intent.getExtras();
		Log.i(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " +   printBundle(bundle));
        // Only the notification-opened action takes this branch; any other JPush action, whether a
        // message or a received notification, goes to handlePushMessage.
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
        	String extraJson = (String) bundle.get(JPushInterface.EXTRA_EXTRA);
    		// An absent or empty extra means there is no type to dispatch on, so opening such a
    		// notification does nothing.
    		if(extraJson == null || "".equals(extraJson))
    			return;
    		
    		// Any exception here, including a missing "type" or malformed JSON, is swallowed by
    		// the empty catch, so the tap simply opens nothing.
    		try {
	    		JSONObject ob = new JSONObject(extraJson);
	            
	    		int type = ob.getInt("type");
	    		
    		switch(type){
			case ADD_FRIEND:
			case AGREE_FRIEND:
			case REFUSE_FRIEND:
				// The open is reported to JPush before the screen starts. FLAG_ACTIVITY_NEW_TASK
				// is needed because a receiver's context is not an Activity.
				JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));
	        	Intent friend = new Intent(context, NewFriendsMsgActivity.class);
	        	friend.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		context.startActivity(friend);
				break;
			case GAMEMSG:
				break;
			case INVITE_ACT:
				JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));
				Intent act = new Intent(context,ExtraMsgActivity.class);
				// The "u2" prefix plus the ordinal of ACT gives the same key that
				// handlePushMessage uses for the invite channel, so the screen shows that
				// channel's stored notices.
				act.putExtra("msgid", "u2"+EventType.ACT.ordinal());
				act.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		    context.startActivity(act);
				break;
			case ISCHOSE:
				break;
			case FRIEND_ACT:
				JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));
				Intent friendAct = new Intent(context,ExtraMsgActivity.class);
				friendAct.putExtra("msgid", "u1"+EventType.ACT.ordinal());
				friendAct.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		    context.startActivity(friendAct);
				break;
			case ACT_BEGIN:
				JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));
				Intent starts = new Intent(context,ExtraMsgActivity.class);
				starts.putExtra("msgid", "u3"+EventType.ACT.ordinal());
				starts.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		    context.startActivity(starts);
				break;
			case SYSMSG:
				JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));
				Intent system = new Intent(context, ExtraMsgActivity.class);
				system.putExtra("msgid", "u4"+EventType.SYSTEM.ordinal());
				system.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		context.startActivity(system);
				break;
			case SECRETMSG:
				// Here "data" holds an id. hp5000 fetches the item asynchronously, and the screen
				// opens only when the request succeeds, because onFault and onError do nothing.
				// Unlike the other cases, no open is reported to JPush.
				String id = ob.getString("data");
				Global.getInstance().hp5000(new AQuery(context), id, new OnResultReturnListener() {
					
					@Override
					public void onFault(Throwable e) {
					}
					
					@Override
					public void onError(MAppException e) {
					}
					
					@Override
					public void onComplete(JSONObject ro) {
						String data;
						try {
							// The response's "data" string is parsed into a Dynamic and passed
							// whole to the detail screen under the "dynamic" key.
							data = ro.getString("data");
							Dynamic dynamic = JsonUtils.parse2Obj(data, Dynamic.class);
							
							
							Intent detail = new Intent(context, TucaoDetailActivity.class);
							detail.putExtra("dynamic", dynamic);
							detail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(detail);
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				break;
			case SECRETMSG_REPLY:
				// Same flow as the 5000 case, but the lookup uses hp5200 with the id carried in
				// "data".
				String  replyDynamicId = ob.getString("data");
				Global.getInstance().hp5200(new AQuery(context), replyDynamicId, new OnResultReturnListener() {
					
					@Override
					public void onFault(Throwable e) {
					}
					
					@Override
					public void onError(MAppException e) {
					}
					
					@Override
					public void onComplete(JSONObject ro) {
						String data;
						try {
							data = ro.getString("data");
							
							Log.i("framwork", data);
							Dynamic dynamic = JsonUtils.parse2Obj(data, Dynamic.class);
						
							
							Intent detail = new Intent(context, TucaoDetailActivity.class);
							detail.putExtra("dynamic", dynamic);
							detail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(detail);
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				break;
			}
    		}catch(Exception e){}
        }else{
        	handlePushMessage(bundle, intent);
        }
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
	    StringBuilder sb = new StringBuilder();
	    // Notification id is read as an int and the connection flag as a boolean. Every other key
	    // is read with getString, so a non-string value shows up as null in the log text.
	    for (String key : bundle.keySet()) {
	        if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
	            sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
	        }else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
	            sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
	        } else {
	            sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
	        }
	    }
	    return sb.toString();
	}
	
	private void handlePushMessage(Bundle bundle,Intent intent){
		
		// alert is read before the empty check so the anonymous callbacks below can capture it and
		// use it as the notice name.
		String extraJson = (String) bundle.get(JPushInterface.EXTRA_EXTRA);
		
		String alert = bundle.getString(JPushInterface.EXTRA_ALERT);
		
		if(extraJson == null || "".equals(extraJson))
			return;
		
		try {
		JSONObject ob = new JSONObject(extraJson);
            
        int type = ob.getInt("type");
        
        switch(type){
		case ADD_FRIEND:
			// Every field is read with getString, so a missing key throws JSONException and
			// nothing is saved. For "type", getString turns the number into text, for example 1000
			// becomes "1000".
			InviteMessage invitation = new InviteMessage();
			invitation.setFrom(ob.getString("user_name"));
			invitation.setReason(ob.getString("content"));
			invitation.setType(ob.getString("type"));
			invitation.setUsercode(ob.getString("oruser"));
			invitation.setIcon(ob.getString("head_image"));
			invitation.setTime(System.currentTimeMillis());
			invitation.setStatus(InviteMesageStatus.BEINVITEED);
			notifyNewInviteMessage(invitation);
			break;
		case GAMEMSG:
			break;
		case INVITE_ACT:
			// The unread count is taken from a newly built ExtraUser rather than from stored data,
			// so the value saved is that object's starting count plus one.
			ExtraUser inviteChannel=new ExtraUser();
			inviteChannel.setUsername("u2"+EventType.ACT.ordinal());
			inviteChannel.setNick("邀请活动提醒");
			inviteChannel.setGender("");
			inviteChannel.setIcon("");
			int unreadCount = inviteChannel.getUnreadMsgCount();
			inviteChannel.setUnreadMsgCount(unreadCount+1);
			// The channel contact is saved before the party request, so the channel exists even
			// when the request later fails.
			ExtraUserDao.getInstance().saveContact(inviteChannel);
			String invitedPartyId = ob.getString("data");
			// Party details arrive asynchronously. On success the raw "data" JSON becomes the
			// notice body under the channel's key, and page 1 is signalled. onFault and onError
			// leave no notice.
			Global.getInstance().requstPartyDetail(new AQuery(context), invitedPartyId, new OnResultReturnListener() {
				
				@Override
				public void onFault(Throwable e) {
				}
				
				@Override
				public void onError(MAppException e) {
				}
				
				@Override
				public void onComplete(JSONObject ro) {
					String data;
					try {
						data = ro.getString("data");
						ExtraMsg notice = new ExtraMsg();
						notice.setEventtype(ExtraMsg.EventType.ACT);
						notice.setMsgbody(data);
						notice.setMsgid("u2"+EventType.ACT.ordinal());
						notice.setMsgName(alert);
						notice.setMsgtime(System.currentTimeMillis()); 
						ExtraMsgDao.getInstance().saveMessage(notice);
						notifyActivity(1);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
			break;
		case ISCHOSE:
			break;
		case FRIEND_ACT:
			// Same steps as the invite case, with the "u1" channel key and its own nickname.
			ExtraUser friendChannel = new ExtraUser();
			friendChannel.setUsername("u1"+EventType.ACT.ordinal());
			friendChannel.setNick("好友活动提醒");
			friendChannel.setGender("");
			friendChannel.setIcon("");
			int unreadmsg1 = friendChannel.getUnreadMsgCount();
			friendChannel.setUnreadMsgCount(unreadmsg1+1);
			ExtraUserDao.getInstance().saveContact(friendChannel);
			String friendPartyId = ob.getString("data");
			Global.getInstance().requstPartyDetail(new AQuery(context), friendPartyId, new OnResultReturnListener() {
				
				@Override
				public void onFault(Throwable e) {
				}
				
				@Override
				public void onError(MAppException e) {
				}
				
				@Override
				public void onComplete(JSONObject ro) {
					String data;
					try {
						data = ro.getString("data");
						ExtraMsg notice = new ExtraMsg();
						notice.setEventtype(ExtraMsg.EventType.ACT);
						notice.setMsgbody(data);
						notice.setMsgid("u1"+EventType.ACT.ordinal());
						notice.setMsgName(alert);
						notice.setMsgtime(System.currentTimeMillis()); 
						ExtraMsgDao.getInstance().saveMessage(notice);
						notifyActivity(1);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
			break;
		case ACT_BEGIN:
			// Same steps as the invite case, with the "u3" channel key.
			ExtraUser beginChannel = new ExtraUser();
			beginChannel.setUsername("u3"+EventType.ACT.ordinal());
			beginChannel.setNick("活动开始提醒");
			beginChannel.setGender("");
			beginChannel.setIcon("");
			int unreadmsg = beginChannel.getUnreadMsgCount();
			beginChannel.setUnreadMsgCount(unreadmsg+1);
			ExtraUserDao.getInstance().saveContact(beginChannel);
			String beginPartyId = ob.getString("data");
			Global.getInstance().requstPartyDetail(new AQuery(context), beginPartyId, new OnResultReturnListener() {
				
				@Override
				public void onFault(Throwable e) {
				}
				
				@Override
				public void onError(MAppException e) {
				}
				
				@Override
				public void onComplete(JSONObject ro) {
					String data;
					try {
						data = ro.getString("data");
						ExtraMsg notice = new ExtraMsg();
						notice.setEventtype(ExtraMsg.EventType.ACT);
						notice.setMsgbody(data);
						notice.setMsgid("u3"+EventType.ACT.ordinal());
						notice.setMsgName(alert);
						notice.setMsgtime(System.currentTimeMillis()); 
						ExtraMsgDao.getInstance().saveMessage(notice);
						notifyActivity(1);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
			break;
		case SYSMSG:
			ExtraUser systemuser = new ExtraUser();
			systemuser.setUsername("u4"+EventType.SYSTEM.ordinal());
			systemuser.setNick("系统消息");
			systemuser.setGender("");
			systemuser.setIcon("");
			int unread = systemuser.getUnreadMsgCount();
			systemuser.setUnreadMsgCount(unread+1);
			ExtraUserDao.getInstance().saveContact(systemuser);
			// No network call is made: the alert text serves as both body and name, and page 2 is
			// signalled rather than 1.
			ExtraMsg notice = new ExtraMsg();
			notice.setEventtype(ExtraMsg.EventType.SYSTEM);
			notice.setMsgbody(alert);
			notice.setMsgid("u4"+EventType.SYSTEM.ordinal());
			notice.setMsgName(alert);
			notice.setMsgtime(System.currentTimeMillis()); 
			ExtraMsgDao.getInstance().saveMessage(notice);
			notifyActivity(2);
			break;
		case AGREE_FRIEND:
			// The friend is rebuilt from the push fields, and EaseUtils.setUserHeader runs on it
			// before it is saved.
			EasemobUser newFriend = new EasemobUser();
			newFriend.setUsername(ob.getString("oruser"));
			newFriend.setNick(ob.getString("user_name"));
			newFriend.setGender(ob.getString("gender"));
			newFriend.setIcon(ob.getString("head_image"));
			EaseUtils.setUserHeader(newFriend);
			Map<String,EasemobUser> tempcontactList = Global.getInstance().getTempContactList();
			Map<String,EasemobUser> contactList = Global.getInstance().getContactList();
			// The in-memory map decides between insert and update, for example a username not yet
			// in the temp list is saved, one already present is updated. The same check is then
			// repeated against the main contact list.
			if (!tempcontactList.containsKey(newFriend.getUsername())) {
				TempUserDao.getInstance().saveContact(newFriend);
			}else{
				TempUserDao.getInstance().updateContact(newFriend);
			}
			if(!contactList.containsKey(newFriend.getUsername())){
				UserDao.getInstance().saveContact(newFriend);
			}else{
				UserDao.getInstance().updateContact(newFriend);
			}
			// After both stores are updated, an accepted invite entry is recorded with fixed
			// reason text and BEAGREED status.
			InviteMessage invitemessage = new InviteMessage();
			invitemessage.setFrom(ob.getString("user_name"));
			invitemessage.setReason("同意加您为好友");
			invitemessage.setGender(ob.getString("gender"));
			invitemessage.setType(ob.getString("type"));
			invitemessage.setUsercode(ob.getString("oruser"));
			invitemessage.setIcon(ob.getString("head_image"));
			invitemessage.setTime(System.currentTimeMillis());
			invitemessage.setStatus(InviteMesageStatus.BEAGREED);
			notifyNewInviteMessage(invitemessage);
			break;
		case REFUSE_FRIEND:
			// Unlike the accept case, the reason comes from the pushed "content". No contact store
			// is touched.
			InviteMessage refusal = new InviteMessage();
			refusal.setFrom(ob.getString("user_name"));
			refusal.setReason(ob.getString("content"));
			refusal.setGender(ob.getString("gender"));
			refusal.setType(ob.getString("type"));
			refusal.setUsercode(ob.getString("oruser"));
			refusal.setIcon(ob.getString("head_image"));
			refusal.setTime(System.currentTimeMillis());
			refusal.setStatus(InviteMesageStatus.BEREFUSED);
			notifyNewInviteMessage(refusal);
			break;
		}
		
		} catch (JSONException e) {
            e.printStackTrace();
            return;
        }
		
	} 
	
	/**
	 * Delegates to saveInviteMsg, which does the storing and the unread bump.
	 */
	private void notifyNewInviteMessage(InviteMessage msg){
		saveInviteMsg(msg);
	}
	
	private void saveInviteMsg(InviteMessage msg) {
        	InviteMessgeDao inviteMessgeDao = InviteMessgeDao.getInstance();
	    //保存msg
    	inviteMessgeDao.saveMessage(msg);
        //未读数加1
    	EasemobUser newfriends = Global.getInstance().getContactList().get("item_new_friends");
    	// The bump changes only the in-memory "item_new_friends" entry of the contact list. That
    	// entry must exist, otherwise get returns null and this line throws.
    	newfriends.setUnreadMsgCount(newfriends.getUnreadMsgCount()+1);
    	notifyActivity(2);
	}
	
	/**
	 * Sends an implicit broadcast with action "mra" and an int "page" extra. In this class 1
	 * follows party notices, and 2 follows system notices and invite messages. It relies on
	 * context having been set by onReceive.
	 */
	private void notifyActivity(int page){
		Intent intent = new Intent("mra");
		intent.putExtra("page", page);
		context.sendBroadcast(intent);
	}
}
