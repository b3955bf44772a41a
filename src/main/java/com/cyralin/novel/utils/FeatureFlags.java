/*
 * Each switch is a static method whose answer is fixed in code, so every build of this source gets
 * the same value.
 */
package com.cyralin.novel.utils;

/**
 * Switches for parts of the app that a build can leave out.
 */
public class FeatureFlags {

    /**
     * Recharging is offered (through the recharge web page), so a pay panel whose price is above
     * the balance asks to recharge.
     */
    public static boolean isRechargeEnabled() {
        return true;
    }
}
