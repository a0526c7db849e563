#version 330

uniform sampler2D InSampler;
uniform sampler2D BloomSampler;

layout(std140) uniform BloomCompositeConfig {
    float Intensity;
};

in vec2 texCoord;

out vec4 fragColor;

void main() {
    vec4 color = texture(InSampler, texCoord);
    // The blurred bright parts are added back onto the scene.
    fragColor = vec4(color.rgb + texture(BloomSampler, texCoord).rgb * Intensity, color.a);
}
