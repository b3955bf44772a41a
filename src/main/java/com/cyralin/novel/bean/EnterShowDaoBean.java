/*
 * Keeps the last shown config id and a nested map of EnterShowBean lists. The map starts empty, so
 * lookups need no null check.
 */
package com.cyralin.novel.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnterShowDaoBean {
    public String lastId;//上次展示广告的在线配置id
    //key   id
    //key   日期
    //value 广告id
    public Map<String,Map<String, List<EnterShowBean>>> map = new HashMap<>();
    public static  class  EnterShowBean{
        public String id;//广告id
        public String key;
        public  long time;
        public String content;
    }
}
