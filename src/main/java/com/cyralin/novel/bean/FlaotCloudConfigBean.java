/*
 * Reply wrapper whose data is a list of FloatColdeConfig entries.
 */
package com.cyralin.novel.bean;

import java.util.List;

public class FlaotCloudConfigBean extends BaseBean {
    private List<FloatColdeConfig> data;

    public List<FloatColdeConfig> getData() {
        return data;
    }
}
