/*
 * Mutable pair of a user name and an avatar URL, both starting null.
 */
package app.model;

public class ContactInfo {

    public String headUrl;
    public String userName;

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
