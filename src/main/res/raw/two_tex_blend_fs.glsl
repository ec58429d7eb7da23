precision mediump float;

varying vec2 vTexCoord;
uniform sampler2D uTexture0;
uniform sampler2D uTexture1;
uniform float blend;

void main() {
    vec3 a = texture2D(uTexture0, vTexCoord).rgb;
    vec3 b = texture2D(uTexture1, vTexCoord).rgb;
    gl_FragColor = vec4(mix(a, b, blend), 1.0);
}
