#version 330 core

// Screen-space shadows: from each pixel's world position, march a short way towards the sun and
// look in the depth buffer for something standing in between.

uniform sampler2D u_MainDepth;
uniform mat4 u_InvViewProj;
uniform mat4 u_ViewProj;
uniform vec3 u_SunDir;
uniform float u_ShadowStrength;
uniform float u_ZeroToOne;
uniform float u_ReversedZ;
uniform float u_DebugDepth;

in vec2 vUv;

out vec4 fragColor;

const int STEPS = 24;
// How far the ray goes towards the sun, in blocks.
const float MAX_DISTANCE = 4.0;
// A ray point counts as hidden when it lies this far (in view depth, blocks) behind the stored
// surface, and no more than THICKNESS behind it, so a thin object in front is not a wall.
const float BIAS = 0.03;
const float THICKNESS = 1.5;

float toClipZ(float depth) {
    return u_ZeroToOne > 0.5 ? depth : depth * 2.0 - 1.0;
}

vec3 worldPosition(vec2 uv, float depth) {
    vec4 world = u_InvViewProj * vec4(uv * 2.0 - 1.0, toClipZ(depth), 1.0);
    return world.xyz / world.w;
}

// Distance from the camera along its view direction (clip w of a perspective projection).
float viewDepth(vec3 world) {
    return (u_ViewProj * vec4(world, 1.0)).w;
}

void main() {
    float depth = texture(u_MainDepth, vUv).r;
    if (u_DebugDepth > 0.5) {
        fragColor = vec4(vec3(depth), 1.0);
        return;
    }
    // The sky holds the far-plane depth: nothing to shade there.
    if (u_ReversedZ > 0.5 ? depth <= 0.0 : depth >= 1.0) {
        discard;
    }

    vec3 origin = worldPosition(vUv, depth);
    vec3 toSun = normalize(u_SunDir);
    float occlusion = 0.0;
    for (int i = 1; i <= STEPS; i++) {
        vec3 point = origin + toSun * (MAX_DISTANCE * float(i) / float(STEPS));
        vec4 clip = u_ViewProj * vec4(point, 1.0);
        if (clip.w <= 0.0) break;
        vec2 uv = clip.xy / clip.w * 0.5 + 0.5;
        if (any(lessThan(uv, vec2(0.0))) || any(greaterThan(uv, vec2(1.0)))) break;
        float sceneDepth = texture(u_MainDepth, uv).r;
        float behind = clip.w - viewDepth(worldPosition(uv, sceneDepth));
        if (behind > BIAS && behind < THICKNESS) {
            occlusion = 1.0;
            break;
        }
    }
    fragColor = vec4(0.0, 0.0, 0.0, occlusion * u_ShadowStrength);
}
