/*
 * Lazy singleton that keeps one OAuth info string in memory for the process, written and read
 * through its setter and getter.
 */
package com.welderen.ciac.cdzw.constants;

public class TeamDataUtil {
    private String OAuthInfo;

    private static TeamDataUtil instance;

    private TeamDataUtil() {
    }

    /**
     * Creates the instance on first call; OAuthInfo is null until set.
     */
    public static TeamDataUtil getInstance() {
        if (instance == null) {
            instance = new TeamDataUtil();
        }
        return instance;
    }

    public String getOAuthInfo() {
        return OAuthInfo;
    }

    public void setOAuthInfo(String OAuthInfo) {
        this.OAuthInfo = OAuthInfo;
    }
}
