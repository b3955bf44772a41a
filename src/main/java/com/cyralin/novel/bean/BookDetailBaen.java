/*
 * Book details whose cover field, imgjs, may hold either a plain URL or a JSON list of image
 * entries.
 */
package com.cyralin.novel.bean;

import android.text.TextUtils;

import com.cyralin.novel.util.JsonUtils;

import java.util.List;

public class BookDetailBaen extends BaseBook {

    private String imgjs;

    /**
     * A valid JSON list is replaced by its first entry's URL and stored back. Later calls then
     * return that URL directly. An empty or non-JSON value is returned unchanged.
     */
    public String getImgjs() {
        if (!TextUtils.isEmpty(imgjs)) {
            if (JsonUtils.isValidJson(imgjs)) {
                List<ImgjsBean> imgjsBeens = JsonUtils.fromJsonList(imgjs, ImgjsBean.class);
                if (imgjsBeens != null && imgjsBeens.size() > 0) {
                    imgjs = imgjsBeens.get(0).getUrl();
                }
            }
        }
        return imgjs;
    }

    public void setImgjs(String imgjs) {
        this.imgjs = imgjs;
    }
}
