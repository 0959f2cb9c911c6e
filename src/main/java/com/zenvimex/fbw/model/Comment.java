/*
 * Read-only record of one comment: who wrote it (nickname and avatar), when, its score, its text,
 * its pictures and a reply text. Each field has a getter and none has a setter, so nothing in this
 * class changes them.
 */
package com.zenvimex.fbw.model;

import com.liu.mframe.base.BaseModel;

/**
 * score runs 0 to 10; picture is a comma-separated list of image paths.
 */
public class Comment extends BaseModel {
    private String nickname;
    private String useravatar;
    private int score;
    private String commenttime;
    private String content;
    private String picture;
    private String replycontent;

    public String getNickname() {
        return nickname;
    }

    public String getUseravatar() {
        return useravatar;
    }

    public int getScore() {
        return score;
    }

    public String getCommenttime() {
        return commenttime;
    }

    public String getContent() {
        return content;
    }

    public String getPicture() {
        return picture;
    }

    public String getReplycontent() {
        return replycontent;
    }
}
