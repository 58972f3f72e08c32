/*
 * Extends Result with five extra fields, asktimes, is_new, message, servtime and accountToken,
 * each set and read through plain accessors, and renders four of them in toString.
 */
package com.hospital.baitaike.bean;

public class LoginResult extends Result {

    private int asktimes;
    private int is_new;
    private String message;
    private String servtime;
    private String accountToken;

    public int getIs_new() {
        return is_new;
    }

    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }

    public int getAsktimes() {
        return asktimes;
    }

    public void setAsktimes(int asktimes) {
        this.asktimes = asktimes;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getServtime() {
        return servtime;
    }

    public void setServtime(String servtime) {
        this.servtime = servtime;
    }

    public String getAccountToken() {
        return accountToken;
    }

    public void setAccountToken(String accountToken) {
        this.accountToken = accountToken;
    }

    /**
     * Builds the text with a StringBuffer and puts every value in quotes, ints included; a null
     * message or servtime prints as 'null'. For example, asktimes 3, message "ok", servtime null
     * and is_new 1 give LoginResult{asktimes='3', message='ok', servtime='null', is_new='1'}.
     * accountToken is not part of the output.
     */
    @Override
    public String toString() {
        return new StringBuffer("LoginResult{")
                .append("asktimes='").append(asktimes).append('\'')
                .append(", message='").append(message).append('\'')
                .append(", servtime='").append(servtime).append('\'')
                .append(", is_new='").append(is_new).append('\'')
                .append('}').toString();
    }
}
