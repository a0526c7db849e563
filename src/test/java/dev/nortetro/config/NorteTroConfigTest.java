/*
 * Tests that common start-up loads the config file into NorteTro.CONFIG. A missing file is written
 * with the defaults, a partial file keeps its own fields and takes defaults for the rest, and an
 * empty file gives the defaults.
 */
package dev.nortetro.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import dev.nortetro.NorteTro;
import dev.nortetro.TestSupport;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class NorteTroConfigTest {

    private static JsonElement json(NorteTroConfig config) {
        // Configs are compared as Gson trees, field by field, not with equals.
        return new Gson().toJsonTree(config);
    }

    @Test
    void commonStartWritesDefaultsAndFillsMissingFieldsWithThem() throws Exception {
        Path file = TestSupport.configFile();
        Files.deleteIfExists(file);
        new NorteTro().onInitialize();
        assertTrue(Files.exists(file));
        assertEquals(json(new NorteTroConfig()), json(NorteTro.CONFIG));
        assertEquals(json(new NorteTroConfig()), json(new Gson().fromJson(Files.readString(file), NorteTroConfig.class)));

        Files.writeString(file, "{\"enableShadows\": true, \"bloomQuality\": \"STRONG\"}");
        new NorteTro().onInitialize();
        NorteTroConfig expected = new NorteTroConfig();
        expected.enableShadows = true;
        expected.bloomQuality = BloomQuality.STRONG;
        assertEquals(json(expected), json(NorteTro.CONFIG));

        // For empty input Gson's fromJson returns null, so the loader has to fall back to defaults
        // here.
        Files.writeString(file, "");
        new NorteTro().onInitialize();
        assertEquals(json(new NorteTroConfig()), json(NorteTro.CONFIG));
    }
}
