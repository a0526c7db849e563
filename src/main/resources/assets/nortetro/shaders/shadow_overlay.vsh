#version 330 core

// Fullscreen quad in normalized device coordinates (ShadowPostProcessor binds it to location 0).
layout(location = 0) in vec2 vPosition;

out vec2 vUv;

void main() {
    vUv = vPosition * 0.5 + 0.5;
    gl_Position = vec4(vPosition, 0.0, 1.0);
}
