package com.tellelin.sns.listeners;

public interface OnMissionCompletedListener {
	/**
	 * 任务完成
	 * @param missionCode  任务代码
	 */
	void onMissionComplete(String missionCode);
	/**
	 * 任务被取消
	 * @param missionDes  任务描述
	 */
	void onMissionCancel(String missionDes);
}
