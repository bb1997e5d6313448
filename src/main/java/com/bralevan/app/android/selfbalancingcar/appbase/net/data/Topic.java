/*
 * Data record for a listed entry: its ids, title, author details, location, image and video URLs,
 * like count, tags, type, image size and video time, each with a plain getter and setter. It can
 * travel two ways. Java serialization copies every field automatically, while the Parcelable path
 * copies only what writeToParcel lists and the private Parcel constructor reads back. Those two
 * methods form one fixed sequence and must change together.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.net.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 话题或视频
 */
public class Topic implements Serializable, Parcelable {

    /**
     * tid and likeCount are longs while authorid is a String; readLong and readString must meet
     * writeLong and writeString at the same positions.
     */
    private long tid;
    private String title;
    private String author;
    private String authorid;
    private String avatar;
    private String location;
    private String countryIcon;
    private String imageUrl;
    private String infoUrl;
    private long likeCount;
    private String tagList;
    private String type;

    private String originImageUrl;
    /**
     * Width and height are ints that stay 0 until set; nothing here relates them to either image
     * URL.
     */
    private int imageWidth;
    private int imageHeight;
    private String videoUrl;
    private String videoTime;

    public String getAuthor() {
        return author;
    }

    public String getAuthorid() {
        return authorid;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCountryIcon() {
        return countryIcon;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public String getInfoUrl() {
        return infoUrl;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public String getLocation() {
        return location;
    }

    public String getOriginImageUrl() {
        return originImageUrl;
    }

    public String getTagList() {
        return tagList;
    }

    public long getTid() {
        return tid;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getVideoTime() {
        return videoTime;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setAuthorid(String authorid) {
        this.authorid = authorid;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCountryIcon(String countryIcon) {
        this.countryIcon = countryIcon;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setInfoUrl(String infoUrl) {
        this.infoUrl = infoUrl;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setOriginImageUrl(String originImageUrl) {
        this.originImageUrl = originImageUrl;
    }

    public void setTagList(String tagList) {
        this.tagList = tagList;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVideoTime(String videoTime) {
        this.videoTime = videoTime;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Strings are wrapped in single quotes and numbers are not, so a null string shows as 'null'
     * and an unset number as 0.
     */
    @Override
    public String toString() {
        return "Topic{" +
                "tid=" + tid +
                ", title='" + title + '\'' +
                ", author='" + author + '\'' +
                ", authorid='" + authorid + '\'' +
                ", avatar='" + avatar + '\'' +
                ", location='" + location + '\'' +
                ", countryIcon='" + countryIcon + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", infoUrl='" + infoUrl + '\'' +
                ", likeCount=" + likeCount +
                ", tagList='" + tagList + '\'' +
                ", type='" + type + '\'' +
                ", originImageUrl='" + originImageUrl + '\'' +
                ", imageWidth=" + imageWidth +
                ", imageHeight=" + imageHeight +
                ", videoUrl='" + videoUrl + '\'' +
                ", videoTime='" + videoTime + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is tid, title, author, authorid, avatar, location, countryIcon, imageUrl, infoUrl,
     * likeCount, tagList, type, originImageUrl, imageWidth, imageHeight, videoUrl, videoTime. A
     * new field must go into this method and the constructor at the same position, or it is lost
     * when parcelled even though serialization keeps it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(tid);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(authorid);
        dest.writeString(avatar);
        dest.writeString(location);
        dest.writeString(countryIcon);
        dest.writeString(imageUrl);
        dest.writeString(infoUrl);
        dest.writeLong(likeCount);
        dest.writeString(tagList);
        dest.writeString(type);
        dest.writeString(originImageUrl);
        dest.writeInt(imageWidth);
        dest.writeInt(imageHeight);
        dest.writeString(videoUrl);
        dest.writeString(videoTime);
    }

    /**
     * Rebuilds Topic objects from a Parcel for Android; newArray only allocates a sized array of
     * nulls.
     */
    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel source) {
            return new Topic(source);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };

    /**
     * Private and the only constructor declared, so code outside the class cannot call new
     * Topic(). It reads in writeToParcel's order: if the width and height writes were swapped, a
     * 1920 by 1080 image would come back as width 1080 and height 1920.
     */
    private Topic(Parcel in) {
        tid = in.readLong();
        title = in.readString();
        author = in.readString();
        authorid = in.readString();
        avatar = in.readString();
        location = in.readString();
        countryIcon = in.readString();
        imageUrl = in.readString();
        infoUrl = in.readString();
        likeCount = in.readLong();
        tagList = in.readString();
        type = in.readString();
        originImageUrl = in.readString();
        imageWidth = in.readInt();
        imageHeight = in.readInt();
        videoUrl = in.readString();
        videoTime = in.readString();
    }
}
