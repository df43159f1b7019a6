/*
 * Holds the current, old and new token strings, read from a reply together with the creation time,
 * expiry and survival time.
 */
package cn.soldalix.groups.logic.transport.data;

/**
 * A login token with its owner and expiry.
 */
public class TokenInfo {

    /**
     * long, so a missing creation time reads as 0, while the Integer and Long fields below stay
     * null.
     */
    private long createTime;
    private Integer expiresIn;
    private String newToken;
    private String oldToken;
    private Long survivalTime;
    private String token;

    public long getCreateTime() {
        return createTime;
    }

    public Integer getExpiresIn() {
        return expiresIn;
    }

    public String getNewToken() {
        return newToken;
    }

    public String getOldToken() {
        return oldToken;
    }

    public Long getSurvivalTime() {
        return survivalTime;
    }

    public String getToken() {
        return token;
    }
}
