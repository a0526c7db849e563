#version 330

uniform sampler2D InSampler;

layout(std140) uniform SamplerInfo {
    vec2 OutSize;
    vec2 InSize;
};

layout(std140) uniform BloomBlurConfig {
    vec2 Direction;
    float Radius;
};

in vec2 texCoord;

out vec4 fragColor;

// One half of a 9-tap Gaussian; a pass blurs along Direction only, so two passes make it separable.
const float WEIGHTS[5] = float[](0.227027, 0.1945946, 0.1216216, 0.054054, 0.016216);

void main() {
    vec2 step = Direction * Radius / InSize;
    vec3 sum = texture(InSampler, texCoord).rgb * WEIGHTS[0];
    for (int i = 1; i < 5; i++) {
        sum += texture(InSampler, texCoord + step * float(i)).rgb * WEIGHTS[i];
        sum += texture(InSampler, texCoord - step * float(i)).rgb * WEIGHTS[i];
    }
    fragColor = vec4(sum, 1.0);
}
