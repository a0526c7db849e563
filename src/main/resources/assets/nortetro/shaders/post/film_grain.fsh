#version 330

#moj_import <minecraft:globals.glsl>

uniform sampler2D InSampler;

layout(std140) uniform FilmGrainConfig {
    float Intensity;
};

in vec2 texCoord;

out vec4 fragColor;

float hash(vec2 p) {
    return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453);
}

void main() {
    vec4 color = texture(InSampler, texCoord);
    // GameTime advances every tick, so the grain pattern changes from frame to frame.
    float grain = hash(gl_FragCoord.xy + fract(GameTime * 1000.0) * 97.0) - 0.5;
    fragColor = vec4(clamp(color.rgb + grain * Intensity, 0.0, 1.0), color.a);
}
