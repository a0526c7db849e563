#version 330

uniform sampler2D InSampler;

layout(std140) uniform ChromaticAberrationConfig {
    float Strength;
};

in vec2 texCoord;

out vec4 fragColor;

void main() {
    // Red and blue are sampled apart along the line to the centre, more towards the edges.
    vec2 offset = (texCoord - 0.5) * 2.0 * Strength;
    vec4 color = texture(InSampler, texCoord);
    float red = texture(InSampler, texCoord + offset).r;
    float blue = texture(InSampler, texCoord - offset).b;
    fragColor = vec4(red, color.g, blue, color.a);
}
