package com.milaro.oauth2.runkeeper.userdetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RunKeeperUserDetails {

    /**
     * Held as raw text; no date parsing happens in this class.
     */
    @Expose
    @SerializedName("birthday")
    private String birthday;
    /**
     * Picture fields hold the values exactly as sent, with no checks.
     */
    @Expose
    @SerializedName("large_picture")
    private String largePicture;
    /**
     * Stored as a String, so a JSON true or false arrives as the text "true" or "false".
     */
    @Expose
    @SerializedName("elite")
    private String elite;
    @Expose
    @SerializedName("gender")
    private String gender;
    @Expose
    @SerializedName("medium_picture")
    private String mediumPicture;
    @Expose
    @SerializedName("profile")
    private String profile;
    @Expose
    @SerializedName("small_picture")
    private String smallPicture;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("location")
    private String location;
    @Expose
    @SerializedName("normal_picture")
    private String normalPicture;

    /**
     * @return The birthday
     */
    public String getBirthday() {
        return birthday;
    }

    /**
     * @param birthday The birthday
     */
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }


    /**
     * @return The largePicture
     */
    public String getLargePicture() {
        return largePicture;
    }

    /**
     * @param largePicture The large_picture
     */
    public void setLargePicture(String largePicture) {
        this.largePicture = largePicture;
    }

    /**
     * @return The elite
     */
    public String getElite() {
        return elite;
    }

    /**
     * @param elite The elite
     */
    public void setElite(String elite) {
        this.elite = elite;
    }

    /**
     * @return The mediumPicture
     */
    public String getMediumPicture() {
        return mediumPicture;
    }

    /**
     * @param mediumPicture The medium_picture
     */
    public void setMediumPicture(String mediumPicture) {
        this.mediumPicture = mediumPicture;
    }

    /**
     * @return The gender
     */
    public String getGender() {
        return gender;
    }

    /**
     * @param gender The gender
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * @return The profile
     */
    public String getProfile() {
        return profile;
    }

    /**
     * @param profile The profile
     */
    public void setProfile(String profile) {
        this.profile = profile;
    }

    /**
     * @return The smallPicture
     */
    public String getSmallPicture() {
        return smallPicture;
    }

    /**
     * @param smallPicture The small_picture
     */
    public void setSmallPicture(String smallPicture) {
        this.smallPicture = smallPicture;
    }

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return The location
     */
    public String getLocation() {
        return location;
    }

    /**
     * @param location The location
     */
    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * @return The normalPicture
     */
    public String getNormalPicture() {
        return normalPicture;
    }

    /**
     * @param normalPicture The normal_picture
     */
    public void setNormalPicture(String normalPicture) {
        this.normalPicture = normalPicture;
    }

}
