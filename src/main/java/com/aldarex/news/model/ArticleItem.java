/*
 * Adds a body string and a source string to the fields inherited from SimpleArticleItem, whose
 * fields are private and so are filled here through their setters.
 */
package com.aldarex.news.model;

public class ArticleItem extends SimpleArticleItem {
	private String body;

    /**
     * 文章内容来源
     */
    private String source;

    public ArticleItem() {

    }

    /**
     * Leaves id, title, link and the other inherited fields at their defaults, for example link
     * stays the text "null"; passing null pictures replaces the inherited empty array with null.
     */
    public ArticleItem(int commCount, String[] pictures, String subtitle, String uploadtime, int up, String source, String body) {
        setCommCount(commCount);
        setPictures(pictures);
        setSubtitle(subtitle);
        setUploadtime(uploadtime);
        setUp(up);
        this.source = source;
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public String getSource() {
        return source;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
	public String toString() {
		// Prints only the two fields declared here, so inherited values such as title or id never
		// appear.
		return "ArticleItem{" +
                "source='" + source + '\'' +
				", body='" + body + '\'' +
				'}';
	}
}
