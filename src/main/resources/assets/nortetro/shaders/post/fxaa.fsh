#version 330

uniform sampler2D InSampler;

layout(std140) uniform SamplerInfo {
    vec2 OutSize;
    vec2 InSize;
};

in vec2 texCoord;

out vec4 fragColor;

float luma(vec3 color) {
    return dot(color, vec3(0.299, 0.587, 0.114));
}

vec3 sampleAt(vec2 offset) {
    return texture(InSampler, texCoord + offset).rgb;
}

void main() {
    vec2 texel = 1.0 / InSize;
    vec4 center = texture(InSampler, texCoord);
    float lumaM = luma(center.rgb);
    float lumaNW = luma(sampleAt(vec2(-1.0, -1.0) * texel));
    float lumaNE = luma(sampleAt(vec2(1.0, -1.0) * texel));
    float lumaSW = luma(sampleAt(vec2(-1.0, 1.0) * texel));
    float lumaSE = luma(sampleAt(vec2(1.0, 1.0) * texel));
    float lumaMin = min(lumaM, min(min(lumaNW, lumaNE), min(lumaSW, lumaSE)));
    float lumaMax = max(lumaM, max(max(lumaNW, lumaNE), max(lumaSW, lumaSE)));

    // Too little contrast around the pixel: no edge to smooth.
    if (lumaMax - lumaMin < max(0.0312, lumaMax * 0.125)) {
        fragColor = center;
        return;
    }

    // Blur along the edge, which runs across the direction of the luma gradient.
    vec2 dir = vec2((lumaSW + lumaSE) - (lumaNW + lumaNE), (lumaNW + lumaSW) - (lumaNE + lumaSE));
    float reduce = max((lumaNW + lumaNE + lumaSW + lumaSE) * 0.03125, 1.0 / 128.0);
    dir = clamp(dir / (min(abs(dir.x), abs(dir.y)) + reduce), -8.0, 8.0) * texel;

    vec3 near = 0.5 * (sampleAt(dir * (1.0 / 3.0 - 0.5)) + sampleAt(dir * (2.0 / 3.0 - 0.5)));
    vec3 wide = 0.5 * near + 0.25 * (sampleAt(dir * -0.5) + sampleAt(dir * 0.5));
    float lumaWide = luma(wide);
    // The wide blur is kept unless it crossed into another edge.
    fragColor = vec4((lumaWide < lumaMin || lumaWide > lumaMax) ? near : wide, center.a);
}
