package dev.nortetro.config;

/**
 * Verfuegbare Bloom-Stufen. Jede Stufe verweist ueber resourcePath
 * auf ihre eigene Bloom-Pipeline im Pack.
 *
 * SUBTLE:   dezenter Glow
 * STANDARD: ausgewogener Bloom (Standard)
 * STRONG:   kraeftiger Glow
 */
public enum BloomQuality {

    SUBTLE("bloom_subtle"),
    STANDARD("bloom_standard"),
    STRONG("bloom_strong");

    private final String resourcePath;

    BloomQuality(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    /**
     * Pipeline name in the pack for this level, e.g. STRONG gives "bloom_strong".
     */
    public String resourcePath() {
        return resourcePath;
    }
}
