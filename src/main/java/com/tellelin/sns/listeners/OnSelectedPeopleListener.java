package com.tellelin.sns.listeners;

public interface OnSelectedPeopleListener {

	/**
	 *
	 * @param names  名字
	 * @param ids id
	 */
	public void onSelectedPeople(String names,String ids);
}
