precision mediump float;

varying vec2 vTexCoord;
uniform sampler2D uTexture0;
uniform sampler2D uTexture1;

void main() {
    vec3 color = texture2D(uTexture0, vTexCoord).rgb;
    float alpha = texture2D(uTexture1, vTexCoord).r;
    gl_FragColor = vec4(color, alpha);
}
