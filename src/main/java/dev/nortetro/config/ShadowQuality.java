/*
 * Shadow quality levels with resolutions 512, 1024 and 2048; HIGH is the config default.
 */
package dev.nortetro.config;

public enum ShadowQuality {
    LOW(512),
    MEDIUM(1024),
    HIGH(2048);

    public final int resolution;

    ShadowQuality(int resolution) {
        this.resolution = resolution;
    }
}
