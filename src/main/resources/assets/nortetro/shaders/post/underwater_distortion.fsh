#version 330

#moj_import <minecraft:globals.glsl>

uniform sampler2D InSampler;

layout(std140) uniform UnderwaterConfig {
    float Amplitude;
    float Frequency;
    float Speed;
};

in vec2 texCoord;

out vec4 fragColor;

void main() {
    // GameTime runs from 0 to 1 over a day; Speed turns that into a wobble of a few waves a second.
    float time = GameTime * Speed;
    vec2 wobble = vec2(sin(texCoord.y * Frequency + time), cos(texCoord.x * Frequency + time)) * Amplitude;
    fragColor = texture(InSampler, clamp(texCoord + wobble, 0.0, 1.0));
}
