/*
 * Holds cached log entries grouped under two levels of string keys.
 */
package com.cyralin.novel.stat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogCache {

    public Map<String, Map<String, List<LogEntry>>> data = new HashMap<>();

}
