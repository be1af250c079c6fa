/*
 * Holds one pet's profile, its owner and its album list, and each @JsonKey annotation names the
 * key for its field. id, isClick and dis have no key. getPetSizeIndex maps the size string to 0, 1
 * or 2. copy merges display fields from another Pet while never lowering likeNum.
 */
package com.kj99.solritec.bean;

import com.kj99.core.bean.BaseBean;
import com.kj99.core.json.annotation.ClassType;
import com.kj99.core.json.annotation.JsonKey;

import java.util.ArrayList;

public class Pet extends BaseBean{
	@JsonKey("pic_count")
	private int picCount;
	
	@JsonKey("like_num")
	private int likeNum;
	
	@JsonKey("album")
	@ClassType(Album.class)
	private ArrayList<Album> albums;
	
	private long id;
	@JsonKey("pet_name")
	private String petName;
	
	@JsonKey("pet_varieties")
	private String petVarieties;
	
	@JsonKey("pet_gender")
	private String petGender;
	
	@JsonKey("pet_birthday")
	private String petBirthday;
	
	@JsonKey("pet_type")
	private String petType;
	
	@JsonKey("pet_size")
	private String petSize;
	
	@JsonKey("pet_avatar")
	private String petAvatar;
	
	@JsonKey("owner_uid")
	private long ownerUid;
	
	@JsonKey("owner_avatar")
	private String ownerAvatar;
	
	@JsonKey("owner_name")
	private String ownerName;
	
	/**
	 * isClick and dis are not printed by toString.
	 */
	private boolean isClick;
	private double dis;

	public boolean isClick() {
		return isClick;
	}


	public void setClick(boolean isClick) {
		this.isClick = isClick;
	}


	public double getDis() {
		return dis;
	}


	public void setDis(double dis) {
		this.dis = dis;
	}


	public int getPicCount() {
		return picCount;
	}


	public void setPicCount(int picCount) {
		this.picCount = picCount;
	}


	public int getLikeNum() {
		return likeNum;
	}


	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}


	public ArrayList<Album> getAlbums() {
		return albums;
	}


	public void setAlbums(ArrayList<Album> albums) {
		this.albums = albums;
	}


	public long getId() {
		return id;
	}


	public void setId(long id) {
		this.id = id;
	}


	public String getPetName() {
		return petName;
	}


	public void setPetName(String petName) {
		this.petName = petName;
	}


	public String getPetVarieties() {
		return petVarieties;
	}


	public void setPetVarieties(String petVarieties) {
		this.petVarieties = petVarieties;
	}


	public String getPetGender() {
		return petGender;
	}


	public void setPetGender(String petGender) {
		this.petGender = petGender;
	}


	public String getPetBirthday() {
		return petBirthday;
	}


	public void setPetBirthday(String petBirthday) {
		this.petBirthday = petBirthday;
	}


	public String getPetType() {
		return petType;
	}


	public void setPetType(String petType) {
		this.petType = petType;
	}


	public String getPetSize() {
		return petSize;
	}
	
	/**
	 * Returns 0 for "s", 1 for "m" and 2 for any other value, so "l" and an unexpected string both
	 * give 2. petSize must be set before this is called, because equals is invoked on it directly.
	 */
	public int getPetSizeIndex() {
		return (petSize.equals("s")?0:(petSize.equals("m")?1:2));
	}


	public void setPetSize(String petSize) {
		this.petSize = petSize;
	}


	public String getPetAvatar() {
		return petAvatar;
	}


	public void setPetAvatar(String petAvatar) {
		this.petAvatar = petAvatar;
	}


	public long getOwnerUid() {
		return ownerUid;
	}


	public void setOwnerUid(long ownerUid) {
		this.ownerUid = ownerUid;
	}


	public String getOwnerAvatar() {
		return ownerAvatar;
	}


	public void setOwnerAvatar(String ownerAvatar) {
		this.ownerAvatar = ownerAvatar;
	}


	public String getOwnerName() {
		return ownerName;
	}


	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}


	@Override
	public String toString() {
		return "Pet [picCount=" + picCount + ", likeNum=" + likeNum
				+ ", albums=" + albums + ", id=" + id + ", petName=" + petName
				+ ", petVarieties=" + petVarieties + ", petGender=" + petGender
				+ ", petBirthday=" + petBirthday + ", petType=" + petType
				+ ", petSize=" + petSize + ", petAvatar=" + petAvatar
				+ ", ownerUid=" + ownerUid + ", ownerAvatar=" + ownerAvatar
				+ ", ownerName=" + ownerName + "]";
	}


	/**
	 * Overwrites only avatar, name and birthday, and takes these three through pet's getters.
	 * Every other field keeps this object's value.
	 */
	public void copy(Pet pet) {
		this.petAvatar=pet.getPetAvatar();
		this.petName=pet.getPetName();
		this.petBirthday=pet.getPetBirthday();
		// likeNum only moves up: with this.likeNum 5 and pet's 3 it stays 5, and with pet's 8 it
		// becomes 8.
		if(pet.getLikeNum()>this.likeNum){
			this.likeNum=pet.getLikeNum();
		}
	}

	
}
