/*
 * Returns the label for a navigation tab key, picking one of two label sets by the plain flag;
 * "home" and "mall" share a label and "me" is identical in both.
 */
package com.vellenex.app.core.nav;

/**
 * AB plain 与原风格对照的 tab 标签。
 */
public final class TabLabelsAbRules {

    private TabLabelsAbRules() {
    }

    public static String display(String tabKey, boolean plain) {
        // A null key yields an empty label.
        if (tabKey == null) {
            return "";
        }
        switch (tabKey) {
            case "home":
            case "mall":
                return plain ? "选购" : "单品";
            case "chronic":
                return plain ? "疗程" : "套餐";
            case "guide":
                return plain ? "通识" : "科普";
            case "health":
                return plain ? "身体" : "数据";
            case "me":
                return "我的";
            // Unknown keys fall back to the key text itself.
            default:
                return tabKey;
        }
    }
}
