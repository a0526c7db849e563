#version 330

uniform sampler2D InSampler;

layout(std140) uniform TonemapConfig {
    int Operator;
    float Exposure;
};

in vec2 texCoord;

out vec4 fragColor;

vec3 reinhard(vec3 color) {
    return color / (1.0 + color);
}

// A rational fit of the ACES filmic curve.
vec3 acesFilmic(vec3 color) {
    return clamp((color * (2.51 * color + 0.03)) / (color * (2.43 * color + 0.59) + 0.14), 0.0, 1.0);
}

void main() {
    vec4 color = texture(InSampler, texCoord);
    vec3 exposed = color.rgb * Exposure;
    // Operator 0 is Reinhard, 1 is ACES filmic.
    fragColor = vec4(Operator == 0 ? reinhard(exposed) : acesFilmic(exposed), color.a);
}
