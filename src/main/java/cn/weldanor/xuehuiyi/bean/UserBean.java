/*
 * Holds one user's profile as plain fields with accessors. Nothing is checked or converted: each
 * setter stores what it is given, and each getter returns the stored reference. A new instance has
 * null strings and zero ints until they are set. Being Serializable, the whole profile can travel
 * as one value, for example as an Intent extra.
 */
package cn.weldanor.xuehuiyi.bean;

import java.io.Serializable;

/**
 * A user's profile as getUserInfoById returns it.
 */
public class UserBean implements Serializable {
    /**
     * userId and the two counts are ints, so when unset they read as 0, which a reader cannot tell
     * apart from a real 0.
     */
    private int userId;
    private String trueName;
    private String nickName;
    private String imgUrl;
    /**
     * sex, mobilePhone, email, keshi and zhicheng are free text kept exactly as set; no format is
     * checked here, so a number that StringUtils.isMobileNO would refuse is still stored.
     */
    private String sex;
    private String mobilePhone;
    private String email;
    private String keshi;
    private String zhicheng;
    /**
     * Province, city and hospital each come as two fields, one without and one with the Name
     * suffix. The setters change them independently, so a caller that changes one field must also
     * set its partner, or the pair will disagree.
     */
    private String province;
    private String provinceName;
    private String city;
    private String cityName;
    private String hospital;
    private String hospitalName;
    private String type;
    private int dataCount;
    private int dataCountTrue;
    /**
     * univ, univId and univYear are all strings, so a year such as "2000" is stored as text with
     * no range or digit check.
     */
    private String univ;
    private String univId;
    private String univYear;

    public UserBean() {
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getKeshi() {
        return keshi;
    }

    public void setKeshi(String keshi) {
        this.keshi = keshi;
    }

    public String getZhicheng() {
        return zhicheng;
    }

    public void setZhicheng(String zhicheng) {
        this.zhicheng = zhicheng;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDataCount(int dataCount) {
        this.dataCount = dataCount;
    }

    public int getDataCountTrue() {
        return dataCountTrue;
    }

    public void setDataCountTrue(int dataCountTrue) {
        this.dataCountTrue = dataCountTrue;
    }

    public String getUniv() {
        return univ;
    }

    public void setUniv(String univ) {
        this.univ = univ;
    }

    public String getUnivId() {
        return univId;
    }

    public void setUnivId(String univId) {
        this.univId = univId;
    }

    public String getUnivYear() {
        return univYear;
    }

    public void setUnivYear(String univYear) {
        this.univYear = univYear;
    }
}
