#version 330

uniform sampler2D InSampler;

layout(std140) uniform VignetteConfig {
    float Strength;
};

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec4 color = texture(InSampler, texCoord);
    // 0 in the middle of the screen, close to 1 in the corners.
    float falloff = smoothstep(0.25, 0.75, length(texCoord - 0.5));
    fragColor = vec4(color.rgb * (1.0 - Strength * falloff), color.a);
}
