/*
 * Holds one merchant's profile as plain strings: name, contact, type, phones, address and its
 * code, bus, introduction, postal code, business hours, city and the main contact phone. It has no
 * logic beyond getters and setters, and every field is null until set. It implements Serializable,
 * so a whole instance can travel as an Intent or Bundle extra.
 */
package com.tellelin.sns.entities;

import java.io.Serializable;

public class BusinessInfo implements Serializable {

  /**
   * Fixed version id for Java serialization. Changing it makes instances serialized under the old
   * value fail to deserialize with InvalidClassException.
   */
  private static final long serialVersionUID = 2305979040062496378L;

  // 商家名称
  private String dist_name;
  // 联系人
  private String dist_truename;
  // 商户类型
  private String dist_type;
  //联系电话（多个以英文,分隔）
  private String dist_tel;
  //商家地址ID
  private String address_code;
  //商家地址
  private String address;
  //地理坐标
  private String bus;
  //商家介绍
  private String dist_info;
  //其他电话
  private String other_tel;
  //邮政编码
  private String sf_code;
  // 营业开始时间
  private String yy_btime;
  // 营业结束时间
  private String yy_etime;
  // 地域信息（市）
  private String city;
  // 主联系电话(接收短信用)
  private String dist_tel_dm;
	public String getDist_truename() {
		return dist_truename;
	}
	public void setDist_truename(String dist_truename) {
		this.dist_truename = dist_truename;
	}
	public String getDist_tel() {
		return dist_tel;
	}
	/**
	 * Stores the string exactly as given. The comma-separated form for several numbers is not
	 * checked here, so splitting on commas is left to the reader.
	 */
	public void setDist_tel(String dist_tel) {
		this.dist_tel = dist_tel;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getAddress_code() {
		return address_code;
	}
	public void setAddress_code(String address_code) {
		this.address_code = address_code;
	}
	public String getDist_info() {
		return dist_info;
	}
	public void setDist_info(String dist_info) {
		this.dist_info = dist_info;
	}
	public String getOther_tel() {
		return other_tel;
	}
	public void setOther_tel(String other_tel) {
		this.other_tel = other_tel;
	}
	public String getSf_code() {
		return sf_code;
	}
	public void setSf_code(String sf_code) {
		this.sf_code = sf_code;
	}
	public String getYy_btime() {
		return yy_btime;
	}
	/**
	 * The opening and closing times are set independently, with no check on their order or format.
	 */
	public void setYy_btime(String yy_btime) {
		this.yy_btime = yy_btime;
	}
	public String getYy_etime() {
		return yy_etime;
	}
	public void setYy_etime(String yy_etime) {
		this.yy_etime = yy_etime;
	}
	public String getBus() {
		return bus;
	}
	public void setBus(String bus) {
		this.bus = bus;
	}
	public String getDist_type() {
		return dist_type;
	}
	public void setDist_type(String dist_type) {
		this.dist_type = dist_type;
	}
	public String getDist_name() {
		return dist_name;
	}
	public void setDist_name(String dist_name) {
		this.dist_name = dist_name;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getDist_tel_dm() {
		return dist_tel_dm;
	}
	public void setDist_tel_dm(String dist_tel_dm) {
		this.dist_tel_dm = dist_tel_dm;
	}

}
