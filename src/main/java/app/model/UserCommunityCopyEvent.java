/*
 * Mutable event describing one piece of text content in a feed. It records the feed id, a parent
 * position and a position, a page type, the text itself and whether it may be deleted. toString
 * prints every field.
 */
package app.model;

public class UserCommunityCopyEvent {

    public long feedId;
    public int parentPosition;
    public int position;

    public int pageType;
    public String content;
    /**
     * Stays false until setCanDel is called.
     */
    public boolean canDel;

    public String getContent() {
        return content;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCanDel(boolean canDel) {
        this.canDel = canDel;
    }


    public long getFeedId() {
        return feedId;
    }

    public void setParentPosition(int parentPosition) {
        this.parentPosition = parentPosition;
    }

    public int getPageType() {
        return pageType;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getParentPosition() {
        return parentPosition;
    }

    public int getPosition() {
        return position;
    }

    public boolean isCanDel() {
        return canDel;
    }

    @Override
    public String toString() {
        // Only content is quoted; a null content prints as 'null'.
        return "UserCommunityCopyEvent{" +
                "feedId=" + feedId +
                ", parentPosition=" + parentPosition +
                ", position=" + position +
                ", pageType=" + pageType +
                ", content='" + content + '\'' +
                ", canDel=" + canDel +
                '}';
    }
}
