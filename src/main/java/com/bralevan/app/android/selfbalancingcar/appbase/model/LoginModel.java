package com.bralevan.app.android.selfbalancingcar.appbase.model;

/**
 * Plain response holder; setters store values as given without validation, and unset fields stay
 * zero, false or null.
 */
public class LoginModel extends ResponseBaseModel {

	/**
	 * Values for loginType. setLoginType accepts any int, so callers must not assume loginType is
	 * one of these.
	 */
	public static final int LOGIN_TYPE_EMAIL = 0;
	public static final int LOGIN_TYPE_QQ = 1;
	public static final int LOGIN_TYPE_WECHAT= 2;
	public static final int LOGIN_TYPE_FACEBOOK = 3;
	public static final int LOGIN_TYPE_TWITTER = 4;
	/**
	 * Held as long, unlike the int counters, so ids above Integer.MAX_VALUE fit.
	 */
	private long uid;
	private String uname;
	private int experience;
	private int points;
	private int sex;
	private String location;
	private String cityIds;
	private String intro;
	private int loginType;
	/**
	 * Also a long, so follower counts are not capped at the int range.
	 */
	private long fans;
	private String email;
	/**
	 * Height, birthday and weight are kept as text exactly as received; no unit or format is
	 * applied here.
	 */
	private String height ;
	private String birthday ;
	private String weight;
	private String phone;
	private int collectionCount;
	private int attention ;
	/**
	 * False until set; no date or count is kept alongside it.
	 */
	private boolean checked;
	private int shareCount;
	private int checkUserpoints;
	private int checkConnum;
	private int checkTotalnum;
	/**
	 * Level and points are stored separately; nothing here derives one from the other.
	 */
	private int userLevel;
	private String spaceUrl;
	private String headSmallUrl;
	/**
	 * Name spelled headMiddelUrl; its getter and setter match that spelling, so renaming one alone
	 * breaks the pair.
	 */
	private String headMiddelUrl;
	private String headBigUrl;

	public int getAttention() {
		return attention;
	}

	public String getBirthday() {
		return birthday;
	}

	public int getCheckConnum() {
		return checkConnum;
	}

	public int getCheckTotalnum() {
		return checkTotalnum;
	}

	public int getCheckUserpoints() {
		return checkUserpoints;
	}

	public String getCityIds() {
		return cityIds;
	}

	public int getCollectionCount() {
		return collectionCount;
	}

	public String getEmail() {
		return email;
	}

	public int getExperience() {
		return experience;
	}

	public long getFans() {
		return fans;
	}

	public String getHeadBigUrl() {
		return headBigUrl;
	}

	public String getHeadMiddelUrl() {
		return headMiddelUrl;
	}

	public String getHeadSmallUrl() {
		return headSmallUrl;
	}

	public String getHeight() {
		return height;
	}

	public String getIntro() {
		return intro;
	}


	public String getLocation() {
		return location;
	}

	public int getLoginType() {
		return loginType;
	}

	public String getPhone() {
		return phone;
	}

	public int getPoints() {
		return points;
	}

	public int getSex() {
		return sex;
	}

	public int getShareCount() {
		return shareCount;
	}

	public String getSpaceUrl() {
		return spaceUrl;
	}

	public long getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public int getUserLevel() {
		return userLevel;
	}

	public String getWeight() {
		return weight;
	}

	public boolean isChecked() {
		return checked;
	}


	/**
	 * @param attention the attention to set
	 */
	public void setAttention(int attention) {
		this.attention = attention;
	}

	/**
	 * @param birthday the birthday to set
	 */
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	/**
	 * @param checkConnum the checkConnum to set
	 */
	public void setCheckConnum(int checkConnum) {
		this.checkConnum = checkConnum;
	}

	/**
	 * @param checkTotalnum the checkTotalnum to set
	 */
	public void setCheckTotalnum(int checkTotalnum) {
		this.checkTotalnum = checkTotalnum;
	}

	/**
	 * @param checkUserpoints the checkUserpoints to set
	 */
	public void setCheckUserpoints(int checkUserpoints) {
		this.checkUserpoints = checkUserpoints;
	}

	/**
	 * @param checked the checked to set
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * @param cityIds the cityIds to set
	 */
	public void setCityIds(String cityIds) {
		this.cityIds = cityIds;
	}

	/**
	 * @param collectionCount the collectionCount to set
	 */
	public void setCollectionCount(int collectionCount) {
		this.collectionCount = collectionCount;
	}

	/**
	 * @param email the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * @param experience the experience to set
	 */
	public void setExperience(int experience) {
		this.experience = experience;
	}

	/**
	 * @param fans the fans to set
	 */
	public void setFans(long fans) {
		this.fans = fans;
	}

	/**
	 * @param headBigUrl the headBigUrl to set
	 */
	public void setHeadBigUrl(String headBigUrl) {
		this.headBigUrl = headBigUrl;
	}

	/**
	 * @param headMiddelUrl the headMiddelUrl to set
	 */
	public void setHeadMiddelUrl(String headMiddelUrl) {
		this.headMiddelUrl = headMiddelUrl;
	}

	/**
	 * @param headSmallUrl the headSmallUrl to set
	 */
	public void setHeadSmallUrl(String headSmallUrl) {
		this.headSmallUrl = headSmallUrl;
	}

	/**
	 * @param height the height to set
	 */
	public void setHeight(String height) {
		this.height = height;
	}

	/**
	 * @param intro the intro to set
	 */
	public void setIntro(String intro) {
		this.intro = intro;
	}

	/**
	 * @param location the location to set
	 */
	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * @param loginType the loginType to set
	 */
	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	/**
	 * @param phone the phone to set
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * @param points the points to set
	 */
	public void setPoints(int points) {
		this.points = points;
	}

	/**
	 * @param sex the sex to set
	 */
	public void setSex(int sex) {
		this.sex = sex;
	}

	/**
	 * @param shareCount the shareCount to set
	 */
	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}

	/**
	 * @param spaceUrl the spaceUrl to set
	 */
	public void setSpaceUrl(String spaceUrl) {
		this.spaceUrl = spaceUrl;
	}

	/**
	 * @param uid the uid to set
	 */
	public void setUid(long uid) {
		this.uid = uid;
	}

	/**
	 * @param uname the uname to set
	 */
	public void setUname(String uname) {
		this.uname = uname;
	}

	/**
	 * @param userLevel the userLevel to set
	 */
	public void setUserLevel(int userLevel) {
		this.userLevel = userLevel;
	}

	/**
	 * @param weight the weight to set
	 */
	public void setWeight(String weight) {
		this.weight = weight;
	}

}
