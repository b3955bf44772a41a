/*
 * Reply wrapper whose data is one HideTaskCloudConfig.
 */
package com.cyralin.novel.bean;

public class HideTaskCloudConfigBean extends BaseBean {
    private HideTaskCloudConfig data;

    public HideTaskCloudConfig getData() {
        return data;
    }
}
