#version 330

uniform sampler2D InSampler;

layout(std140) uniform SamplerInfo {
    vec2 OutSize;
    vec2 InSize;
};

layout(std140) uniform BloomThresholdConfig {
    float Threshold;
    float Knee;
};

in vec2 texCoord;

out vec4 fragColor;

void main() {
    // Four bilinear taps average the full-size input down to the smaller bloom target.
    vec2 texel = 1.0 / InSize;
    vec3 color = (texture(InSampler, texCoord + vec2(-1.0, -1.0) * texel).rgb
            + texture(InSampler, texCoord + vec2(1.0, -1.0) * texel).rgb
            + texture(InSampler, texCoord + vec2(-1.0, 1.0) * texel).rgb
            + texture(InSampler, texCoord + vec2(1.0, 1.0) * texel).rgb) * 0.25;
    // Bright pass with a soft knee: nothing below Threshold - Knee, everything above Threshold + Knee.
    float brightness = max(color.r, max(color.g, color.b));
    fragColor = vec4(color * smoothstep(Threshold - Knee, Threshold + Knee, brightness), 1.0);
}
