/*
 * Serializable account record. PeriodDrawUtil writes it to storage, and fastjson fills it from the
 * login reply through its setters. Records and avatar travel as JSON strings: saveObjectJson holds
 * a SaveObject and iconJson an array of image bytes.
 */
package com.lanvotor.recordmenstuation.model;

import java.io.Serializable;

/**
 * A logged-in account, with its records and avatar as JSON, as the server keeps them.
 */
public class User implements Serializable {
    private String name;
    private String password;
    private String saveObjectJson;
    private String iconJson;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSaveObjectJson() {
        return saveObjectJson;
    }

    public void setSaveObjectJson(String saveObjectJson) {
        this.saveObjectJson = saveObjectJson;
    }

    public String getIconJson() {
        return iconJson;
    }

    public void setIconJson(String iconJson) {
        this.iconJson = iconJson;
    }
}
