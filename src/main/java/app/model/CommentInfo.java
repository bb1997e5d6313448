/*
 * Mutable record of one comment's text, its like count, whether it is liked, and an index.
 */
package app.model;

public class CommentInfo {
    public boolean liked;
    public int likeCount;
    public int index;
    public String content;

    public String getContent() {
        return content;
    }

    /**
     * No method keeps likeCount in step with liked, so callers must update both.
     */
    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public boolean isLiked() {
        return liked;
    }
}
