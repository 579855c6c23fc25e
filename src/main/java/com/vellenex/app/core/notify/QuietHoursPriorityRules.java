/*
 * Flags a notification as top priority when its type, title or body contains any of a fixed list
 * of hint substrings.
 */
package com.vellenex.app.core.notify;

/**
 * 免打扰细化：识别 P0（红旗/急症）类提醒。
 */
public final class QuietHoursPriorityRules {

    private static final String[] P0_HINTS = {
            "P0", "红旗", "急症", "急诊", "立即就医", "需要尽快就医", "需尽快就医", "紧急健康提醒", "alert.redflag"
    };

    private QuietHoursPriorityRules() {}

    /**
     * 是否属于 P0（红旗/急症）类提醒：类型、标题、正文任一含 P0 关键词即命中。
     */
    public static boolean isP0(String type, String title, String body) {
        // Null parts count as empty, and the match is a case-sensitive substring search, so a
        // lowercase "p0" misses.
        String haystack = (type == null ? "" : type) + " "
                + (title == null ? "" : title) + " "
                + (body == null ? "" : body);
        for (String hint : P0_HINTS) {
            if (haystack.contains(hint)) {
                return true;
            }
        }
        return false;
    }
}
