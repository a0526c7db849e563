package com.mojang.blaze3d.vertex;

/** Stand-in for Minecraft's QuadInstance (stubs/): the ARGB colour of each of a quad's four vertices. */
public class QuadInstance {

    private final int[] colors = new int[4];

    public int getColor(int vertex) {
        return colors[vertex];
    }

    public void setColor(int vertex, int argb) {
        colors[vertex] = argb;
    }
}
