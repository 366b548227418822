/*
 * Holds one feed entry's title, text, date, image URL and article links. feedDate is a boxed Long
 * and may be null, and image width and height start at 0 until set.
 */
package com.cyvaren.klapp.app.model;

public class NewsFeedModel {

    public String title;
    public String feed;
    public Long feedDate;
    public int imageWidth, imageheight;
    public String feedImageUrl;
    public String link;
    public String articleimageurl;

    public NewsFeedModel(String title, String feed, Long date, String feedImageUrl, String link, String articleimageurl) {
        this.title=title;
        this.feed=feed;
        this.feedDate=date;
        this.feedImageUrl=feedImageUrl;
        this.link=link;
        this.articleimageurl=articleimageurl;
        this.imageheight=0;
        this.imageWidth=0;

    }
}
