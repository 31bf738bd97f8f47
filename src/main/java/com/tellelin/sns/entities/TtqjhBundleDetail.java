/*
 * Holds the detailed view of one package: name, id, time range, phone, per-table count, per-head
 * spend, introduction, address, bus, lan and lon, total price and dist fields. Every value is a
 * String with a plain getter and setter, and all fields start null.
 */
package com.tellelin.sns.entities;

/**
 * Unlike TtqjhBundle, it does not implement Serializable. It cannot be put into an Intent as a
 * Serializable extra without adding that interface.
 */
public class TtqjhBundleDetail {

	// 套餐名称
	private String pack_name;
	// 套餐id
	private String pack_id;
	// 宴会开始时间
	private String yy_btime;
	// 宴会截止时间
	private String yy_etime;
	// 电话
	private String tel;
	// 每桌人数
	private String Per_num;
	// 平均消费
	private String Per_capita;
	// 套餐简介
	private String pack_info;
	// 地址
	private String address;
	// 公交
	private String bus;
	// 纬度
	private String lan;
	// 经度
	private String lon;
	// 总价
	private String total_price;
	// 地区code
	private String dist_id;
	// 地区名称
	private String dist_name;
	// 地区类型
	private String dist_type;
	// 地区介绍
	private String dist_info;

	public String getTotal_price() {
		return total_price;
	}

	public void setTotal_price(String total_price) {
		this.total_price = total_price;
	}

	/**
	 * The Per_capita and Per_num fields begin with a capital letter. Gson matches JSON keys to
	 * these field names, not to the getter names.
	 */
	public String getPer_capita() {
		return Per_capita;
	}

	/**
	 * The parameter differs from the field only in case, so the assignment needs no this
	 * qualifier.
	 */
	public void setPer_capita(String per_capita) {
		Per_capita = per_capita;
	}

	public String getPer_num() {
		return Per_num;
	}

	public void setPer_num(String per_num) {
		Per_num = per_num;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBus() {
		return bus;
	}

	public void setBus(String bus) {
		this.bus = bus;
	}

	public String getDist_id() {
		return dist_id;
	}

	public void setDist_id(String dist_id) {
		this.dist_id = dist_id;
	}

	public String getDist_info() {
		return dist_info;
	}

	public void setDist_info(String dist_info) {
		this.dist_info = dist_info;
	}

	public String getDist_name() {
		return dist_name;
	}

	public void setDist_name(String dist_name) {
		this.dist_name = dist_name;
	}

	public String getDist_type() {
		return dist_type;
	}

	public void setDist_type(String dist_type) {
		this.dist_type = dist_type;
	}

	/**
	 * lan and lon stay strings. Converting them with Double.parseDouble before numeric use throws
	 * NumberFormatException on empty or malformed text.
	 */
	public String getLan() {
		return lan;
	}

	public void setLan(String lan) {
		this.lan = lan;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getPack_id() {
		return pack_id;
	}

	public void setPack_id(String pack_id) {
		this.pack_id = pack_id;
	}

	public String getPack_info() {
		return pack_info;
	}

	public void setPack_info(String pack_info) {
		this.pack_info = pack_info;
	}

	public String getPack_name() {
		return pack_name;
	}

	public void setPack_name(String pack_name) {
		this.pack_name = pack_name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getYy_btime() {
		return yy_btime;
	}

	public void setYy_btime(String yy_btime) {
		this.yy_btime = yy_btime;
	}

	public String getYy_etime() {
		return yy_etime;
	}

	public void setYy_etime(String yy_etime) {
		this.yy_etime = yy_etime;
	}
}
