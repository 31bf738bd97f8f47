/*
 * Binds a list of Party records to list rows and runs the join flow for each row's button. getView
 * fills a recycled holder with the party's times, title, joined count, cost, deadline, optional
 * image and location, then binds two click handlers. The portrait handler opens the user's own
 * space or the poster's space through the hosting MainActivity, so the AQuery context must be that
 * activity or the cast throws. The join handler chains checkParty, an agreement dialog and
 * joinParty, falling back to a payment when joinParty reports an error. Success on either path
 * marks the Party joined in place, adds one to its count and redraws the list.
 */
package com.tellelin.sns.adpters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.MToast;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.framework.WebViewActivity;
import com.tellelin.framework.ui.CircleUserImageView;
import com.tellelin.framework.ui.NetImageView;
import com.tellelin.framework.utils.PayResult;
import com.tellelin.framework.utils.PayUtils;
import com.tellelin.sns.Global;
import com.tellelin.sns.acts.MainActivity;
import com.tellelin.sns.acts.MySpaceActivity;
import com.tellelin.sns.acts.PersonSpaceActivity;
import com.tellelin.sns.entities.Party;
import com.tellelin.sns.listeners.OnExitListener;
import com.tellelin.sns.ui.DialogAgreement;
import com.tellelin.ttqjh.R;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONObject;

public class HdAdapter extends BaseAdapter{

	/**
	 * Supplies the context for inflating rows, casting to the host activity and showing toasts,
	 * and is passed to every Global network call.
	 */
	private AQuery aq;
	/**
	 * Held by reference, not copied: the join flow mutates these Party objects in place and then
	 * calls notifyDataSetChanged to show the change.
	 */
	private LinkedList<Party> list;

	public HdAdapter(AQuery aq, LinkedList<Party> list) {
		this.aq = aq;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are inflated only when the list has no recycled view; otherwise the holder stored
		// as the tag is reused and every field is overwritten below.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(aq.getContext()).inflate(R.layout.item_hd, null);
			holder.ivPortrait = (CircleUserImageView) convertView.findViewById(R.id.iv_icon);
			holder.ivImage = (NetImageView) convertView.findViewById(R.id.iv_image);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvLocation = (TextView) convertView.findViewById(R.id.tv_loc);
			holder.tvDetail = (TextView) convertView.findViewById(R.id.tv_detail);
			holder.tvTheme = (TextView) convertView.findViewById(R.id.tv_theme);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tvJoined = (TextView) convertView.findViewById(R.id.tv_numjoined);
			holder.tvA1 = (TextView) convertView.findViewById(R.id.tv_a1);
			holder.tvTimeRemain = (TextView) convertView.findViewById(R.id.tv_timeremain);
			holder.btnJoin = (TextView) convertView.findViewById(R.id.btn_join);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Party party = list.get(position);
		
		holder.ivPortrait.setImageUrl(party.getHead());
		// For btime "10:00" and etime "12:00" this shows "10:00至12:00结束".
		holder.tvTime.setText(party.getBtime()+"至"+party.getEtime()+"结束");
		holder.tvTheme.setText(party.getTitle());
		holder.tvJoined.setText(party.getJoin()+"人");
		holder.tvDetail.setText(party.getDesc());
		holder.tvPrice.setText(String.valueOf(party.getCost())+"元");
		holder.tvTimeRemain.setText("报名截止: "+party.getLtime());
		// A null image hides the view but keeps its layout space, because INVISIBLE is used rather
		// than GONE.
		if(party.getImg() != null){
			holder.ivImage.setVisibility(View.VISIBLE);
			holder.ivImage.setImageUrl(party.getImg());
		}else{
			holder.ivImage.setVisibility(View.INVISIBLE);
		}
		// City and city details are joined with no separator.
		holder.tvLocation.setText(party.getCity() + party.getCityinfos());
		
		holder.ivPortrait.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Compares the logged-in user's code with the party's poster: a match opens the
				// own space with no extras, and any other poster opens a person space with the
				// poster's code under "usercode".
				if(Global.getUserInstance().getUser().equals(party.getUser())){
					((MainActivity) aq.getContext()).goTo(MySpaceActivity.class);
				}else{
					Intent i = new Intent();
					i.putExtra("usercode", party.getUser());
					((MainActivity) aq.getContext()).goTo(PersonSpaceActivity.class, i);
				}
			}
		});
		
		// Each bind replaces the join listener, so a recycled row always acts on the party now
		// shown in it.
		showJoinState(party, holder.btnJoin, convertView.getTag().toString());
		holder.btnJoin.setOnClickListener(new JoinPartyListener(party));
		
		return convertView;
	}
	
	@SuppressWarnings("unused")
	private void goTo(String title, String url){
		Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.setClass(aq.getContext(), WebViewActivity.class);
		aq.getContext().startActivity(intent);
		((Activity) aq.getContext()).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	/**
	 * Only state "3" disables the button; any state other than "0" to "3" leaves the text and
	 * enabled flag that a recycled row last had.
	 */
	private void showJoinState(Party party, TextView btnJoin, String viewId){
		String state = party.getState();
		if("3".equals(state)){ // 已结束
			btnJoin.setEnabled(false);
			btnJoin.setText("已结束");
		}else if("2".equals(state)){ // 已满员
			btnJoin.setEnabled(true);
			btnJoin.setText("已满员");
		}else if("1".equals(state)){ // 已报名
			btnJoin.setEnabled(true);
			btnJoin.setText("已报名");
		}else if("0".equals(state)){ // 进行中
			btnJoin.setEnabled(true);
			btnJoin.setText("进行中");
		}
	}
	
	/**
	 * Captures the party at bind time, so the whole asynchronous chain works on that one Party
	 * object even if the row is rebound meanwhile.
	 */
	class JoinPartyListener implements View.OnClickListener{

		private Party party2join;
		
		public JoinPartyListener(Party p) {
			party2join = p;
		}
		
		@Override
		public void onClick(View v) {
			// The agreement dialog appears only after checkParty completes; a fault or error here
			// ends the flow with no feedback.
			Global.getInstance().checkParty(aq, party2join.getId(), new OnResultReturnListener() {
				
				@Override
				public void onFault(Throwable e) {
					
				}
				
				@Override
				public void onError(MAppException e) {
					
				}
				
				@Override
				public void onComplete(JSONObject response) {
					// The dialog's onExit counts as the user accepting the terms and starts the
					// join request; onCancel does nothing.
					new DialogAgreement(aq.getContext(), R.style.Translucent_NoTitle, new OnExitListener() {

						@Override
						public void onExit() {
							Global.getInstance().joinParty(aq, party2join.getId(), new OnResultReturnListener() {
								
								@Override
								public void onFault(Throwable e) {
									
								}
								
								// 报名接口返回错误时转入支付流程
								@Override
								public void onError(MAppException e) {
									String money = party2join.getCost();
									HashMap<String, String> hm = new HashMap<String, String>();
									hm.put("user", Global.getUserInstance().getUser());
									hm.put("partyid", party2join.getId());
									
									Gson gson = new Gson();
									// Sent to the payment as a JSON object such as
									// {"user":"u1","partyid":"p9"}, built from a HashMap, so key
									// order is not fixed.
									String params = gson.toJson(hm);
									
									new PayUtils(new Handler(){
										@SuppressWarnings("unused")
										public void handleMessage(Message msg) {
											switch (msg.what) {
											case 1:
												// Only messages with what equal to 1 are handled;
												// their obj is the raw payment result string, which
												// PayResult parses into a status.
												PayResult payResult = new PayResult((String) msg.obj);
					                            String resultInfo = payResult.getResult();
					                            String resultStatus = payResult.getResultStatus();
					                            
					                            // resultStatus 为“9000”代表支付成功
					                            if (TextUtils.equals(resultStatus, "9000")) {
					                            	// A successful payment updates the party like a
					                            	// direct join, but it does not call sendData.
					                            	party2join.setState("1");
													party2join.setJoin(party2join.getJoin()+1);
													HdAdapter.this.notifyDataSetChanged();
													MToast.showToast(aq.getContext(), "报名成功.",2 * 1000);
					                            } else {
					                                // “8000”代表支付结果还在等待确认
					                                if (TextUtils.equals(resultStatus, "8000")) {
					                                	MToast.showToast(aq.getContext(), "支付结果确认中",1 * 1000);
					                                }else{
					                                	MToast.showToast(aq.getContext(), "支付失败",1 * 1000);
					                                }
					                            }
												break;
											}
										};
									})
									.pay(party2join.getTitle(), params, money, (Activity) aq.getContext());
								}
								
								@Override
								public void onComplete(JSONObject response) {
									// For a party with join 4, the row shows "5人" and the joined
									// label after the redraw.
									party2join.setState("1");
									party2join.setJoin(party2join.getJoin()+1);
									HdAdapter.this.notifyDataSetChanged();
									MToast.showToast(aq.getContext(), "报名成功.",2 * 1000);
									// Reports task state "5" once a direct join succeeds; every
									// outcome of that request is ignored.
									sendData("5");
								}
							});
						}
						
						@Override
						public void onCancel() {
							
						}
					}, "报名成功后,将不允许退款,不论有多少人报名,活动都会准时举行.").show();
				}
			});
		}
	}
	private void sendData(String num){
		// Fire-and-forget: the three callbacks are empty, so neither failure nor success changes
		// the UI.
		Global.getInstance().taskSate(aq, num, new OnResultReturnListener() {
			
			@Override
			public void onFault(Throwable e) {
				
			}
			
			@Override
			public void onError(MAppException e) {
				
			}
			
			@Override
			public void onComplete(JSONObject response) {
				
			}
		});
	}

	static class ViewHolder{
		TextView 		tvTime, 
						tvTheme, 
						tvA1, 
						tvJoined, 
						tvTimeRemain, 
						tvPrice, 
						tvLocation, 
						tvDetail, 
						btnJoin;
		NetImageView 	ivImage;
		CircleUserImageView	ivPortrait;
	}
}
