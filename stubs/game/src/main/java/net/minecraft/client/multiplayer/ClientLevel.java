package net.minecraft.client.multiplayer;

/** Stand-in for Minecraft's ClientLevel (stubs/): only the time of day, in ticks (6000 is noon). */
public class ClientLevel {

    public long dayTime = 6000L;

    public long getDayTime() {
        return dayTime;
    }
}
