/*
 * Stores one package offer as strings: ids, category, time range, name, address, prices, photo,
 * distance, avg_price and p_num. TtqjhBundleAdapter reads name, total_price, p_num, both times,
 * address and photo_url to draw a row, and returns packageID as the business_id extra.
 */
package com.tellelin.sns.entities;

import java.io.Serializable;

/**
 * Serializable without an explicit serialVersionUID, so the JVM derives one from the class shape.
 * Adding or renaming a field then stops earlier serialized copies from being read.
 */
public class TtqjhBundle implements Serializable {

	//商家ID
	private String business_id;
	//套餐ID
	private String packageID;
	//时间
	private String yy_btime;
	//商家分类
	private String categoriess;

	/**
	 * The adapter prints yy_etime after yy_btime, with a hyphen between them.
	 */
	private String yy_etime;
	//商家名称
	private String name;
	//商家地址
	private String address;
	//鲨鱼币价
	private String market_price;
	//优惠价
	private String total_price;
	private String photo_url;
	//公里
	private String distance;
	private String avg_price;
	/**
	 * p_num is shown as the row's people count and returned as the nums extra, while total_price
	 * becomes the cost extra.
	 */
	private String p_num;
	
	public String getTotal_price() {
		return total_price;
	}
	public void setTotal_price(String total_price) {
		this.total_price = total_price;
	}
	public String getMarket_price() {
		return market_price;
	}
	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getPhoto_url() {
		return photo_url;
	}
	public void setPhoto_url(String photo_url) {
		this.photo_url = photo_url;
	}
	public String getYy_etime() {
		return yy_etime;
	}
	public void setYy_etime(String yy_etime) {
		this.yy_etime = yy_etime;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPackageID() {
		return packageID;
	}
	public void setPackageID(String packageID) {
		this.packageID = packageID;
	}
	public String getBusiness_id() {
		return business_id;
	}
	public void setBusiness_id(String business_id) {
		this.business_id = business_id;
	}
	public String getCategoriess() {
		return categoriess;
	}
	public void setCategoriess(String categoriess) {
		this.categoriess = categoriess;
	}
	public String getYy_btime() {
		return yy_btime;
	}
	public void setYy_btime(String yy_btime) {
		this.yy_btime = yy_btime;
	}
	public String getAvg_price() {
		return avg_price;
	}
	public void setAvg_price(String avg_price) {
		this.avg_price = avg_price;
	}
	public String getP_num() {
		return p_num;
	}
	public void setP_num(String p_num) {
		this.p_num = p_num;
	}

}
