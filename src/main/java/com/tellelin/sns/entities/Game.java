/*
 * Describes one game entry for Gson JSON binding: id, name, playercount, icon, packagename,
 * detail, urla, urli and a list of image strings. Each accessor reads or writes its field
 * directly. getImagelist returns the stored list itself, so changes a caller makes to it show in
 * this object.
 */
package com.tellelin.sns.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;

public class Game implements Serializable {

	private static final long serialVersionUID = 377199015190697726L;
    private String id;
    private String name;
    private String playercount;
    private String urla;
    private String icon;
    private String urli;
    private String packagename;
    /**
     * Gson fills imagelist from the JSON key image. If that key is absent, the field stays null
     * rather than becoming an empty list.
     */
    @SerializedName("image")
    private LinkedList<String> imagelist;
    
	
    private String detail;
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getPlayercount() {
        return playercount;
    }
    public void setPlayercount(String playercount) {
        this.playercount = playercount;
    }
    public String getUrla() {
        return urla;
    }
    public void setUrla(String urla) {
        this.urla = urla;
    }
    public String getIcon() {
        return icon;
    }
    public void setIcon(String icon) {
        this.icon = icon;
    }
    public String getUrli() {
        return urli;
    }
    public void setUrli(String urli) {
        this.urli = urli;
    }
    public String getPackagename() {
        return packagename;
    }
    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }
	public LinkedList<String> getImagelist() {
		return imagelist;
	}
	public void setImagelist(LinkedList<String> imagelist) {
		this.imagelist = imagelist;
	}
    
}
