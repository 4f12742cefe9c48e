/*
 * Keeps the signed-in account's profile, session tokens, expiry times and membership records as
 * one Room row that can also be passed around as a Serializable object. UserRepository fills it
 * from server responses, adds the login time and token fields, and then saves it. The converter
 * class handles the list field, because Room cannot store a List column without one.
 */
package com.valmero.prometronome.baselib.data.db.entity;

import androidx.room.ColumnInfo;
import androidx.room.Embedded;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import java.io.Serializable;
import java.util.List;

@Entity
@TypeConverters(DataConverter.class)
public class User implements Serializable {
    @PrimaryKey //主键控制
    private int id;
    private String headImg;
    private String name;
    private String phone;
    private int sex;
    /**
     * UserRepository.getUserInfo sets this to true on every profile it saves.
     */
    private boolean isLogin;
    private boolean isPro;
    @ColumnInfo(name = "token")
    private String token;
    private long refreshExpire;
    @ColumnInfo(name = "expire")
    private long expire;
    /**
     * This is set from System.currentTimeMillis(), so it holds epoch milliseconds. getUserInfo
     * keeps the cached value on a plain refresh and stamps a new one after login.
     */
    private long loginTime;
    @ColumnInfo(name = "refreshToken")
    private String refreshToken;
    /**
     * The fields of the embedded object are stored as columns of the user row. getUserInfo fills
     * it from the first entry of customerVip when that list is not empty.
     */
    @Embedded
    private CustomerVip vip;
    /**
     * This list goes through the class-level TypeConverters entry, unlike vip, which is flattened
     * into columns.
     */
    private List<CustomerVip> customerVip;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public boolean isPro() {
        return isPro;
    }

    public void setPro(boolean pro) {
        isPro = pro;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getRefreshExpire() {
        return refreshExpire;
    }

    public void setRefreshExpire(long refreshExpire) {
        this.refreshExpire = refreshExpire;
    }

    public long getExpire() {
        return expire;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public CustomerVip getVip() {
        return vip;
    }

    public void setVip(CustomerVip vip) {
        this.vip = vip;
    }

    public List<CustomerVip> getCustomerVip() {
        return customerVip;
    }

    public void setCustomerVip(List<CustomerVip> customerVip) {
        this.customerVip = customerVip;
    }

    /**
     * The output includes token and refreshToken in full, so UserRepository logs only the id when
     * it saves a user.
     */
    @Override
    public String toString() {
        return "User{" +
                "id=" + id +
                ", headImg='" + headImg + '\'' +
                ", name='" + name + '\'' +
                ", phone='" + phone + '\'' +
                ", sex=" + sex +
                ", isLogin=" + isLogin +
                ", isPro=" + isPro +
                ", token='" + token + '\'' +
                ", refreshExpire=" + refreshExpire +
                ", expire=" + expire +
                ", loginTime=" + loginTime +
                ", refreshToken='" + refreshToken + '\'' +
                ", vip=" + vip +
                ", customerVip=" + customerVip +
                '}';
    }
}
