/*
 * Holds the signed-in user's profile and session flags in one process-wide instance, reached
 * through getInstance, which creates an empty instance on first use. setAvatarUrl keeps a parsed
 * Uri alongside the string, and the avatar getters prefer whatever DeepLinkHolder currently
 * provides. Parceling carries seventeen profile strings, and unparceling replaces the shared
 * instance with the copy. The token, the dirty flag, role, intro, signature and the boolean mode
 * flags are not carried.
 */
package cn.soldalix.groups.logic;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.StringUtils;

public class UserInfo implements Parcelable {

	/**
	 * The shared instance; getInstance sets it on first use, and every UserInfo created from a
	 * parcel replaces it.
	 */
	private static UserInfo instance;
	private String userId;
    private String name;
    private String alias;

    /**
     * Token.
     */
    public String accessToken;

    /**
     * Every method in this class that touches this flag clears it; nothing here sets it to true.
     */
    public boolean dirty;

	private String intro;

    private String avatar;
    private String avatarUrl;
    private Uri avatarUri;

    /** A visitor without an account; account-only features are hidden. */
    public boolean guest;

    /** A proxy login (someone acting for the user). */
    public boolean isProxy;

    /** The account is disabled. */
    public boolean disabled;

    /** Limited mode: notifications and the about page are hidden. */
    public boolean limitedMode;

    /** The login account type ("3", "4", ...), set at login. */
    private String role;

    /**
     * Reads the shared instance, creating it if needed, so a fresh instance reports false until
     * guest is set.
     */
    public static boolean isGuest() {
        return getInstance().guest;
    }

    /** The login token, which the login keeps as the user's alias. */
    /** The id of the account this session belongs to: the logged-in user's id. */
    public String getAccountId() {
        return userId;
    }

    /** The user's web domain: the address of the user's school server. */
    public String getDomain() {
        return cn.soldalix.groups.logic.transport.ServerUrls.getUserBaseUrl();
    }

    /** The fallback web domain: the app's default server address. */
    public String getBackupDomain() {
        return cn.soldalix.groups.logic.transport.ServerUrls.getBaseUrl();
    }

    /**
     * The token is kept in alias, so getToken and getAlias return the same value, and setAlias
     * changes both.
     */
    public String getToken() {
        return alias;
    }

    public String getIntro() {
		return intro;
	}

	public String getAlias(){
    	return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    private String school;
    private String department;

    private String title;
    private String email;
    private String signature;
    private String themeColor;
    private String region;
    private String timezone;
    private String language;
    private String userType;
    private String subDomain;
    private String portalUrl;
    private String vScreenPermission;

    @Override
    public int describeContents() {
        return 0;
    }

    public static boolean isDebugging() {
    	return isDebugMode();
    }

    /**
     * 是否是调试模式
     */
    public static boolean isDebugMode() {
        // Always false, and isDebugging returns this same value.
        return false;
    }

    public void setIntro(String strIntro) {
		this.intro = strIntro;
	}

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * 设置头像的URL.
     */
    public void setAvatarUrl(String uri) {
        // Parses again on every set, so the stored Uri always matches the latest URL.
        this.avatarUrl = uri;
        parseAvatarUri();
    }

    /**
     * 获取头像的URL.
     */
    public String getEffectiveAvatarUrl() {
        // A non-empty link from DeepLinkHolder overrides the stored URL; avatarUrl is returned
        // only when that link is null or empty.
        final String link = DeepLinkHolder.getInstance().getLink();
        return (StringUtils.isEmpty(link) ? avatarUrl : link);
    }

    /**
     * Double-checked creation: the outer test skips locking once an instance exists, and the inner
     * test stops two threads that both passed the first check from each creating one.
     */
    public static UserInfo getInstance() {
		if (instance == null) {
			synchronized (UserInfo.class) {
				if (instance == null) {
					instance = new UserInfo();
				}
			}
		}
		return instance;
	}

    /**
     * 将头像的URL,解析为URI
     */
    private void parseAvatarUri() {
        // An empty URL, or one that makes Uri.parse throw, leaves avatarUri null.
        if (!StringUtils.isEmpty(avatarUrl)) {
            try {
                avatarUri = Uri.parse(avatarUrl);
            } catch (Exception e) {
                avatarUri = null;
            }
        } else {
            avatarUri = null;
        }
    }

    /**
     * 获取头像的Uri.
     */
    public Uri getAvatarUri() {
        // As with the URL, DeepLinkHolder's Uri takes priority whenever it is non-null.
        final Uri uri = DeepLinkHolder.getInstance().getUri();
        return (uri == null ? avatarUri : uri);
    }

    /**
     * Storing a token also clears dirty.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        this.dirty = false;
    }

    public void clearDirty() {
        this.dirty = false;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getSchool() {
        return school;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getThemeColor() {
        return themeColor;
    }

    public void setThemeColor(String themeColor) {
        this.themeColor = themeColor;
    }

    public int getLinkTextColor(Context context) {
        // themeColor must be in a form Color.parseColor accepts, such as "#3366FF"; otherwise that
        // call throws IllegalArgumentException. A null or empty value falls back to the link_text
        // color resource.
        if (!StringUtils.isEmpty(themeColor)) {
            return Color.parseColor(themeColor);
        }
        return context.getResources().getColor(R.color.link_text);
    }

	public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    @Override
	public void writeToParcel(Parcel dest, int flags) {
        // Writes the seventeen strings in the order readFromParcel reads them, so the two methods
        // must change together.
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(alias);
        dest.writeString(avatar);
        dest.writeString(avatarUrl);

        dest.writeString(school);
        dest.writeString(department);

        dest.writeString(title);
        dest.writeString(email);
        dest.writeString(themeColor);

        dest.writeString(region);
        dest.writeString(timezone);
        dest.writeString(language);
        dest.writeString(userType);
        dest.writeString(subDomain);
        dest.writeString(portalUrl);
        dest.writeString(vScreenPermission);
	}

    protected void readFromParcel(Parcel in) {
        userId = in.readString();
        name = in.readString();
        alias = in.readString();
        avatar = in.readString();
        avatarUrl = in.readString();
        // avatarUri is not parceled, so it is rebuilt here from the restored URL.
        parseAvatarUri();

        school = in.readString();
        department = in.readString();

        title = in.readString();
        email = in.readString();
        themeColor = in.readString();

        region = in.readString();
        timezone = in.readString();
        language = in.readString();
        userType = in.readString();
        subDomain = in.readString();
        portalUrl = in.readString();
        vScreenPermission = in.readString();
    }

    private UserInfo(Parcel in) {
    	readFromParcel(in);
        // The restored object becomes the shared instance, so later getInstance calls return it.
        UserInfo.instance = this;
    }

    /**
     * Private, so getInstance and the parcel creator are the only ways to obtain an instance.
     */
    private UserInfo() {
    }

    /**
     * 清空Dirty标记
     */
    public void markSynced() {
        dirty = false;
    }

    /**
     * 清除Token.
     */
    public void clearAccessToken() {
        // Drops the token and clears dirty; alias, which getToken returns, is left unchanged.
        accessToken = null;
        dirty = false;
	}

	public static final Parcelable.Creator<UserInfo> CREATOR = new Creator<UserInfo>() {

		@Override
		public UserInfo createFromParcel(Parcel source) {
			return new UserInfo(source);
		}

		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
    };

    /** The account's user type ("1" a teacher, see the member lists). */
    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    /** Whether the signed-in account is a plain teacher (user type "1"). */
    public static boolean isCommonTeacher() {
        // Reads the shared instance; a null user type gives false.
        return "1".equals(getInstance().getUserType());
    }

    /** The school's sub-domain key of the H5 pages. */
    public String getSubDomain() {
        return subDomain;
    }

    public void setSubDomain(String subDomain) {
        this.subDomain = subDomain;
    }

    /** The school portal's address. */
    public String getPortalUrl() {
        return portalUrl;
    }

    public void setPortalUrl(String portalUrl) {
        this.portalUrl = portalUrl;
    }

    /** "1" when the account may push to the class screens. */
    public String getVScreenPermission() {
        return vScreenPermission;
    }

    public void setVScreenPermission(String vScreenPermission) {
        this.vScreenPermission = vScreenPermission;
    }
}
