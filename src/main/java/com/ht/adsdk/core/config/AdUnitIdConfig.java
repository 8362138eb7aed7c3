/*
 * Immutable holder of the template ad's placement, built by AdConfig.load from nativeConfig. pos
 * stays a raw string rather than a Pos value. margin and direction come from optInt, so a missing
 * one arrives as 0, not null.
 */
package com.ht.adsdk.core.config;

/**
 * 模板广告的位置配置：广告位 id、位置、边距与方向（1 为竖直方向）
 */
public class AdUnitIdConfig {

    public enum Pos {
        TOP, CENTER, BOTTOM
    }

    public enum Align {
        LEFT, RIGHT
    }

    private final String unitId;
    private final String pos;
    private final Integer margin;
    private final Integer direction;

    public AdUnitIdConfig(String unitId, String pos, Integer margin, Integer direction) {
        this.unitId = unitId;
        this.pos = pos;
        this.margin = margin;
        this.direction = direction;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getPos() {
        return pos;
    }

    public Integer getMargin() {
        return margin;
    }

    public Integer getDirection() {
        return direction;
    }
}
