package com.velnovex.ticiqi.application.bean;

/**
 * One saved script (台本), as a row of the scripts table.
 */
public class Taiben {

    public int taibenId;

    public String title;

    public String content;

    public String createTime;

    public void setTaibenId(int taibenId) {
        this.taibenId = taibenId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
