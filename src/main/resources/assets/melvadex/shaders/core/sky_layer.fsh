#version 150

uniform sampler2D Sampler0;
uniform vec4 ColorModulator;
uniform vec4 Lit;
uniform float Grade;

in vec2 texCoord0;
in vec4 vertexColor;

out vec4 fragColor;

// The texture times the vertex colour, tinted toward the lit colour by the grade (the tint the CPU path
// bakes into the vertices when this shader is not used).
void main() {
    vec4 color = texture(Sampler0, texCoord0) * vertexColor * ColorModulator;
    fragColor = vec4(color.rgb * mix(vec3(1.0), Lit.rgb, Grade), color.a);
}
