/*
 * Carries one comment record as string fields: author identity and avatar, the text, several time
 * fields, reply and oruser data, count, images, cityinfos, msgtype, praise, and amr, recorderPath
 * and seconds values. It is a plain bean with paired getters and setters and no validation. Every
 * field is null until set, and any string, including an empty one, is accepted. Serializable lets
 * whole instances be passed between screens as Intent extras.
 */
package com.tellelin.sns.entities;

import java.io.Serializable;

public class Comment implements Serializable {

	/**
	 * Explicit serialization id. Keep it unchanged when adding fields: Java serialization then
	 * still reads older streams and leaves the new fields null.
	 */
	private static final long serialVersionUID = -7060100126229662825L;
    private String gender;
    private String review_text;
    private String truetime;
    private String user_id;
    private String circel_id;
    private String user_name;
    /**
     * oruser and oruser_name are independent fields, so setting the code does not fill in the
     * name.
     */
    private String oruser;
    private String oruser_name;
    private String reply;
    private String activities_id;
    private String id;
    private String head_image;
    private String user;
    /**
     * count, praise and seconds are strings. A caller doing arithmetic must parse them first and
     * handle null or non-numeric text.
     */
    private String count;
    private String images;
    private String cityinfos;
    private String times;
    private String msgtype;
    private String praise;
    /**
     * time, truetime and times are three separate fields with no link between them, so setting one
     * leaves the others untouched.
     */
    private String time;
    private String recorderPath;
    private String seconds;
	private String amr;
    public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	
	public String getAmr() {
		return amr;
	}
	public void setAmr(String amr) {
		this.amr = amr;
	}
	public String getSeconds() {
		return seconds;
	}
	public void setSeconds(String seconds) {
		this.seconds = seconds;
	}
	public String getRecorderPath() {
		return recorderPath;
	}
	public void setRecorderPath(String recorderPath) {
		this.recorderPath = recorderPath;
	}
	public String getMsgtype() {
        return msgtype;
    }
    public void setMsgtype(String msgtype) {
        this.msgtype = msgtype;
    }
    public String getPraise() {
        return praise;
    }
    public void setPraise(String praise) {
        this.praise = praise;
    }
    public String getGender() {
        return gender;
    }
    public void setGender(String gender) {
        this.gender = gender;
    }
    public String getCityinfos() {
        return cityinfos;
    }
    public void setCityinfos(String cityinfos) {
        this.cityinfos = cityinfos;
    }
    public String getTimes() {
        return times;
    }
    public void setTimes(String times) {
        this.times = times;
    }
    /**
     * Images are held as one string, not a list, so any way of packing several images into it is
     * up to whoever writes and reads it.
     */
    public String getImages() {
        return images;
    }
    public void setImages(String images) {
        this.images = images;
    }
    public String getActivities_id() {
        return activities_id;
    }
    public void setActivities_id(String activities_id) {
        this.activities_id = activities_id;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getUser_name() {
        return user_name;
    }
    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
    public String getTruetime() {
        return truetime;
    }
    public void setTruetime(String truetime) {
        this.truetime = truetime;
    }
    public String getCount() {
        return count;
    }
    public void setCount(String count) {
        this.count = count;
    }
    public String getOruser_name() {
        return oruser_name;
    }
    public void setOruser_name(String oruser_name) {
        this.oruser_name = oruser_name;
    }
    public String getOruser() {
        return oruser;
    }
    public void setOruser(String oruser) {
        this.oruser = oruser;
    }
    public String getHead_image() {
        return head_image;
    }
    public void setHead_image(String head_image) {
        this.head_image = head_image;
    }
    public String getReply() {
        return reply;
    }
    public void setReply(String reply) {
        this.reply = reply;
    }
    public String getUser_id() {
        return user_id;
    }
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
    /**
     * user and user_id are separate strings, and neither setter updates the other.
     */
    public String getUser() {
        return user;
    }
    public void setUser(String user) {
        this.user = user;
    }
    public String getReview_text() {
        return review_text;
    }
    public void setReview_text(String review_text) {
        this.review_text = review_text;
    }
    public String getCircel_id() {
        return circel_id;
    }
    public void setCircel_id(String circel_id) {
        this.circel_id = circel_id;
    }
    
}
