/*
 * Mutable holder of fourteen fields (name, avatar, email, age, phone numbers, address parts, code,
 * link and two free-text fields), each stored as given by its setter. Only the note and remark
 * getters guard against null, returning an empty string instead, and the note is also offered
 * URL-encoded.
 */
package com.quasanor.VRSport.bean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/***
 * 用于上报的个人信息
 */

public class ReportInfo {

    private String nickname;

    private String avatar;

    private String email;

    private int age;

    private String note;

    private String city;

    private String district;

    private String street;

    private String remark;

    private String code;

    private String link;

    private String zip;

    private String phone;

    private String mobile;

    public String getEmail() {
        return email;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getAge() {
        return age;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getNote() {

        // A note never set, or set to null, reads as "", so getEncodedNote always has a string to
        // encode.
        if (note == null)
            return "";

        return note;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getCode() {
        return code;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getLink() {
        return link;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getZip() {
        return zip;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPhone() {
        return phone;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getMobile() {
        return mobile;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getEncodedNote() {

        try {
            // URLEncoder uses form encoding: spaces become "+" and reserved characters are
            // percent-escaped in UTF-8, so "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(getNote(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this path is not reached in
            // practice; if it were, "" is returned.
            e.printStackTrace();
        }

        return "";
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getCity() {
        return city;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getDistrict() {
        return district;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getStreet() {
        return street;
    }

    public String getRemark() {

        // Same null rule as getNote: an unset remark reads as "".
        if (remark == null)
            return "";

        return remark;
    }

}
