/*
 * Holds a task's completion flag and gold reward, both as strings. Callers compare complete as
 * text and must parse gold before doing arithmetic.
 */
package com.tellelin.sns.entities;

import java.io.Serializable;

public class TaskList  implements Serializable {
	private static final long serialVersionUID = 1L;
	private String complete;// 1:已经完成 0: 未完成
	private String gold;// 奖励金币
	public String getComplete() {
		return complete;
	}
	public void setComplete(String complete) {
		this.complete = complete;
	}
	public String getGold() {
		return gold;
	}
	public void setGold(String gold) {
		this.gold = gold;
	}

}
