#version 330

uniform sampler2D InSampler;

layout(std140) uniform ColorGradingConfig {
    vec3 Tint;
    float Saturation;
    float Contrast;
};

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec4 color = texture(InSampler, texCoord);
    vec3 graded = color.rgb * Tint;
    float luma = dot(graded, vec3(0.2126, 0.7152, 0.0722));
    graded = mix(vec3(luma), graded, Saturation);
    graded = (graded - 0.5) * Contrast + 0.5;
    fragColor = vec4(clamp(graded, 0.0, 1.0), color.a);
}
