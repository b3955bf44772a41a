/*
 * Holds one user's account profile: identity and contact fields, coin and VIP values kept as
 * strings, login and sign-in flags, registration and profit markers, and an UnreadCoundBean. Most
 * members are plain accessors. A few derive results: isRegister and isNeedProfit turn the isReg
 * string and isProfit int into booleans, and getBalance substitutes "0" for an empty balance.
 * isUnRead, setUnRead and getLatest_ts all depend on whether unreadCount is present, and
 * getLatest_ts also reads the shared ReadPreferences singleton, so its result depends on state
 * outside this object.
 */
package com.cyralin.novel.bean;

import android.text.TextUtils;

import com.cyralin.novel.data.ReadPreferences;

import java.io.Serializable;

public class MpAccountInfo implements Serializable {
  public static final String SAVE_KEY = "mp_account";
  /**
   * Private, but exposed through the static getSerialVersionUID.
   */
  private static final long serialVersionUID = 1111111111111911L;
  private String mobile;
  private String token;
  private String id;
  /**
   * users_id is a field separate from id; getId and getUid both return id, not users_id.
   */
  private String users_id;
  private String plantforms_id;
  private String nick;
  private String account_status;
  private int login_count;
  private String headpic; // 用户头像
  private String sex; // 性别
  private String birthday; // 生日
  /**
   * Coin and voucher amounts are Strings, so a missing value comes back as null, not 0.
   */
  private String booller_ios; // ios书币
  private String booller_android; // android 果币
  private String sys_booller_ios; // ios不可提现书卷
  private String sys_booler_android; // android不可提现书卷
  private String sys_booller_all; // 不可提现书卷
  private String vip_point; // VIP积分
  private String vip_endtime; // VIP到期时间
  private String vip_type;     // vip类别
  private String balance;  // 余额
  private String provinceCode;
  private String cityCode;
  private String provinceName;   //省份名称
  private String cityName;    //城市名称
  private int vipLv;
  private String openId;

  /**
   * save_mobile is stored apart from mobile, and neither setter updates the other.
   */
  private String save_mobile;
  private boolean isLogin; // 是否已经登录
  private boolean isSign;//是否已经签到
  private String isReg;//手机号是否注册过  1：已注册
  private int isProfit;//收益挡 1：显示
  private String userTag;//头像标签
  private String userName;
  /**
   * Exposed through getUnreadCound and setUnreadCound, and may be null.
   */
  private UnreadCoundBean unreadCount;//消息列表的红点提示

  public String getUserTag() {
    return userTag;
  }

  public void setUserTag(String userTag) {
    this.userTag = userTag;
  }

  public int getVipLv() {
    return vipLv;
  }

  public void setVipLv(int vipLv) {
    this.vipLv = vipLv;
  }

  public String getOpenId() {
    return openId;
  }

  public void setOpenId(String openId) {
    this.openId = openId;
  }

  public String getProvinceCode() {
    return provinceCode;
  }

  public void setProvinceCode(String province) {
    this.provinceCode = province;
  }

  public String getCityCode() {
    return cityCode;
  }

  public void setCityCode(String city) {
    this.cityCode = city;
  }

  public String getProvinceName() {
    return provinceName;
  }

  public void setProvinceName(String provinceName) {
    this.provinceName = provinceName;
  }

  public String getCityName() {
    return cityName;
  }

  public void setCityName(String cityName) {
    this.cityName = cityName;
  }

  public String getMobile() {
    return mobile;
  }

  public void setMobile(String mobile) {
    this.mobile = mobile;
  }

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }
  public void setIsReg(String isReg){this.isReg=isReg;}
  public String getIsReg(){return this.isReg;}
  /**
   * True only for the exact string "1". Calling equals on the literal makes a null isReg give
   * false instead of throwing.
   */
  public boolean isRegister(){
    return  "1".equals(isReg)?true:false;
  }
  public int getIsProfit() {
    return isProfit;
  }
  /**
   * True only when isProfit is 1; 0 or any other value gives false.
   */
  public boolean isNeedProfit(){
    return isProfit==1?true:false;
  }

  public void setIsProfit(int isProfit) {
    this.isProfit = isProfit;
  }

  /**
   * TextUtils.isEmpty covers both null and "", so either yields "0". Any other string, including
   * spaces, is returned unchanged.
   */
  public String getBalance() {
    return TextUtils.isEmpty(balance)?"0":balance;
  }

  public boolean isSign() {
    return isSign;
  }

  /**
   * True only when unreadCount exists and its count is above zero; a null unreadCount means
   * nothing unread.
   */
  public boolean isUnRead() {
    return unreadCount != null && unreadCount.getCnt() > 0 ? true : false;
  }

  /**
   * Resets a positive count to 0 whatever unRead is, so after any call isUnRead returns false. A
   * null unreadCount leaves nothing to change.
   */
  public void setUnRead(boolean unRead) {
    if (unreadCount != null && unreadCount.getCnt() > 0) {
      unreadCount.setCnt(0);
    }

  }

  public void setSign(boolean sign) {
    isSign = sign;
  }

  public void setBalance(String balance) {
    this.balance = balance;
  }

  public boolean isLogin() {
    return isLogin;
  }

  public void setLogin(boolean isLogin) {
    this.isLogin = isLogin;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getPlantforms_id() {
    return plantforms_id;
  }

  public void setPlantforms_id(String plantforms_id) {
    this.plantforms_id = plantforms_id;
  }

  public String getAccount_status() {
    return account_status;
  }

  public void setAccount_status(String account_status) {
    this.account_status = account_status;
  }

  public int getLogin_count() {
    return login_count;
  }

  public void setLogin_count(int login_count) {
    this.login_count = login_count;
  }

  public String getBooller_ios() {
    return booller_ios;
  }

  public void setBooller_ios(String booller_ios) {
    this.booller_ios = booller_ios;
  }

  public String getBooller_android() {
    return booller_android;
  }

  public void setBooller_android(String booller_android) {
    this.booller_android = booller_android;
  }

  public String getSys_booller_ios() {
    return sys_booller_ios;
  }

  public void setSys_booller_ios(String sys_booller_ios) {
    this.sys_booller_ios = sys_booller_ios;
  }

  public String getSys_booler_android() {
    return sys_booler_android;
  }

  public void setSys_booler_android(String sys_booler_android) {
    this.sys_booler_android = sys_booler_android;
  }

  public String getSys_booller_all() {
    return sys_booller_all;
  }

  public void setSys_booller_all(String sys_booller_all) {
    this.sys_booller_all = sys_booller_all;
  }

  public String getVip_point() {
    return vip_point;
  }

  public void setVip_point(String vip_point) {
    this.vip_point = vip_point;
  }

  public String getVip_endtime() {
    return vip_endtime;
  }

  public void setVip_endtime(String vip_endtime) {
    this.vip_endtime = vip_endtime;
  }

  public String getVip_type() {
    return vip_type;
  }

  public void setVip_type(String vip_type) {
    this.vip_type = vip_type;
  }

  public String getUsers_id() {
    return users_id;
  }

  public void setUsers_id(String users_id) {
    this.users_id = users_id;
  }

  public String getNick() {
    return nick;
  }

  public void setNick(String nick) {
    this.nick = nick;
  }

  public String getHeadpic() {
    return headpic;
  }

  public void setHeadpic(String headpic) {
    this.headpic = headpic;
  }

  public String getSex() {
    return sex;
  }

  public void setSex(String sex) {
    this.sex = sex;
  }

  public String getBirthday() {
    return birthday;
  }

  public void setBirthday(String birthday) {
    this.birthday = birthday;
  }

  public String getSave_mobile() {
    return save_mobile;
  }

  public void setSave_mobile(String save_mobile) {
    this.save_mobile = save_mobile;
  }

  /**
   * Returns the same id field as getId.
   */
  public String getUid() {
    return id;
  }

  public static long getSerialVersionUID() {
    return serialVersionUID;
  }

  public UnreadCoundBean getUnreadCound() {
    return unreadCount;
  }

  public void setUnreadCound(UnreadCoundBean unreadCound) {
    this.unreadCount = unreadCound;
  }

  /**
   * Reads the latest timestamp from the ReadPreferences singleton only when unreadCount is set;
   * otherwise it returns "0", whatever is stored there.
   */
  public String getLatest_ts() {
    return unreadCount != null ? ReadPreferences.getInstance().getLatestTs() : "0";
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

}
