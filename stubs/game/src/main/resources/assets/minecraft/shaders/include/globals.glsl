// Stand-in for the game's globals.glsl (stubs/): the per-frame values the game binds for every
// shader, here only the time of day (0..1) that animated effects read.
layout(std140) uniform Globals {
    float GameTime;
};
