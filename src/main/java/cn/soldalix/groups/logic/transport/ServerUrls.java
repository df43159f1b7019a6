/*
 * Builds the absolute server URLs the app requests. A fixed base address is joined to fixed paths
 * once, when the class is loaded; a debug build may first replace it with a stored domain that has
 * an HTTP scheme. The later methods choose, for each user, the school address from UserInfo or the
 * user's effective avatar address, and fall back to the fixed values when the user value is empty.
 * Only the base address itself can change, and its getter and setter are guarded by the class
 * lock.
 */
package cn.soldalix.groups.logic.transport;

import android.net.Uri;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.utils.CryptoUtils;
import cn.soldalix.groups.utils.StringUtils;

/**
 * 服务器请求地址定义
 */
public class ServerUrls {

    /**
     * Must stay declared before the static block: Java runs static initializers in text order, so
     * the block reads this default before any override.
     */
    private static String baseUrl = "http://api.example";

    public static final String authUrl;

    public static final String registerAgreementUrl;

    public static final String fileUrl;
    private static final String uploadUrl;

    private final static String importDownloadUrlFormat;

    static {
        // Only debug builds honour a domain stored in preferences, and only when it is non-blank
        // and carries an HTTP scheme; otherwise the default stays.
        if (AppConfig.DEBUG) {
            String domain = AppPreferences.getDomainConfigUrl();
            if (StringUtils.isNotBlank(domain) && StringUtils.hasHttpScheme(domain)) {
                baseUrl = domain;
            }
        }
        // These final URLs capture the base address at class load, so a later setBaseUrl changes
        // getBaseUrl and the buildUrl fallback but not these values.
        authUrl = getBaseUrl() + "/base/aas/auth.json";
        registerAgreementUrl = getBaseUrl() + "/html5/register/vx_agreement.html";
        fileUrl = getBaseUrl() + "/commons/file";
        uploadUrl = getBaseUrl() + "/commons/file/upload.json";
        importDownloadUrlFormat = getBaseUrl() + "/business/resource/import/download/%1$s/%2$s";
    }

    private static Uri cachedUri;

    public static synchronized String getBaseUrl() {
        return baseUrl;
    }

    public static synchronized void setBaseUrl(String url) {
        baseUrl = url;
    }

    /**
     * 构建url
     *
     * @param url 相对服务器的URL
     * @return 完整的URL
     */
    public static String buildUrl(String url) {
        // A non-empty school address takes priority; an empty one falls back to the global base
        // address before the relative path is appended with StringUtils.concat.
        String school = UserInfo.getInstance().getSchool();
        if (StringUtils.isEmpty(school)) {
            school = getBaseUrl();
        }
        return StringUtils.concat(school, url);
    }

    /**
     * 课程样式地址
     *
     * @return 样式地址
     */
    public static String getPraxisCssUrl() {
        // An https school address is rewritten to http before the stylesheet path is appended; any
        // other address goes through buildUrl, which resolves the same school-or-base address.
        String school = getUserBaseUrl();
        if (school.startsWith("https://")) {
            school = school.replace("https", "http");
            if (!StringUtils.isEmpty(school)) {
                return StringUtils.concat(school, "/css/praxis.css");
            }
        }
        return buildUrl("/css/praxis.css");
    }

    /**
     * 判断是否是获取上传地址的url
     *
     * @param url 需要判断的url
     * @return true or false
     */
    public static boolean isSameServerUrl(String url) {
        // An empty URL never matches. The reference is the user's avatar URI, or fileUrl parsed
        // once when there is none. A URL matches when its host equals the reference host (both
        // passed through CryptoUtils.hash and compared ignoring case) and its path starts with the
        // reference path; for example, reference path /commons/file matches /commons/file/a.png.
        if (!StringUtils.isEmpty(url)) {
                // 取用户头像的服务器地址
            Uri uri = UserInfo.getInstance().getAvatarUri();
            // cachedUri is filled lazily with double-checked locking and is matched against when
            // there is no avatar URI.
            if (uri == null && cachedUri == null) {
                synchronized (ServerUrls.class) {
                    try {
                        if (cachedUri == null) {
                            cachedUri = Uri.parse(fileUrl);
                        }
                    } catch (Exception ignore) {
                    }
                }
            }
            if (uri == null) {
                uri = cachedUri;
            }
            try {
                if (uri != null) {
                    Uri that = Uri.parse(url);
                    // 如果host相等, 并且路径相同,
                    if (StringUtils.isSameIgnoreCase(CryptoUtils.hash(that.getHost()), CryptoUtils.hash(uri.getHost()))) {
                        String s = uri.getPath();
                        if (that.getPath().startsWith(s)) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * 获取上传文件的地址
     *
     * @return 地址
     */
    public static String getUploadUrl() {

        // A non-empty effective avatar address becomes the upload base with /upload.json appended;
        // otherwise the fixed uploadUrl derived from the base address is returned.
        String url = UserInfo.getInstance().getEffectiveAvatarUrl();
        if (StringUtils.isEmpty(url)) {
            return uploadUrl;
        }

        if (!StringUtils.isEmpty(url)) {
            return StringUtils.concat(url, "/upload.json");
        }
        return uploadUrl;
    }

    /**
     * 学校的通用地址
     *
     * @return API
     */
    public static String getUserBaseUrl() {
        String school = UserInfo.getInstance().getSchool();
        if (StringUtils.isEmpty(school)) {
            school = getBaseUrl();
        }
        return school;
    }

    /**
     * 文件服务器地址
     *
     * @return 文件服务器地址
     */
    public static String getFileBaseUrl() {
        // Same fallback as getUploadUrl: the user's effective avatar address, or fileUrl when it
        // is empty. toThumbUrl and resolveFileUrl both build on this result.
        String url = UserInfo.getInstance().getEffectiveAvatarUrl();
        if (StringUtils.isEmpty(url)) {
            url = fileUrl;
        }
        if (StringUtils.isEmpty(url)) {
            url = fileUrl;
        }
        return url;
    }

    public static String formatUrl(String pattern, Object... args) {
        // The pattern is resolved against the school-or-base address first and only then
        // formatted, so placeholders such as %1$s in the relative pattern are filled from args.
        return String.format(buildUrl(pattern), args);
    }

    /**
     * 转换为缩略图URL
     *
     * @param logo logo key
     * @return url
     */
    public static String toThumbUrl(String logo) {
        String result;
        if (StringUtils.isEmpty(logo)) {
            result = "";
        } else {
            if (!logo.startsWith("http")) {
                // 转成缩略图
                result = String.format("%1$s/%2$s?thumb", ServerUrls.getFileBaseUrl(), logo);
            } else {
                result = logo;
            }
        }
        return result;
    }

    /**
     * 解析服务器的文件地址
     *
     * @param path 文件在服务器上的地址
     * @return 可在浏览器中使用的地址
     */
    public static String resolveFileUrl(String path) {
        String result;
        if (StringUtils.isEmpty(path)) {
            result = "";
        } else {
            if (!path.startsWith("http")) {
                result = StringUtils.concat(ServerUrls.getFileBaseUrl(), "/", path);
            } else {
                result = path;
            }
        }
        return result;
    }

    /**
     * 生成下载链接
     *
     * @param resourceId   资源id
     * @param resourceName 资源名称
     * @return 下载链接
     */
    public static String buildImportDownloadUrl(String resourceId, String resourceName) {
        String result;
        // Both arguments must be non-empty, or the result is empty. A resourceId that already
        // starts with http is returned as the link and resourceName is ignored; otherwise id 12
        // and name a.xls fill the format to <base>/business/resource/import/download/12/a.xls.
        if (StringUtils.isEmpty(resourceId) || StringUtils.isEmpty(resourceName)) {
            result = "";
        } else {
            if (!resourceId.startsWith("http")) {
                result = String.format(importDownloadUrlFormat, resourceId, resourceName);
            } else {
                result = resourceId;
            }
        }
        return result;
    }
}
