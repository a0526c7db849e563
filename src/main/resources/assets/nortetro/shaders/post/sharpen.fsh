#version 330

uniform sampler2D InSampler;

layout(std140) uniform SamplerInfo {
    vec2 OutSize;
    vec2 InSize;
};

layout(std140) uniform SharpenConfig {
    float Strength;
};

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec2 texel = 1.0 / InSize;
    vec4 center = texture(InSampler, texCoord);
    vec3 neighbours = (texture(InSampler, texCoord + vec2(texel.x, 0.0)).rgb
            + texture(InSampler, texCoord - vec2(texel.x, 0.0)).rgb
            + texture(InSampler, texCoord + vec2(0.0, texel.y)).rgb
            + texture(InSampler, texCoord - vec2(0.0, texel.y)).rgb) * 0.25;
    // Unsharp mask: the difference to the neighbours' average is added once more.
    fragColor = vec4(clamp(center.rgb + (center.rgb - neighbours) * Strength, 0.0, 1.0), center.a);
}
