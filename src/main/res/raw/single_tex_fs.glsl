precision mediump float;

varying vec2 vTexCoord;
uniform sampler2D uTexture0;

void main() {
    gl_FragColor = vec4(texture2D(uTexture0, vTexCoord).rgb, 1.0);
}
