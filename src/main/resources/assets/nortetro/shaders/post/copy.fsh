#version 330

// Copies the effect's result back onto the main target (last pass of every chain).
uniform sampler2D InSampler;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    fragColor = texture(InSampler, texCoord);
}
