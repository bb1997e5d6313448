/*
 * Mutable carrier for adding a comment to a feed item. It holds the feed's id, its type and a list
 * position, and when the comment is a reply it also holds the uid, nickname and avatar URL of the
 * user being replied to. toString prints all six fields.
 */
package app.model;

public class AddCommentOperationEvent {
    public String feedId;
    public int feedType;
    /**
     * Stays 0 until setTouid is called.
     */
    public long touid=0; //被回复人uid
    public String toUserName;//被回复人昵称
    public String toHeadUrl; //被回复人头像
    public int position=0;


    public String getFeedId() {
        return feedId;
    }

    public void setFeedType(int feedType) {
        this.feedType = feedType;
    }

    public void setTouid(long touid) {
        this.touid = touid;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public int getFeedType() {
        return feedType;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setToHeadUrl(String toHeadUrl) {
        this.toHeadUrl = toHeadUrl;
    }

    public int getPosition() {
        return position;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public String getToHeadUrl() {
        return toHeadUrl;
    }

    public String getToUserName() {
        return toUserName;
    }

    public long getTouid() {
        return touid;
    }

    @Override
    public String toString() {
        // feedId, toUserName and toHeadUrl are printed in quotes, and a null one appears as
        // 'null'. The numeric fields are printed without quotes.
        return "AddCommentOperationEvent{" +
                "feedId='" + feedId + '\'' +
                ", toUserName='" + toUserName + '\'' +
                ", toHeadUrl='" + toHeadUrl + '\'' +
                ", position=" + position +
                ", feedType=" + feedType +
                ", touid=" + touid +
                '}';
    }
}
