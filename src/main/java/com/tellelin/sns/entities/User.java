/*
 * Holds one user's profile, counters and three embedded lists. The identity fields (user, ease,
 * gender, charm) have only getters. The profile fields, gold_coin and the lists have setters, so
 * code holding the cached copy can update those in place while the identity stays as loaded.
 * Serialization writes the whole object graph, so HeadImage, Visitor and Gift implement
 * Serializable as well, and the lists are LinkedLists, which are Serializable themselves.
 */
package com.tellelin.sns.entities;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * A user profile as the server sends it (login and info answers). The logged-in user is
 * cached on disk with Java serialization, so the lists must stay Serializable too.
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The user code: AppTest.newUser keys its phone table by it, and AppTest.chatLogIn passes it
	 * as the chat user name, with ease as the password.
	 */
	private String user;
	private String ease;// 环信密码
	private String user_name;
	private String head_image;
	private String gender;
	/**
	 * age and birthday are separate strings with separate setters, so changing one never updates
	 * the other.
	 */
	private String age;
	private String birthday;
	private String charm;
	/**
	 * The coin balance is text; to add to it a caller parses it, adds, and writes it back through
	 * setGold_coin.
	 */
	private String gold_coin;
	private String city_area;
	private String occupation;
	private String company;
	private String school;
	private String interest;
	private String haunt;
	private String signnature;
	private String space_background;
	private LinkedList<HeadImage> headlist;// 相册
	private LinkedList<Visitor> visitorlist;// 访客
	private LinkedList<Gift> giftlist;// 收到的礼物

	public String getUser() {
		return user;
	}

	public String getEase() {
		return ease;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getHead_image() {
		return head_image;
	}

	public void setHead_image(String head_image) {
		this.head_image = head_image;
	}

	public String getGender() {
		return gender;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getCharm() {
		return charm;
	}

	public String getGold_coin() {
		return gold_coin;
	}

	public void setGold_coin(String gold_coin) {
		this.gold_coin = gold_coin;
	}

	public String getCity_area() {
		return city_area;
	}

	public void setCity_area(String city_area) {
		this.city_area = city_area;
	}

	public String getOccupation() {
		return occupation;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getInterest() {
		return interest;
	}

	public void setInterest(String interest) {
		this.interest = interest;
	}

	public String getHaunt() {
		return haunt;
	}

	public void setHaunt(String haunt) {
		this.haunt = haunt;
	}

	public String getSignnature() {
		return signnature;
	}

	public void setSignnature(String signnature) {
		this.signnature = signnature;
	}

	public String getSpace_background() {
		return space_background;
	}

	public void setSpace_background(String space_background) {
		this.space_background = space_background;
	}

	/**
	 * Returns the field itself, so changes made through it change this User. Nothing here
	 * initialises the list, so it is null until it is set or parsed in; GalleryAdapter turns a
	 * null list into an empty one.
	 */
	public LinkedList<HeadImage> getHeadlist() {
		return headlist;
	}

	public void setHeadlist(LinkedList<HeadImage> headlist) {
		this.headlist = headlist;
	}

	public LinkedList<Visitor> getVisitorlist() {
		return visitorlist;
	}

	public void setVisitorlist(LinkedList<Visitor> visitorlist) {
		this.visitorlist = visitorlist;
	}

	public LinkedList<Gift> getGiftlist() {
		return giftlist;
	}

	public void setGiftlist(LinkedList<Gift> giftlist) {
		this.giftlist = giftlist;
	}

}
