/*
 * Tests whether a variant selects plain labels: null is false, and " Plain " passes because the
 * value is trimmed and compared ignoring case.
 */
package com.vellenex.app.core.nav;

/**
 * tab 标签 variant 是否为 {@code plain}（忽略大小写与首尾空白）。
 */
public final class TabLabelsVariantRules {

    private TabLabelsVariantRules() {
    }

    public static boolean isPlain(String variant) {
        if (variant == null) {
            return false;
        }
        return "plain".equalsIgnoreCase(variant.trim());
    }
}
