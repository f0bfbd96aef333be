/*
 * Holds login data in private fields with accessors, filled before it is handed on.
 */
package com.qualano.eyehd.entity;

/**
 * The login data handed to UserHelper: name, password, this phone's id and the local
 * configuration path.
 */
public class User {
    private String username;
    private String pwd;
    /**
     * Has a setter but no getter in this class.
     */
    private String imsi;
    private String configPath;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getConfigPath() {
        return configPath;
    }

    public void setConfigPath(String configPath) {
        this.configPath = configPath;
    }
}
