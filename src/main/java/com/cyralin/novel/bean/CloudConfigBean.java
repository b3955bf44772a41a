/*
 * Reply wrapper whose data is a single CloudConfig.
 */
package com.cyralin.novel.bean;

public class CloudConfigBean extends BaseBean {
    private CloudConfig data;

    public CloudConfig getData() {
        return data;
    }
}
