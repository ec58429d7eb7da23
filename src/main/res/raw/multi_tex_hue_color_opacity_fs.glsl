precision mediump float;

varying vec2 vTexCoord;
uniform sampler2D uTexture0;
uniform sampler2D uTexture1;
uniform vec3 hueColor;
uniform float opacity;

void main() {
    vec3 color = texture2D(uTexture0, vTexCoord).rgb * hueColor;
    float alpha = texture2D(uTexture1, vTexCoord).r * opacity;
    gl_FragColor = vec4(color, alpha);
}
